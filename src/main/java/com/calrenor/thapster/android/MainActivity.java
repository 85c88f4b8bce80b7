/*
 * Starts the SDK when the activity is created and writes each SDK callback to the log under one
 * tag. onCreate builds the config, turns on debug, registers this activity as both the ad delegate
 * and the offerwall delegate, then initialises. The callback methods only log their arguments and
 * keep no state.
 */
package com.calrenor.thapster.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.delegates.AdCampaignDelegate;
import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.delegates.OfferwallCampaignDelegate;

/**
 * The app's launcher: sets the Tellalin SDK going and logs every callback the SDK makes.
 */
public class MainActivity extends Activity implements AdCampaignDelegate, OfferwallCampaignDelegate {

	/** Log tag of the SDK's callbacks. */
	public static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application id also names the SDK's file folder, e.g.
		// files/tellalin/thapster-android/videos.
		TellalinConfig tellalinConfig = new TellalinConfig();
		tellalinConfig.setApplicationId("thapster-android");
		tellalinConfig.setSecurityKey("thapster-security-key");
		TellalinManager.setDebug(this, true);
		// Both delegates are set before initTellalin, so any callback made during init already has
		// a receiver.
		TellalinManager.setAdDelegate(this);
		DelegateFactory.setOfferwallDelegate(this);
		TellalinManager.initTellalin(this, tellalinConfig);
	}

	@Override
	public void onTellalinInitialised(boolean isInitialised) {
		Log.i(TAG, "onTellalinInitialised(" + isInitialised + ")");
	}

	@Override
	public void onAdCachingCompleted(AdConfig adConfig, float vc) {
		// vc is logged as a float, e.g. 10.0.
		Log.i(TAG, "onAdCachingCompleted(" + name(adConfig) + ", " + vc + ")");
	}

	@Override
	public void onAdCachingFailed(AdConfig adConfig, String errorMessage) {
		Log.i(TAG, "onAdCachingFailed(" + name(adConfig) + ", " + errorMessage + ")");
	}

	@Override
	public void onAdAvailabilityStatus(AdConfig adConfig, boolean isAdAvailable) {
		Log.i(TAG, "onAdAvailabilityStatus(" + name(adConfig) + ", " + isAdAvailable + ")");
	}

	@Override
	public void onAdDisplayed(AdConfig adConfig) {
		Log.i(TAG, "onAdDisplayed(" + name(adConfig) + ")");
	}

	@Override
	public void onAdClosed(AdConfig adConfig, boolean backButtonPressed) {
		// The flag tells whether the back button closed the ad.
		Log.i(TAG, "onAdClosed(" + name(adConfig) + ", " + backButtonPressed + ")");
	}

	@Override
	public void onRewardedAdCompleted(AdConfig adConfig) {
		Log.i(TAG, "onRewardedAdCompleted(" + name(adConfig) + ")");
	}

	@Override
	public void onRewardedAdGratified(AdConfig adConfig, float vc) {
		Log.i(TAG, "onRewardedAdGratified(" + name(adConfig) + ", " + vc + ")");
	}

	@Override
	public void onRewardedAdSkipped(AdConfig adConfig) {
		Log.i(TAG, "onRewardedAdSkipped(" + name(adConfig) + ")");
	}

	@Override
	public void earnedCoins(int coins) {
		Log.i(TAG, "earnedCoins(" + coins + ")");
	}

	@Override
	public void earnedCoins(int coins, String transactionIds) {
		// The two overloads differ only in the extra transaction ids text, which is logged as
		// received.
		Log.i(TAG, "earnedCoins(" + coins + ", " + transactionIds + ")");
	}

	@Override
	public void requestFailed(String error) {
		Log.i(TAG, "requestFailed(" + error + ")");
	}

	@Override
	public void onOfferwallCampaignCheck(Context context, boolean isOfferwallCampaignAvailable) {
		// The context argument is ignored; only the flag is logged.
		Log.i(TAG, "onOfferwallCampaignCheck(" + isOfferwallCampaignAvailable + ")");
	}

	@Override
	public void onOfferwallClosed(Context context) {
		Log.i(TAG, "onOfferwallClosed()");
	}

	private static String name(AdConfig adConfig) {
		// Maps a null config to the text "null" so that a log line never calls getScreenName on
		// null.
		return adConfig == null ? "null" : adConfig.getScreenName();
	}
}
