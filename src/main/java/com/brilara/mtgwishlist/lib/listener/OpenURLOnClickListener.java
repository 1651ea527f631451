/*
 * Opens a URL on click, either in the in-app web view or through MTGURLHelper, after limiting
 * clicks on paid store links. While online, each paid click increments a counter in default shared
 * preferences that restarts when its stored timestamp is outdated; at 15 clicks free-mode users
 * get an upgrade dialog instead, while other users open the link directly. isPaidLink decides
 * which URLs count.
 */
package com.brilara.mtgwishlist.lib.listener;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.dialog.CardDialogBuilder;
import com.brilara.mtgwishlist.lib.model.utils.GoogleAnalyticsMTGWishlistUtils;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.StoreUtils;
import com.brilara.tcgutils.activities.TCGWebViewActivity;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.utils.TCGDateUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.VersionUtils;
import com.brilara.utils.io.URLUtils;

import java.util.Date;

public class OpenURLOnClickListener implements View.OnClickListener {

	protected String url;
	protected Activity activity;
	
	public OpenURLOnClickListener(
			Activity activity, 
			String url) {
		this.url = url;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Null, empty or blank URLs do nothing.
		if (TextUtils.isEmptyTrim(url)) {
			return;
		}
		
		if (URLUtils.isOnline(activity) && isPaidLink(url)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			long timestamp = prefs.getLong("SHARED_PREF_PAID_CLICKS_TIMESTAMP", 0);
			// An outdated period restarts the count at 0 with the current time as its start, so
			// the read below sees 0.
			if (TCGDateUtils.isOutDated(timestamp)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("SHARED_PREF_NUM_PAID_CLICKS_TAG", 0);
				editor.putLong("SHARED_PREF_PAID_CLICKS_TIMESTAMP", new Date().getTime());
				editor.commit();
			}
			int count = prefs.getInt("SHARED_PREF_NUM_PAID_CLICKS_TAG", 0);
			// Example: the 16th paid click in a period finds count 15, and the counter is not
			// raised any further.
			if (count >= 15) {
				if (!VersionUtils.isFreeMode(activity)) {
					// Non-free users past the limit skip the internal web view and open through
					// MTGURLHelper, with the counter unchanged.
					MTGURLHelper.openLink(activity, url);
					return;
				} else {
					CardDialogBuilder.getUpgradeDialog(activity.getString(R.string.dialogProVersionNeededReachedClicks, 15, TCGDateUtils.daysRemaining(timestamp), activity.getString(R.string.app_name_upgraded)), activity).show();
					
					// Track upgrade needed
	        		GoogleAnalyticsMTGWishlistUtils.trackLinkEvent(activity, url, true);
					return;
				}
			} else {
				// Below the limit the click is counted, 14 becoming 15, and the link then opens as
				// usual below.
				prefs.edit().putInt("SHARED_PREF_NUM_PAID_CLICKS_TAG", count + 1).commit();
			}
		} 
		// Only URLs starting with http go to the web view when the internal-link setting is on;
		// all others open through MTGURLHelper.
		if (TCGWishlistPreferenceUtils.isOpenInternalLink(activity) 
				&& url.startsWith("http")) { 
			// Track opened link
			GoogleAnalyticsMTGWishlistUtils.trackLinkEvent(activity, url);
    		
			Intent intent = new Intent(activity, TCGWebViewActivity.class);
			intent.putExtra("LINK_URL", url);
			activity.startActivity(intent);
		} else {
			MTGURLHelper.openLink(activity, url);
		}
	}
	
	/**
	 * A URL is paid when it contains no free store's match string and at least one linked store's;
	 * example: a URL matching both a free and a linked store is not paid. Empty input is never
	 * paid.
	 */
	private static boolean isPaidLink(String linkUrl) {
		boolean isPaid = false;
		
		if (!TextUtils.isEmpty(linkUrl)
				&& !StoreUtils.getFreeLinkStores().stream()
					.anyMatch(storeLink -> linkUrl.contains(storeLink.getStringToMatch()))) {
			
			isPaid = StoreUtils.getLinkedStores().stream()
					.anyMatch(storeLink -> linkUrl.contains(storeLink.getStringToMatch()));
		}
		
		return isPaid;
	}
}
