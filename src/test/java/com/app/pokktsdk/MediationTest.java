/*
 * Checks how the SDK builds and uses the ad networks listed by the server. Each SDK network is
 * created from its className, or from custom_data's className when that is empty; a class that
 * cannot be loaded and a network whose init fails are both dropped. The remaining networks keep
 * the server's order and are fetched one after another until one serves. RecordingAdNetwork.asked
 * records each init, fetch and show in order. An S2S network is reached through the NetworkServlet
 * request.
 */
package com.app.pokktsdk;

import com.app.pokktsdk.model.Network;

import com.calrenor.stubs.Host;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SDK networks from the server's list, built by class name, asked in order, the next after a failure. */
public class MediationTest extends SdkTestBase {

	/**
	 * A JSON fragment that makes a network entry an SDK network backed by RecordingAdNetwork.
	 */
	private static final String SDK = "\"integration_type\":\"SDK\",\"className\":\"com.app.pokktsdk.RecordingAdNetwork\",";

	@Test
	public void networksAreBuiltInitialisedAndAskedInOrder() {
		// asked is static, so it is cleared to record only this test.
		RecordingAdNetwork.asked.clear();
		server.setData("networks", "{\"status\":\"1\",\"message\":\"Success\",\"others\":{\"Networks\":["
				+ "{\"UNKNOWN\":{\"integration_type\":\"SDK\",\"className\":\"com.example.NoSuchNetwork\",\"id\":\"4\",\"incent\":1}},"
				+ "{\"NOINIT\":{" + SDK + "\"id\":\"5\",\"custom_data\":{\"initFails\":\"1\"},\"incent\":1}},"
				+ "{\"EMPTY\":{" + SDK + "\"id\":\"2\",\"custom_data\":{\"fail\":\"1\"},\"timeout\":\"45\",\"incent\":1,\"non_incent\":1}},"
				// the class named in the custom data
				+ "{\"REWARDS\":{\"integration_type\":\"SDK\",\"className\":\"\",\"id\":\"3\",\"custom_data\":"
				+ "{\"className\":\"com.app.pokktsdk.RecordingAdNetwork\",\"vc\":\"7\"},\"incent\":1,\"non_incent\":0}},"
				+ "{\"TELLALIN\":{\"integration_type\":\"S2S\",\"className\":\"\",\"id\":\"1\",\"incent\":1,\"non_incent\":1}}]}}");
		// UNKNOWN's class does not exist and NOINIT's init fails, so neither is in the list, and
		// only EMPTY and REWARDS are initialised.
		init(config());
		List<String> names = new ArrayList<>();
		for (Network network : TellalinState.getNetworkList()) {
			names.add(network.getName());
		}
		assertEquals("[EMPTY, REWARDS, TELLALIN]", names.toString());
		assertEquals("[init EMPTY, init REWARDS]", RecordingAdNetwork.asked.toString());
		// EMPTY's "timeout" of "45" (seconds) gives 45000 ms.
		assertEquals(45000, TellalinManager.getCachingTimeOutDuration(activity, TellalinState.getNetworkList().get(0)));

		// rewarded: EMPTY fails, REWARDS serves
		AdConfig level1 = new AdConfig("Level1", true);
		// EMPTY's fetch fails and REWARDS serves with its custom vc of 7, so caching completes
		// with 7.0.
		TellalinManager.cacheAd(activity, level1);
		await("onAdCachingCompleted");
		assertEquals("[onTellalinInitialised(true), onAdCachingCompleted(Level1,7.0)]", calls.list.toString());
		assertEquals(7, TellalinManager.getRewardedAdVc(level1), 0);
		TellalinManager.showAd(activity, level1);
		assertEquals("[init EMPTY, init REWARDS, fetch EMPTY, fetch REWARDS, show REWARDS]", RecordingAdNetwork.asked.toString());
		assertTrue(calls.list.toString().endsWith("onAdDisplayed(Level1), onAdClosed(Level1,false)]"));
		// The rewarded ad is shown by REWARDS, and no request reached the server's network
		// endpoint.
		assertTrue(server.requests("NetworkServlet").isEmpty());

		// not rewarded: EMPTY fails, REWARDS serves no such ads, TELLALIN serves
		TellalinManager.cacheAd(activity, new AdConfig("Menu", false));
		await("onAdCachingCompleted(Menu");
		assertEquals("1", server.last("NetworkServlet").param("network_id"));
		assertTrue(RecordingAdNetwork.asked.toString().endsWith("show REWARDS, fetch EMPTY]"));
	}

	@Test
	public void withNoNetworkCachingFailsAndLeavesNoFetchRunning() {
		// With an empty network list, init still succeeds, but caching fails, availability reports
		// false and no network request is made.
		server.setData("networks", "{\"status\":\"1\",\"message\":\"Success\",\"others\":{\"Networks\":[]}}");
		TellalinManager.setAdDelegate(calls);
		TellalinManager.initTellalin(activity, config());
		await("onTellalinInitialised");
		AdConfig ad = new AdConfig("Level1", true);
		TellalinManager.cacheAd(activity, ad);
		await("onAdCachingFailed");
		TellalinManager.checkAdAvailability(activity, ad);
		await("onAdAvailabilityStatus");
		assertTrue(calls.list.toString(), calls.list.toString().endsWith("onAdAvailabilityStatus(Level1,false)]"));
		assertTrue(server.requests("NetworkServlet").isEmpty());
	}
}
