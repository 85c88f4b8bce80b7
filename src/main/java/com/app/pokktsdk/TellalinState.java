package com.app.pokktsdk;

import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's state while the app runs: init, config, the mediation networks and, per AdConfig
 * (equal for the same screen name and rewarded flag), the campaign, availability, points, current
 * network, cache lock and caching iterator; one play lock for all ads.
 */
public class TellalinState {

	/**
	 * Comma-separated ids of the cached offers that the server no longer serves, from the last ad list.
	 */
	public static String expiredOffers = "";

	/**
	 * Whether the ad-available network tracker was sent in this run.
	 */
	public static boolean isAdAvailableTrackerSent = false;

	private static boolean tellalinInitialized = false;
	private static boolean tellalinInitLock = false;
	private static boolean tellalinPlayLock = false;
	private static TellalinConfig tellalinConfig;

	private static List<Network> networkList = new ArrayList<Network>();
	private static final List<Network> removedNetworks = new ArrayList<Network>();
	private static final Map<String, AdNetwork> networkMap = new HashMap<String, AdNetwork>();

	private static final Map<AdConfig, AdCampaign> adCampaigns = new HashMap<AdConfig, AdCampaign>();
	private static final Map<AdConfig, Boolean> availability = new HashMap<AdConfig, Boolean>();
	private static final Map<AdConfig, Float> points = new HashMap<AdConfig, Float>();
	private static final Map<AdConfig, Network> currentNetworks = new HashMap<AdConfig, Network>();
	private static final Set<AdConfig> cacheTaskLocks = new HashSet<AdConfig>();
	private static final Map<AdConfig, Iterator<Network>> cachingIterators = new HashMap<AdConfig, Iterator<Network>>();

	public static synchronized boolean isTellalinInitialized() {
		return tellalinInitialized;
	}

	public static synchronized void setTellalinInitialized(boolean initialized) {
		tellalinInitialized = initialized;
	}

	/**
	 * @return true when the init lock was free and is now taken, false when an init is running
	 */
	public static synchronized boolean acquireTellalinInitLock() {
		if (tellalinInitLock) {
			return false;
		}
		tellalinInitLock = true;
		return true;
	}

	public static synchronized void releaseTellalinInitLock() {
		tellalinInitLock = false;
	}

	public static synchronized TellalinConfig getTellalinConfig() {
		return tellalinConfig;
	}

	public static synchronized void setTellalinConfig(TellalinConfig config) {
		tellalinConfig = config;
	}

	/**
	 * @return true when the play lock was free and is now taken, false when an ad is showing
	 */
	public static synchronized boolean acquireTellalinPlayLock() {
		if (tellalinPlayLock) {
			return false;
		}
		tellalinPlayLock = true;
		return true;
	}

	public static synchronized void releaseTellalinPlayLock() {
		tellalinPlayLock = false;
	}

	/**
	 * @return true when the cache lock of adConfig was free and is now taken, false when a fetch
	 *         for it is running
	 */
	public static synchronized boolean acquireCacheTaskLock(AdConfig adConfig) {
		return cacheTaskLocks.add(adConfig);
	}

	public static synchronized void releaseCacheTaskLock(AdConfig adConfig) {
		cacheTaskLocks.remove(adConfig);
	}

	/**
	 * Replaces the mediation networks, in the order they are to be asked.
	 */
	public static synchronized void setNetworkList(List<Network> networks) {
		networkList = new ArrayList<Network>(networks);
		removedNetworks.clear();
	}

	/**
	 * @return the mediation networks in order. A removeNetwork during a walk over it takes effect
	 *         at syncNetworkList, so the walk is not broken.
	 */
	public static synchronized List<Network> getNetworkList() {
		return networkList;
	}

	/**
	 * Marks a network for removal at the next syncNetworkList.
	 */
	public static synchronized void removeNetwork(Network network) {
		removedNetworks.add(network);
	}

	/**
	 * Removes the networks marked by removeNetwork, with their SDK instances.
	 */
	public static synchronized void syncNetworkList() {
		List<Network> networks = new ArrayList<Network>(networkList);
		for (Network network : removedNetworks) {
			networks.remove(network);
			networkMap.remove(network.getName());
		}
		removedNetworks.clear();
		networkList = networks;
	}

	/**
	 * Forgets the networks, their SDK instances and the caching iterators.
	 */
	public static synchronized void cleanNetworks() {
		networkList = new ArrayList<Network>();
		removedNetworks.clear();
		networkMap.clear();
		cachingIterators.clear();
	}

	public static synchronized void putNetworkInMap(String networkName, AdNetwork adNetwork) {
		networkMap.put(networkName, adNetwork);
	}

	/**
	 * @return the SDK instance of the named network, null when it has none
	 */
	public static synchronized AdNetwork getNetworkFromMap(String networkName) {
		return networkMap.get(networkName);
	}

	/**
	 * Iterator over the networks, in order, that a caching round for adConfig tries one after the
	 * other: newRound true starts a round at the first network, false continues the round's
	 * iterator (and starts one when there is none).
	 */
	public static synchronized Iterator<Network> getNetworkCachingIterator(boolean newRound, AdConfig adConfig) {
		Iterator<Network> iterator = cachingIterators.get(adConfig);
		if (newRound || iterator == null) {
			iterator = new ArrayList<Network>(networkList).iterator();
			cachingIterators.put(adConfig, iterator);
		}
		return iterator;
	}

	/**
	 * @return the network whose ad for adConfig is cached or being fetched, null when none
	 */
	public static synchronized Network getCurrentNetwork(AdConfig adConfig) {
		return currentNetworks.get(adConfig);
	}

	public static synchronized void setCurrentNetwork(AdConfig adConfig, Network network) {
		currentNetworks.put(adConfig, network);
	}

	public static synchronized boolean isAdAvailable(AdConfig adConfig) {
		Boolean available = availability.get(adConfig);
		return available != null && available;
	}

	public static synchronized void setAvailability(AdConfig adConfig, boolean available) {
		availability.put(adConfig, available);
	}

	/**
	 * @return the points (vc) of the ad available for adConfig, 0 when none
	 */
	public static synchronized float getPoints(AdConfig adConfig) {
		Float adPoints = points.get(adConfig);
		return adPoints != null ? adPoints : 0;
	}

	public static synchronized void setPoints(AdConfig adConfig, float adPoints) {
		points.put(adConfig, adPoints);
	}

	/**
	 * @return the Tellalin campaign held for adConfig, null when none
	 */
	public static synchronized AdCampaign getAdCampaign(AdConfig adConfig) {
		return adCampaigns.get(adConfig);
	}

	public static synchronized void setAdCampaign(AdConfig adConfig, AdCampaign adCampaign) {
		adCampaigns.put(adConfig, adCampaign);
	}

	/**
	 * Forgets the campaign of adConfig; without it the ad is no longer available.
	 */
	public static synchronized void clearAdCampaign(AdConfig adConfig) {
		adCampaigns.remove(adConfig);
		availability.put(adConfig, false);
	}
}
