/*
 * Handles connectivity-change broadcasts while receivers are enabled, ignoring every other action.
 * It logs the online state with all intent extras and then starts a refresh. Exceptions are caught
 * and logged together with the exception object.
 */
package com.brilara.mtgwishlist.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.brilara.mtgwishlist.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;

public class ConnectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if(intent!=null && TCGActivityUtils.isReceiverEnabled(context)){
				String action = intent.getAction();
				if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
					//Log the connectivity state and start refresh
					boolean isOnline = MTGURLHelper.isOnline();
					Bundle bundle = intent.getExtras();
					String log = "";
					if(bundle != null){
						for(String key: bundle.keySet()){
							// Each extra is appended as "-key,value", so extras
							// {noConnectivity=true} produce "-noConnectivity,true"; String.valueOf
							// prints a null value as "null".
							log += "-" + key + "," + String.valueOf(bundle.get(key));
						}
					}
					LoggerMTGWishlist.debug("ConnectionReceiver: " + isOnline + " log: " + log);
					// The refresh starts whatever isOnline returned; the online state is only
					// logged.
					ActivityUtils.startRefreshIntent(context);
				}
			}
		} catch(Exception e){
			LoggerMTGWishlist.warning("Error on ConnectionReceiver: " + e.getMessage(), e);
		}
	}

}
