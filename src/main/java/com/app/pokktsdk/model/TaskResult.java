package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.TaskResultType;

/**
 * What a background task gives back: success or failure, and its results.
 */
public class TaskResult {

    private final TaskResultType taskResultType;
    private final String[] results;

    public TaskResult(TaskResultType taskResultType, String[] results) {
        this.taskResultType = taskResultType;
        this.results = results;
    }

    public TaskResultType getTaskResultType() {
        return taskResultType;
    }

    public String[] getResults() {
        return results;
    }
}
