/*
 * Asks the offers server how many campaigns are available for the current config and session, and
 * reports that count through the callback. The GET URL is built from the prepared package's
 * request string, a JSON response type and the session id. The response body is parsed into a
 * single count. Success carries that count as the only result string, and both an empty response
 * and any exception give failure with "0".
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinUtils;

public class CheckCampaignAvailableTask extends BaseAsyncTask<String> {

    public CheckCampaignAvailableTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback){
        super(context, tellalinConfig, taskCallback);
    }

    @Override
    protected TaskResult doInBackground(String... params) {
        try {
            // prepare runs before getAsRequestString so that the request string reflects this
            // context and config.
            TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, true);

            String callCampaignUrl = "https://www.offers.example/mobile/userInfo?"
                    + TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig)
                    + "&res_type=json";

            StringBuilder callCampaignStringBuilder = new StringBuilder(callCampaignUrl);
            // If getSessionId returns null, toString throws here, and the catch reports failure
            // with "0".
            HttpUtils.appendRequestParamNotEmpty(callCampaignStringBuilder, "&sessionId=", SessionManager.getSessionId().toString());
            Logger.e("Offerwall checkCampaignAvailable callCampaignUrl is "+callCampaignStringBuilder.toString());

            String campaignResponse = HttpUtils.reqGet(callCampaignStringBuilder.toString(), context);

            Logger.e("Offerwall checkCampaignAvailable callCampaignUrl reponse is "+campaignResponse);
            // A null or empty response falls through to the final failure result with count "0".
            if(TellalinUtils.hasValue(campaignResponse)){
                int campaignCount = Parser.getCampaignAvailableCount(campaignResponse, context);
                Logger.e("Offerwall checkCampaignAvailable callCampaignUrl campaignCount is "+campaignCount);
                Logger.e("Offerwall checkCampaignAvailable callCampaignUrl offer wall listener called !!");

                // For example, a parsed count of 3 gives the results array {"3"}.
                return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{Integer.toString(campaignCount)});

            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // Network, parse and session errors all give the same result as an empty response, so
            // callers cannot tell them apart from the results alone.
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{Integer.toString(0)});
        }
        return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{Integer.toString(0)});
    }
}
