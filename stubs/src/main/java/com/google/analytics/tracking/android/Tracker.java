package com.google.analytics.tracking.android;

import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 tracker, which no registry serves: hits are not sent
 * anywhere.
 */
public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> params) {
    }
}
