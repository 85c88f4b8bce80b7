/*
 * Reports one in-app purchase to the events endpoint with a GET request. The query holds the
 * access key, the session id when it has one, and the product id, price and currency from the
 * first argument, followed by the package's request string. Exceptions are logged rather than
 * thrown, so a missing or rejected answer ends as a failure TaskResult and any other answer as a
 * success holding the body.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.InAppPurchaseDetail;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

/**
 * Sends the details of an in-app purchase (product, price, currency) to the ad server.
 */
public class SendIAPDetailsTask extends BaseAsyncTask<InAppPurchaseDetail> {

    public SendIAPDetailsTask(Context ctx, TellalinConfig config, TaskCallback cb) {
        super(ctx, config, cb);
    }

    @Override
    protected TaskResult doInBackground(InAppPurchaseDetail... params) {
        String response = null;
        try {
            // Only the first detail is used; with no argument, the index error is caught below
            // like any other failure.
            InAppPurchaseDetail detail = params[0];
            StringBuilder url = new StringBuilder("https://api.videoads.example/index.php/api/events?");
            HttpUtils.appendRequestParam(url, "key=", TellalinStorage.getStore(context).getAccessKey());
            HttpUtils.appendRequestParamNotEmpty(url, "&sessionId=", SessionManager.getSessionId().toString());
            HttpUtils.appendRequestParam(url, "&product_id=", detail.getProductId());
            // Price is sent as text; each value is URL-encoded, so "9.99" passes unchanged, and a
            // null price becomes an empty "&price=".
            HttpUtils.appendRequestParam(url, "&price=", detail.getPrice());
            HttpUtils.appendRequestParam(url, "&currency=", detail.getCurrency());
            // Called fresh for each request, right before its text is appended unencoded.
            TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
            url.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));

            Logger.i("Calling SendIAPDetailsTask with url " + url);
            response = HttpUtils.reqGet(url.toString(), context);
            Logger.i("SendIAPDetailsTask response " + response);
        } catch (Exception e) {
            Logger.printStackTrace("SendIAPDetailsTask Failed !", e);
        }

        // This path covers both a thrown exception (response still null) and a 200 answer whose
        // body hasValue rejects.
        if (!TellalinUtils.hasValue(response)) {
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"SendIAPDetailsTask response is empty"});
        }
        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{response});
    }
}
