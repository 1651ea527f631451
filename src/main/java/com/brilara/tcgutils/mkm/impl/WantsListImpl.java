/*
 * Reads and changes the user's wants lists. The list reads go through MKMApiGetClient with the
 * public flag set to false, and creation posts a new WantsList through the same client. Add, edit
 * and remove build an XML body here and send it as a PUT to the list's URL. Each PUT carries an
 * OAuth Authorization header made from the app consumer key and secret plus the stored access key
 * and secret. The reply is parsed into Want objects. These three write methods catch every
 * exception, log it under TAG, and return null, so callers must check the result.
 */
package com.brilara.tcgutils.mkm.impl;

import android.content.Context;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.tcgutils.R;
import com.brilara.tcgutils.mkm.MKMApiGetClient;
import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.api.WantsListAPI;
import com.brilara.tcgutils.mkm.entities.Game;
import com.brilara.tcgutils.mkm.entities.Want;
import com.brilara.tcgutils.mkm.entities.WantsList;
import com.brilara.tcgutils.mkm.entities.WantsListMetaproduct;
import com.brilara.tcgutils.mkm.entities.WantsListProduct;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.utils.PojoXmlParser;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * This represents the Wants List API
 * </p>
 */
public class WantsListImpl extends MagicCardMarketAPI implements WantsListAPI {

    /**
     * Passed as false to both getListFromUrl calls here, unlike the marketplace lookups.
     */
    private static final boolean IS_PUBLIC_RESOURCE = false;

    protected static final String TAG = WantsListImpl.class.getName();

    public WantsListImpl(String consumerKey, String consumerSecret, Context context) throws MagicCardMarketMissingCredentials {
        super(consumerKey, consumerSecret, context);
    }

    @Override
    public List<WantsList> getWantLists() throws InvalidURLExcepton {
        // Both reads return the client's parsed list directly, without the not-found checks the
        // marketplace lookups apply.
        String endPoint = getApiBase() + "/wantslist";

        MKMApiGetClient<WantsList> listFetcher = new MKMApiGetClient<WantsList>(context, this);
        List<WantsList> out = listFetcher.getListFromUrl(endPoint, WantsList.class, IS_PUBLIC_RESOURCE);
        return out;
    }

    @Override
    public List<Want> getWantsList(String idWantsList) throws InvalidURLExcepton {
        String endPoint = getApiBase() + "/wantslist/" + idWantsList;

        MKMApiGetClient<Want> listFetcher = new MKMApiGetClient<Want>(context, this);
        List<Want> out = listFetcher.getListFromUrl(endPoint, Want.class, IS_PUBLIC_RESOURCE);
        return out;
    }

    @Override
    public boolean deleteWantsList(WantsList wantsList) {
        return false;
    }

    @Override
    public Want addToWantsList(WantsList wantsList, WantsListProduct want, WantsListMetaproduct want2) {
        // Stays null unless the reply parses to at least one Want, so both an exception and an
        // empty reply return null.
        Want out = null;
        // Build URL
        String endPoint = getApiBase() + String.format("/wantslist/%s", wantsList.idWantsList);
        // Build XML
        String requestInfo = want != null ? want.getCreationXml() : "";
        // Either item may be null; with both null, the request still carries an add action but no
        // items.
        requestInfo += want2 != null ? want2.getCreationXml() : "";

        String payload = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><request><action>%s</action>%s</request>",
                "add", requestInfo);

        InputStream result = null;
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            // The OAuth signature covers this exact URL and the PUT method, so putRequest must use
            // the same URL and method or the signature will not match.
            headers.put("Authorization",
                    URLUtils.getOAuthHeader(endPoint,
                            "PUT",
                            context.getString(R.string.mkm_oauth_consumer_key),
                            context.getString(R.string.mkm_oauth_appsecret),
                            getAccesKey(),
                            getAccessSecret()));

            result = URLUtils.putRequest(endPoint, payload, headers, null, context);

            PojoXmlParser<Want> parser = new PojoXmlParser<Want>(result, Want.class);
            List<Want> update = parser.parseXML();

            if (update.size() > 0) {
                out = update.get(0);
            }

        } catch (Exception e) {
            String msg = "MKM error addToWantsList " + e.getMessage();
            UtilsLogger.warning(TAG, msg, e);
        } finally {
            // Runs on success and on failure, closing the response stream even when parsing
            // throws.
            IOUtils.closeSilently(result);
        }

        // return response
        return out;
    }

    @Override
    public Want editWantsList(WantsList wantsList, Want want) {
        // Starts as the passed Want, so an empty reply returns the caller's own object; only an
        // exception turns the result into null.
        Want out = want;
        // Build URL
        String endPoint = getApiBase() + String.format("/wantslist/%s", wantsList.idWantsList);
        // Build XML
        String requestInfo = want.getEditRequestXml();
        InputStream result = null;
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization",
                    URLUtils.getOAuthHeader(endPoint,
                            "PUT",
                            context.getString(R.string.mkm_oauth_consumer_key),
                            context.getString(R.string.mkm_oauth_appsecret),
                            getAccesKey(),
                            getAccessSecret()));

            // The edit XML from the Want is sent as it is, without the request wrapper that
            // addToWantsList builds.
            result = URLUtils.putRequest(endPoint, requestInfo, headers, null, context);

            PojoXmlParser<Want> parser = new PojoXmlParser<Want>(result, Want.class);
            List<Want> update = parser.parseXML();

            if (update.size() > 0) {
                out = update.get(0);
            }

        } catch (Exception e) {
            String msg = "MKM error editWantsList " + e.getMessage();
            UtilsLogger.warning(TAG, msg, e);
            // Null, not the passed Want, marks failure, so callers can tell an error apart from an
            // empty reply.
            out = null;
        } finally {
            IOUtils.closeSilently(result);
        }

        // return response
        return out;
    }

    @Override
    public Want removeWant(WantsList wantsList, Want want) {
        // Follows the same result pattern as editWantsList: the passed Want on an empty reply, the
        // parsed Want on success, and null on error.
        Want out = want;

        // A list without an id gives no URL to address, so null is returned before any request is
        // made.
        if (wantsList.idWantsList == null) {
            return null;
        }

        // Build URL
        String endPoint = getApiBase() + String.format("/wantslist/%s", wantsList.idWantsList);
        // Build payload
        String payload = want.getRemoveRequestXml();

        InputStream result = null;
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization",
                    URLUtils.getOAuthHeader(endPoint,
                            "PUT",
                            context.getString(R.string.mkm_oauth_consumer_key),
                            context.getString(R.string.mkm_oauth_appsecret),
                            getAccesKey(),
                            getAccessSecret()));

            result = URLUtils.putRequest(endPoint, payload, headers, null, context);

            PojoXmlParser<Want> parser = new PojoXmlParser<Want>(result, Want.class);
            List<Want> update = parser.parseXML();

            if (update.size() > 0) {
                out = update.get(0);
            }
        } catch (Exception e) {
            String msg = "MKM error removeWant " + e.getMessage();
            UtilsLogger.warning(TAG, msg, e);
            out = null;
        } finally {
            IOUtils.closeSilently(result);
        }

        // return response
        return out;
    }

    @Override
    public WantsList createWantsList(Game game, String name) throws DeviceNotOnlineException, IOException {
        String endPoint = getApiBase() + "/wantslist";
        WantsList wantsListItem = new WantsList();
        wantsListItem.game = game;
        wantsListItem.name = name;
        MKMApiGetClient<WantsList> listPoster = new MKMApiGetClient<WantsList>(context, this);
        // The POST reply is parsed as a list of wants lists, and the new list's id is found by
        // matching its name. When names repeat, the first list with that name supplies the id. If
        // no name matches, no id is copied onto the returned object.
        List<WantsList> out = listPoster.getListFromPostUrl(endPoint, wantsListItem);
        for (WantsList list : out) {
            if (name.equals(list.name)) {
                wantsListItem.idWantsList = list.idWantsList;
                break;
            }
        }
        return wantsListItem;
    }

    @Override
    public Want addToWantsList(WantsList wantsList, WantsListProduct want) {
        // Delegates with the metaproduct item null, so only the product's creation XML is sent.
        return addToWantsList(wantsList, want, null);
    }

    @Override
    public Want addToWantsList(WantsList wantsList, WantsListMetaproduct want) {
        // Delegates with the product item null, so only the metaproduct's creation XML is sent.
        return addToWantsList(wantsList, null, want);
    }
}
