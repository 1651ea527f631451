/*
 * Tells whether API-dependent features can be used on the running device, each method comparing
 * Build.VERSION.SDK_INT with one Build.VERSION_CODES constant. Most return true from a minimum
 * level upward, such as HONEYCOMB (API 11) for fragments, action menus and string-set preferences,
 * while a few are bounded the other way. Results cannot change during a run, and PreferenceUtils
 * uses them to choose between native calls and fallbacks.
 */
package com.brilara.utils;

import android.os.Build;

public class CompatibilityUtils {

    /**
     * Throwing, not just being private, also stops instantiation through reflection; the class
     * holds only static checks.
     */
    private CompatibilityUtils() {
        throw new AssertionError("private constructor");
    }

    public static boolean isCacheAvailable() {
        // True from HONEYCOMB_MR1 (API 12); isGetByteCountAvailable uses the same bound.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1);
    }

    public static boolean isNewCursorAdapterConstructorAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isBigAssetAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD);
    }

    public static boolean isGetByteCountAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1);
    }

    public static boolean isConnectionRefuseDisableNeeded() {
        // Reversed check: true only below FROYO, that is API 7 or lower.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO);
    }

    public static boolean isUriReturnedAsPath() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    public static boolean isActionMenuAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isFragmentAvailable() {
        //Availability of detail fragments
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isHoloAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isXPathFactoryAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);
    }

    public static boolean isModeMultiProcessAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isScanAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);
    }

    public static boolean isExecuteOnExecutorAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isGetDisplayAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean isMediationAdAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);
    }

    public static boolean isMediaMountedAvailable() {
        // Upper bound: true through JELLY_BEAN_MR2 (API 18) and false from KITKAT (API 19) onward.
        return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    public static boolean isIOExceptionAvailable() {
        // Strictly greater than FROYO, so true from API 9, unlike the FROYO checks here that
        // include API 8.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO);
    }

    public static boolean isAddPeriodicSyncAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);
    }

    public static boolean isPreferenceStringSetAvailable() {
        // Gates putStringSet and getStringSet in PreferenceUtils; below API 11 sets are stored
        // there as JSON strings.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isUpdateOrDeleteAvailable() {

        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isDialogStyleAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isImmersiveModeAvailable() {
        // Also gates the immersive-mode preference read in PreferenceUtils.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    public static boolean isValidFragmentAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    public static boolean isNavigationBarHideAvailable() {
        // Gates the navigation-hide preference read in PreferenceUtils.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isBase64Available() {
        // Base64 encoder and decoder is available api level 8
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);
    }

    public static boolean isMultiChoiceModeListenerAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isChromeTabsAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    public static boolean isAboutLibraries40Available() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    // The SDK min version on which the Consent SDK can be used (14 or higher)
    public static boolean isConsentSdkAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public static boolean isFinishAffinityAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isFinishAndRemoveTaskAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isNotificationChannelAvailable() {
        // O is API 26, the highest bound checked here.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    }
}
