/*
 * Each factory starts a fresh builder and chains set calls, so a null argument stores a null value
 * under its key rather than leaving the key out; build returns a new HashMap, so later set calls
 * do not change maps already built.
 */
package com.google.analytics.tracking.android;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 hit builder, which no registry serves. It builds the hit
 * map from what is set, with the v3 parameter names ("&t" hit type, "&ec" event category, ...).
 */
public class MapBuilder {

    // Campaign parameters of a URL and the hit parameters they are stored under.
    private static final String[][] CAMPAIGN_PARAMS = {
            {"utm_source", "&cs"},
            {"utm_medium", "&cm"},
            {"utm_campaign", "&cn"},
            {"utm_term", "&ck"},
            {"utm_content", "&cc"},
            {"utm_id", "&ci"},
            {"gclid", "&gclid"},
            {"dclid", "&dclid"},
    };

    private final Map<String, String> map = new HashMap<String, String>();

    public MapBuilder() {
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event")
                .set("&ec", category)
                .set("&ea", action)
                .set("&el", label)
                .set("&ev", value == null ? null : Long.toString(value));
    }

    public static MapBuilder createTiming(String category, Long intervalInMillis, String name,
            String label) {
        return new MapBuilder().set("&t", "timing")
                .set("&utc", category)
                .set("&utt", intervalInMillis == null ? null : Long.toString(intervalInMillis))
                .set("&utv", name)
                .set("&utl", label);
    }

    public static MapBuilder createException(String exceptionDescription, Boolean fatal) {
        return new MapBuilder().set("&t", "exception")
                .set("&exd", exceptionDescription)
                .set("&exf", fatal == null ? null : (fatal ? "1" : "0"));
    }

    public MapBuilder set(String paramName, String paramValue) {
        map.put(paramName, paramValue);
        return this;
    }

    public MapBuilder setAll(Map<String, String> params) {
        map.putAll(params);
        return this;
    }

    /**
     * Sets the campaign fields from the utm_* (and gclid, dclid) query parameters of the URL.
     */
    public MapBuilder setCampaignParamsFromUrl(String url) {
        int queryStart = url.indexOf('?');
        if (queryStart < 0) {
            return this;
        }
        String query = url.substring(queryStart + 1);
        int fragmentStart = query.indexOf('#');
        if (fragmentStart >= 0) {
            query = query.substring(0, fragmentStart);
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals <= 0) {
                continue;
            }
            String key = decode(pair.substring(0, equals));
            for (String[] param : CAMPAIGN_PARAMS) {
                if (param[0].equals(key)) {
                    set(param[1], decode(pair.substring(equals + 1)));
                }
            }
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
