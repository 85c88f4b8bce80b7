package com.app.pokktsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.pokktsdk.delegates.AdCampaignDelegate;
import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.delegates.ToastMessageDelegate;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.PokktIntegrationType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.InAppPurchaseDetail;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.NetworkTrackerInfo;
import com.app.pokktsdk.notification.NotificationScheduler;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.CheckCampaignAvailableTask;
import com.app.pokktsdk.tasks.CheckTransactionOperationTask;
import com.app.pokktsdk.tasks.RemoveExpiredOffersTask;
import com.app.pokktsdk.tasks.SendAppInstallEventTask;
import com.app.pokktsdk.tasks.SendIAPDetailsTask;
import com.app.pokktsdk.tasks.SendNetworkTrackerTask;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

/**
 * Used to call all the Tellalin Helper functions
 */
public class TellalinManager { 
	
	

	/**
	 * 
	 * Method to initialize Tellalin SDK with the game keys provided in TellalinConfig.
	 * @param context - pass calling activity context  
	 * @param tellalinConfig - TellalinConfig object
	 */
	public static void initTellalin(Context context, TellalinConfig tellalinConfig) {
		Logger.e("tellalin is initialising...");
		try {
			// A repeat call after a successful init returns here but still reports the current
			// initialized state to the delegate.
			if(TellalinState.isTellalinInitialized()){
				Logger.e("Please call init only once!!");
				TellalinUtils.callTellalinInitializedDelegate(context, TellalinState.isTellalinInitialized());
				return;
			}
			
			// A second call made while the first still holds the lock returns here without any
			// delegate callback.
			if(!TellalinState.acquireTellalinInitLock()){
				Logger.e("Tellalin initializing !");
				return;
			}
			
			TellalinUtils.checkPermissions(context);
			
			TellalinUtils.checkResources(context);
			
			//Update Location info 
			AndroidDeviceInfo.updateLocationInfo(context);
			
			/*
			 * Step 1: Initialize Google Play Services
			 */
			TellalinUtils.initGooglePlayServices(context);
			
			
			// The config is stored in shared state before the steps below, and later calls such as
			// checkAdAvailability and trackIAP read it back from there.
			updateTellalinConfig(tellalinConfig);
			TellalinUtils.populateConfigOptionalParams(context, tellalinConfig);
			//update network
			TellalinState.cleanNetworks();
			
			// An already running session is kept; a new one starts only when none exists.
			if (!SessionManager.hasSessionStarted()) {
				startSession(context);
			}
			/**
			 * Step 2: Register with Tellalin
			 */
			if (TellalinUtils.hasValue((TellalinStorage.getStore(context)).getAccessKey())) {
				//fetch networks
				TellalinUtils.fetchNetworks(context, tellalinConfig);
				//Session start
				SessionManager.sendSessionDataToServer(context, tellalinConfig);
			} else {
				// This path runs when no access key is stored. Network fetch and session upload
				// happen only once a key exists.
				TellalinUtils.registerUser(context, tellalinConfig); //get access key
			}
			
			//check expired ads from db and process them
			new RemoveExpiredOffersTask(context, tellalinConfig, null).submitParallel();
			
			(TellalinStorage.getStore(context)).setLastSeen(System.currentTimeMillis());
			
			TellalinUtils.cleanNotificationFolder(context, tellalinConfig);
			
			//schedule notification pull
			new NotificationScheduler(context).scheduleNotificationPull();
			
			//Fetch Google AD id setting
			TellalinUtils.fetchGoogleAdSetting(context);
			
		} catch (Exception e) {
			// Any exception from the steps above reports init as failed, even though earlier steps
			// may already have run.
			Logger.printStackTrace("Failed To Initialize Tellalin ! ", e);
			TellalinUtils.sendTellalinInitializedCallback(context, false);
		}
	}
	
	/**
	 * Method to update Tellalin SDK configuration in runtime.
	 * @param tellalinConfig - TellalinConfig object
	 */
	public static void updateTellalinConfig( TellalinConfig tellalinConfig) {
		TellalinState.setTellalinConfig(tellalinConfig);
	}
	
	
	/**
	 * Enable Tellalin SDK Debug and Error logs
	 * @param isVisible - if true, enables all logs else no logs from Tellalin SDK
	 */
	public static void setDebug(final Context context, final boolean isVisible) {
		Logger.setShouldLog(context, isVisible);
	}
	
	/**
	 * initTellalin calls this only when no session is running. A direct call leaves any
	 * running-session check to SessionManager.
	 */
	public static void startSession(Context context){
		SessionManager.startSession(context);	
	}
	
	
	/**
	 * Method to end current session in Tellalin SDK.
	 */
	public static void endSession(){
		SessionManager.endSession();
	}
	
	
	/**
	 * 
	 * @param adConfig - object of AdConfig containing network info and other optional params.  
	 * @return potential Vc in case of success, 0 in case of failure or when no ad is available
	 * @see AdConfig
	 */
	public static float getRewardedAdVc( AdConfig adConfig) {
		try{

			if(!TellalinState.isTellalinInitialized()){
				Logger.e("Getting Rewarded Ad Vc failed: Init Failed");
				// A return of 0 means failure, no ad, or no init; callers cannot tell these apart.
				return 0;
			}

			if (adConfig == null) {
				Logger.e("AdConfig is Null");
				return 0;
			}
			// Work proceeds on the clone, but the delegate callbacks below report the caller's own
			// adConfig, not the clone.
			AdConfig cloneConfig = adConfig.clone();
			if (TellalinState.isAdAvailable(cloneConfig)) {
				return TellalinState.getPoints(cloneConfig);
			}
		}catch(Exception e){
			Logger.printStackTrace("Could not get Rewarded Ad Vc", e);
		}
		return 0;
	}
	
	
	/**
	 * 
	 * Method to check if tellalin campaign is available or not Can be checked again and Tellalin
	 * Delegate#onAdAvailabilityStatus(AdConfig, boolean) will be called after respective
	 * task
	 * 
	 * @param context
	 *            - context be passed
	 * @param adConfig
	 *            - object of AdConfig containing network info and other optional params.
	 * @see AdConfig
	 * @see AdCampaignDelegate#onAdAvailabilityStatus(AdConfig, boolean)
	 */
	public static void checkAdAvailability(final Context context,
			final AdConfig adConfig) {
		try {
			if(!TellalinState.isTellalinInitialized()){
				// Before init, the init delegate is told false and onAdAvailabilityStatus is not
				// called.
				TellalinUtils.callTellalinInitializedDelegate(context, false);
				Logger.e("Check Ad Availability failed: Init Failed");
				return;
			}

			if (adConfig == null) {
				Logger.e("AdConfig is Null");
				if(DelegateFactory.getAdDelegate() != null){
					// A null config is reported with a null config argument.
					DelegateFactory.getAdDelegate().onAdAvailabilityStatus(null, false);
				}
				return;
			}

			AdConfig cloneConfig = adConfig.clone();
			// In offerwall-only mode, video ads are always reported unavailable and no campaign
			// fetch is made.
			if (TellalinState.getTellalinConfig().getIntegrationType() == PokktIntegrationType.INTEGRATION_TYPE_OFFERWALL_ONLY) {
				if(DelegateFactory.getAdDelegate() != null){
					DelegateFactory.getAdDelegate().onAdAvailabilityStatus(adConfig, false);
				}
			} else if (TellalinState.isAdAvailable(cloneConfig)) {
				Network network = TellalinState.getCurrentNetwork(cloneConfig);
				try {
					// Do this only once throughout the session
					if (!TellalinState.isAdAvailableTrackerSent && network != null) {
						NetworkTrackerInfo networkTrackerInfo = new NetworkTrackerInfo(
								Integer.parseInt(network.getNetworkId()),
								PokktEvents.VIDEO_EVENT_AD_AVAILABLE.getValue(), 1);
						new SendNetworkTrackerTask(context, TellalinState.getTellalinConfig(), null)
						.submitParallel(networkTrackerInfo);
						TellalinState.isAdAvailableTrackerSent = true;
					}

				} catch (Exception e) {
					Logger.printStackTrace("Could not send ad available tracker", e);
				}finally{
					// This runs in finally, so the delegate always hears "available" once the ad
					// is found, even when the tracker fails or the network is null.
					if(DelegateFactory.getAdDelegate() != null){
						DelegateFactory.getAdDelegate().onAdAvailabilityStatus(adConfig, true);
					}
				}
			} else {
				// Fetching Ad Campaign (cacheOnly)
				TellalinUtils.getAdCampaign(context, cloneConfig, false, true);
			}

		} catch (Exception e) {
			// Any failure in this method is reported to the delegate as "not available".
			Logger.printStackTrace(e);
			if(DelegateFactory.getAdDelegate() != null){
				DelegateFactory.getAdDelegate().onAdAvailabilityStatus(adConfig, false);
			}
		}
	}
	
	/**
	 * Method will show Ad intialized from AdConfig. Campaign will be shown asynchronously and you will be notified via Callback Channel
	 * @param context - pass calling activity context
	 * @param adConfig - object of AdConfig containing network info and other optional params.
	 * @see AdConfig
	 * @see AdCampaignDelegate#onAdClosed(AdConfig, boolean)
	 */
	public static void showAd(Context context, AdConfig adConfig) {
		Logger.i("Show Ad");
		try { 
			if(!TellalinState.isTellalinInitialized()){
				TellalinUtils.callTellalinInitializedDelegate(context, false);
				Logger.e("Show Ad failed: Init Failed");
				return;
			}
			if (adConfig == null) {
				Logger.e("AdConfig is Null");
				if(DelegateFactory.getAdDelegate() != null){
					// A null config is reported as a closed ad with a null config and false.
					DelegateFactory.getAdDelegate().onAdClosed(null, false);
				}
				return;
			}
			AdConfig cloneConfig = adConfig.clone();
			// In offerwall-only mode, showAd reports the ad as closed with false instead of
			// showing it.
			if (TellalinState.getTellalinConfig().getIntegrationType() == PokktIntegrationType.INTEGRATION_TYPE_OFFERWALL_ONLY) {
				if(DelegateFactory.getAdDelegate() != null){
					DelegateFactory.getAdDelegate().onAdClosed(adConfig, false);
				}
			} else{
				TellalinUtils.showAdCampaign(context, cloneConfig);
			}
		} catch (Exception e) {
			// Any failure while showing is reported as a closed ad with false.
			Logger.printStackTrace(e);
			if(DelegateFactory.getAdDelegate() != null){
				DelegateFactory.getAdDelegate().onAdClosed(adConfig, false);
			}
		}
		
	}
	
	/**
	 * Method will pre cache Ad from AdConfig. Campaign will be downloaded asynchronously and you
	 * will be notified via Callback Channel
	 * @param context
	 *            - pass calling activity context
	 * @param adConfig
	 *            - object of AdConfig containing network info and other optional params.
	 * @see AdConfig
	 * @see AdCampaignDelegate#onAdCachingFailed(AdConfig, String)
	 */
	public static void cacheAd(Context context, AdConfig adConfig) {
		Logger.i("Start caching Ad ");
		try {
			
			if(!TellalinState.isTellalinInitialized()){
				TellalinUtils.callTellalinInitializedDelegate(context, false);
				Logger.e("Cache Ad failed: Init Failed");
				return;
			}
			
			if (adConfig == null) {
				Logger.e("AdConfig is Null");
				if(DelegateFactory.getAdDelegate() != null){
					DelegateFactory.getAdDelegate().onAdCachingFailed(null, "AdConfig is null");
				}
				return;
			}

			AdConfig cloneConfig = adConfig.clone();
			// In offerwall-only mode, caching fails with "Invalid Integration".
			if (TellalinState.getTellalinConfig().getIntegrationType() == PokktIntegrationType.INTEGRATION_TYPE_OFFERWALL_ONLY) {
				if(DelegateFactory.getAdDelegate() != null){
					DelegateFactory.getAdDelegate().onAdCachingFailed(adConfig, "Invalid Integration");
				}
			} else {
				// This uses the opposite flag pair from the availability check's getAdCampaign
				// call.
				TellalinUtils.getAdCampaign(context, cloneConfig, true, false);
			}

		} catch (Exception e) {
			// Any failure is reported as caching failed with the original config.
			Logger.printStackTrace(e);
			if(DelegateFactory.getAdDelegate() != null){
				DelegateFactory.getAdDelegate().onAdCachingFailed(adConfig, "Caching Failed");
			}
		}
	}
	
		
	/**
	 * This method will get the pending coins through OfferWall API and will
	 * notify all earned coins and failed coin transactions through
	 * {@link com.app.pokktsdk.delegates.OfferwallCampaignDelegate#earnedCoins(int, String)} or
	 * {@link com.app.pokktsdk.delegates.OfferwallCampaignDelegate#requestFailed(String)}
	 * <p/>
	 * 
	 * @param context
	 *            of the Application
	 * @param tellalinConfig
	 *            object
	 */
	public static void getPendingCoins(final Context context, TellalinConfig tellalinConfig) {
		Logger.d("getting pending coins...");
		
		// This check runs outside any try, so exceptions from the storage calls or the task below
		// reach the caller.
		if(!TellalinState.isTellalinInitialized()){
			TellalinUtils.callTellalinInitializedDelegate(context, false);
			Logger.e("Getting Pendign Coins failed: Init Failed");
			return;
		}
		
		(TellalinStorage.getStore(context)).setPreAssetValue("");
		(TellalinStorage.getStore(context)).setPreCloseOnSuccessFlag(false);
		// transactionResponse holds the total coins and the confirmed ids. The first is parsed as an int coin
		// count, and a non-numeric value throws NumberFormatException inside this callback.
		TaskCallback checkTransactionOperationTaskCoinResponseListener = new TaskCallback() {
			@Override
			public void success(Context ctx,
					TellalinConfig config, String[] transactionResponse) {

				// The delegate is looked up again on each call, so one set after this request
				// still receives the result.
				if (DelegateFactory.getOfferwallDelegate(context) != null) {
					DelegateFactory.getOfferwallDelegate(context).earnedCoins(
							Integer.valueOf(transactionResponse[0]).intValue(), transactionResponse[1]);
				} else {
					Logger.e("getPendingCoins: CheckTransactionOperationTaskCoinResponseListener is null");
				}
				
				// analytics event for successful call of getPendingCoins
				TellalinUtils.sendAnalyticsEvent(context, "Parsing transaction response", null);

			}

			@Override
			public void failure(Context ctx,
					TellalinConfig config, String[] errorMessage) {

				// Only the first error message entry is passed on.
				if (DelegateFactory.getOfferwallDelegate(context) != null) {
					DelegateFactory.getOfferwallDelegate(context).requestFailed(
							errorMessage[0]);
				}

				// analytics event for unsuccessful call of getPendingCoins
				TellalinUtils.sendAnalyticsEvent(context, "getPendingCoins call failed", null);
			}
		};
		new CheckTransactionOperationTask(context, tellalinConfig,
				checkTransactionOperationTaskCoinResponseListener).execute();
	}

	
	/**
	 * This method will launch OfferWall with the configuration details present in provided {@link TellalinConfig}
	 * <p/>
	 * 
	 * @param context
	 *            of the application
	 * @param tellalinConfig
	 *            object
	 * 
	 */
	public static void getCoins(Context context, TellalinConfig tellalinConfig) {

		/**
		 * Every time user clicks on Get Coins button, SDK needs to pick preAssetValue
		 * and preCloseOnSuccessFlag from the config and put it in storage so
		 * that later API calls fetch relevant transaction details
		 */
		Logger.d((tellalinConfig.getOfferWallAssetValue().equals("")) ? " Get Coins Called!!"
				: " Get Coins with asset value Called!!");
		
		// This check comes after the log line above reads tellalinConfig, so a null config or a null
		// asset value throws there before this check runs.
		if(!TellalinState.isTellalinInitialized()){
			TellalinUtils.callTellalinInitializedDelegate(context, false);
			Logger.e("get Coins failed: Init Failed");
			return;
		}

		(TellalinStorage.getStore(context)).setPreAssetValue(tellalinConfig
				.getOfferWallAssetValue());
		(TellalinStorage.getStore(context)).setPreCloseOnSuccessFlag(tellalinConfig
				.isCloseOnSuccessFlag());
		// A failed launch is only logged, but the asset value and flag above are already stored.
		try {
			
			Intent offerwallIntent = new Intent(context, ShowOfferwallActivity.class);
			// setFlags replaces all flags and addFlags then adds to them, so this order keeps
			// both. NEW_TASK lets a non-Activity context start the activity.
			offerwallIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			offerwallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			offerwallIntent.putExtra("firstTimeLaunch", true);
			// Android requires the config to be Serializable or Parcelable to travel in the
			// Intent.
			offerwallIntent.putExtra("tellalinConfig", tellalinConfig);
			context.startActivity(offerwallIntent);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

	}
	
	/**
	 * Method to check whether offerwall campaigns are available or not.
	 * Takes the passed TellalinConfig object and asynchronously calls OfferwallCampaignDelegate#onOfferwallCampaignCheck(Context, boolean)
	 * with boolean true/false indicating whether offerwall campaigns are available or not.
	 * @param context
	 * @param tellalinConfig
	 */
	
	public static void checkCampaignAvailable(Context context, TellalinConfig tellalinConfig){
		Logger.e("Offerwall checkCampaignAvailable called");		
		if(!TellalinState.isTellalinInitialized()){
			TellalinUtils.callTellalinInitializedDelegate(context, false);
			Logger.e("Check Campaign Available failed: Init Failed");
			return;
		}
		
		TaskCallback campaignAvailableTaskCallback = new TaskCallback() {
			@Override
			public void success(Context ctx,
					TellalinConfig config, String[] offerwallResponse) {

				if (DelegateFactory.getOfferwallDelegate(context) != null) {
					// Any count above zero means campaigns are available. The first entry is
					// parsed only when a delegate is set.
					int campaignCount = Integer.parseInt(offerwallResponse[0]);
					DelegateFactory.getOfferwallDelegate(context).onOfferwallCampaignCheck(context, campaignCount > 0);
				} 
				
				// analytics event for successful call of checkCampaignAvailable
				TellalinUtils.sendAnalyticsEvent(context, "checkCampaignAvailable success", null);

			}

			@Override
			public void failure(Context ctx,
					TellalinConfig config, String[] errorMessage) {

				if (DelegateFactory.getOfferwallDelegate(context) != null) {
					DelegateFactory.getOfferwallDelegate(context).onOfferwallCampaignCheck(context, false);
				}

				// analytics event for unsuccessful call of checkCampaignAvailable
				TellalinUtils.sendAnalyticsEvent(context, "checkCampaignAvailable failed", null);
			}
		};
		new CheckCampaignAvailableTask(context, tellalinConfig, campaignAvailableTaskCallback).execute();
	}


	/**
	 * Method to explicitly send the app install event to Tellalin.
	 * @param context - pass calling activity context
	 */
	public static void notifyAppInstall(Context context){
		
		// The event is sent with the shared config from init, not a config passed by the caller.
		if(!TellalinState.isTellalinInitialized()){
			TellalinUtils.callTellalinInitializedDelegate(context, false);
			Logger.e("Sending App Info failed: Init Failed");
			return;
		}

		try {
			EventInfo eventInfo = new EventInfo();
			eventInfo.setEventType(PokktEvents.APP_INSTALLED_SUCCESS);
			new SendAppInstallEventTask(context, TellalinState.getTellalinConfig(), null).submitParallel(eventInfo);
		} catch (Exception e) {
			Logger.printStackTrace("Notify App Install failed", e);
		}
	}
	
	
	/**
	 * Method to export user logs
	 * @param activity - pass calling Activity instance
	 */
	public static void exportLog(final Activity activity){
		Logger.exportLog(activity);
	}
	

	
	/**
	 * Method to track In App purchases of user.
	 * InApp Purchase details must be provided via InAppPurchaseDetail Class.
	 * @param context - pass calling activity context
	 * @param inAppPurchaseDetail - details of AP purchase 
	 * @see InAppPurchaseDetail
	 */
	public static void trackIAP(Context context, InAppPurchaseDetail inAppPurchaseDetail){
		if(!TellalinState.isTellalinInitialized()){
			TellalinUtils.callTellalinInitializedDelegate(context, false);
			Logger.e("Tracking In App Purchase failed: Init Failed");
			return;
		}

		try{
			// A null detail is only logged; nothing is saved or sent.
			if(inAppPurchaseDetail != null){
				// The price is saved to the session before the details are sent, and it is saved
				// even if the send later fails.
				SessionManager.saveIAPDetails(context, TellalinState.getTellalinConfig(), inAppPurchaseDetail.getPrice());
				new SendIAPDetailsTask(context, TellalinState.getTellalinConfig(), null).submitParallel(inAppPurchaseDetail);
			}else{
				Logger.d("InAppPurchaseDetails not provided !");
			}
		}catch (Exception e) {
			Logger.printStackTrace("Track IAP Failed", e);
		}
	}
	
	
	/**
	 * Method to get time in milliseconds, timeOut for caching an ad.
	 * @param ctx - pass calling activity context
	 * @param network - Network object containing network info 
	 * @see Network
	 * @return long - time in milliseconds till ad needs to be cached
	 * 
	 */
	public static long getCachingTimeOutDuration(Context ctx, Network network){
		return TellalinUtils.getCachingTimeOut(ctx, network);
	}
	
	
	/**
	 * @return SDK Version
	 */
	public static String getSdkVersion(){
		return "4.1.0";
	}
	
	
	/**
	 * Sets the AdCampaignDelegate to given adCampaignDelegate#, where
	 * campaign response events are notified
	 * @param adCampaignDelegate
	 *            , instance of object implementing AdCampaignDelegate
	 * @see AdCampaignDelegate
	 */
	public static void setAdDelegate(AdCampaignDelegate adCampaignDelegate){
		
		DelegateFactory.setAdCampaignDelegate(adCampaignDelegate);
	}
	

	/**
	 * This is the only instance method here, so it needs a TellalinManager object.
	 */
	public void showToast(Activity activity,String eventAction){
		ToastMessageDelegate.showToast(activity, eventAction);
	}

	
	
}
