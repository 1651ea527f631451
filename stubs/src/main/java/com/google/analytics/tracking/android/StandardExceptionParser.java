package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

/**
 * Stand-in for the Google Analytics v3 exception parser, which no registry serves: the
 * description is the thread name, the exception class and its message.
 */
public class StandardExceptionParser {

    /**
     * Both arguments are ignored; the real parser uses the app's packages and these to choose the
     * stack frame it names.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        String description = threadName + ": " + t.getClass().getName();
        if (t.getMessage() != null) {
            description += ": " + t.getMessage();
        }
        return description;
    }
}
