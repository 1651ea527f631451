/*
 * Reacts to connectivity-change broadcasts by logging the current online state together with every
 * extra in the intent, then asking the app to refresh its data. Other actions, and broadcasts
 * arriving while the receiver is disabled, do nothing.
 */
package com.brilara.mtgwishlist.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.brilara.mtgwishlist.lib.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;

/**
 * This class checks for changes in network
 */
public class ConnectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent != null && TCGActivityUtils.isReceiverEnabled(context)) {
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
						.getAction())) {
					boolean isOnline = MTGURLHelper.isOnline();
					// Each extra is appended as "-key,value", so two extras give "-a,1-b,2"; with
					// no bundle the string stays empty.
					String log = "";
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						for (String key : bundle.keySet()) {
							log += "-" + key + "," + bundle.get(key);
						}
					}
					LoggerMTGWishlist.debug("ConnectionReceiver: "
							+ isOnline + " log: " + log);
					// The refresh is requested whether or not isOnline is true.
					ActivityUtils.startRefreshIntent(context);
				}
			}
		} catch (Exception e) {
			LoggerMTGWishlist.warning(
					"Error on ConnectionReceiver: " + e.getMessage(), e);
		}
	}
}
