package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the list of mediation networks and always publishes a list to TellalinState, even when the
 * request fails.
 */
public class FetchNetworksTask extends BaseAsyncTask<Void> {
	
	private List<Network> networks = new ArrayList<Network>();

	public FetchNetworksTask(Context context, TellalinConfig tellalinConfig,TaskCallback callback) {
		super(context, tellalinConfig,callback);
		Logger.i("inside constructor of FetchNetworksTask");
	}

	@Override
	protected TaskResult doInBackground(Void... params) {
		
		try{
			String requestURL = createFetchNetworkRequest(context,tellalinConfig);
			Logger.i("FetchNetworksTask request with Url :: "+ requestURL);
			String strResponse = HttpUtils.reqGet(requestURL,context);
			// If parsing throws, networks keeps its earlier contents, and the fallback TELLALIN entry
			// is added to that list.
			networks = Parser.parseMediationNetwork(context,strResponse);	
			return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS,new String[]{strResponse});
		}catch(Exception e){
			Logger.printStackTrace("FetchNetworksTask Failed !",e);
			Logger.i("Adding Tellalin As Default Network !");
			// This fallback lets ad requests continue with TELLALIN alone when the network list
			// cannot be fetched.
			networks.add(new Network("TELLALIN","","S2S","1",""));
			return new TaskResult(TaskResultType.TASK_RESULT_FAILURE,new String[]{e.getMessage()});
		}finally{
			// This runs on both the success path and the failure path, so TellalinState never keeps a
			// list from an earlier run unchanged.
			TellalinState.setNetworkList(networks);
		}
	}
	
	private String createFetchNetworkRequest(Context context,TellalinConfig tellalinConfig) throws PokktException {
		
		if(AndroidDeviceInfo.getNetworkClass(context).equalsIgnoreCase("Wifi")){

		}
		// Setting Base Url
		StringBuilder url = new StringBuilder("https://api.videoads.example/index.php/api/NetworkList?");
		
		// Setting access Key
		HttpUtils.appendRequestParam(url, "key=",TellalinStorage.getStore(context).getAccessKey());		
		HttpUtils.appendRequestParamNotEmpty(url, "&sessionId=",SessionManager.getSessionId().toString());
		
		// prepare must run before getAsRequestString so the appended device and app parameters are
		// current.
		TellalinPackage.getTellalinPackage().prepare(context,tellalinConfig,false);
		url.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
		return url.toString();
	}

}
