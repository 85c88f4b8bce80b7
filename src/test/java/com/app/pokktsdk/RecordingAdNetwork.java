package com.app.pokktsdk;

import android.content.Context;

import com.app.pokktsdk.delegates.PokktCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An SDK network as an app hands it in: built by class name from the server's network list. Its
 * custom data says whether it fails ("fail") or the vc it serves ("vc"); it records what it is asked.
 */
public class RecordingAdNetwork implements AdNetwork {

	public static final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
	private Context context;
	private Network network;

	@Override
	public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception {
		if (network.getCustomData().containsKey("initFails")) {
			throw new Exception("init failed");
		}
		this.context = context;
		this.network = network;
		asked.add("init " + network.getName());
	}

	@Override
	public void checkAdAvailable(AdConfig adConfig) {
		asked.add("check " + network.getName());
		PokktCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
	}

	@Override
	public void fetchAd(Network network, AdConfig adConfig) throws Exception {
		asked.add("fetch " + network.getName());
		if (network.getCustomData().containsKey("fail")) {
			throw new Exception(network.getName() + " has no ad");
		}
		PokktCustomNetworkAdDelegate.onAdCachingCompleted(context, network,
				Float.parseFloat(network.getCustomData().get("vc")), "0", adConfig);
	}

	@Override
	public void showAd(Network network, AdConfig adConfig, boolean oltValue) {
		asked.add("show " + network.getName());
		PokktCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);
		PokktCustomNetworkAdDelegate.onAdClosed(context, false, network, adConfig);
	}
}
