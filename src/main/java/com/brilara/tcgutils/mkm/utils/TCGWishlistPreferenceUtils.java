/*
 * Wraps the app's stored preferences behind static getters and setters, each reading or writing
 * one key through PreferenceUtils with a default taken from resources or a literal. Several pairs
 * work together: a setter stores the current time under a key and an "outdated" check reads it
 * back, defaulting to 0 when never set, and passes it to DateUtils.isOutDated with an interval.
 * Most intervals come from hour counts kept as strings in preferences and parsed by
 * getCheckTimeIntervalHours. The remaining methods return plain boolean or string settings, some
 * forced to false in free mode.
 */
package com.brilara.tcgutils.mkm.utils;

import android.content.Context;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.utils.DateUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.VersionUtils;
import com.brilara.utils.log.UtilsLogger;

import java.util.Date;

public class TCGWishlistPreferenceUtils {

    protected static final String TAG = TCGWishlistPreferenceUtils.class.getName();

    public static boolean isCheckTopListNotificationNeeded(Context context) {
        return PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_check_top_list_notification), context.getResources().getBoolean(R.bool.default_preference_check_top_list_notification));
    }

    /**
     * Returns true for any context; no preference is read.
     */
    public static boolean isCheckTopListNeeded(Context context) {
        return true;
    }

    /**
     * Reads the time written by setCheckedTopList; the interval comes from its own preference,
     * separate from the general check interval.
     */
    public static boolean isCheckTopListOutdated(Context context) {
        long lastCheckTime = PreferenceUtils.getPreferenceLong(context, "KEY_CHECK_TOP_LIST_DATE", 0);
        long interval = DateUtils.millisFromHours(getCheckTimeIntervalHours(context, R.string.key_preference_check_top_list_time_interval, R.string.default_preference_check_top_list_time_interval));

        return DateUtils.isOutDated(lastCheckTime, interval);
    }

    /**
     * Parses the stored hour string, for example "12" gives 12, while "abc" or a null value throws
     * inside parseInt, which is caught, logged and answered with 24.
     */
    public static int getCheckTimeIntervalHours(Context context, int prefRes, int prefDefaultRes) {
        String timeInterval = PreferenceUtils.getPreferenceString(context, context.getString(prefRes), context.getResources().getString(prefDefaultRes));

        try {
            return Integer.parseInt(timeInterval);
        } catch (Exception integerException) {
            UtilsLogger.debug(TAG, "Error getting integer from " + timeInterval);
            return 24;
        }
    }

    /**
     * Converts the general check interval from hours to milliseconds; it is shared by the price
     * threshold, card and file date checks below.
     */
    public static long getMillisCheckTimeInterval(Context context) {
        return DateUtils.millisFromHours(getCheckTimeIntervalHours(context, R.string.key_preference_check_time_interval, R.string.default_preference_check_time_interval));
    }

    /**
     * In free mode the result is false whatever is stored; otherwise an unset preference defaults
     * to true, since the default is !freeMode.
     */
    public static boolean isTotalValueFooter(Context context) {
        boolean freeMode = VersionUtils.isFreeMode(context);
        return !freeMode && PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_show_total_value), !freeMode);
    }

    /**
     * Returns an empty string when no value has been stored.
     */
    public static String getMkmAccessKey(Context context) {
        return PreferenceUtils.getPreferenceString(context, context.getString(R.string.key_preference_mkm_access_key), "");
    }

    public static void setMkmAccessKey(Context context, String value) {
        PreferenceUtils.putPreferenceString(context, context.getString(R.string.key_preference_mkm_access_key), value);
    }

    public static String getMkmAccessSecret(Context context) {
        return PreferenceUtils.getPreferenceString(context, context.getString(R.string.key_preference_mkm_access_secret), "");
    }

    public static void setMkmAccessSecret(Context context, String value) {
        PreferenceUtils.putPreferenceString(context, context.getString(R.string.key_preference_mkm_access_secret), value);
    }

    /**
     * Stores the current time; isMKMAccessOutdated compares it against a fixed one-day interval
     * rather than a preference.
     */
    public static void setMKMAccessTime(Context context) {
        PreferenceUtils.putPreferenceLong(context, context.getString(R.string.key_preference_mkm_access_time), new Date().getTime());
    }

    public static boolean isMKMAccessOutdated(Context context) {
        long lastCheckTime = PreferenceUtils.getPreferenceLong(context, context.getString(R.string.key_preference_mkm_access_time), 0);

        return DateUtils.isOutDated(lastCheckTime, ConstantsUtils.TIME_INTERVAL_1_DAY_MILLIS);
    }

    /**
     * As with the footer, free mode forces false, but here the stored default comes from a boolean
     * resource.
     */
    public static boolean isTotalValueSingleItem(Context context) {
        return !VersionUtils.isFreeMode(context) && PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_show_total_value_single), context.getResources().getBoolean(R.bool.default_preference_show_list_total_value_single));
    }

    /**
     * Written here and read by isCheckValueThresholdOutdated under the same literal key.
     */
    public static void setCheckedValueThreshold(Context context) {
        PreferenceUtils.putPreferenceLong(context, "KEY_CHECK_PRICE_THRESHOLD_DATE", new Date().getTime());
    }

    public static boolean isCheckValueThresholdOutdated(Context context) {
        long lastCheckTime = PreferenceUtils.getPreferenceLong(context, "KEY_CHECK_PRICE_THRESHOLD_DATE", 0);

        return DateUtils.isOutDated(lastCheckTime, getMillisCheckTimeInterval(context));
    }

    public static boolean isCheckValueThresholdNeeded(Context context) {
        return PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_check_price_threshold), context.getResources().getBoolean(R.bool.default_preference_check_price_threshold));
    }

    public static boolean isLowestPrices(Context context) {
        return PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_lowest_prices), context.getResources().getBoolean(R.bool.default_preference_lowest_prices));
    }

    public static boolean isDrawerVisited(Context context) {
        return PreferenceUtils.getPreferenceBoolean(context, "KEY_DRAWER_VISITED", false);
    }

    /**
     * Returns whatever PreferenceUtils reports for the write.
     */
    public static boolean setDrawerVisited(Context context) {
        return PreferenceUtils.putPreferenceBoolean(context, "KEY_DRAWER_VISITED", true);
    }

    public static void setCheckedTopList(Context context) {
        PreferenceUtils.putPreferenceLong(context, "KEY_CHECK_TOP_LIST_DATE", new Date().getTime());
    }

    public static void setConsentProvided(Context context, boolean consentProvided) {
        PreferenceUtils.putPreferenceBoolean(context, context.getString(R.string.key_preference_consent_info), consentProvided);
    }

    /**
     * The caller supplies the card's last update time, which is checked against the general
     * interval instead of a stored key.
     */
    public static boolean isCardOutdated(Context context, long cardLastUpdate) {
        return DateUtils.isOutDated(cardLastUpdate, getMillisCheckTimeInterval(context));
    }

    /**
     * Paired with setMagicMadhouseFileDate, which writes the current time under the same key.
     */
    public static boolean isMagicMadhouseFileOutdated(Context context) {
        long lastCheckTime = PreferenceUtils.getPreferenceLong(context, "KEY_MAGIC_MADHOUSE_DATE", 0);

        return DateUtils.isOutDated(lastCheckTime, getMillisCheckTimeInterval(context));
    }

    public static void setMagicMadhouseFileDate(Context context) {
        PreferenceUtils.putPreferenceLong(context, "KEY_MAGIC_MADHOUSE_DATE", new Date().getTime());
    }

    /**
     * Stores DateUtils.getSysDate rather than new Date().getTime(); isCurrencyCheckOutdated reads
     * it back.
     */
    public static boolean setCurrencyChecked(Context context) {
        return PreferenceUtils.putPreferenceLong(context, "KEY_CURRENCY_CHECKED", DateUtils.getSysDate());
    }

    public static boolean isLoadImagePref(Context context) {
        return PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_card_load_images), context.getResources().getBoolean(R.bool.default_preference_card_load_images));
    }

    public static boolean isCurrencyCheckOutdated(Context context) {
        // Fixed interval of 172800000 ms, which is 48 hours, not taken from any preference.
        long interval = 172800000L;
        long lastCheckTime = PreferenceUtils.getPreferenceLong(context, "KEY_CURRENCY_CHECKED", 0);
        // Logs the stored time, current time and interval together to help trace why a check ran
        // or not.
        UtilsLogger.debug(TAG, "Currency LastCheckTime: " + lastCheckTime + "sysdate: " + DateUtils.getSysDate() + " Interval: " + interval);
        return DateUtils.isOutDated(lastCheckTime, interval);
    }

    /**
     * Falls back to a country code kept as a string resource when nothing is stored.
     */
    public static String getEbayCountryCode(Context context) {
        return PreferenceUtils.getPreferenceString(context, context.getString(R.string.key_preference_ebay_country), context.getString(R.string.ebayUS));
    }

    public static void incrementIntegrityCheck(Context context) {
        incrementIntegrityCheck(context, 1);
    }

    /**
     * Reads the counter, default 0, adds quantity and writes it back, so the first call with the
     * default of 1 stores 1.
     */
    public static void incrementIntegrityCheck(Context context, int quantity) {
        int value = PreferenceUtils.getPreferenceInt(context, "KEY_INTEGRITY_CHECK", 0);
        value += quantity;
        PreferenceUtils.putPreferenceInt(context, "KEY_INTEGRITY_CHECK", value);
    }

    /**
     * Sets the counter back to 0; any exception is logged and not thrown.
     */
    public static void resetIntegrity(Context context) {
        try {
            PreferenceUtils.putPreferenceInt(context, "KEY_INTEGRITY_CHECK", 0);
        } catch (Exception exception) {
            UtilsLogger.debug(TAG, "Error resetting integrity", exception);
        }
    }

    public static boolean isLocalNameChecked(Context context) {
        return PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_check_local_name_card), context.getResources().getBoolean(R.bool.default_preference_check_local_name_card));
    }

    public static boolean isExactSearch(Context context) {
        return PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_exact_search), context.getResources().getBoolean(R.bool.default_preference_exact_search));
    }

    public static boolean isOpenInternalLink(Context context) {
        return PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_links), context.getResources().getBoolean(R.bool.default_preference_links));
    }

    public static boolean isShowLocalizedName(Context context) {
        return PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_show_localized_name), context.getResources().getBoolean(R.bool.default_preference_show_localized_name));
    }

    /**
     * Uses the same key that setConsentProvided writes, so this reads back the stored consent flag
     * or the resource default.
     */
    public static boolean isConsentInfoChecked(Context context) {
        return PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_consent_info), context.getResources().getBoolean(R.bool.default_preference_check_consent_info));
    }
}
