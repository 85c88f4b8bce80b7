/*
 * Requests the ad list for one AdRequest and judges success by whether parsing leaves a campaign
 * for the request's AdConfig in TellalinState. doInBackground first stores the request and its
 * AdConfig in fields, because createGetAdRequestUrl and processMoatData read them from there.
 * After a non-empty response it deletes the offers the server marked as expired. Unless the
 * request is only caching, it updates stored expiry days, and it then swaps placeholder values in
 * the campaign's ad-id map for app and device details. Any exception becomes a failure result that
 * carries its message.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.AdRequest;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GetVideoListTask extends BaseAsyncTask<AdRequest> {
	
	/**
	 * Both fields are set from params[0] in doInBackground before any other method reads them.
	 */
	private AdConfig adConfig;
	private AdRequest adRequest;

	public GetVideoListTask(Context context, TellalinConfig tellalinConfig,TaskCallback callback) {
		super(context, tellalinConfig,callback);
		Logger.e("inside constructor of GetVideoListTask");
	}
	
	@Override
	protected TaskResult doInBackground(AdRequest... params) {		
		TaskResult asynctaskResult;
		try {
			
			// The stored access key and the app bundle name must both be non-blank after trimming;
			// otherwise no request is sent.
			if(TellalinUtils.hasValue(TellalinStorage.getStore(context).getAccessKey().trim()) && TellalinUtils.hasValue(TellalinPackage.getTellalinPackage().appBundleName.trim())){
			
				adRequest = params[0];
				adConfig = params[0].getAdConfig();
				String requestURL = createGetAdRequestUrl(context,tellalinConfig);
				Logger.e("GetVideoListTask request with Url :: "+ requestURL);
				
				String strResponse = HttpUtils.reqGet(requestURL,context);			
				
				Logger.e("GetVideoListTask onPostExecute results :: "+ strResponse );
					
				if(TellalinUtils.hasValue(strResponse)){
					Logger.e("before parseAdListResponse in onPostExecute of GetVideoListTask :: ");
					// Parsing stores its result in TellalinState; success is judged afterwards by
					// whether a campaign now exists for adConfig.
					Parser.parseAdListResponse(strResponse,context,adRequest.getNetwork(), adConfig);
									
					// expiredOffers is a comma-separated id list filled during parsing; for
					// example "12,34" deletes offers 12 and 34 through deleteVideoOffer.
					if (TellalinUtils.hasValue(TellalinState.expiredOffers)) {
							Logger.e("Expired offers: " + TellalinState.expiredOffers);
							List<String> deletedOfferIds = Arrays.asList(TellalinState.expiredOffers.split("\\,"));
							for (String offer : deletedOfferIds) {
								TellalinUtils.deleteVideoOffer(context, offer,adConfig);
							}
					}
				
					// Success requires a campaign stored for this adConfig, and in that case the
					// raw response is returned as the result data.
					if (TellalinState.getAdCampaign(adConfig) == null) {
						asynctaskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"No Ad Available !!"});
					}
					else{
						// update the offer expiry day in db
						if (!adRequest.isCaching())
								DbManager.updateExpiryDay(context, adConfig);
						// This runs only on the success branch, because it reads the campaign that
						// must exist here.
						processMoatData();
					
						asynctaskResult = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{strResponse});
						
					}
				}
				else{
					asynctaskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"Got no response from server"});
				}
			}
			else{
				asynctaskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"User not registered or unknown application!"});
			}
        
		} catch (Exception e) {
			// Storage, HTTP and parsing exceptions all end here, and the message taken from the
			// exception may be null.
			asynctaskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{e.getMessage()});
		}
		return asynctaskResult;
	}
	
	private String createGetAdRequestUrl(Context context, TellalinConfig tellalinConfig) throws PokktException {
		
		// On Wifi the request asks for resolution 1; on any other network class it asks for 0.
		int resolution;
		if (AndroidDeviceInfo.getNetworkClass(context).equalsIgnoreCase("Wifi")) {
			resolution = 1;
		} else {
			resolution = 0;
		}
		
		// The preroll parameter is 1 for a caching request and 0 otherwise.
		String cacheParam = (adRequest.isCaching()? "1":"0");
		// from new Db 
		StringBuilder sbOfferIds = DbManager.getOfferIds(context);
		// With no stored offer ids the server receives offerids=0 rather than an empty value.
		if (!TellalinUtils.hasValue(sbOfferIds.toString()))
			sbOfferIds.append("0");
		
		// A blank screen name falls back to TellalinManager, the same fallback that
		// replaceLocalData uses for PLACEMENT.
		String szScreen = adConfig.getScreenName();
        if(!TellalinUtils.hasValue(szScreen)){
        	szScreen = "TellalinManager";
        }

		StringBuilder url = new StringBuilder("https://api.videoads.example/index.php/api/NetworkServlet?");
		
		// Setting access Key
		HttpUtils.appendRequestParam(url, "key=",TellalinStorage.getStore(context).getAccessKey());
		HttpUtils.appendRequestParam(url, "&resolution=", Integer.toString(resolution) );
		HttpUtils.appendRequestParam(url, "&preroll=", cacheParam);
		HttpUtils.appendRequestParam(url, "&screen=", szScreen);
		
		HttpUtils.appendRequestParam(url, "&offerids=",sbOfferIds.toString());
		// prepare fills the shared package before its request string is appended.
		TellalinPackage.getTellalinPackage().prepare(context,tellalinConfig,false);
	    url.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
		
		
		HttpUtils.appendRequestParam(url, "&network_id=",adRequest.getNetwork().getNetworkId());
		HttpUtils.appendRequestParamNotEmpty(url, "&sessionId=", SessionManager.getSessionId().toString());
		HttpUtils.appendRequestParam(url, "&ad_format=", "2");
		
		// incent is 1 for rewarded configs and 0 for all others.
		if(this.adConfig.isRewarded()){
			HttpUtils.appendRequestParam(url, "&incent=", "1");
		}
		
		else{
			HttpUtils.appendRequestParam(url, "&incent=", "0");
		}
		
		return url.toString();
	}
	
	/**
	 * Values are replaced in place. Putting to keys that already exist does not change the
	 * HashMap's structure, so writing while iterating keySet does not throw
	 * ConcurrentModificationException, and the map is then set back on the campaign.
	 */
	private void processMoatData() {
		HashMap<String, String> moatData = TellalinState.getAdCampaign(adConfig).getMoatAdIds();
		if (!moatData.isEmpty()) {
			for (String key : moatData.keySet()) {
				String value = moatData.get(key);
				moatData.put(key, replaceLocalData(context, value,this.adConfig.getScreenName()));
			}
		}
		TellalinState.getAdCampaign(adConfig).setMoatAdIds(moatData);
	}
	
	/**
	 * Only values equal, ignoring case, to APP_NAME_VERSION, PLACEMENT, SDK_VERSION or OS are
	 * replaced, and any other value is returned unchanged. For example, PLACEMENT with a blank
	 * screen name becomes TellalinManager.
	 */
	private String replaceLocalData(Context context, String value,String screenName) {
		if ("APP_NAME_VERSION".equalsIgnoreCase(value)) {
			// The value becomes the package name and the app version joined by a colon.
			value = AndroidDeviceInfo.getPackageName(context) + ":"+ AndroidDeviceInfo.appVersion(context);
		}
		if ("PLACEMENT".equalsIgnoreCase(value)) {
			if(!TellalinUtils.hasValue(screenName)){
				screenName = "TellalinManager";
			}
			value = screenName;
		}
		if ("SDK_VERSION".equalsIgnoreCase(value)) {
			value = "4.1.0";
		}
		if ("OS".equalsIgnoreCase(value)) {
			// The value becomes "Android:" followed by the OS version.
			value = "Android:" + AndroidDeviceInfo.getOsVersion();
		}
		return value;
	}

}
