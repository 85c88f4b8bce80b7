/*
 * Reports a notification event with a GET request to the notification server, a different host
 * from the ad event tasks. The query holds the access key, the session id when it has a value, the
 * event type's number and the notification's id, UUID and timestamp, followed by the package's
 * request string. Exceptions are logged and swallowed. The TaskResult is a failure with a fixed
 * message when no usable body came back, otherwise a success carrying the body.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.NotificationEventInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

/**
 * Sends a notification event (shown or clicked) to the notification server.
 */
public class SendNotificationEventTask extends BaseAsyncTask<NotificationEventInfo> {

    public SendNotificationEventTask(Context ctx, TellalinConfig config, TaskCallback cb) {
        super(ctx, config, cb);
    }

    @Override
    protected TaskResult doInBackground(NotificationEventInfo... params) {
        String response = null;
        try {
            // Only the first event is used; with no argument, the index error is caught below.
            NotificationEventInfo eventInfo = params[0];
            StringBuilder url = new StringBuilder("https://api.notifications.example/money2/notification/event?");
            HttpUtils.appendRequestParam(url, "key=", TellalinStorage.getStore(context).getAccessKey());
            HttpUtils.appendRequestParamNotEmpty(url, "&sessionId=", SessionManager.getSessionId().toString());
            HttpUtils.appendRequestParam(url, "&event_type=", Integer.toString(eventInfo.getEventType().getValue()));
            // These three values are sent as strings; each is URL-encoded, and a null becomes an
            // empty parameter rather than being left out.
            HttpUtils.appendRequestParam(url, "&notification_id=", eventInfo.getNotificationId());
            HttpUtils.appendRequestParam(url, "&uuid=", eventInfo.getNotificationUUID());
            HttpUtils.appendRequestParam(url, "&timestamp=", eventInfo.getNotificationTimestamp());
            // prepare runs on each request before its text is appended, without further encoding.
            TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
            url.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));

            Logger.i("Calling SendNotificationEventTask with url " + url);
            response = HttpUtils.reqGet(url.toString(), context);
            Logger.i("SendNotificationEventTask response " + response);
        } catch (Exception e) {
            Logger.printStackTrace("SendNotificationEventTask Failed !", e);
        }

        // A null response, left by any caught exception including a non-200 answer, or a body
        // hasValue rejects, ends here.
        if (!TellalinUtils.hasValue(response)) {
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"SendNotificationEventTask response is empty"});
        }
        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{response});
    }
}
