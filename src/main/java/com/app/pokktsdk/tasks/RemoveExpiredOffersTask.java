package com.app.pokktsdk.tasks;

import android.content.Context;
import android.database.Cursor;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.DateUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Deletes the cached offers (files and rows of tbl_offer) whose expiry days have passed since
 * their use date. Submitted with the AdConfig of a fresh ad list, whose current campaign is kept,
 * or with no argument at init.
 */
public class RemoveExpiredOffersTask extends BaseAsyncTask<AdConfig> {

    public RemoveExpiredOffersTask(Context ctx, TellalinConfig config, TaskCallback cb) {
        super(ctx, config, cb);
    }

    @Override
    protected TaskResult doInBackground(AdConfig... params) {
        AdConfig adConfig = (params != null && params.length > 0) ? params[0] : null;
        List<String> expiredOfferIds = new ArrayList<>();
        DataBase db = new DataBase(context);
        Cursor c = null;
        try {
            db.open();
            c = db.query(DataBase.TABLE_OFFER, DataBase.INT_OFFER, null, DataBase.COLUMN_OFFER_USEDATE);
            if (c != null && c.moveToFirst()) {
                Date now = new Date();
                do {
                    String offerId = c.getString(c.getColumnIndex(DataBase.COLUMN_OFFER_ID));
                    String useDate = c.getString(c.getColumnIndex(DataBase.COLUMN_OFFER_USEDATE));
                    String expiryDays = c.getString(c.getColumnIndex(DataBase.COLUMN_OFFER_EXPIRY_DAYS));
                    // use_date holds epoch milliseconds; an offer used 3 days ago with 3 expiry days is expired.
                    if (TellalinUtils.hasValue(useDate) && TellalinUtils.hasValue(expiryDays)
                            && DateUtils.diffInDays(new Date(Long.parseLong(useDate.trim())), now) >= Integer.parseInt(expiryDays.trim())) {
                        expiredOfferIds.add(offerId);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.printStackTrace("RemoveExpiredOffersTask could not read the offers", e);
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }

        // The campaign just fetched for adConfig is kept, as deleteExtraCachedCampaigns does.
        AdCampaign currentCampaign = (adConfig != null) ? TellalinState.getAdCampaign(adConfig) : null;
        int deleted = 0;
        for (String offerId : expiredOfferIds) {
            if (currentCampaign != null && offerId.equalsIgnoreCase(currentCampaign.getOfferId())) {
                Logger.e("Offer " + offerId + " is expired but is the current campaign. Not deleting.");
                continue;
            }
            Logger.e("Deleting expired offer : " + offerId);
            TellalinUtils.deleteVideoOffer(context, offerId, adConfig);
            deleted++;
        }
        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{Integer.toString(deleted)});
    }
}
