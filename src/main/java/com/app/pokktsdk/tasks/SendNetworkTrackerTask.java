/*
 * Reports one event of a mediated network to the events endpoint with a GET request. The query
 * carries the access key, the session id when it has a value, and the event type, network id and
 * count of the first argument, followed by the package's request string. Every exception is logged
 * and swallowed. The result is a failure TaskResult when no usable body came back, otherwise a
 * success whose only string is the body.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.NetworkTrackerInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

/**
 * Sends an event of a mediated network (network id, event type, count) to the ad server.
 */
public class SendNetworkTrackerTask extends BaseAsyncTask<NetworkTrackerInfo> {

    public SendNetworkTrackerTask(Context ctx, TellalinConfig config, TaskCallback cb) {
        super(ctx, config, cb);
    }

    @Override
    protected TaskResult doInBackground(NetworkTrackerInfo... params) {
        String response = null;
        try {
            // Only params[0] is read; an empty array fails inside the try and yields the failure
            // result.
            NetworkTrackerInfo trackerInfo = params[0];
            StringBuilder url = new StringBuilder("https://api.videoads.example/index.php/api/events?");
            HttpUtils.appendRequestParam(url, "key=", TellalinStorage.getStore(context).getAccessKey());
            HttpUtils.appendRequestParamNotEmpty(url, "&sessionId=", SessionManager.getSessionId().toString());
            // The three ints are sent in decimal, e.g. network 12 and count 2 give
            // "&network_id=12&count=2"; a negative value keeps its minus sign.
            HttpUtils.appendRequestParam(url, "&event_type=", Integer.toString(trackerInfo.getEventType()));
            HttpUtils.appendRequestParam(url, "&network_id=", Integer.toString(trackerInfo.getNetworkId()));
            HttpUtils.appendRequestParam(url, "&count=", Integer.toString(trackerInfo.getCount()));
            // prepare is called before getAsRequestString on each request, and that text is
            // appended without encoding.
            TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
            url.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));

            Logger.i("Calling SendNetworkTrackerTask with url " + url);
            // A status other than 200 throws here, so response stays null.
            response = HttpUtils.reqGet(url.toString(), context);
            Logger.i("SendNetworkTrackerTask response " + response);
        } catch (Exception e) {
            Logger.printStackTrace("SendNetworkTrackerTask Failed !", e);
        }

        if (!TellalinUtils.hasValue(response)) {
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"SendNetworkTrackerTask response is empty"});
        }
        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{response});
    }
}
