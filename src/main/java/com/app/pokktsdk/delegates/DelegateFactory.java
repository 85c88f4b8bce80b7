package com.app.pokktsdk.delegates;

import android.content.Context;

/**
 * Holds the delegates the SDK reports to.
 */
public class DelegateFactory {

	private static volatile AdCampaignDelegate adCampaignDelegate;

	private static volatile OfferwallCampaignDelegate offerwallDelegate;

	/**
	 * @return the app's ad delegate, or null when none is set
	 */
	public static AdCampaignDelegate getAdDelegate() {
		return adCampaignDelegate;
	}

	public static void setAdCampaignDelegate(AdCampaignDelegate delegate) {
		adCampaignDelegate = delegate;
	}

	/**
	 * @return the context itself when it implements OfferwallCampaignDelegate, else the
	 *         registered offerwall delegate (null when none)
	 */
	public static OfferwallCampaignDelegate getOfferwallDelegate(Context context) {
		if (context instanceof OfferwallCampaignDelegate) {
			return (OfferwallCampaignDelegate) context;
		}
		return offerwallDelegate;
	}

	/**
	 * Registers the offerwall delegate used when the calling context is not one, e.g. by the
	 * framework plugin.
	 */
	public static void setOfferwallDelegate(OfferwallCampaignDelegate delegate) {
		offerwallDelegate = delegate;
	}
}
