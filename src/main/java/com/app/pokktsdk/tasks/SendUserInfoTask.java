/*
 * Posts a request body to a URL in the background and wraps the reply in a TaskResult. params[0]
 * is the URL and params[1] is the body. Any non-empty reply counts as success and is passed on as
 * is. If the request throws, or TellalinUtils.hasValue rejects the reply, the task returns a
 * failure with a fixed message.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinUtils;

public class SendUserInfoTask extends BaseAsyncTask<String> {


    public SendUserInfoTask(Context ctx, TellalinConfig config, TaskCallback cb) {
        super(ctx, config, cb);
    }

    @Override
    protected TaskResult doInBackground(String... params) {
        String response = null;


        try {

            // With fewer than two params this line throws inside the try. The response then stays
            // null, and the task ends as the failure result below.
            Logger.d("Calling SendUserInfoTask request: " + params[0] + "?" + params[1]);
            response = HttpUtils.reqPostORPut(params[0], params[1], RequestMethodType.POST, context);

            Logger.d("SendUserInfoTask response: " + response);

        } catch (final Exception e) {
            Logger.printStackTrace("SendUserInfoTask Failed !", e);
        }

        if (!TellalinUtils.hasValue(response)) {
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"SendUserInfo response is empty:"});
        }

        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{response});
    }
}
