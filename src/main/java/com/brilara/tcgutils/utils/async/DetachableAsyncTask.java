/*
 * Keeps a replaceable reference to the activity a task reports to, so the owner can clear it with
 * detach and set a new one with attach. Subclasses must check activity for null before using it in
 * their callbacks.
 */
package com.brilara.tcgutils.utils.async;

import android.os.AsyncTask;

/**
 * AsyncTask that holds the activity it reports to. The activity detaches the task when it is
 * destroyed (for example on rotation) and the new instance attaches it again, so the task never
 * works on a dead activity; while detached, activity is null.
 *
 * @param <A> the params type
 * @param <B> the progress type
 * @param <C> the result type
 * @param <D> the activity type
 */
public abstract class DetachableAsyncTask<A, B, C, D> extends AsyncTask<A, B, C> {

    /**
     * Read directly by subclasses; null from detach until the next attach.
     */
    protected D activity;

    public DetachableAsyncTask(D activity) {
        this.activity = activity;
    }

    /**
     * Drops the activity and returns the task itself, so it can be kept across the configuration
     * change.
     */
    public DetachableAsyncTask<A, B, C, D> detach() {
        activity = null;
        return this;
    }

    /**
     * Replaces whatever reference is held, so the task reports to the new instance from then on.
     */
    public void attach(D activity) {
        this.activity = activity;
    }
}
