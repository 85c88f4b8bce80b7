package com.app.pokktsdk.delegates;

import android.content.Context;

/**
 * Implemented by the app (or the framework plugin) to hear the offerwall's results. The calling
 * Activity is used when it implements this interface, else the delegate registered with
 * DelegateFactory.setOfferwallDelegate.
 */
public interface OfferwallCampaignDelegate {

	/**
	 * @param coins coins earned from the offerwall
	 */
	void earnedCoins(int coins);

	/**
	 * @param coins coins earned from the offerwall
	 * @param transactionIds comma-separated ids of the confirmed transactions
	 */
	void earnedCoins(int coins, String transactionIds);

	/**
	 * Getting the pending coins failed, or none were confirmed.
	 */
	void requestFailed(String error);

	/**
	 * Answer to TellalinManager.checkCampaignAvailable.
	 */
	void onOfferwallCampaignCheck(Context context, boolean isOfferwallCampaignAvailable);

	/**
	 * The offerwall screen was closed.
	 */
	void onOfferwallClosed(Context context);
}
