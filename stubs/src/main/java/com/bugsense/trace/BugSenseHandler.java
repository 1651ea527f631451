package com.bugsense.trace;

import android.content.Context;

/**
 * Stand-in for the BugSense crash-report library, which no registry serves: it records nothing
 * and sends nothing.
 */
public final class BugSenseHandler {

    private BugSenseHandler() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }

    public static void addCrashExtraData(String key, String value) {
    }

    public static void sendExceptionMessage(String key, String value, Exception exception) {
    }

    public static void closeSession(Context context) {
    }
}
