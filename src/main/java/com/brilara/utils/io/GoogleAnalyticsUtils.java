/*
 * Wraps the EasyTracker analytics library in static helpers that build hits with MapBuilder and
 * send them through the tracker obtained for the given context. Each sender catches failures
 * (Throwable, or only Exception in trackTime) and logs them instead of rethrowing. gaOnCreate
 * sends an app-view hit whose campaign fields come from getReferrerMapFromUri, which reads the
 * launching intent's data URI. trackLinkEvent classifies a URL by substring and then delegates to
 * trackEvent, as do the menu, email and changelog shortcuts.
 */
package com.brilara.utils.io;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.analytics.tracking.android.Tracker;
import com.brilara.utils.R;
import com.brilara.utils.TextUtils;
import com.brilara.utils.VersionUtils;

import java.util.Locale;
import java.util.Map;

public class GoogleAnalyticsUtils {

    // -------------------------------------------------------------------------------------------
    // Categories
    public interface Category {

        /**
         * Event categories: trackLinkEvent sends under LINK, while the menu, email and changelog
         * helpers send under BUTTON.
         */
        String FEEDBACK_DIALOG = "feedback_dialog";
        String BUTTON = "button";
        String LINK = "open_link";
    }

    // -------------------------------------------------------------------------------------------
    // Actions
    public interface Action {

        /**
         * Action names; trackLinkEvent picks a LINK_* value from the URL, except LINK_EMAIL, which
         * trackEmail sends under the BUTTON category.
         */
        String CHANGELOG = "changelog";
        String LINK_EMAIL = "link_email";
        String LINK_RSS = "link_rss";
        String LINK_FACEBOOK = "link_facebook";
        String LINK_TWITTER = "link_twitter";
        String LINK_BLOG = "link_blog";
        String LINK_GOOGLE_PLUS = "link_google_plus";
        String LINK_TUMBLR = "link_tumblr";
        String LINK_EMPTY = "link_empty";
        String FEEDBACK_DIALOG_RATE = "feedback_dialog_rate";
        String FEEDBACK_DIALOG_LATER = "feedback_dialog_later";
        String FEEDBACK_DIALOG_NEVER = "feedback_dialog_never";
        String BUTTON_MENU = "menu";
    }

    /**
     * When this query parameter is present in the launch URI, getReferrerMapFromUri parses every
     * campaign parameter from the URL.
     */
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";

    private GoogleAnalyticsUtils() {
        // Throws so the class cannot be instantiated even through reflection; every method is
        // static.
        throw new AssertionError("Private utils constructor called");
    }

    public static void gaOnCreate(Context context, Intent intent) {
        try {
            Tracker easyTracker = EasyTracker.getInstance(context);
            // The data URI may be null; getReferrerMapFromUri then returns only the default
            // app-start fields.
            Uri data = intent.getData();
            // setAll merges the screen name and campaign fields into the app-view hit before it is
            // sent.
            easyTracker.send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(context, data)).build());

        } catch (Throwable e) {
            // A null intent throws here too, so it is logged like any tracker failure instead of
            // reaching the caller.
            Log.e(GoogleAnalyticsUtils.class.getName(), "Error on GoogleAnalytics logging", e);
        }
    }


    /**
     * Has an empty body, so calling it sends nothing.
     */
    public static void gaOnDestroyMain(Context context) {
    }

    public static void trackEvent(Context context, String category, String action, String label, Long value) {
        try {
            // label and value may be null; trackEmail and trackChangelog pass null for both,
            // trackLinkEvent for value.
            Map<String, String> hit = MapBuilder.createEvent(category, action, label, value).build();
            // This hit will be sent with the App Default Tracker.

            EasyTracker easyTracker = EasyTracker.getInstance(context);

            easyTracker.send(hit);
        } catch (Throwable e) {
            Log.e(GoogleAnalyticsUtils.class.getName(), "Error on GoogleAnalytics logging", e);
        }
    }

    public static void trackTime(Context context, String category, String variable, String label, long value) {
        try {
            EasyTracker easyTracker = EasyTracker.getInstance(context);
            // createTiming takes category, interval, name and label in that order, so value is the
            // elapsed time in milliseconds and variable the timing name.
            easyTracker.send(MapBuilder.createTiming(category, value, variable, label).build());
        } catch (Exception ex) {
            Log.e(GoogleAnalyticsUtils.class.getName(), "Error on GoogleAnalytics trackTime", ex);
        }
    }

    public static void trackWarningHandledException(Context context, String exception, Throwable e) {

        try {
            EasyTracker easyTracker = EasyTracker.getInstance(context);
            // The description comes from StandardExceptionParser applied to e, prefixed with
            // "[Warning] " and the current thread name.
            easyTracker.send(MapBuilder.createException(new StandardExceptionParser(context, null)
                            .getDescription("[Warning] " + Thread.currentThread().getName(), e), false) // false indicates non-fatal
                            .build());
        } catch (Throwable ex) {
            Log.e(GoogleAnalyticsUtils.class.getName(), "Error on GoogleAnalytics logging", ex);
        }
    }

    /**
     * Same as trackWarningHandledException except for the "[Error] " prefix; both send the hit as
     * non-fatal.
     */
    public static void trackErrorHandledException(Context context, String exception, Throwable e) {

        try {
            EasyTracker easyTracker = EasyTracker.getInstance(context);
            easyTracker.send(MapBuilder.createException(new StandardExceptionParser(context, null)
                            .getDescription("[Error] " + Thread.currentThread().getName(), e), false) // false indicates non-fatal
                            .build());
        } catch (Throwable ex) {
            Log.e(GoogleAnalyticsUtils.class.getName(), "Error on GoogleAnalytics logging", ex);
        }
    }

    public static void trackActivityStart(Activity activity) {
        try {
            // Tracker failures are logged, not rethrown, so the activity's lifecycle callback
            // carries on.
            EasyTracker.getInstance(activity).activityStart(activity);
        } catch (Throwable ex) {
            Log.e(GoogleAnalyticsUtils.class.getName(), "Error on GoogleAnalytics logging", ex);
        }
    }

    public static void trackActivityStop(Activity activity) {
        try {
            EasyTracker.getInstance(activity).activityStop(activity);
        } catch (Throwable ex) {
            Log.e(GoogleAnalyticsUtils.class.getName(), "Error on GoogleAnalytics logging", ex);
        }
    }

    public static void trackMenuClick(Context context, String label, Long value) {

        // Sends a BUTTON/menu event with the caller's label and optional value.
        trackEvent(context, Category.BUTTON, Action.BUTTON_MENU, label, value);
    }

    public static void trackLinkEvent(Context context, String url) {
        // Records the link and discards the boolean result.
        GoogleAnalyticsUtils.trackLinkEvent(context, url, false);

    }

    public static boolean trackLinkEvent(Context context, String url, boolean launched) {
        String action = "";
        if (url != null) {
            url = url.toLowerCase(Locale.ENGLISH);
        }
        try {
            boolean linkOpened = false;

            if (url == null || url.length() == 0) {
                action = Action.LINK_EMPTY;
                linkOpened = true;
            } else if (url.contains("blogspot.com")) {
                action = Action.LINK_BLOG;
                linkOpened = true;
            } else if (url.contains("twitter")) {
                action = Action.LINK_TWITTER;
                linkOpened = true;
            } else if (url.contains("tumblr")) {
                action = Action.LINK_TUMBLR;
                linkOpened = true;
            } else if (url.contains("facebook")) {
                action = Action.LINK_FACEBOOK;
                linkOpened = true;
            } else if (url.contains("plus")) {
                action = Action.LINK_GOOGLE_PLUS;
                linkOpened = true;
            } else if (url.contains("feedburner")) {
                action = Action.LINK_RSS;
                linkOpened = true;
            }

            // only report empty or recognised links
            if (linkOpened) {
                GoogleAnalyticsUtils.trackEvent(context, Category.LINK, action, url, null);
            }
            // Returns true when an event was sent for an empty or recognised url; returns false
            // for an unrecognised url or on failure.
            return linkOpened;
        } catch (Throwable e) {
            Log.e(GoogleAnalyticsUtils.class.getName(), "Error on GoogleAnalytics logging", e);
            return false;
        }
    }


    public static void trackEmail(Context context) {
        // Sent under BUTTON rather than LINK, with no label or value.
        GoogleAnalyticsUtils.trackEvent(context, Category.BUTTON, Action.LINK_EMAIL, null, null);
    }

    public static void trackChangelog(Context context) {
        GoogleAnalyticsUtils.trackEvent(context, Category.BUTTON, Action.CHANGELOG, null, null);
    }

    private static Map<String, String> getReferrerMapFromUri(Context context, Uri data) {
        MapBuilder paramsMap = new MapBuilder();
        // Keys follow the Measurement Protocol: &cd is the screen name, &ci the campaign id, &cs
        // the campaign source and &cm the campaign medium.
        paramsMap.set("&cd", "App Start");

        // Set campaign id
        paramsMap.set("&ci", context.getString(R.string.webstore_code));

        String installerPackageName = VersionUtils.getInstallerPackageName(context);
        if (!TextUtils.isEmpty(installerPackageName)) {
            // The installer package becomes the campaign source only when known; a referral from
            // the data URI below overrides it.
            paramsMap.set("&cs", installerPackageName);
        }

        if (data == null) {
            // With no URI, the hit carries only the screen name, the campaign id and the optional
            // installer source.
            return paramsMap.build();
        }

        // Try campaign params
        String campaignSource = data.getQueryParameter(CAMPAIGN_SOURCE_PARAM);
        if (campaignSource != null) {
            // A utm_source parameter means the URI carries campaign tags, so MapBuilder parses
            // every campaign field from the full URL, e.g. "?utm_source=news&utm_medium=email".
            paramsMap.setCampaignParamsFromUrl(data.toString());
        } else {
            // Try the authority
            String authority = data.getAuthority();
            if (authority != null) {
                paramsMap.set("&cm", "referral");
                paramsMap.set("&cs", data.getAuthority());
            }
        }

        return paramsMap.build();
    }
}
