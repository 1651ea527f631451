/*
 * Sends analytics events for opened links, checkout totals, imports and exports through a shared
 * analytics helper. Link events first go to the helper's own link tracking. Only when the helper
 * reports a link as untracked does this class derive an action name from the URL. It then sends
 * that as an open_link event, with the lowercased URL as the label.
 */
package com.brilara.mtgwishlist.model.utils;

import android.content.Context;
import android.util.Log;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.model.ImportExportMode;
import com.brilara.mtgwishlist.model.utils.stores.CardPlaceRu;
import com.brilara.mtgwishlist.model.utils.stores.CardShark;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.utils.TCGStoreUtils;
import com.brilara.tcgutils.stores.link.Ebay;
import com.brilara.utils.io.GoogleAnalyticsUtils;

import java.util.Locale;

public class GoogleAnalyticsMTGWishlistUtils {

	/**
	 * Throws, so the class is never instantiated, even through reflection.
	 */
	private GoogleAnalyticsMTGWishlistUtils() {
		throw new AssertionError("Private utils constructor called");
	}

	public static void trackLinkEvent(Context c, String url) {
		trackLinkEvent(c, url, false);
	}

	public static void trackCheckout(Context c, String checkoutTotal) {
		GoogleAnalyticsUtils.trackEvent(c, "open_link", "link_checkout", checkoutTotal, null);
	}

	/**
	 * Any throwable, including a NullPointerException from a null url, is logged and swallowed, so
	 * tracking never breaks the caller.
	 */
	public static void trackLinkEvent(Context c, String url, boolean rejected) {
		try {
			boolean trackedLink = GoogleAnalyticsUtils.trackLinkEvent(c, url, rejected);
			if (!trackedLink) {

				String action = "";
				String urlLowercase = url.toLowerCase(Locale.ENGLISH);
				// An empty url maps to link_empty.
				if (urlLowercase == null || urlLowercase.length() == 0) {
					action = "link_empty";
				} else if (urlLowercase.contains("tcgp")) {
					action = "link_tcgp";
				} else if (urlLowercase.contains("blackborder")) {
					action = "link_bb";
				} else if (urlLowercase.contains("cardmarket")) {
					action = "link_mkm";
				} else if (urlLowercase.contains("decktutor")) {
					action = "link_dt";
				} else if (urlLowercase.contains("com.brilara.mtgwishlist.pro")) {
					action = "link_google_play_pro";
				} else if (urlLowercase.contains("com.brilara.mtgwishlist")) {
					action = "link_google_play";
				} else if (urlLowercase.contains("channel")) {
					action = "link_chf";
				} else if (urlLowercase.contains("gatherer.wizards.com")) {
					action = "link_gatherer";
				} else if (urlLowercase.contains("adventureson")) {
					action = "link_advo";
				} else if (urlLowercase.contains("magictraders")) {
					action = "link_motl";
				} else if (urlLowercase.contains(CardShark.getStringToMatch())) {
					action = "link_cardshark";
				} else if (urlLowercase.contains(CardPlaceRu.getStringToMatch())) {
					action = "link_cardplace";
				} else {
					// Fallback: the first linked store whose match string occurs in the URL gives
					// the action, and eBay gets the preferred country code appended.
					for (Class<?> clazz : StoreUtils.getLinkedStoreClassList()) {
						String storeName = TCGStoreUtils.getStringToMatchFromClass(clazz);
						if (urlLowercase.contains(storeName)) {
							action = storeName;

							if (clazz.equals(Ebay.class)) {
								String country = TCGWishlistPreferenceUtils.getEbayCountryCode(c);
								action += "_" + country;
							}
							break;
						}
					}

					// Only these fallback actions get suffixes; with no match, the whole
					// lowercased URL becomes the action. For example, an eBay link with country
					// de, in paid mode and with rejected set, gives the eBay match string followed
					// by _de_paid_rejected.
					if (action.length() == 0) {
						action = urlLowercase;
					} else {
						action += (MTGWishlist.isFreeMode() ? "_free" : "_paid");
						if (rejected) {
							action += "_rejected";
						}
					}
				}
				GoogleAnalyticsUtils.trackEvent(c, "open_link", action, urlLowercase, null);
			}
		} catch (Throwable e) {
			Log.e(GoogleAnalyticsMTGWishlistUtils.class.getName(), "Error on GoogleAnalytics logging", e);
		}

	}

	/**
	 * Import and export events use the mode's enum name as the action and an empty label.
	 */
	public static void trackImportEvent(Context c, ImportExportMode importExportMode) {
		GoogleAnalyticsUtils.trackEvent(c, "import", importExportMode.name(), "", null);
	}

	public static void trackExportEvent(Context c, ImportExportMode importExportMode) {
		GoogleAnalyticsUtils.trackEvent(c, "export", importExportMode.name(), "", null);
	}

}
