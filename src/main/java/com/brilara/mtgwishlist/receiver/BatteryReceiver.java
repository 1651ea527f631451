/*
 * Records power and battery broadcasts in a shared BatteryStatusSingleton and starts a refresh
 * whenever the device is on external power. Nothing changes when the intent is null or
 * TCGActivityUtils reports receivers disabled. Actions other than the four handled still reach the
 * plugged check, so they can trigger a refresh too. Any exception is caught and logged as a
 * warning, so a broadcast never propagates an error.
 */
package com.brilara.mtgwishlist.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilara.mtgwishlist.model.utils.ActivityUtils;
import com.brilara.tcgutils.model.BatteryStatusSingleton;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.utils.log.UtilsLogger;

public class BatteryReceiver extends BroadcastReceiver {
	protected static final String TAG = BatteryReceiver.class.getName();
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			BatteryStatusSingleton batteryStatus = BatteryStatusSingleton.getInstance();
			if(intent!=null && TCGActivityUtils.isReceiverEnabled(context)){
				String action = intent.getAction();
				if(Intent.ACTION_POWER_CONNECTED.equals(action)){
					batteryStatus.setBatteryPlugged(true);
				} else if(Intent.ACTION_POWER_DISCONNECTED.equals(action)){
					batteryStatus.setBatteryPlugged(false);
				} else if(Intent.ACTION_BATTERY_OKAY.equals(action)){
					batteryStatus.setBatteryOK(true);
				} else if(Intent.ACTION_BATTERY_LOW.equals(action)){
					batteryStatus.setBatteryOK(false);
				}
				// The refresh depends on the stored plugged state, not the current action, so a
				// battery okay or low broadcast also refreshes while the charger is connected.
				if(batteryStatus.isBatteryPlugged()){
					//Start refresh
					ActivityUtils.startRefreshIntent(context);
				}
			}
		} catch(Exception e){
			UtilsLogger.warning(TAG, "Error on BatteryReceiver: " + e.getMessage());
		}
	}

}
