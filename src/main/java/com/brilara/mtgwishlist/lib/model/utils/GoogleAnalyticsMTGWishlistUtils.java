/*
 * Reports link opens, checkouts, imports and exports as analytics events. trackLinkEvent first
 * lets GoogleAnalyticsUtils handle the link. If that helper does not, it lowercases the URL and
 * maps it to a short category by the first matching substring. Otherwise it scans the linked
 * stores, adding free or paid mode and a rejected flag. Any error while building or sending the
 * event is caught and logged, so tracking does not disturb the caller.
 */
package com.brilara.mtgwishlist.lib.model.utils;

import android.content.Context;
import android.util.Log;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.model.ImportExportMode;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.utils.stores.Ebay;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.utils.io.GoogleAnalyticsUtils;

import java.util.Locale;

/**
 * Google Analytics utility methods
 *
 *
 */
public class GoogleAnalyticsMTGWishlistUtils {

    private GoogleAnalyticsMTGWishlistUtils() {
        super();
        // Blocks instantiation, including through reflection; only the static methods are meant to
        // be used.
        throw new AssertionError("Private utils constructor called");
    }


    public static void trackLinkEvent(Context context, String label) {
        // Plain link opens are tracked as not compressed.
        trackLinkEvent(context, label, false);
    }

    public static void trackCheckout(Context context, String label) {
        GoogleAnalyticsUtils.trackEvent(context, "open_link", "link_checkout", label, null);

    }

    public static void trackLinkEvent(Context context, String label, boolean hasToBeCompressed) {

        try {

            // A true result means the shared helper already recorded the event, so nothing more is
            // sent.
            if (GoogleAnalyticsUtils.trackLinkEvent(context, label, hasToBeCompressed)) {
                return;
            }

            String plainLabel;

            // Stays empty unless a linked store matches; the emptiness check below chooses between
            // store and raw label.
            String resultLabel = "";

            // A null label throws here, and the exception is only logged by the catch below.
            String labelLC = label.toLowerCase(Locale.ENGLISH);

            if (labelLC == null || labelLC.length() == 0) {
                plainLabel = "link_empty";
            } else {
                // Order matters because the first match wins. The ".pro" package is tested before
                // the plain package name, or pro links would be counted as the free app.
                if (labelLC.contains("tcgp")) {
                    plainLabel = "link_tcgp";
                } else if (labelLC.contains("cardmarket")) {
                    plainLabel = "link_mkm";
                } else if (labelLC.contains("decktutor")) {
                    plainLabel = "link_dt";
                } else if (labelLC.contains("com.brilara.mtgwishlist.pro")) {
                    plainLabel = "link_google_play_pro";
                } else if (labelLC.contains("com.brilara.mtgwishlist")) {
                    plainLabel = "link_google_play";
                } else if (labelLC.contains("channel")) {
                    plainLabel = "link_chf";
                } else if (labelLC.contains("gatherer.wizards.com")) {
                    plainLabel = "link_gatherer";
                } else if (labelLC.contains("magictraders")) {
                    plainLabel = "link_motl";
                } else if (labelLC.contains(StoreMode.CARDSHARK.getStringToMatch())) {
                    plainLabel = "link_cardshark";
                } else if (labelLC.contains(StoreMode.CARDPLACERU.getStringToMatch())) {
                    plainLabel = "link_cardplace";
                } else if (labelLC.contains(StoreMode.CARDKINGDOM.getStringToMatch())) {
                    plainLabel = "link_cardkingdom";
                } else if (labelLC.contains(StoreMode.CARDHOARDER.getStringToMatch())) {
                    plainLabel = "link_cardhoarder";
                } else if (labelLC.contains(StoreMode.MAGICMADHOUSE.getStringToMatch())) {
                    plainLabel = "link_magicmadhouse";
                } else {

                    //Get store name by link

                    for (SiteLink siteLink : StoreUtils.getLinkedStores()) {

                        String stringToMatch = siteLink.getStringToMatch();

                        if (labelLC.contains(stringToMatch)) {

                            if (siteLink instanceof Ebay) {
                                // eBay links are split by the configured country, giving a
                                // category such as "<store>_<country code>".
                                resultLabel = stringToMatch + "_" + TCGWishlistPreferenceUtils.getEbayCountryCode(context);
                            } else {
                                resultLabel = stringToMatch;
                            }


                            // Only the first linked store that matches is used.
                            break;
                        }
                    }

                    if (resultLabel.length() == 0) {
                        // An unknown link becomes its own category, the whole lowercased URL.
                        plainLabel = labelLC;
                    } else {

                        // A matched store in free mode with hasToBeCompressed true yields
                        // "<store>_free_rejected".
                        plainLabel = resultLabel + (MTGWishlist.isFreeMode() ? "_free" : "_paid");

                        if (hasToBeCompressed) {
                            plainLabel += "_rejected";
                        }
                    }
                }
            }

            // The category is sent as the action, with the lowercased URL as the label.
            GoogleAnalyticsUtils.trackEvent(context, "open_link", plainLabel, labelLC, null);

        } catch (Throwable e) {
            // Catches Throwable so even errors from the analytics library stay inside this method.
            Log.e(GoogleAnalyticsMTGWishlistUtils.class.getName(), "Error on GoogleAnalytics logging", e);
        }
    }

    public static void trackImportEvent(Context context, ImportExportMode importFlag) {
        // The enum constant's name is the action, and the label is left empty.
        GoogleAnalyticsUtils.trackEvent(context, "import", importFlag.name(), "", null);
    }
    public static void trackExportEvent(Context context, ImportExportMode exportFlag) {
        GoogleAnalyticsUtils.trackEvent(context, "export", exportFlag.name(), "", null);
    }

}
