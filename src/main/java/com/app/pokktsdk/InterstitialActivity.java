/*
 * Displays an HTML interstitial creative in a full-screen WebView, taking the campaign and its
 * AdConfig from serializable intent extras, and reports display, reward and close to
 * PokktCustomNetworkAdDelegate. Page JavaScript calls the Android bridge either to close or to
 * reward and then close, and the back button may close as well, depending on the campaign flag and
 * the config. The back and bridge close paths all go through onInterstitialClosed, whose closed
 * flag makes clearing, callback, lock release and finish happen once.
 */
package com.app.pokktsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.app.pokktsdk.delegates.PokktCustomNetworkAdDelegate;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinUtils;

public class InterstitialActivity extends Activity {
	private AdConfig adConfig;
	private AdCampaign adCampaign;
	private boolean backButtonDisabled;
	private boolean closed;
	private WebView webView;
	/** Called when the activity is first created. */
	@SuppressLint({ "AddJavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any failure during setup, such as a missing adCampaign extra, reports a caching failure,
		// releases the play lock and finishes the activity.
		try{
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		adCampaign = (AdCampaign) getIntent().getSerializableExtra("adCampaign");

		webView = new WebView(this);
		webView.setBackgroundColor(Color.BLACK);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new InterstitialInterface(this), "Android");

		// File URL access is turned off on API 16 and up, where these setters exist.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Logger.d("FROM JS Console :: " + cm.message());
				// Returning true marks console messages and alerts as handled; alerts are
				// confirmed at once, so no dialog appears and page script goes on.
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				Logger.d("FROM JS Console :: " + message);
				result.confirm();
				return true;
			}
		});

		Logger.d("Creative:"+adCampaign.getInterstitialCreative());

		// With a base URL, relative references in the creative resolve against it; otherwise
		// loadData is used with no base.
		if(TellalinUtils.hasValue(adCampaign.getInterstitialBaseUrl())){
			webView.loadDataWithBaseURL(adCampaign.getInterstitialBaseUrl(), adCampaign.getInterstitialCreative(), "text/html", "UTF-8", "");
		} else {
			webView.loadData(adCampaign.getInterstitialCreative(), "text/html", "UTF-8");
		}

		setContentView(webView);
		// adConfig must be non-null here when the flag is 0, since that case reads it.
		adConfig = (AdConfig) getIntent().getSerializableExtra("adConfig");

		// -1 always disables back, 1 always enables it and 0 defers to adConfig; any other value
		// leaves the field false, so back works.
		switch(adCampaign.getBackButtonDisableFlag())
		{
		case -1:
			backButtonDisabled = true;
			break;
		case 0:
			backButtonDisabled = adConfig.isBackButtonDisabled();
			break;
		case 1:
			backButtonDisabled = false;
			break;
		}
		PokktCustomNetworkAdDelegate.onAdDisplayed(InterstitialActivity.this, adCampaign.getNetwork(), adConfig);
	
		} catch (Exception e) {
			Logger.printStackTrace("Interstitial Initialization Failed !", e);
			PokktCustomNetworkAdDelegate.onAdCachingFailed(this, "Interstitial Initialization Failed !", null,
					(AdConfig) getIntent().getSerializableExtra("adConfig"), false, false);
			TellalinState.releaseTellalinPlayLock();
			finish();
		}
		
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// webView may be null if setup failed before it was created.
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// When back is enabled, the default back handling runs first, then the close path reports
		// backButtonPressed as true.
		if(!backButtonDisabled) {
			super.onBackPressed();
			onInterstitialClosed(true);
		} else {
			Logger.d("Back button is disabled ... no action taken !!");
		}
	}

	class InterstitialInterface {
		Context context;

		/** Instantiate the interface and set the context */
		InterstitialInterface(Context c) {
			context = c;
		}

		/**
		 * Closes without a reward and reports backButtonPressed as false.
		 */
		@JavascriptInterface
		public void closeInterstitial() {
			Logger.i(" InterstitialActivity Closed");
			onInterstitialClosed(false);
		}

		@JavascriptInterface
		public void gratifyInterstitial() {
			Logger.i(" InterstitialActivity gratify");
			// The ad rewards and closes once; later bridge calls do nothing.
			if (closed) {
				return;
			}

			//notifying only if rewarded and vc>0
			if(adConfig.isRewarded()) {
				Logger.i("Interstitial is incentivised!");
				// A rewarded config with a vc of 5 reports 5 before closing; a vc of 0 or a
				// non-rewarded config closes with no reward call.
				if(adCampaign.getVc() > 0) {
					Logger.i("finally, Interstitial vc is "+adCampaign.getVc()+"! notify user...");
					PokktCustomNetworkAdDelegate.onRewardedAdGratified(InterstitialActivity.this, adCampaign.getVc(), adCampaign.getNetwork(), adConfig);
				} else {
					Logger.i("Not gratifying to user as vc is :"+adCampaign.getVc());
				}
			} else {
				Logger.i("Interstitial is not incentivised!");
			}
			onInterstitialClosed(false);
		}
	}
	
	private void onInterstitialClosed(boolean backButtonPressed) {
		// The flag keeps a second close, say back followed by a bridge call, from reporting again.
		// The order is: clear the campaign, notify, release the lock, then finish.
		if (closed) {
			return;
		}
		closed = true;
		TellalinState.clearAdCampaign(adConfig);
		PokktCustomNetworkAdDelegate.onAdClosed(InterstitialActivity.this, backButtonPressed, adCampaign.getNetwork(), adConfig);
		TellalinState.releaseTellalinPlayLock();
		finish();
	}
	
}
