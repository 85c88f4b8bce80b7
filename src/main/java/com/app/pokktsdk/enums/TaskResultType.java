package com.app.pokktsdk.enums;

/**
 * Outcome of a background task, telling BaseAsyncTask which callback to call.
 */
public enum TaskResultType {
    TASK_RESULT_SUCCESS,
    TASK_RESULT_FAILURE
}
