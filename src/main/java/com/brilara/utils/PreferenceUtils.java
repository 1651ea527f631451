/*
 * Reads and writes single values in the context's default SharedPreferences, fetching the shared
 * instance on every call. Writers use commit and return its result, so callers learn whether the
 * value reached storage. String sets are stored natively from API 11 and otherwise as a Gson JSON
 * string under the same key, and doubles are kept as floats. The immersive and navigation-hide
 * flags combine a CompatibilityUtils API check with a preference whose key and default come from
 * resources.
 */
package com.brilara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilara.utils.log.UtilsLogger;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public class PreferenceUtils {

    public static long getPreferenceLong(Context activity, String preference, long defaultValue) {

        // Each getter falls back to the default when the key is missing; a key stored with another
        // type makes SharedPreferences throw ClassCastException.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getLong(preference, defaultValue);
    }

    public static int getPreferenceInt(Context context, String preference,
            int defaultValue) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(preference, defaultValue);
    }

    public static boolean getPreferenceBoolean(Context context, String preference,
            boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(preference, defaultValue);
    }

    public static String getPreferenceString(Context context, String preference,
            String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(preference, defaultValue);
    }

    /** Se debe usar commit en vez de apply para poder informar de que el guardado finaliza */
    public static boolean putPreferenceBoolean(Context context, String preference,
            boolean value) {
        return  PreferenceManager.getDefaultSharedPreferences(context).
                edit().putBoolean(preference, value).commit();

    }

    /** Se debe usar commit en vez de apply para poder informar de que el guardado finaliza */
    public static boolean putPreferenceString(Context activity, String preference, String value) {

        return PreferenceManager.getDefaultSharedPreferences(activity).
                edit().putString(preference, value).commit();
    }

    public static boolean putPreferenceStringSet(Context activity, String preference, Set<String> value) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean commited = false;

        // Below HONEYCOMB the set is written as a JSON array string, so a set of a and b becomes
        // ["a","b"] in the set's iteration order. A Gson failure is logged and false returned.
        if(CompatibilityUtils.isPreferenceStringSetAvailable()) {
            // putStringSet is only supported on HONEYCOMB and later
            commited = settings.edit().putStringSet(preference, value).commit();
        }
        else {

            try {
                Gson gson = new Gson();
                String aux = gson.toJson(value);
                commited = putPreferenceString(activity, preference, aux);
            }
            catch(Exception e) {
                UtilsLogger.debug("Error putting StringSet: " + e.getMessage(), e);
            }
        }
        return commited;
    }

    public static Set<String> getPreferenceStringSet(Context context,
            String preference) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> values = null;

        // A missing key gives a new empty set natively. In the JSON fallback an empty or
        // unparsable string also gives an empty set, because values holds one before parsing
        // starts.
        if(CompatibilityUtils.isPreferenceStringSetAvailable()) {

            values = settings.getStringSet(preference,
                    new HashSet<>());
        }
        else {
            String aux = settings.getString(preference, "");
            Gson gson = new Gson();
            values = new HashSet<>();

            try {
                if(aux.length() > 0) {
                    // The TypeToken subclass keeps the Set<String> generic type, so Gson builds a
                    // set of strings rather than a raw collection.
                    Type setType = new TypeToken<Set<String>>() {
                    }.getType();
                    values = gson.fromJson(aux, setType);
                }
            }
            catch(Exception e) {
                UtilsLogger.debug("Error getting StringSet: " + e.getMessage(), e);
            }
        }

        return values;
    }

    /** Se debe usar commit en vez de apply para poder informar de que el guardado finaliza */
    public static boolean putPreferenceDouble(Context activity, String preference,
            Double value) {
        // value must be non-null because it is unboxed. Narrowing to float loses precision, so 0.1
        // is read back by getPreferenceDouble as 0.10000000149011612.
        return PreferenceManager.getDefaultSharedPreferences(activity).edit().
                putFloat(preference, value.floatValue()).commit();
    }

    public static double getPreferenceDouble(Context context, String preference,
            Double defaultValue) {
        // The default is narrowed the same way, and the stored float is widened back to double.
        return Double.valueOf(PreferenceManager.getDefaultSharedPreferences(context).
                getFloat(preference, defaultValue.floatValue()));
    }

    /** Se debe usar commit en vez de apply para poder informar de que el guardado finaliza */
    public static boolean putPreferenceLong(Context context, String preference,
            long x) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                edit().putLong(preference, x).commit();
    }

    /** Se debe usar commit en vez de apply para poder informar de que el guardado finaliza */
    public static boolean putPreferenceInt(Context context, String preference,
            int value) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit().
                putInt(preference, value).commit();
    }

    /**
     * Indica si el modo inmersivo esta disponible y activado en las preferencias
     */
    public static boolean isImmersiveMode(Context context) {
        // Below KITKAT the result is false without reading preferences; otherwise the stored flag
        // wins and the resource boolean is only its default.
        boolean isImmersiveMode = CompatibilityUtils.isImmersiveModeAvailable();

        if(isImmersiveMode) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            Resources res = context.getResources();
            isImmersiveMode = sp.getBoolean(res.getString(R.string.key_preference_immersive_mode),
                    res.getBoolean(R.bool.default_preference_immersive_mode));
        }

        return isImmersiveMode;
    }

    public static boolean isNavigationHideMode(Context context) {
        // Same pattern gated on JELLY_BEAN (API 16): false on older devices, else the stored flag
        // or the resource default.
        boolean isNavigationHideMode = CompatibilityUtils.isNavigationBarHideAvailable();

        if(isNavigationHideMode) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            Resources res = context.getResources();
            isNavigationHideMode = sp.getBoolean(res.getString(R.string.key_preference_navigation_hide),
                    res.getBoolean(R.bool.default_preference_navigation_hide));
        }

        return isNavigationHideMode;
    }
}
