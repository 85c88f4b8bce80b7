/*
 * Sends a completion call as a GET: the given query plus the session id. It reads "status" from
 * the JSON reply. Only a status of "success" or "1", compared ignoring case, clears the stored
 * pending success parameter to "". Every other outcome, including an empty reply or any exception,
 * stores params[1] as pending before it returns failure.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import org.json.JSONObject;

/**
 * SuccessfulCompletionTask for sending the user completion webservice
 */
public class SuccessfulCompletionTask extends BaseAsyncTask<String> {

    public SuccessfulCompletionTask(Context ctx, TellalinConfig config, TaskCallback cb) {
        super(ctx, config, cb);
    }

    @Override
    protected TaskResult doInBackground(String... params) {
        String status = null;
        String response = null;
        // This is held outside the try so that the fallback at the end can still store it after an
        // exception.
        final String param = params[1];
        try {
            StringBuilder requestSB = new StringBuilder(params[0] + "?" + param);
            // For params {"u", "a=1"} the request starts "u?a=1". A null session id throws here
            // and falls through to the failure path at the end.
            HttpUtils.appendRequestParamNotEmpty(requestSB, "&sessionId=", SessionManager.getSessionId().toString());

            Logger.i("Calling SuccessfulCompletionTask with url " + requestSB.toString());
            response = HttpUtils.reqGet(requestSB.toString(), context);
            Logger.i("SuccessfulCompletionTask response " + response);

            if (TellalinUtils.hasValue(response)) {
                final JSONObject obj = new JSONObject(response);

                // getString throws when "status" is absent. That exception is caught, and the
                // query is stored as pending, as for a failed status.
                status = obj.getString("status").trim();

                if (TellalinUtils.hasValue(status) && ("success".equalsIgnoreCase(status) || "1".equalsIgnoreCase(status))) {
                    // success resp
                    TellalinStorage.getStore(context).setPendingSuccessParam("");
                    return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{status});
                } else {
                    TellalinStorage.getStore(context).setPendingSuccessParam(param);
                    return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"SuccessfulCompletionTask response is: " + status});
                }
            }

        } catch (final Exception e) {
            Logger.printStackTrace(e);
        }

        // Reached when the reply is empty or any step above threw.
        TellalinStorage.getStore(context).setPendingSuccessParam(param);
        return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"SuccessfulCompletionTask response is empty:: "});
    }


}
