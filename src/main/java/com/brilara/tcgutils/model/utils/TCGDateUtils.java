/*
 * Applies the app's 30-day interval through DateUtils: isOutDated checks a last-update timestamp
 * against it, and daysRemaining rounds the days left in it.
 */
package com.brilara.tcgutils.model.utils;

import com.brilara.utils.DateUtils;

import java.util.Date;

public class TCGDateUtils {

    private TCGDateUtils(){}

    public static boolean isOutDated(long lastUpdate) {
        return DateUtils.isOutDated(lastUpdate, ConstantsUtils.TIME_INTERVAL_30_DAYS_MILLIS);
    }

    public static int daysRemaining(long lastUpdate) {
    	long nowMillis = new Date().getTime();
    	long remainingTime = ConstantsUtils.TIME_INTERVAL_30_DAYS_MILLIS - (nowMillis - lastUpdate);
    	return Math.round( DateUtils.daysFromMillis(remainingTime) );
    }
}
