package com.app.pokktsdk.listeners;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;

/**
 * Receives the result of a background task on the main thread.
 */
public interface TaskCallback {

    /**
     * Called when the task succeeded.
     *
     * @param context        the context the task was started with
     * @param tellalinConfig the config the task was started with
     * @param results        the task's results
     */
    void success(Context context, TellalinConfig tellalinConfig, String[] results);

    /**
     * Called when the task failed.
     *
     * @param context        the context the task was started with
     * @param tellalinConfig the config the task was started with
     * @param message        the failure message(s)
     */
    void failure(Context context, TellalinConfig tellalinConfig, String[] message);
}
