package com.tellalin.plugin.common;

import android.content.Context;

import com.app.pokktsdk.delegates.OfferwallCampaignDelegate;
import com.tellalin.plugin.TellalinNativeExtension;

/**
 * This class provides the listener methods which can be called to get Coins given to the user.
 */
public class TellalinOfferwallDelegate implements OfferwallCampaignDelegate {

    /**
     * This function is automatically fired when the user returns back from
     * offerwall after completing campaigns/actions.
     *
     * @param coins Amount of coins or credits earned by the user.
     */
    @Override
    public void earnedCoins(int coins) {
        // Coins reach the framework as decimal text, so a negative count arrives with a leading
        // minus sign and the receiver must parse it back to an integer.
        TellalinNativeExtension.notifyFramework(TellalinToFrameworkEvents.COIN_RESPONSE_EVENT, String.valueOf(coins));
    }

    /**
     * @param coins Amount of coins earned from offerwall.
     * @param transactionIds A string denoting the comma-separated transaction ids of completed offers.
     */
    @Override
    public void earnedCoins(int coins, String transactionIds) {
        // Payload is "coins,transactionIds", e.g. 50 and "tx9" give "50,tx9" and 75 and "t1,t4"
        // give "75,t1,t4"; a null value becomes the text "null".
        final String data = coins+","+transactionIds;
        TellalinNativeExtension.notifyFramework(TellalinToFrameworkEvents.COIN_RESPONSE_WITH_TRANS_ID_EVENT, data);
    }

    /**
     * This function would be automatically fired by Tellalin SDK in case of an error
     * while requesting coins.
     *
     * @param error Error message
     */
    @Override
    public void requestFailed(String error) {
        // The error message is dropped; the framework only ever gets the fixed payload "0" for a
        // failed coin request.
        TellalinNativeExtension.notifyFramework(TellalinToFrameworkEvents.COIN_RESPONSE_FAILED_EVENT, "0");
    }

    /**
     * On SDK call it would return whether campaign is available or not.
     *
     * @param context Activity context calling this function
     * @param isOfferwallCampaignAvailable true if a campaign is available, false otherwise.
     */
    @Override
    public void onOfferwallCampaignCheck(Context context, boolean isOfferwallCampaignAvailable) {
        // Availability is sent as the literal text "true" or "false", never empty.
        TellalinNativeExtension.notifyFramework(TellalinToFrameworkEvents.CAMPAIGN_AVAILABILITY_EVENT, isOfferwallCampaignAvailable == true ? "true" : "false");
    }

    /**
     * Fired when the offerwall is closed.
     *
     * @param context Activity context calling this function
     */
    @Override
    public void onOfferwallClosed(Context context) {
        // Closing carries no data, so the payload is an empty string.
        TellalinNativeExtension.notifyFramework(TellalinToFrameworkEvents.OFFERWALL_CLOSED_EVENT, "");

    }
}
