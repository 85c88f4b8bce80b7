package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.tasks.SuccessfulCompletionTask;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.Iterator;

/**
 * Receives the ad events of every network (TELLALIN's players, TellalinUtils and the SDK networks),
 * keeps TellalinState in step with them and tells the app's AdCampaignDelegate.
 */
public class PokktCustomNetworkAdDelegate {

	private static final String VIDEO_STATUS_URL = "https://api.videoads.example/index.php/api/getVideoStatus";

	/** The last campaign whose completion was reported, so each campaign is reported once. */
	private static AdCampaign reportedCampaign;

	/**
	 * An ad is cached: it becomes the available ad of adConfig and the cache lock is released.
	 *
	 * @param vc the ad's virtual currency
	 * @param downloadTime seconds the download took, "0" when nothing had to be downloaded
	 */
	public static void onAdCachingCompleted(Context context, Network network, float vc, String downloadTime,
			AdConfig adConfig) {
		Logger.i("Ad cached from " + getName(network) + ", vc " + vc + ", download time " + downloadTime + " s");
		TellalinState.setCurrentNetwork(adConfig, network);
		TellalinState.setPoints(adConfig, vc);
		TellalinState.setAvailability(adConfig, true);
		TellalinState.releaseCacheTaskLock(adConfig);

		AdCampaignDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onAdCachingCompleted(adConfig, vc);
		}
	}

	/**
	 * A network failed to give an ad. A failed caching or availability request moves on to the
	 * next network of the caching iterator, still under the cache lock; when none is left, or for
	 * any other failure (both flags false: a download or a show), the failure is reported.
	 *
	 * @param isCaching the failed request was caching an ad
	 * @param isAvailabilityCheck the failed request was an availability check
	 */
	public static void onAdCachingFailed(Context context, String message, Network network, AdConfig adConfig,
			boolean isCaching, boolean isAvailabilityCheck) {
		Logger.e("Getting ad from " + getName(network) + " failed: " + message);
		if (isCaching || isAvailabilityCheck) {
			Iterator<Network> networks = TellalinState.getNetworkCachingIterator(false, adConfig);
			if (networks.hasNext()) {
				Network nextNetwork = networks.next();
				Logger.i("Trying next network: " + getName(nextNetwork));
				TellalinUtils.getAdFromNetwork(context, nextNetwork, adConfig, isCaching, isAvailabilityCheck);
				return;
			}
		}
		TellalinState.setAvailability(adConfig, false);
		TellalinState.releaseCacheTaskLock(adConfig);

		AdCampaignDelegate delegate = getDelegate();
		if (delegate != null) {
			if (isAvailabilityCheck) {
				delegate.onAdAvailabilityStatus(adConfig, false);
			} else {
				delegate.onAdCachingFailed(adConfig, message);
			}
		}
	}

	/**
	 * Answer of a network to an availability check. An available ad becomes the available ad of
	 * adConfig, with the vc of its campaign (0 when the network keeps no campaign here).
	 */
	public static void onAdAvailabilityStatus(Context context, Network network, AdConfig adConfig,
			boolean isAdAvailable) {
		Logger.i("Ad availability from " + getName(network) + ": " + isAdAvailable);
		if (isAdAvailable) {
			AdCampaign campaign = TellalinState.getAdCampaign(adConfig);
			TellalinState.setCurrentNetwork(adConfig, network);
			TellalinState.setPoints(adConfig, (campaign != null) ? campaign.getVc() : 0);
		}
		TellalinState.setAvailability(adConfig, isAdAvailable);
		TellalinState.releaseCacheTaskLock(adConfig);

		AdCampaignDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onAdAvailabilityStatus(adConfig, isAdAvailable);
		}
	}

	public static void onAdDisplayed(Context context, Network network, AdConfig adConfig) {
		Logger.i("Ad displayed from " + getName(network));
		AdCampaignDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onAdDisplayed(adConfig);
		}
	}

	/**
	 * The video played to its end. For a TELLALIN campaign the completion is reported to the ad
	 * server (once per campaign).
	 */
	public static void onRewardedAdCompleted(Context context, Network network, AdConfig adConfig) {
		Logger.i("Ad completed from " + getName(network));
		sendCompletionReport(context, network, adConfig, PokktEvents.VIDEO_EVENT_COMPLETE);
		AdCampaignDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onRewardedAdCompleted(adConfig);
		}
	}

	public static void onRewardedAdSkipped(Context context, Network network, AdConfig adConfig) {
		Logger.i("Ad skipped from " + getName(network));
		AdCampaignDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onRewardedAdSkipped(adConfig);
		}
	}

	/**
	 * The user earned vc. For a TELLALIN campaign the completion is reported to the ad server
	 * (once per campaign).
	 */
	public static void onRewardedAdGratified(Context context, float vc, Network network, AdConfig adConfig) {
		Logger.i("Ad gratified from " + getName(network) + " with vc " + vc);
		sendCompletionReport(context, network, adConfig, PokktEvents.VIDEO_EVENT_GRATIFICATION);
		AdCampaignDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onRewardedAdGratified(adConfig, vc);
		}
	}

	/**
	 * The ad is gone: adConfig has no available ad any more and the play lock is released, so the
	 * next show can start.
	 */
	public static void onAdClosed(Context context, boolean backButtonPressed, Network network, AdConfig adConfig) {
		Logger.i("Ad closed from " + getName(network) + ", back button: " + backButtonPressed);
		TellalinState.setAvailability(adConfig, false);
		TellalinState.releaseTellalinPlayLock();

		AdCampaignDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onAdClosed(adConfig, backButtonPressed);
		}
	}

	/**
	 * Sends the first completion report of the shown TELLALIN campaign (the one held for adConfig)
	 * to getVideoStatus. SuccessfulCompletionTask keeps it as the pending report when it does not
	 * go through, and startFetchingAd resends it.
	 */
	private static void sendCompletionReport(Context context, Network network, AdConfig adConfig, PokktEvents event) {
		if (network == null || !"TELLALIN".equalsIgnoreCase(network.getName())) {
			return;
		}
		AdCampaign campaign = TellalinState.getAdCampaign(adConfig);
		if (campaign == null) {
			Logger.e("No campaign to report the completion of");
			return;
		}
		synchronized (PokktCustomNetworkAdDelegate.class) {
			if (campaign == reportedCampaign) {
				return;
			}
			reportedCampaign = campaign;
		}
		try {
			TellalinConfig tellalinConfig = TellalinState.getTellalinConfig();
			StringBuilder param = new StringBuilder();
			HttpUtils.appendRequestParam(param, "key=", TellalinStorage.getStore(context).getAccessKey());
			HttpUtils.appendRequestParam(param, "&campaign_id=", campaign.getCampaignId());
			HttpUtils.appendRequestParam(param, "&offer_id=", campaign.getOfferId());
			HttpUtils.appendRequestParam(param, "&vc=", Float.toString(campaign.getVc()));
			HttpUtils.appendRequestParam(param, "&screen=", adConfig.getScreenName());
			HttpUtils.appendRequestParam(param, "&event_type=", Integer.toString(event.getValue()));
			TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
			param.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
			new SuccessfulCompletionTask(context, tellalinConfig, null).submitParallel(VIDEO_STATUS_URL, param.toString());
		} catch (Exception e) {
			Logger.printStackTrace("Could not send the completion report", e);
		}
	}

	private static AdCampaignDelegate getDelegate() {
		AdCampaignDelegate delegate = DelegateFactory.getAdDelegate();
		if (delegate == null) {
			Logger.e("AdCampaignDelegate is not set");
		}
		return delegate;
	}

	private static String getName(Network network) {
		return (network != null) ? network.getName() : "no network";
	}
}
