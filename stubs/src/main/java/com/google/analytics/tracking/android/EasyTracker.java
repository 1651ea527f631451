package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Google Analytics v3 EasyTracker, which no registry serves: one tracker that
 * sends nothing and does not follow activities.
 */
public class EasyTracker extends Tracker {

    private static final EasyTracker INSTANCE = new EasyTracker();

    private EasyTracker() {
    }

    /**
     * The context is ignored; the real EasyTracker reads its analytics.xml settings through it.
     */
    public static EasyTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
