/*
 * Keeps the shared BatteryStatusSingleton in step with power and battery broadcasts, and asks the
 * app to refresh its data whenever the device is recorded as plugged in. Actions other than the
 * four handled ones leave the stored state unchanged.
 */
package com.brilara.mtgwishlist.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilara.mtgwishlist.lib.model.utils.ActivityUtils;
import com.brilara.tcgutils.model.BatteryStatusSingleton;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.utils.log.UtilsLogger;

public class BatteryReceiver extends BroadcastReceiver {

    protected static final String TAG = BatteryReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			BatteryStatusSingleton batteryStatus = BatteryStatusSingleton
					.getInstance();

			if (intent != null && TCGActivityUtils.isReceiverEnabled(context)) {

				String action = intent.getAction();

				if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
					batteryStatus.setBatteryPlugged(true);
				} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
					batteryStatus.setBatteryPlugged(false);
				} else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
					batteryStatus.setBatteryOK(true);
				} else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
					batteryStatus.setBatteryOK(false);
				}

				// The check reads the state after the update, so any broadcast reaching this
				// point, including a low-battery one, triggers a refresh while plugged. A
				// disconnect clears the flag first and so never refreshes.
				if (batteryStatus.isBatteryPlugged()) {
					// Refresh the activity Data
					ActivityUtils.startRefreshIntent(context);
				}
			}
		} catch (Exception e) {
			// Errors are only logged as warnings and never rethrown out of onReceive.
			UtilsLogger.warning(TAG, "Error on BatteryReceiver: " + e.getMessage());
		}
	}

}
