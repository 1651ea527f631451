/*
 * Refreshes currency exchange rates on a background thread. It downloads the daily reference XML,
 * stores it in the default shared preferences when it is small enough, then asks TCGCurrency to
 * load rates from that stored data and falls back to a second source. Finally it decides whether
 * conversion to the user's custom currency stays on. handleErrorFinding switches that conversion
 * off whenever it was not requested or the rates or the currency are unusable. The result is
 * always an empty string.
 */
package com.brilara.tcgutils.utils.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class CurrencySaver extends AsyncTask<String, Void, String> {

    protected static final String TAG = CurrencySaver.class.getName();

    private static final String EURO_XML =
            "https://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml";

    /**
     * Held weakly so the running task does not keep the context alive; doInBackground gives up if
     * it has been collected.
     */
    private WeakReference<Context> mContextRef;

    public CurrencySaver(Context context) {
        super();
        this.mContextRef = new WeakReference<>(context);
    }

    @Override
    protected String doInBackground(String... sFile) {
        Context context = mContextRef.get();
        if (context == null) {
            // The context is gone, so neither rates nor the custom currency flag are touched.
            return "";
        }
        Resources resources = context.getResources();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The user's choice to convert to a custom currency, with the resource default used when
        // it has never been set.
        boolean mCustomCurrencyNeeded =
                pref.getBoolean(resources.getString(
                        R.string.key_preference_convert_all_to_custom_currency),
                        resources.getBoolean(R.bool.default_preference_convert_all_to_custom_currency));


        try {
            // When offline, the task returns without changing the custom currency flag.
            if (!URLUtils.isOnline(context)) {
                return "";
            }
            String xref = TextUtils.getStringFromStream(URLUtils.downloadUrl(EURO_XML, context));
            // write the file that is downloaded
            if (xref != null && xref.length() < 8 * 1024) {
                pref.edit().putString("SHARED_PREF_CURRENCY_FILE_TAG", xref)
                        .commit();
            }

            // Short-circuit: the second source is tried only when the stored data fails to yield
            // rates.
            if (TCGCurrency.setCurrencyValuesFromStoredXref(context) ||
                    TCGCurrency.setCurrencyValuesFromGoogleCGI(context)) {
                // Even after rates were loaded, the custom flag is validated again; the check date
                // is recorded only if the flag survives.
                mCustomCurrencyNeeded = handleErrorFinding(context, mCustomCurrencyNeeded);
                if (mCustomCurrencyNeeded) {
                    // Set date last checked
                    TCGWishlistPreferenceUtils.setCurrencyChecked(context);
                }
            } else if (mCustomCurrencyNeeded) {
                // When both sources fail, a flag that is already false stays false without calling
                // the check.
                mCustomCurrencyNeeded = handleErrorFinding(context, mCustomCurrencyNeeded);
            }
            // Publishes the final flag; handleErrorFinding may already have set it to false.
            TCGCurrency.setCustomCurrencyNeeded(mCustomCurrencyNeeded);
        } catch (IOException ioe) {
            // On any exception, handleErrorFinding still switches conversion off if its checks
            // fail.
            handleErrorFinding(context, mCustomCurrencyNeeded);
            UtilsLogger.warning(TAG, "I/O Error downloading Currency file", ioe);
        } catch (Exception e) {
            handleErrorFinding(context, mCustomCurrencyNeeded);
            UtilsLogger.error(TAG, "Error downloading Currency file", e);
        }
        return "";
    }

    private boolean handleErrorFinding(Context context, boolean customCurrencyNeeded) {
        // Written as !(x >= 0), so a NaN divisor fails as well as a negative one. Example: flag
        // true, divisors 1.1 and 0.9, currency present gives true. Any divisor of -1 or NaN, or a
        // null currency, gives false and clears the flag.
        if (!customCurrencyNeeded ||
                !(TCGCurrency.getFromCustomCurrencyToEuroDivisorCurrency(context) >= 0) ||
                !(TCGCurrency.getFromDollarToEuroDivisorCurrency(context) >= 0) ||
                TCGCurrency.getCustomCurrency(context) == null) {
            customCurrencyNeeded = false;
            TCGCurrency.setCustomCurrencyNeeded(customCurrencyNeeded);
            UtilsLogger.debug(TAG,
                    "Currency not updated: handleErrorFinding for Currency: " +
                            TCGCurrency.getCustomCurrency(context));
            return false;
        }
        return true;
    }

}
