/*
 * Converts user text to numbers with fallback defaults, formats dates according to the time-format
 * preference, and renders prices for display. Prices that are sentinel codes become localized
 * messages, non-positive prices show "-", and others get two decimals plus a currency symbol on
 * the configured side. The currency overload may first convert to a custom currency, falling back
 * to the original on any failure or negative result.
 */
package com.brilara.tcgutils.model.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.utils.TextUtils;
import com.brilara.utils.log.UtilsLogger;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TCGFormatTypeUtils {

    protected static final String TAG = TCGFormatTypeUtils.class.getName();

    protected static final String EMPTY_VALUE_DISPLAYED = "-";

    /**
     * Null or empty input returns the default, and so does unparsable text after a debug log; for
     * example "12" gives 12 and "abc" gives the default.
     */
    public static int setIntField(String input, int defaultValue) {
        int ret = defaultValue;

        if (input != null) {
            if (input.length() > 0) {
                try {
                    ret = Integer.parseInt(input);
                } catch (NumberFormatException nfe) {
                    UtilsLogger.debug(TAG, "Cannot parse int value "+input);
                }
            }
        }

        return ret;
    }

    public static String getFormattedDate(String format, long dateMillis, Context c) {
        String dateResult;

        // A format equal to the preference's default value means use the platform's default
        // date-time format. Any other pattern goes to SimpleDateFormat with Locale.US, and an
        // invalid pattern throws, is logged, and falls through to the default format.
        if (!c.getString(R.string.default_preference_time_format).equals(format) ) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                dateResult = sdf.format(new Date(dateMillis));
                return dateResult;
            } catch (Exception ex) {
                UtilsLogger.debug(TAG, "Error formatting: " + ex.getMessage(), ex);
            }
        }

        DateFormat sdf = SimpleDateFormat.getDateTimeInstance();
        dateResult = sdf.format(new Date(dateMillis));

        return dateResult;
    }

    public static String getFormattedDate(long dateMillis, Context c) {
        // When no preference is stored, the default value is passed on, which selects the platform
        // format in the overload above.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        String format = preferences.getString(
                c.getString(R.string.key_preference_time_format),
                c.getString(R.string.default_preference_time_format));
        return getFormattedDate(format, dateMillis, c);
    }

    /**
     * Same fallback rules as setIntField, with emptiness decided by TextUtils.isEmpty.
     */
    public static double setDoubleField(String input, double defaultValue) {
        double ret = defaultValue;

        if (!TextUtils.isEmpty(input)) {
            try {
                ret = Double.parseDouble(input);
            } catch (NumberFormatException nfe) {
                UtilsLogger.debug(TAG, "Cannot parse double value "+input);
            }
        }

        return ret;
    }

    public static double setDoubleField(String input) {
        return setDoubleField(input, 0.0);
    }

    private static String getFormattedDouble(double doubleValue) {
        // Always two decimals with a leading zero, rounded half-even and using the default
        // locale's separator; for example 3.5 gives "3.50" and 0.125 gives "0.12".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(doubleValue);
    }

    public static String getValueWithCurrency(Context con, double doubleValue,
                                        String currency, boolean appendCurrencyOnRight) {
        // The sentinel codes are compared exactly and checked first, so they get their own
        // messages before the generic non-positive case. Example: 3.5 with "$" on the left gives
        // "$3.50", and with "€" on the right gives "3.50€".
        if (doubleValue == ConstantsUtils.Prices.ERROR_GETTING_PRICE) {
            return con.getString(R.string.cardPriceError);
        } else if (doubleValue == ConstantsUtils.Prices.PRICE_NOT_FOUND) {
            return con.getString(R.string.cardPriceNotFound);
        } else if (doubleValue == ConstantsUtils.Prices.CARD_NOT_FOUND) {
            return con.getString(R.string.cardCardNotFound);
        } else if (doubleValue <= 0.0) {
            return EMPTY_VALUE_DISPLAYED;
        }
        String val = getFormattedDouble(doubleValue);
        return (appendCurrencyOnRight) ? val + currency : currency + val;
    }

    public static String getValueWithCurrency(Context con, double doubleValue, TCGCurrency currency) {
        try {
            if (TCGCurrency.isCustomCurrencyNeeded()) {
                // Get conversion rate
                TCGCurrency customCurrency = TCGCurrency.getCustomCurrency(con);
                double convertedCurrencyValue = TCGCurrency.getConvertedCurrencyUsingCustom(con, doubleValue, currency, customCurrency);
                // Zero passes this test and is then shown as "-" by the overload. A negative
                // result is only logged, and the code falls through to display the unconverted
                // value.
                if (!(convertedCurrencyValue < 0.0)) {
                    return getValueWithCurrency(
                            con,
                            convertedCurrencyValue,
                            customCurrency.getSymbol(con),
                            customCurrency.isAppendRight()
                    );
                }
                UtilsLogger.debug(TAG, "Negative currency value for: "+convertedCurrencyValue+" Currency: "+customCurrency.getSymbol(con));
            }
        } catch (TCGWishlistException tcgWishlistException) {
            UtilsLogger.warning(TAG, "Currency conversion Exception: " + tcgWishlistException.getMessage(), tcgWishlistException);
        } catch (Exception e) {
            UtilsLogger.error(TAG, "Currency conversion Exception", e);
        }

        // Reached when no custom currency is needed, when the converted value is negative, or
        // after any exception; it shows the original value with the source currency's symbol and
        // side.
        return getValueWithCurrency(
                con,
                doubleValue,
                currency.getSymbol(con),
                currency.isAppendRight()
        );
    }
}
