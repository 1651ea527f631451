/*
 * Opens a link when a view is tapped and meters paid store links. When the device is online and
 * the URL matches a linked store other than Gatherer, Amazon or eBay, a click counter in the
 * default shared preferences is reset once its stored timestamp is outdated. The counter is then
 * checked against a limit of 15, and reaching it blocks free users with an upgrade dialog. Links
 * that pass open in the internal web view when that preference is on and the URL starts with http,
 * and otherwise through the link helper.
 */
package com.brilara.mtgwishlist.listener;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.dialog.CardDialogBuilder;
import com.brilara.mtgwishlist.model.utils.GoogleAnalyticsMTGWishlistUtils;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.StoreUtils;
import com.brilara.mtgwishlist.model.utils.stores.Gatherer;
import com.brilara.tcgutils.activities.TCGWebViewActivity;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.utils.TCGDateUtils;
import com.brilara.tcgutils.model.utils.TCGStoreUtils;
import com.brilara.tcgutils.stores.link.Amazon;
import com.brilara.tcgutils.stores.link.Ebay;
import com.brilara.utils.TextUtils;
import com.brilara.utils.VersionUtils;
import com.brilara.utils.io.URLUtils;

import java.util.Date;

public class OpenURLOnClickListener implements View.OnClickListener {

    protected String url;
    protected Activity activity;

    public OpenURLOnClickListener(Activity activity, String url) {
        this.url = url;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // Blank or whitespace-only URLs do nothing.
        if (!TextUtils.isEmptyTrim(url)) {

            // Free users may only open a limited number of paid links per period
            if (URLUtils.isOnline(activity) && isPaidLink(url)) {

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

                // Getting in the preferences the timestamp and check if the time has passed
                long preferencesTimestamp = sp.getLong("SHARED_PREF_PAID_CLICKS_TIMESTAMP", 0);
                // A reset stores the current time, so a new counting period starts now.
                if (TCGDateUtils.isOutDated(preferencesTimestamp)) {

                    // If outdated, resets preferences
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("SHARED_PREF_NUM_PAID_CLICKS_TAG", 0);
                    editor.putLong("SHARED_PREF_PAID_CLICKS_TIMESTAMP", new Date().getTime());
                    editor.commit();
                }

                // The counter is read after any reset, so a new period counts from 0.
                int countClicks = sp.getInt("SHARED_PREF_NUM_PAID_CLICKS_TAG", 0);

                // Example: with 15 stored clicks, a paid user opens the link without any
                // increment, while a free user sees the dialog with the days remaining and the
                // blocked click is tracked.
                if (countClicks >= 15) {

                    // Limit reached: paid versions open the link, free ones get the upgrade dialog
                    if (!VersionUtils.isFreeMode(activity)) {
                        // Returning here means paid users over the limit never get the internal
                        // web view.
                        MTGURLHelper.openLink(activity, url);
                        return;
                    }
                    CardDialogBuilder.getUpgradeDialog(activity.getString(R.string.dialogProVersionNeededReachedClicks,
                            15, TCGDateUtils.daysRemaining(preferencesTimestamp), activity.getString(R.string.app_name_upgraded)), activity).show();
                    GoogleAnalyticsMTGWishlistUtils.trackLinkEvent(activity, url, true);
                    return;
                } else {

                    // Updating the click counter
                    countClicks += 1;
                    // Example: a stored 14 becomes 15, so this click still opens and the next one
                    // hits the limit.
                    sp.edit().putInt("SHARED_PREF_NUM_PAID_CLICKS_TAG", countClicks).commit();
                }
            }

            if (TCGWishlistPreferenceUtils.isOpenInternalLink(activity) && url.startsWith("http")) {
                GoogleAnalyticsMTGWishlistUtils.trackLinkEvent(activity, url);
                Intent intent = new Intent(activity, TCGWebViewActivity.class);
                intent.putExtra("LINK_URL", url);
                activity.startActivity(intent);
            } else {
                MTGURLHelper.openLink(activity, url);
            }
        }
    }

    /**
     * A link is paid only when it avoids the Gatherer, Amazon and eBay markers and contains the
     * match string of some linked store class; a null or empty URL gives false.
     */
    private static boolean isPaidLink(String url) {

        boolean result = false;

        if (url != null && url.length() != 0) {

            if (!url.contains(Gatherer.getStringToMatch())
                    && !url.contains(Amazon.getStringToMatch())
                    && !url.contains(Ebay.getStringToMatch())) {

                for (Class<?> clazz : StoreUtils.getLinkedStoreClassList()) {

                    if (url.contains(TCGStoreUtils.getStringToMatchFromClass(clazz))) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
