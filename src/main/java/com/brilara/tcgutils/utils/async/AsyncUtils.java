/*
 * Wraps AsyncTask start-up in one static generic helper whose type parameter ties the varargs to
 * the task's params type.
 */
package com.brilara.tcgutils.utils.async;

import android.os.AsyncTask;

/**
 * Helpers for running AsyncTasks.
 */
public class AsyncUtils {

    /**
     * Runs the task on the thread pool, so it does not wait behind other tasks on the serial
     * executor.
     */
    @SafeVarargs
    public static <A> void execute(AsyncTask<A, ?, ?> task, A... params) {
        // As with any AsyncTask, each task can be executed only once, and a second call throws
        // IllegalStateException.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
