package com.app.pokktsdk.delegates;

import com.app.pokktsdk.AdConfig;

/**
 * Implemented by the app to hear the SDK's init and ad events. Set it with
 * TellalinManager.setAdDelegate. The AdConfig passed back may be null when the call was made
 * with a null config.
 */
public interface AdCampaignDelegate {

	/**
	 * @param isInitialised true when init succeeded, false when it failed or has not been done
	 */
	void onTellalinInitialised(boolean isInitialised);

	/**
	 * The ad for adConfig is cached and can be shown.
	 *
	 * @param vc virtual currency the ad gives, 0 for a non-rewarded ad
	 */
	void onAdCachingCompleted(AdConfig adConfig, float vc);

	/**
	 * No network could cache an ad for adConfig.
	 */
	void onAdCachingFailed(AdConfig adConfig, String errorMessage);

	/**
	 * Answer to TellalinManager.checkAdAvailability.
	 */
	void onAdAvailabilityStatus(AdConfig adConfig, boolean isAdAvailable);

	/**
	 * The ad started to show.
	 */
	void onAdDisplayed(AdConfig adConfig);

	/**
	 * The ad was closed, or could not be shown.
	 *
	 * @param backButtonPressed true when the user closed it with the back button
	 */
	void onAdClosed(AdConfig adConfig, boolean backButtonPressed);

	/**
	 * The video played to its end.
	 */
	void onRewardedAdCompleted(AdConfig adConfig);

	/**
	 * The user earned the ad's reward.
	 *
	 * @param vc virtual currency earned
	 */
	void onRewardedAdGratified(AdConfig adConfig, float vc);

	/**
	 * The user skipped the video.
	 */
	void onRewardedAdSkipped(AdConfig adConfig);
}
