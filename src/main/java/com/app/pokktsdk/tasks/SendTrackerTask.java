/*
 * Fires every tracker URL that the event's campaign lists under the event's tracker type, with one
 * GET each. It fails early when there is no campaign, no tracker map or no URL for that type.
 * Otherwise it always reports success with the count of trackers that answered 200, since reqGet
 * throws on any other status.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;

import java.util.List;

/**
 * Hits (GET) every tracker URL the campaign has for the event's tracker type. Success carries the
 * number of trackers that answered.
 */
public class SendTrackerTask extends BaseAsyncTask<EventInfo> {

    public SendTrackerTask(Context ctx, TellalinConfig config, TaskCallback cb) {
        super(ctx, config, cb);
    }

    @Override
    protected TaskResult doInBackground(EventInfo... params) {
        // Only params[0] is read, outside any try, so it must be present.
        EventInfo eventInfo = params[0];
        AdCampaign campaign = eventInfo.getAdCampaign();
        // A null campaign or tracker map gives null here, and a type missing from the map gives a
        // null list; all of these reach the failure result below.
        List<String> trackerUrls = (campaign != null && campaign.getTrackers() != null)
                ? campaign.getTrackers().get(eventInfo.getTrackerType()) : null;
        if (trackerUrls == null || trackerUrls.isEmpty()) {
            Logger.i("No trackers for event " + eventInfo.getTrackerType());
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"No trackers for " + eventInfo.getTrackerType()});
        }

        int sent = 0;
        for (String trackerUrl : trackerUrls) {
            // Each tracker is independent: one failing does not stop the others.
            try {
                Logger.i("Calling " + eventInfo.getTrackerType() + " tracker " + trackerUrl);
                HttpUtils.reqGet(trackerUrl, context);
                // Counted only when reqGet returns, that is on a 200 answer.
                sent++;
            } catch (Exception e) {
                Logger.printStackTrace("Tracker failed: " + trackerUrl, e);
            }
        }
        // Success even if nothing answered: three URLs with one 200 give "1", and with none they
        // give "0".
        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{Integer.toString(sent)});
    }
}
