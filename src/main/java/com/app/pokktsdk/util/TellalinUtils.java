/*
 * Static helpers drive the SDK from start-up checks through registration, ad fetching, caching,
 * playback and cache pruning. Registration stores an access key from the server reply, sends
 * session data and then fetches and sets up networks; the init callback is sent last. S2S ad
 * networks can fetch only once that key is stored, and SDK networks only once setUpNetworks has
 * put their instance into TellalinState. A fetch goes getAdCampaign, then getAdFromNetwork, then
 * either startFetchingAd (campaign list, then video and banner caching) or the network's own
 * AdNetwork instance. Shared state lives in TellalinState (per-config cache lock, play lock, init
 * lock, current campaign) and in TellalinStorage (keys, profile, cache settings).
 */
package com.app.pokktsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.InterstitialActivity;
import com.app.pokktsdk.PlayVideoCampaignActivity;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.delegates.AnalyticsDelegate;
import com.app.pokktsdk.delegates.AnalyticsDelegateFactory;
import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.delegates.PokktCustomNetworkAdDelegate;
import com.app.pokktsdk.delegates.ToastMessageDelegate;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.AdRequest;
import com.app.pokktsdk.model.DownloaderInfo;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.Profile;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.DownloadTask;
import com.app.pokktsdk.tasks.FetchNetworksTask;
import com.app.pokktsdk.tasks.GetVideoListTask;
import com.app.pokktsdk.tasks.RemoveExpiredOffersTask;
import com.app.pokktsdk.tasks.SendTrackerTask;
import com.app.pokktsdk.tasks.SendUserInfoTask;
import com.app.pokktsdk.tasks.SuccessfulCompletionTask;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Various utility methods for Tellalin
 * 
 */
public class TellalinUtils {

	/**
	 * Trims before comparing, so whitespace-only text and the word null in any case both count as
	 * no value; for example "  NULL " gives false and " x " gives true.
	 */
	public static boolean hasValue(String value) {
		if (value != null && !"".equalsIgnoreCase(value.trim()) && !"null".equalsIgnoreCase(value.trim()))
			return true;
		return false;
	}

	/**
	 * Checks for required permissions
	 * 
	 * @param context
	 */
	public static void checkPermissions(Context context) throws PokktException {

		Logger.e("checking permissions...");

		// INTERNET Permission.
		if (!ManifestData.checkPermission(context, Manifest.permission.INTERNET)) {

			// The checks run in order and throw at the first failure, so only one problem is
			// reported per call, and connectivity is tested only once both permissions are
			// declared.
			throw new PokktException(ErrorCode.PERMISSSION_ERROR_INTERNET.getErrorDescription());
		}

		// ACCESS_NETWORK_STATE Permission.
		if (!ManifestData.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {

			throw new PokktException(ErrorCode.PERMISSSION_ERROR_ACCESS_NETWORK_STATE.getErrorDescription());
		}
		
		// Internet connectivity check
        if(!AndroidDeviceInfo.isNetworkAvailable(context)){
        	
        	// The toast gives the user a readable message, while the thrown exception carries only
        	// the error code's description back to the caller.
        	String msg="Problem connecting to the internet. Please Check your Internet connection.";
        	Logger.e(msg);
        	ToastMessageDelegate.sendMessage(context, msg);
			throw new PokktException(ErrorCode.ERROR_NO_CONNECTION.getErrorDescription());
        }

	}

	/**
	 * Availability errors are only logged and never thrown, so initialisation goes on without
	 * Google Play services.
	 */
	public static void initGooglePlayServices(Context context) {

		Logger.e("initialising Google Play services...");

		// If the availability check throws, this stays 0, which equals ConnectionResult.SUCCESS,
		// so no error dialog is attempted in that case.
		int resultStatus = 0;
		try {
			// Check Google Play services availability.
			resultStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		} catch (Throwable e) {
			Logger.printStackTrace("Google Play service Error 1 ", e);
			Logger.e(ErrorCode.ERROR_GOOGLEPLAY_API_EXCEPTION.getErrorDescription());
		}
		Logger.e("Google Play service Error Code is " + resultStatus);
		if (resultStatus != ConnectionResult.SUCCESS) {
			// The dialog needs an Activity; with any other Context the cast fails, and the catch
			// below only logs it.
			try {
				// Enable the play store window in the device.
				GooglePlayServicesUtil.getErrorDialog(resultStatus, (Activity) context, 99).show();

			} catch (Throwable e) {
				Logger.printStackTrace("Google Play service Error 2", e);
				Logger.e(ErrorCode.ERROR_GOOGLEPLAY_API_EXCEPTION.getErrorDescription());
			}
		}

	}

	/**
	 * AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, which
	 * is why fetchGoogleAdSetting calls this through execute; any failure, including a missing
	 * Play services library, returns null.
	 */
	public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (Throwable e) {
			Logger.printStackTrace(e);
		}
		Logger.e("getAdvertisingIdInfo() :: got Info " + adInfo);
		return adInfo;
	}

	/**
	 * The application id and security key are required; every other field is written to storage
	 * only when it has a value, so an absent field keeps whatever was stored before.
	 */
	public static void populateConfigOptionalParams(Context context, TellalinConfig tellalinConfig) throws PokktException {

		if (tellalinConfig.getApplicationId() == null || tellalinConfig.getApplicationId().equalsIgnoreCase("")) {
			throw new PokktException(ErrorCode.ERROR_APPLICATION_ID.getErrorDescription());
		}

		// The id is saved before the security key is checked, so a missing key throws after the
		// new id is already stored.
		TellalinStorage.getStore(context).setApplicationId(tellalinConfig.getApplicationId());

		if (TellalinUtils.hasValue(tellalinConfig.getSecurityKey())) {
			TellalinStorage.getStore(context).setSecurityKey(tellalinConfig.getSecurityKey());
		} else {
			throw new PokktException(ErrorCode.ERROR_SECURITY_KEY.getErrorDescription());
		}

		if (TellalinUtils.hasValue(tellalinConfig.getThirdPartyUserId())) {
			TellalinStorage.getStore(context).setThirdPartyUserId(tellalinConfig.getThirdPartyUserId());
		}

		if (TellalinUtils.hasValue(tellalinConfig.getEmailAddress())) {
			TellalinStorage.getStore(context).setEmailAddress(tellalinConfig.getEmailAddress());
		}

		if (TellalinUtils.hasValue(tellalinConfig.getMaturityRating())) {
			TellalinStorage.getStore(context).setMaturityRating(tellalinConfig.getMaturityRating());
		}

		if (TellalinUtils.hasValue(tellalinConfig.getMobileNo())) {
			TellalinStorage.getStore(context).setMobileNumber(tellalinConfig.getMobileNo());
		}

		// For name, age, sex, marital status, birthday and Facebook id, the SNS profile value wins
		// over the config value; location, Twitter handle, education, nationality and employment
		// come only from the config.
		if (TellalinUtils.hasValue(Profile.getSNSProfile().name)) {
			TellalinStorage.getUserDetails(context).setName(Profile.getSNSProfile().name);
		} else if (TellalinUtils.hasValue(tellalinConfig.getName())) {
			TellalinStorage.getUserDetails(context).setName(tellalinConfig.getName());
		}

		if (TellalinUtils.hasValue(Profile.getSNSProfile().age)) {
			TellalinStorage.getUserDetails(context).setAge(Profile.getSNSProfile().age);
		} else if (TellalinUtils.hasValue(tellalinConfig.getAge())) {
			TellalinStorage.getUserDetails(context).setAge(tellalinConfig.getAge());
		}

		if (TellalinUtils.hasValue(Profile.getSNSProfile().sex)) {
			TellalinStorage.getUserDetails(context).setSex(Profile.getSNSProfile().sex);
		} else if (TellalinUtils.hasValue(tellalinConfig.getSex())) {
			TellalinStorage.getUserDetails(context).setSex(tellalinConfig.getSex());
		}

		if (TellalinUtils.hasValue(tellalinConfig.getLocation())) {
			TellalinStorage.getUserDetails(context).setLocation(tellalinConfig.getLocation());
		}

		if (TellalinUtils.hasValue(Profile.getSNSProfile().maritalStatus)) {
			TellalinStorage.getUserDetails(context).setMaritalStatus(Profile.getSNSProfile().maritalStatus);
		} else if (TellalinUtils.hasValue(tellalinConfig.getMaritalStatus())) {
			TellalinStorage.getUserDetails(context).setMaritalStatus(tellalinConfig.getMaritalStatus());
		}

		if (TellalinUtils.hasValue(Profile.getSNSProfile().birthday)) {
			TellalinStorage.getUserDetails(context).setBirthday(Profile.getSNSProfile().birthday);
		} else if (TellalinUtils.hasValue(tellalinConfig.getBirthday())) {
			TellalinStorage.getUserDetails(context).setBirthday(tellalinConfig.getBirthday());
		}

		if (TellalinUtils.hasValue(Profile.getSNSProfile().facebookId)) {
			TellalinStorage.getUserDetails(context).setFacebookID(Profile.getSNSProfile().facebookId);
		} else if (TellalinUtils.hasValue(tellalinConfig.getFacebookId())) {
			TellalinStorage.getUserDetails(context).setFacebookID(tellalinConfig.getFacebookId());
		}

		if (TellalinUtils.hasValue(tellalinConfig.getTwitterHandle())) {
			TellalinStorage.getUserDetails(context).setTwitterHandle(tellalinConfig.getTwitterHandle());
		}

		if (TellalinUtils.hasValue(tellalinConfig.getEducation())) {
			TellalinStorage.getUserDetails(context).setEducationInformation(tellalinConfig.getEducation());
		}
		if (TellalinUtils.hasValue(tellalinConfig.getNationality())) {
			TellalinStorage.getUserDetails(context).setNationality(tellalinConfig.getNationality());
		}
		if (TellalinUtils.hasValue(tellalinConfig.getEmployment())) {
			TellalinStorage.getUserDetails(context).setEmploymentStatus(tellalinConfig.getEmployment());
		}
	}

	public static String getSdkVersion() {
		return "4.1.0";
	}

	/**
	 * Handles the registration reply: results[0] must be a JSON object whose "status" is "1" and
	 * whose "others" field is itself a JSON string holding "accesskey". A missing key, bad JSON or
	 * another status reports init as failed. On success the init result is sent later, by
	 * fetchNetworks' callback.
	 */
	private static TaskCallback sendUserInfoTaskCallback = new TaskCallback() {

		@Override
		public void success(Context context, TellalinConfig tellalinConfig, String[] results) {

			try {

				JSONObject mainJson = new JSONObject(results[0]);
				String status = mainJson.getString("status").trim();
				String others = mainJson.getString("others").trim();

				if (TellalinUtils.hasValue(status) && status.equalsIgnoreCase("1")) {

					JSONObject othersJSON = new JSONObject(others);
					String accessKey = othersJSON.getString("accesskey").trim();
					// The access key must be stored before fetchNetworks runs, since
					// getAdFromNetwork refuses S2S fetches while it is missing.
					TellalinStorage.getStore(context).setAccessKey(accessKey);
					SessionManager.sendSessionDataToServer(context, tellalinConfig);
					TellalinUtils.fetchNetworks(context, tellalinConfig);

				} else {
					Logger.i("Register User Information Error ! Status: " + status);
					TellalinUtils.sendTellalinInitializedCallback(context, false);
				}

			} catch (Exception e) {
				Logger.printStackTrace("Failed to Parse Register User Response ! ", e);
				TellalinUtils.sendTellalinInitializedCallback(context, false);
			}
		}

		@Override
		public void failure(Context context, TellalinConfig tellalinConfig, String[] message) {
			Logger.e(message[0]);
			TellalinUtils.sendTellalinInitializedCallback(context, false);
		}
	};

	/**
	 * The delegate is looked up and init is called again on every event; a null delegate makes the
	 * call a no-op, and any Throwable is logged, never thrown.
	 */
	public static void sendAnalyticsEvent(final Context context, final String eventAction,
			final Map<String, String> eventParams) {
		try {
			AnalyticsDelegate selectedAnalytics = AnalyticsDelegateFactory.getAnalyticsDelegate(TellalinState
					.getTellalinConfig().getSelectedAnalyticsType());
			if (selectedAnalytics != null) {
				selectedAnalytics.init(context, TellalinState.getTellalinConfig());
				selectedAnalytics.sendEvent(eventAction, eventParams);
			}

		} catch (Throwable e) {
			Logger.printStackTrace("Analytics Exception::", e);
		}
	}

	/**
	 * Queues the video download on the serial DownloadTask queue. On success, caching completion
	 * is reported with the first result string, and TELLALIN campaigns then prune the cache. On
	 * failure, caching failure is reported with both mode flags false.
	 */
	private static void downloadVideo(final Context context, final TellalinConfig tellalinConfig,
			final AdCampaign videoCampaign, final Network network, final AdConfig adConfig) {
		Logger.e("GetVideoListTask results :: new DownloadTask :: " + videoCampaign.getCampaignFormUrl().trim());

		String videoUrl = videoCampaign.getCampaignFormUrl().trim();
		TaskCallback downloadVideoTaskCallback = new TaskCallback() {
			@Override
			public void success(Context ctx, TellalinConfig config, String[] result) {
				PokktCustomNetworkAdDelegate.onAdCachingCompleted(ctx, network, videoCampaign.getVc(), result[0],
						adConfig);
				// Pruning of old cached offers runs only after a TELLALIN download succeeds, and it
				// runs off the calling thread.
				if ("TELLALIN".equalsIgnoreCase(videoCampaign.getNetwork().getName())) {
				execute(new Runnable() {
					@Override
					public void run() {
						deleteExtraCachedCampaigns(ctx, videoCampaign, adConfig);
					}
				});
				}

			}

			@Override
			public void failure(Context ctx, TellalinConfig config, String[] message) {
				PokktCustomNetworkAdDelegate.onAdCachingFailed(context, message[0], network, adConfig, false, false);
			}

		};

		// A blank URL, or one reading null, starts no download; the cache lock is released so a
		// later fetch can run, but no caching callback is sent.
		if (hasValue(videoUrl)) {
			DownloaderInfo videoDownloaderInfo = new DownloaderInfo();
			videoDownloaderInfo.setCampaign(videoCampaign);
			videoDownloaderInfo.setUrl(videoUrl);
			videoDownloaderInfo.setDownloadType(DownloadType.VIDEO_DOWNLOAD);
			videoDownloaderInfo.setOfferId(videoCampaign.getOfferId());
			videoDownloaderInfo.setExpiryDays(videoCampaign.getExpiryDays());
			videoDownloaderInfo.setConnectTimeOut(TellalinStorage.getStore(context).getHttpTimeout());
			videoDownloaderInfo.setAdConfig(adConfig);

			new DownloadTask(context, tellalinConfig, downloadVideoTaskCallback).submitSerial(videoDownloaderInfo);
		} else {
			TellalinState.releaseCacheTaskLock(adConfig);
			Logger.i("Campaign URL Not Found !");

		}
	}

	/**
	 * Picks how to play the campaign held in state: interstitial creative first, then a video
	 * already on disk, then streaming through playWithoutCaching. The play lock is released here
	 * only on the no-campaign and exception paths.
	 */
	private static void showTellalinAd(final Context context, final AdConfig adConfig) {

		try {
			final AdCampaign ad = TellalinState.getAdCampaign(adConfig);
			TellalinConfig tellalinConfig = TellalinState.getTellalinConfig();

			if (ad != null) {
				if (hasValue(ad.getInterstitialCreative())) {
					showInterstitial(context, ad, adConfig);
				} else if (isVideoExists(context, tellalinConfig, ad)) {
					// The use date is written on its own thread; deleteExtraCachedCampaigns passes
					// the use_date column to its query when it chooses which offers to delete.
					if ("TELLALIN".equalsIgnoreCase(ad.getNetwork().getName())) {
						execute(new Runnable() {
							@Override
							public void run() {
								DbManager.updateCampaignUseDate(context, ad);
							}
						});
					}
					callTracker(context, PokktEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK, ad);
					Intent intent = new Intent(context, PlayVideoCampaignActivity.class);
					intent.putExtra("videoCampaign", ad);
					intent.putExtra("isCaching", true);
					intent.putExtra("adConfig", adConfig);
					// FLAG_ACTIVITY_NEW_TASK is required by Android when starting an activity from
					// a non-Activity context, and CLEAR_TOP reuses a running player instance
					// instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					Logger.i("Ad is Not cached. Play directly.");
					playWithoutCaching(context, tellalinConfig, adConfig, ad);
				}
			} else {
				TellalinState.releaseTellalinPlayLock();
				TellalinState.setAvailability(adConfig, false);
				Logger.e("No video campaign cached !");
			}
		} catch (Exception e) {
			TellalinState.setAvailability(adConfig, false);
			TellalinState.releaseTellalinPlayLock();
			Logger.printStackTrace("Inside showTellalinAd :: ", e);
		}

	}

	/**
	 * Sends the event by its description text as a parallel task with no callback, so failures are
	 * not reported back to the caller.
	 */
	public static void callTracker(Context context, PokktEvents trackerType, AdCampaign campaign) {
		EventInfo info = new EventInfo();
		info.setAdCampaign(campaign);
		info.setTrackerType(trackerType.getDescription());
		new SendTrackerTask(context, TellalinState.getTellalinConfig(), null).submitParallel(info);
	}

	/**
	 * isCaching takes precedence over isAdAvailability; with both false the fetched ad is shown at
	 * once. A pending success parameter is resubmitted before the campaign list is requested.
	 */
	public static void startFetchingAd(Context context, final TellalinConfig tellalinConfig, final Network network,
			final AdConfig adConfig, final boolean isCaching, final boolean isAdAvailability) {
		try {

			TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
			TaskCallback getVideoTaskCallback = new TaskCallback() {

				@Override
				public void success(Context context, TellalinConfig tellalinConfig, String[] results) {
					// The campaign is read back from TellalinState, not from results, so
					// GetVideoListTask must have stored it for this adConfig before calling
					// success.
					AdCampaign ad = TellalinState.getAdCampaign(adConfig);
					// Campaign is present
					if (ad != null) {
						// Resets the gratified flag on the fetched campaign before any of the
						// branches below use it.
						ad.setGratified(false);
						if (hasValue(ad.getInterstitialCreative())) {
							// For interstitials there is nothing to download, so caching completes
							// at once with "0" as its fourth argument.
							if (isCaching) {
								PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network, ad.getVc(), "0",
										adConfig);
							} else {

								if (isAdAvailability) {
									PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig,
											true);
								} else
									showInterstitial(context, ad, adConfig);
								// On the non-caching branches the cache lock is released here. On
								// the caching branches it is left to the caching flow;
								// downloadVideo, for example, releases it when there is no URL.
								TellalinState.releaseCacheTaskLock(adConfig);
							}

						} else {
							if (isCaching) {
								checkVideoCached(context, tellalinConfig, ad, network, adConfig, true);
							} else {
								if (isAdAvailability) {
									PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig,
											true);
								} else
									playWithoutCaching(context, tellalinConfig, adConfig, ad);
								TellalinState.releaseCacheTaskLock(adConfig);
							}

							// The banner is checked for every video campaign, whatever the mode,
							// and is downloaded without a callback.
							checkBannerCached(context, tellalinConfig, ad);
						}
						// Remove expired offers
						if ("TELLALIN".equalsIgnoreCase(ad.getNetwork().getName())) {
							new RemoveExpiredOffersTask(context, tellalinConfig, null).submitParallel(adConfig);
						}
					} else {

						PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Invalid Campaign !", network,
								adConfig, isCaching, isAdAvailability);
					}
				}

				@Override
				public void failure(Context context, TellalinConfig tellalinConfig, String[] message) {

					// Clears any stale campaign so isAdAvailable and showAdCampaign do not act on
					// a previous fetch's ad.
					TellalinState.clearAdCampaign(adConfig);
					PokktCustomNetworkAdDelegate.onAdCachingFailed(context, message[0], network, adConfig, isCaching,
							isAdAvailability);
				}
			};

			Logger.e("Start GetVideoListTask in startFetchingAd()");

			// Get the pending Success Param.
			String pendingParam = TellalinStorage.getStore(context).getPendingSuccessParam();
			if (TellalinUtils.hasValue(pendingParam)) {

				String url = "https://api.videoads.example/index.php/api/getVideoStatus";
				new SuccessfulCompletionTask(context, tellalinConfig, null).submitParallel(url,
						TellalinStorage.getStore(context).getPendingSuccessParam());
			}
			new GetVideoListTask(context, tellalinConfig, getVideoTaskCallback).submitParallel(new AdRequest(network,
					adConfig, isCaching));

		} catch (Exception e) {
			// Errors from prepare or task submission are turned into a caching failure carrying
			// the exception message.
			PokktCustomNetworkAdDelegate
					.onAdCachingFailed(context, e.getMessage(), network, adConfig, isCaching, isAdAvailability);
			Logger.printStackTrace("startFetchingAd() :: ", e);
		}

	}

	// Offers without caching
	private static void playWithoutCaching(Context context, TellalinConfig tellalinConfig, AdConfig config, AdCampaign ad) {
		callTracker(context, PokktEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK, ad);
		Intent intent = new Intent(context, PlayVideoCampaignActivity.class);
		if (isVideoExists(context, tellalinConfig, ad)) {
			intent.putExtra("isCaching", true);
		} else {
			intent.putExtra("isCaching", false);
		}
		intent.putExtra("videoCampaign", ad);
		intent.putExtra("adConfig", config);
		intent.putExtra("tellalinConfig", tellalinConfig);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Starts InterstitialActivity with the campaign and config. If launching throws, the play lock
	 * is released so later shows are not blocked.
	 */
	public static void showInterstitial(Context context, AdCampaign ad, AdConfig adConfig) {
		try {

			// Launch the Interstitial Screen.
			Intent intent = new Intent(context, InterstitialActivity.class);
			intent.putExtra("adCampaign", ad);
			intent.putExtra("adConfig", adConfig);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			TellalinState.releaseTellalinPlayLock();
			Logger.printStackTrace("Inside Show Interstitial :: ", e);
		}

	}

	/**
	 * Registration result flows into sendUserInfoTaskCallback. A failure before the task is
	 * submitted reports init false straight away.
	 */
	public static void registerUser(Context context, TellalinConfig tellalinConfig) {
		try {
			TellalinPackage.getTellalinPackage().prepare(context, tellalinConfig, false);
			String parameters = TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig);
			String url = "https://api.videoads.example/index.php/api/userInfo/register";
			new SendUserInfoTask(context, tellalinConfig, sendUserInfoTaskCallback).submitParallel(url, parameters);
		} catch (Exception e) {
			Logger.printStackTrace("Register User failed !", e);
			sendTellalinInitializedCallback(context, false);
		}
	}

	/**
	 * Builds the file name the cache would use for this URL and network, keeps the part after the
	 * last slash (for "a/b/c.mp4", "c.mp4"; with no slash, lastIndexOf gives -1, so the whole
	 * name), and looks for it in the app's video folder.
	 */
	public static boolean isVideoExists(Context context, TellalinConfig tellalinConfig, AdCampaign ad) {
		try {
			String videoUrl = ad.getCampaignFormUrl().trim();
			String fileName = FileUtils.getFileName(context, videoUrl,
					FileUtils.getVideoFolderName(tellalinConfig.getApplicationId()), false, ad.getNetwork().getName());
			Logger.e("Inside isVideoExists: check if file is cached earlier : " + fileName);
			String fileCheck = fileName.substring(fileName.lastIndexOf("/") + 1).trim();

			// Video already cached.
			List<String> files = FileUtils.getAllFiles(context,
					FileUtils.getVideoFolderName(tellalinConfig.getApplicationId()));
			if (files.contains(fileCheck)) {
				return true;
			}

		} catch (Exception e) {
			// Any exception, such as a missing URL or folder, is treated as not cached, so the
			// caller falls back to downloading or streaming.
			Logger.i("File is not cached earlier. Stream It.");
		}
		return false;
	}

	/**
	 * A null campaign does nothing and sends no callback. A cached video reports completion at
	 * once; otherwise downloadVideo reports it when the download ends.
	 */
	public static void checkVideoCached(final Context context, TellalinConfig tellalinConfig, final AdCampaign ad,
			Network network, final AdConfig adConfig, boolean isCaching) {
		Logger.e("Inside isVideoCached ");
		if (ad != null) {
			try {
				// If Video Already Exists.
				if (isVideoExists(context, tellalinConfig, ad)) {

					// "0" is passed here as the fourth argument, while downloadVideo passes the
					// download task's first result string.
					PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network, ad.getVc(), "0", adConfig);
					if ("TELLALIN".equalsIgnoreCase(ad.getNetwork().getName())) {
						execute(new Runnable() {
							@Override
							public void run() {
								deleteExtraCachedCampaigns(context, ad, adConfig);
							}
						});
					}
				} else {

					downloadVideo(context, tellalinConfig, ad, network, adConfig);
				}
			} catch (Exception e) {
				PokktCustomNetworkAdDelegate.onAdCachingFailed(context, e.getMessage(), network, adConfig, isCaching,
						false);
				Logger.printStackTrace("CheckVideoCached Failed", e);
			}
		}
	}

	/**
	 * Uses the same name match as isVideoExists, against the image folder. A missing banner is
	 * queued on the serial download queue with no callback and no adConfig, so its outcome affects
	 * no lock or delegate.
	 */
	public static void checkBannerCached(Context context, TellalinConfig tellalinConfig, AdCampaign ad) {
		Logger.e("Inside isBannerCached ");
		if (ad != null) {

			String bannerUrl = ad.getBannerSrc();
			// A blank banner URL skips the check without logging; the log below is reached only
			// when the campaign is null.
			if (hasValue(bannerUrl)) {
				try {

					// check if banner is already cached.
					String bannerPath = FileUtils.getFileName(context, ad.getBannerSrc().trim(),
							FileUtils.getImageFolderName(tellalinConfig.getApplicationId()), false, ad.getNetwork()
									.getName());
					Logger.e("Banner path: " + bannerPath);
					String fileCheck = bannerPath.substring(bannerPath.lastIndexOf("/") + 1).trim();

					// Banner already cached.
					List<String> files = FileUtils.getAllFiles(context,
							FileUtils.getImageFolderName(tellalinConfig.getApplicationId()));
					if (files.contains(fileCheck)) {

						Logger.e("Banner is cached : ");
					} else {

						DownloaderInfo imageDownloaderInfo = new DownloaderInfo();

						imageDownloaderInfo.setCampaign(ad);
						imageDownloaderInfo.setUrl(bannerUrl);
						imageDownloaderInfo.setDownloadType(DownloadType.IMAGE_DOWNLOAD);
						imageDownloaderInfo.setOfferId(ad.getOfferId());
						imageDownloaderInfo.setExpiryDays(ad.getExpiryDays());
						imageDownloaderInfo.setConnectTimeOut(TellalinStorage.getStore(context).getHttpTimeout());

						new DownloadTask(context, tellalinConfig, null).submitSerial(imageDownloaderInfo);

					}
				} catch (Exception e) {
					Logger.printStackTrace("checkBannerCached Failed !", e);
				}
			}
		} else {
			Logger.i("Banner Source Not Found !");
		}
	}

	/**
	 * Deletes cached offers in query order until the count equals the stored limit, never deleting
	 * the current campaign's offer. Example: limit 3 with rows A, B (current), C, D, E: A is
	 * deleted (4 left), B is skipped, C is deleted (3 left) and the loop stops.
	 */
	public static void deleteExtraCachedCampaigns(Context context, AdCampaign ad, AdConfig adConfig) {
		Logger.e("deleteExtraCachedCampaigns if any");
		// Parsed before the try block, so a non-numeric stored value throws to the caller. A limit
		// of 0 or less turns pruning off.
		int videoCacheLimit = Integer.parseInt(TellalinStorage.getStore(context).getMaxCachedVideos());
		DataBase db = new DataBase(context);
		Cursor cursor = null;
		Logger.e("videoCacheLimit: " + videoCacheLimit);
		if (videoCacheLimit > 0) {
			try {
				db.open();
				cursor = db.query("tbl_offer", DataBase.INT_OFFER, null, "use_date");
				if (null != cursor) {
					// With exactly as many rows as the limit, the while condition is false and
					// nothing is deleted.
					if (cursor.getCount() >= videoCacheLimit) {
						int cachedOffersCount = cursor.getCount();
						Logger.e("Cached offers count: " + cachedOffersCount);
						cursor.moveToFirst();
						while (cachedOffersCount > videoCacheLimit) {
							String offerId = cursor.getString(cursor.getColumnIndex("offer_id"));
							if (ad != null && offerId.equalsIgnoreCase(ad.getOfferId())) {
								Logger.e("Exceeding caching limit but not deleting current campaign. Moving to next");
							} else {
								Logger.e("Deleting offer : " + offerId);
								deleteVideoOffer(context, offerId, adConfig);
								cachedOffersCount--;
							}
							// If the rows run out before the count drops, for example when the
							// current offer is the only one left, the cursor passes its end,
							// getString throws, and the catch below ends the loop.
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				Logger.printStackTrace("Inside deleteExtraCachedCampaigns() :: ", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
		}
	}

	/**
	 * Forgets the campaign in state first if it is the one being deleted, then removes its video
	 * and image files by the names stored in the row, and finally the row itself. A blank id skips
	 * all of it.
	 */
	public static void deleteVideoOffer(Context context, String offerId, AdConfig adConfig) {
		DataBase db = new DataBase(context);
		Cursor c = null;
		try {
			if (hasValue(offerId)) {
				if (TellalinState.getAdCampaign(adConfig) != null
						&& offerId.equalsIgnoreCase(TellalinState.getAdCampaign(adConfig).getOfferId())) {
					TellalinState.clearAdCampaign(adConfig);
				}
				db.open();
				c = db.query("tbl_offer", DataBase.INT_OFFER, "offer_id=?",
						new String[] { offerId }, null, null, null);

				if ((c != null) && (c.getCount() > 0)) {
					// Files are taken only from the first matching row, while the delete below
					// removes every row with this id.
					c.moveToFirst();
					String videoFileName = c.getString(c.getColumnIndex("video_file_name"));
					String imageFileName = c.getString(c.getColumnIndex("image_file_name"));
					if (hasValue(videoFileName)) {
						FileUtils.deleteFiles(new File(videoFileName));
						Logger.e("Deleted file: " + videoFileName);
					}
					if (hasValue(imageFileName)) {
						FileUtils.deleteFiles(new File(imageFileName));
						Logger.e("Deleted file: " + imageFileName);
					}
					boolean isDeleted = db.delete("tbl_offer", "offer_id=?",
							new String[] { offerId });
					Logger.e("Deleted offer with id:" + offerId + isDeleted);
				} else {
					Logger.e("No Offers To Delete !");
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace("Inside deleteVideoOffer() :: ", e);
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
	}

	/**
	 * Each call creates its own single-thread executor, so separate submissions run on separate
	 * threads with no ordering between them. The executor shuts down once its runnable is done.
	 */
	public static void execute(Runnable runnable) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(runnable);
		// shutdown lets the submitted task finish; any exception it throws is kept in the
		// discarded Future, so it is neither logged nor rethrown.
		executor.shutdown();
	}

	/**
	 * The ad-id lookup runs off the calling thread. When no info is available, an empty id and
	 * limited tracking of false are stored instead.
	 */
	public static void fetchGoogleAdSetting(final Context context) {

		execute(new Runnable() {

			@Override
			public void run() {
				Logger.e("Inside run of Thread after gettng getAdvertisingIdInfo 2 :: ");
				AdvertisingIdClient.Info adInfo = getAdvertisingIdInfo(context);
				TellalinStorage.getStore(context).setAdId((adInfo != null) ? adInfo.getId() : "");
				TellalinStorage.getStore(context).setLimitedTracking((adInfo != null) ? adInfo.isLimitAdTrackingEnabled()
						: false);

			}
		});

	}

	/**
	 * Only SDK-integrated networks are instantiated; S2S networks pass through untouched. A
	 * network whose class cannot be built or whose init throws is removed, and syncNetworkList
	 * runs once after the loop.
	 */
	public static void setUpNetworks(Context context, TellalinConfig tellalinConfig) {
		for (Network network : TellalinState.getNetworkList()) {
			Logger.i(network.getName() + " Integration Type : " + network.getIntegrationType());
			if ("SDK".equalsIgnoreCase(network.getIntegrationType())) {
				try {
					AdNetwork networkInstance = getAdNetworkInstance(network);
					if (networkInstance != null) {
						networkInstance.initNetwork(context, tellalinConfig, network);
						TellalinState.putNetworkInMap(network.getName(), networkInstance);

					} else {
						Logger.i(network.getName() + " network has configuration issues!!");
						TellalinState.removeNetwork(network);
					}
				} catch (Throwable t) {
					Logger.printStackTrace("Setup Network Failed !", t);
					TellalinState.removeNetwork(network);
				}
			}
		}
		TellalinState.syncNetworkList();
	}

	/**
	 * Steps to fetch Ad for a network. Networks which are S2S , get the ad
	 * through VDO API and put it in db,s Networks which are SDK, prepare the
	 * network instance and init network and then fetch.
	 * 
	 * @param context
	 * @param network
	 * @param adConfig
	 * @param isCaching
	 *            , required when we want to cache offers from a network.
	 * @param isAvailabilityCheck
	 *            , required when only the ad availability is to be checked.
	 */
	public static void getAdFromNetwork(Context context, Network network, AdConfig adConfig, boolean isCaching,
			boolean isAvailabilityCheck) {

		// S2S networks need the access key saved by registration. SDK networks need a supported ad
		// type and an instance put in the map by setUpNetworks. For SDK networks isCaching beats
		// isAvailabilityCheck, and with both false the ad is shown.
		try {
			if (network != null && "S2S".equalsIgnoreCase(network.getIntegrationType())) {
				if (TellalinUtils.hasValue(TellalinStorage.getStore(context).getAccessKey())) {
					startFetchingAd(context, TellalinState.getTellalinConfig(), network, adConfig, isCaching,
							isAvailabilityCheck);
				} else {
					PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Register user Not Done !", network,
							adConfig, isCaching, isAvailabilityCheck);

				}
			} else if (network != null && "SDK".equalsIgnoreCase(network.getIntegrationType())
					&& network.isAdTypeSupported(adConfig)) {
				AdNetwork adNetwork = TellalinState.getNetworkFromMap(network.getName());
				try {
					if (adNetwork == null) {

						// Throwing here routes a missing instance into the same failure callback
						// as an exception from the network itself.
						throw new Exception("Network Configuration Issue!!");
					}
					if (isCaching) {
						adNetwork.fetchAd(network, adConfig);
					} else if (isAvailabilityCheck) {
						adNetwork.checkAdAvailable(adConfig);
					} else {
						adNetwork.showAd(network, adConfig, false);
					}

				} catch (Throwable t) {
					Logger.printStackTrace("Failed To Get Ad From Network: " + network.getName(), t);

					PokktCustomNetworkAdDelegate.onAdCachingFailed(context, t.getMessage(), network, adConfig,
							isCaching, isAvailabilityCheck);
				}
			} else {
				// Reached for a null network, an unknown integration type, or an SDK network that
				// does not support this ad type.
				PokktCustomNetworkAdDelegate.onAdCachingFailed(context, " Invalid Network !", network, adConfig,
						isCaching, isAvailabilityCheck);

			}
		} catch (Exception e) {

			Logger.printStackTrace("Getting Ad Failed ", e);
			PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Get Ad Failed !", network, adConfig, isCaching,
					isAvailabilityCheck);
		}
	}

	/**
	 * A "className" entry in the network's custom data overrides its configured class name. The
	 * class is created through its public no-argument constructor; an unknown class, a failing
	 * constructor or a class that is not an AdNetwork all give null.
	 */
	public static AdNetwork getAdNetworkInstance(Network network) {
		AdNetwork adNetwork = null;
		try {
			String className = "";
			if (network.getCustomData() != null && network.getCustomData().containsKey("className")) {
				className = network.getCustomData().get("className");
			}
			if (!hasValue(className)) {
				className = network.getClassName();
			}

			@SuppressWarnings("unchecked")
			Class<AdNetwork> adNetworkClass = (Class<AdNetwork>) Class.forName(className);
			adNetwork = adNetworkClass.newInstance();

		} catch (Throwable e) {
			Logger.printStackTrace(e);
		}

		return adNetwork;
	}

	/**
	 * Assumes the network is in the map; a null instance throws here, and showAdCampaign's catch
	 * releases the play lock. It passes true where getAdFromNetwork passes false.
	 */
	private static void showAd(Network network, AdConfig adConfig) {
		AdNetwork adNetwork = TellalinState.getNetworkFromMap(network.getName());
		adNetwork.showAd(network, adConfig, true);
	}

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists in the host app's
	 * package; the first missing layout of the four throws.
	 */
	public static void checkResources(Context context) throws Exception {
		String packageName = context.getPackageName();

		if (context.getResources().getIdentifier("banner_layout", "layout", packageName) == 0) {
			throw new PokktException("Please add banner layout in resources !");
		}
		if (context.getResources().getIdentifier("video_layout", "layout", packageName) == 0) {
			throw new PokktException("Please add video layout in resources !");
		}
		if (context.getResources().getIdentifier("survey_layout", "layout", packageName) == 0) {
			throw new PokktException("Please add survey layout in resources !");
		}
		if (context.getResources().getIdentifier("web_layout", "layout", packageName) == 0) {
			throw new PokktException("Please add web layout in resources !");
		}
	}

	/**
	 * Init is reported as successful whether or not the network list arrives; networks are set up
	 * only on success. An exception while submitting is only logged and sends no init callback.
	 */
	public static void fetchNetworks(Context context, TellalinConfig tellalinConfig) {
		try {
			TaskCallback networkCallback = new TaskCallback() {

				@Override
				public void success(Context ctx, TellalinConfig config, String[] result) {
					Logger.i("FetchNetworkTask Success " + result[0]);
					setUpNetworks(ctx, config);
					sendTellalinInitializedCallback(ctx, true);

				}

				@Override
				public void failure(Context ctx, TellalinConfig config, String[] message) {
					Logger.i("FetchNetworkTask Failed " + message[0]);
					sendTellalinInitializedCallback(ctx, true);

				}
			};
			new FetchNetworksTask(context, tellalinConfig, networkCallback).submitParallel();
		} catch (Exception e) {
			Logger.printStackTrace("Fetch Networks Failed !", e);
		}

	}

	/**
	 * With no ad delegate registered the result is dropped; a delegate exception is logged, not
	 * thrown.
	 */
	public static void callTellalinInitializedDelegate(Context context, boolean isTellalinInitialized) {
		try {
			if (DelegateFactory.getAdDelegate() != null) {
				DelegateFactory.getAdDelegate().onTellalinInitialised(isTellalinInitialized);
			}
		} catch (Exception ex) {
			Logger.printStackTrace("Could not send delegate for tellalin init", ex);
		}
	}

	/**
	 * State is updated and the init lock released before the delegate runs, so delegate code sees
	 * the final init state and may start a new init.
	 */
	public static void sendTellalinInitializedCallback(Context context, boolean isTellalinInitialized) {
		TellalinState.setTellalinInitialized(isTellalinInitialized);
		TellalinState.releaseTellalinInitLock();
		callTellalinInitializedDelegate(context, isTellalinInitialized);

	}

	/**
	 * A non-zero timeout from the network always wins. Otherwise it is chosen by connection class
	 * in milliseconds: 2G gives 300000, 3G gives 180000, and 4G or anything else gives 120000. For
	 * example, a network with 0 on a 3G connection gets 180000.
	 */
	public static long getCachingTimeOut(Context ctx, Network network) {
		long duration = network.getCachingTimeOut();
		if (duration == 0) {
			String conType = AndroidDeviceInfo.getNetworkClass(ctx);
			if ("2G".equalsIgnoreCase(conType)) {
				duration = 300000L;
			} else if ("3G".equalsIgnoreCase(conType)) {
				duration = 180000L;
			} else if ("4G".equalsIgnoreCase(conType)) {
				duration = 120000L;
			} else {
				duration = 120000L;
			}
		}
		return duration;
	}

	/**
	 * Deletes every file listed in both notification image folders, building each path from the
	 * folder path, a slash and the listed name. The first error stops the cleanup and is only
	 * logged.
	 */
	public static void cleanNotificationFolder(Context context, TellalinConfig tellalinConfig) {

		try {
			String notiImageFolder = FileUtils.getNotiImageFolderName(tellalinConfig.getApplicationId());
			String notiImagePartFolder = FileUtils.getNotiImagePartFolderName(tellalinConfig.getApplicationId());

			List<String> notiImageFiles = FileUtils.getAllFiles(context, notiImageFolder);
			List<String> notiImagePartFiles = FileUtils.getAllFiles(context, notiImagePartFolder);

			if (!notiImageFiles.isEmpty()) {

				for (String notiImagePath : notiImageFiles) {
					FileUtils.deleteFiles(new File(FileUtils.getFilePath(context, notiImageFolder) + "/"
							+ notiImagePath));
				}
			}
			if (!notiImagePartFiles.isEmpty()) {

				for (String notiImagePath : notiImagePartFiles) {
					FileUtils.deleteFiles(new File(FileUtils.getFilePath(context, notiImagePartFolder) + "/"
							+ notiImagePath));
				}
			}

		} catch (Exception e) {
			Logger.printStackTrace("Failed To Clean Notification Data !", e);
		}

	}

	/**
	 * When an ad is already available, caching reports completion at once with the stored points
	 * and any other mode only logs.
	 */
	public static void getAdCampaign(Context context, AdConfig adConfig, boolean isCaching, boolean isAvailabilityCheck) {
		try {
			

			// The cache lock allows only one fetch per ad config at a time. Only the first network
			// from the caching iterator is tried here; with none, the fetch fails at once.
			if (!TellalinState.isAdAvailable(adConfig)) {
				// Assert that only one can get ad at a time
				if (TellalinState.acquireCacheTaskLock(adConfig)) {

					// The two iterator calls pass different flags; only the network returned by
					// next is tried, and when hasNext is false the failure callback receives a
					// null network.
					if (TellalinState.getNetworkCachingIterator(true, adConfig).hasNext()) {
						Network network = TellalinState.getNetworkCachingIterator(false, adConfig).next();
						getAdFromNetwork(context, network, adConfig, isCaching, isAvailabilityCheck);
					} else {
						PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "No ad network available", null, adConfig, isCaching, isAvailabilityCheck);
					}

				} else {
					// Another fetch holds the lock for this config; only an availability check
					// gets an answer (false), other modes get no callback.
					Logger.e("SDK is in process of fetching Ad list !!");
					if (isAvailabilityCheck && DelegateFactory.getAdDelegate() != null) {
						DelegateFactory.getAdDelegate().onAdAvailabilityStatus(adConfig, false);
					}

				}

			} else {
				Network network = TellalinState.getCurrentNetwork(adConfig);
				if (isCaching) {
					Logger.i("Ad is already cached !!");
					PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network,
							TellalinState.getPoints(adConfig), "0", adConfig);
				} else {
					Logger.i("Ad is Available !");
				}
			}

		} catch (Exception exception) {
			Logger.printStackTrace(exception.getMessage(), exception);
			PokktCustomNetworkAdDelegate.onAdCachingFailed(context, "Failed to get Ad !",
					TellalinState.getCurrentNetwork(adConfig), adConfig, isCaching, isAvailabilityCheck);
		}
	}

	/**
	 * With an ad available, the play lock must be acquired first, and if it is already held the
	 * call does nothing. With no ad, a fetch starts with both flags false, which shows the ad once
	 * it arrives.
	 */
	public static void showAdCampaign(Context context, AdConfig adConfig) {
		try {
			
			if (TellalinState.isAdAvailable(adConfig)) {
				if (TellalinState.acquireTellalinPlayLock()) {
					Network currentNetwork = TellalinState.getCurrentNetwork(adConfig);
					if (currentNetwork == null) {
						Logger.d("No Ad Network Available!!");
						TellalinState.releaseTellalinPlayLock();
					} else {
						// A campaign held in state plays through the TELLALIN player. Otherwise the
						// current SDK network shows its own ad.
						if (TellalinState.getAdCampaign(adConfig) != null){
							showTellalinAd(context, adConfig);
						}else {
							showAd(currentNetwork, adConfig);
						}						
					}
				} 
			} else {
				Logger.d("No Ads Available ! Stream Now !");
				TellalinUtils.getAdCampaign(context, adConfig, false, false);
			}
		} catch (Throwable exception) {
			// Any Throwable frees the play lock so a failed show does not block later ones.
			TellalinState.releaseTellalinPlayLock();
			Logger.printStackTrace(exception.getMessage(), exception);
		}

	}

}
