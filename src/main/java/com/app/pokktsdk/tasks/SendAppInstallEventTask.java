/*
 * Reports an app install event to the events endpoint with one GET request. doInBackground builds
 * the query from the stored access key, the session id, the event type's number and the package's
 * request string, then reads the answer. Any exception is logged and leaves the response null, so
 * the task always returns a TaskResult: a failure with a fixed message when no usable body came
 * back, otherwise a success carrying the body.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

/**
 * Sends the app install event (EventInfo's event type) with the app and device values to the ad
 * server.
 */
public class SendAppInstallEventTask extends BaseAsyncTask<EventInfo> {

    public SendAppInstallEventTask(Context ctx, TellalinConfig config, TaskCallback cb) {
        super(ctx, config, cb);
    }

    @Override
    protected TaskResult doInBackground(EventInfo... params) {
        String response = null;
        try {
            StringBuilder url = new StringBuilder("https://api.videoads.example/index.php/api/events?");
            HttpUtils.appendRequestParam(url, "key=", TellalinStorage.getStore(context).getAccessKey());
            // The session id is left out when hasValue rejects its text; a null id would make
            // toString throw, and the catch turns that into the failure result.
            HttpUtils.appendRequestParamNotEmpty(url, "&sessionId=", SessionManager.getSessionId().toString());
            // Only params[0] is read, and the enum's getValue number is sent, e.g. 3 gives
            // "&event_type=3".
            HttpUtils.appendRequestParam(url, "&event_type=", Integer.toString(params[0].getEventType().getValue()));
            // prepare is called before each getAsRequestString, whose text is appended as it is,
            // without the URL encoding that appendRequestParam applies.
            TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
            url.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));

            Logger.i("Calling SendAppInstallEventTask with url " + url);
            // reqGet throws on any status other than 200, so response stays null.
            response = HttpUtils.reqGet(url.toString(), context);
            Logger.i("SendAppInstallEventTask response " + response);
        } catch (Exception e) {
            Logger.printStackTrace("SendAppInstallEventTask Failed !", e);
        }

        if (!TellalinUtils.hasValue(response)) {
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"SendAppInstallEventTask response is empty"});
        }
        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{response});
    }
}
