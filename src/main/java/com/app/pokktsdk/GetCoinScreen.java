/*
 * Shows an offer wall inside the host activity. show() loads a layout found by resource name and
 * points a main WebView at a campaign page whose query comes from TellalinPackage. It also
 * registers a JavaScript bridge, so the page can hand back a campaign list that is filtered and
 * pushed back into the page. The main view never follows links itself: each one is loaded in a
 * second WebView instead. That view's client parses redirect URLs, records points, transaction id,
 * package and flags in TellalinStorage, queues a DbManager write and opens store links in an
 * external activity. The fields transactionID, points and packageName carry values between
 * successive redirect callbacks, so an earlier webredirect URL supplies the package that a later
 * store link must match.
 */
package com.app.pokktsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

public class GetCoinScreen {
	WebView adview;
	/**
	 * Filled from path segments of a selfredirect or webredirect URL, and written to storage again
	 * when a matching store link is followed.
	 */
	String transactionID;
	/**
	 * Set only from the package query parameter of a webredirect URL; a store link is handed to an
	 * external activity only when its id parameter equals this value.
	 */
	String packageName;
	String points;

	WebView webRedirect;
	private ProgressBar progress;
	private ProgressBar indeterminateProgress;
	/**
	 * WebView reports load progress from 0 to 100; reaching this value hides the determinate bar.
	 */
	private int ProgressBar_DONE = 100;
	
	ShowOfferwallActivity offerwallActivity;
	TellalinPackage tellalinPackage;

	public GetCoinScreen(ShowOfferwallActivity mainActivity,TellalinPackage tellalinPackage) {
		this.offerwallActivity = mainActivity;
		this.tellalinPackage = tellalinPackage;
		Logger.e("GetCoinScreen:: isAboveICS " + (AndroidDeviceInfo.getApiVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH));
		 
	}

	@SuppressLint("SetJavaScriptEnabled")
	void show(TellalinConfig tellalinConfig) throws PokktException {
		 
		// Layout and view ids are looked up by name in the host application's package, so the host
		// must ship web_layout with id_web, id_web_redirect, id_progress and
		// id_indeterminate_progress. setContentView comes before the findViewById calls so that
		// they search this layout.
		int layout_id = offerwallActivity.getResources().getIdentifier("web_layout", "layout", offerwallActivity.getApplicationContext().getPackageName());
		offerwallActivity.setContentView(layout_id);
		int adview_rid = offerwallActivity.getResources().getIdentifier("id_web", "id", offerwallActivity.getApplicationContext().getPackageName());
		adview = offerwallActivity.findViewById(adview_rid);

		int progress_bid = offerwallActivity.getResources().getIdentifier("id_progress", "id", offerwallActivity.getApplicationContext().getPackageName());
		int web_redirect_adview_rid = offerwallActivity.getResources().getIdentifier("id_web_redirect", "id", offerwallActivity.getApplicationContext().getPackageName());
		webRedirect = offerwallActivity.findViewById(web_redirect_adview_rid);
		int indeterminate_progress_bid = offerwallActivity.getResources().getIdentifier("id_indeterminate_progress", "id", offerwallActivity.getApplicationContext().getPackageName());
		indeterminateProgress = offerwallActivity.findViewById(indeterminate_progress_bid);
		progress = offerwallActivity.findViewById(progress_bid);
		// The bar starts at 10 of a maximum of 100; onProgressChanged then overwrites it with the
		// WebView's own percentage.
		progress.setProgress(10);
		progress.setMax(100);

		adview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Logger.e("GetCoinScreen:: WebChromeClient onProgressChanged ...");
				if (progress.getVisibility() == View.GONE) {
					progress.setVisibility(View.VISIBLE);
				}
				if(indeterminateProgress.getVisibility() == View.VISIBLE){
					indeterminateProgress.setVisibility(ProgressBar.INVISIBLE);
				}
				setValue(newProgress);

				if (newProgress == ProgressBar_DONE) {
					progress.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

			public void setValue(int progress) {

				GetCoinScreen.this.progress.setProgress(progress);
			}

		});

		adview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Logger.e("Offerwall load failed: " + description+":"+failingUrl);
				offerwallActivity.finish();
			}

			public void onPageFinished(WebView view, String url) {
				Logger.e("GetCoinScreen:: WebViewClient onPageFinished " + url);
				if (progress.getVisibility() == View.VISIBLE) {
					progress.setVisibility(View.GONE);
				}
				if (!url.startsWith("market://details?")) {
					super.onPageFinished(view, url);
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.e("GetCoinScreen:: onPageStarted url is " + url);
				if (!url.startsWith("market://details?")) {
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.e("GetCoinScreen:: shouldOverrideUrlLoading url is " + url);
				redirectWebView(url);
				return true;
			}
		});

		// prepare is called first, then the singleton's request string becomes the query of the
		// campaign page URL.
		TellalinPackage.getTellalinPackage().prepare(offerwallActivity, offerwallActivity.tellalinConfig, true);

		String requestString = TellalinPackage.getTellalinPackage().getAsRequestString(offerwallActivity.tellalinConfig);

		// The bridge is registered before loadUrl, so the loaded page can call
		// AndroidFunction.getCampaignList.
		adview.addJavascriptInterface(new MyJavaScriptInterface(offerwallActivity), "AndroidFunction");

		adview.getSettings().setJavaScriptEnabled(true);

		String callCampaignUrl = "https://www.adoffers.example/mobile/userInfo?"+requestString;
		Logger.e("GetCoinScreen:: calling get campaign list with url "+callCampaignUrl);
		adview.loadUrl(callCampaignUrl);
		
		TellalinUtils.sendAnalyticsEvent(offerwallActivity, "offer wall open", null);
	}

	/**
	 * Loads the clicked URL in the second WebView and installs a fresh client on each call. That
	 * client's shouldOverrideUrlLoading sorts each further hop into a store link, a selfredirect
	 * or a webredirect; any other URL is simply loaded.
	 */
	private void redirectWebView(String mUrl) {
		Logger.i("Redirected URL is :" + mUrl);
		webRedirect.getSettings().setJavaScriptEnabled(true);
		webRedirect.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.i("Redirected URL inside is :" + url);
				// False lets webRedirect load the URL itself; only the store branch sets it to
				// true.
				boolean shouldOverrideURL = false;
				String TAG = "shouldOverrideUrlLoading";
				Context context = offerwallActivity;
				// Store links: the id query parameter is compared with packageName, which an
				// earlier webredirect set.
				if (url.contains("appinstall") || url.contains("market://details?") || url.contains("https://play.google.com/store/apps/")) {
					Logger.e(TAG + " appinstall/market trying to load market url " + url);
					String[] pathSegments = url.split("\\?");
					String[] pairs = (pathSegments.length > 1) ? pathSegments[1].split("&") : new String[0];
					String packageReceived = "";
					for (String pair : pairs) {
						Logger.e(TAG + " webredirect query string pair found " + pair);
						String parts[] = pair.split("=");
						Logger.e(TAG + " webredirect query string pair parts are " + parts.length);
						// parts[0] always exists, even for an empty pair; pairs such as id with no
						// '=' or id=a=b fail the length check and are ignored.
						if ("id".equalsIgnoreCase(parts[0]) && parts.length == 2) {
							Logger.e(TAG + " webredirect query string found package " + parts[1]);
							packageReceived = parts[1];
						}
					}
					// On a mismatch the link is only blocked from loading; nothing is stored or
					// opened.
					if (!packageReceived.equals(packageName)) {
						shouldOverrideURL = true;
						Logger.e(packageName + " not equal to " + packageReceived);
					} else {
						try {
							Logger.e(TAG + " appinstall/market package name : " + packageReceived);
							Logger.e(TAG + " appinstall/market t_id : " + transactionID);
							Logger.e(TAG + " appinstall/market points : " + points);
							// Records an install with the points and transaction id parsed
							// earlier; appInstall true and webdirect false mark this branch in the
							// store.
							TellalinStorage.getStore(context).setPackageInstall(packageReceived);
							TellalinStorage.getStore(context).setPoints(points);
							TellalinStorage.getStore(context).setTransactionId(transactionID);
							TellalinStorage.getStore(context).setWebdirect(false);
							TellalinStorage.getStore(context).setAppInstall(true);
						} catch (Exception e) {
							Logger.printStackTrace(TAG + " appinstall/market Error:", e);
						}
						Logger.e(TAG + " appinstall/market install open true");

						// Persists the current store contents with the argument "0" through
						// TellalinUtils.execute; any failure there is only logged.
						TellalinUtils.execute(new Runnable() {
							@Override
							public void run() {
								try {
									DbManager.add(offerwallActivity, TellalinStorage.getStore(offerwallActivity), "0");
								} catch (Exception e) {
									Logger.printStackTrace(e);
								}

							}
						});

						if (url.contains("https://play.google.com/store/apps/")) {
							String currentUrl = url.replace("https://play.google.com/store/apps/", "market://");
							webRedirect.stopLoading();
							offerwallActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl)));
							shouldOverrideURL = true;
						} else {
							webRedirect.stopLoading();
							offerwallActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							shouldOverrideURL = true;
						}
					}
				} else if (url.contains("selfredirect") && !url.contains("webredirect")) {

					// selfredirect without webredirect: points and transaction id come from fixed
					// positions counted back from the end of the path.
					Logger.e(TAG + " selfredirect trying to load web url " + url);
					String[] pathSegments = url.split("/");
					int last = pathSegments.length;

					if (last > 3) {
						// For the sample path in the log message below, splitting on '/' gives 9
						// segments ending in webredirect. Index last-2 is 300758, taken as
						// transaction id, and last-3 is 50, taken as points. The check last > 3
						// keeps both indices at 1 or more.
						int transactionIDIndex = last - 2;
						int pointsIndex = last - 3;
						try {
							transactionID = pathSegments[transactionIDIndex];
							points = pathSegments[pointsIndex];
							Logger.e(TAG + " selfredirect t_id : " + transactionID);
							Logger.e(TAG + " selfredirect points : " + points);
							// webdirect false with appInstall false marks this case in the store,
							// unlike the webredirect and store branches.
							TellalinStorage.getStore(context).setPoints(points);
							TellalinStorage.getStore(context).setTransactionId(transactionID);
							TellalinStorage.getStore(context).setWebdirect(false);
							TellalinStorage.getStore(context).setAppInstall(false);
						} catch (Exception e) {
							Logger.printStackTrace(TAG + " selfredirect Error:", e);
						}
					} else {
						Logger.e(TAG + " selfredirect url " + url + " is not proper. expecting like http://www.adoffers.example/mobile/proceed/178/50/300758/webredirect");
					}

					// The store is persisted even when the path was too short, keeping whatever
					// values it already held.
					TellalinUtils.execute(new Runnable() {
						@Override
						public void run() {
							try {
								DbManager.add(context, TellalinStorage.getStore(context), "0");
							} catch (Exception e) {
								Logger.printStackTrace(e);
							}

						}
					});
				} else if (url.contains("webredirect")) {

					// webredirect: the same path parsing as selfredirect, but webdirect is set
					// true, and the package query parameter is remembered for the later store-link
					// check.
					Logger.e(TAG + " webredirect trying to load web url " + url);
					String[] pathSegments = url.split("/");
					int last = pathSegments.length;

					if (last > 3) {
						int transactionIDIndex = last - 2;
						int pointsIndex = last - 3;
						try {
							transactionID = pathSegments[transactionIDIndex];
							points = pathSegments[pointsIndex];
							Logger.e(TAG + " webredirect t_id : " + transactionID);
							Logger.e(TAG + " webredirect points : " + points);
							TellalinStorage.getStore(context).setPoints(points);
							TellalinStorage.getStore(context).setTransactionId(transactionID);
							TellalinStorage.getStore(context).setWebdirect(true);
							TellalinStorage.getStore(context).setAppInstall(false);
						} catch (Exception e) {
							Logger.printStackTrace(TAG + " webredirect Error:", e);
						}
					} else {
						Logger.e(TAG + " webredirect url " + url + " is not proper. expecting like http://www.adoffers.example/mobile/proceed/178/50/300758/webredirect");
					}

					try {
						// With no '?', indexOf gives -1, so the whole URL is split as if it were
						// the query string.
						String[] pairs = url.substring(url.indexOf("?") + 1).split("&");
						for (String pair : pairs) {
							Logger.e(TAG + " webredirect query string pair found " + pair);
							String parts[] = pair.split("=");
							Logger.e(TAG + " webredirect query string pair parts are " + parts.length);
							if ("package".equalsIgnoreCase(parts[0]) && parts.length == 2) {
								Logger.e(TAG + " webredirect query string found package " + parts[1]);
								packageName = parts[1];
								TellalinStorage.getStore(context).setPackageInstall(parts[1]);
							}
						}
					} catch (Exception e) {
						Logger.printStackTrace(TAG + " webredirect query string parsing Error:", e);
					}

					TellalinUtils.execute(new Runnable() {
						@Override
						public void run() {
							try {
								DbManager.add(context, TellalinStorage.getStore(context), "0");
							} catch (Exception e) {
								Logger.printStackTrace(e);
							}

						}
					});
				}
				// True stops webRedirect from loading the URL; false lets it load, which is what
				// happens for selfredirect and webredirect pages.
				return shouldOverrideURL;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.e("onPageStarted = " + url);
				// The spinner shows while the redirect view loads and hides on finish or error;
				// the main view's progress callback also hides it.
				if (indeterminateProgress.getVisibility() == ProgressBar.INVISIBLE) {
					indeterminateProgress.setVisibility(ProgressBar.VISIBLE);
				}
				if (!url.startsWith("market://details?")) {
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Logger.e("onPageFinished = " + url);
				if(indeterminateProgress.getVisibility() == View.VISIBLE){
					indeterminateProgress.setVisibility(ProgressBar.INVISIBLE);
				}
				if (!url.startsWith("market://details?")) {
					super.onPageFinished(view, url);
				}
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				indeterminateProgress.setVisibility(ProgressBar.INVISIBLE);
				Logger.e("onReceivedError = " + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		webRedirect.loadUrl(mUrl);
	}

	/**
	 * Bridge object exposed to the main page under the name AndroidFunction.
	 */
	public class MyJavaScriptInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		MyJavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void getCampaignList(final String campaign_list_json) {
			
			Logger.e("MyJavaScriptInterface:: raw campaign_list_json start ...");
			Logger.e(campaign_list_json);
			Logger.e("MyJavaScriptInterface:: raw campaign_list_json end ...");
			final String campaigns = Parser.getCampaignAvailable(campaign_list_json, mContext);

			if (campaigns == null) {
				Logger.e("Filtered Campaign List is empty");
			} else {
				Logger.e("MyJavaScriptInterface:: filtering campaign_list_json after filtering " + campaigns);
				offerwallActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adview.loadUrl("javascript:updateCampaignList(" + campaigns + ")");
					}
				});
				Logger.e("MyJavaScriptInterface:: filtering campaign_list_json end ...");

			}

		}

	}

}
