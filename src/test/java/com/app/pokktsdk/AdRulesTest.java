/*
 * Tests three rules of the SDK's ad state: how many cached offers survive, how long caching may
 * take, and when two AdConfigs count as the same key. Offers are seeded into the database and
 * cache through AdJobsTest.offer, and offerIds reads back the surviving ids. TellalinState holds a
 * campaign, availability and points per AdConfig. The last test shows that configs comparing equal
 * reach the same entries in that state.
 */
package com.app.pokktsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import org.junit.Test;

import java.io.File;

import static com.app.pokktsdk.AdJobsTest.offer;
import static com.app.pokktsdk.AdJobsTest.offerIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TellalinUtils' cache limit and caching timeout; AdConfig as the key of the SDK's state. */
public class AdRulesTest extends SdkTestBase {

	/**
	 * Builds an AdCampaign on a TELLALIN S2S network, so the URL can be matched against the cached
	 * offer rows.
	 */
	private static AdCampaign campaign(String offerId, String url) {
		AdCampaign campaign = new AdCampaign();
		campaign.setOfferId(offerId);
		campaign.setCampaignFormUrl(url);
		campaign.setNetwork(new Network("TELLALIN", "", "S2S", "1", ""));
		return campaign;
	}

	@Test
	public void cacheLimitDeletesTheLeastRecentlyUsedOffersButNotTheCurrentOne() throws Exception {
		// Use times are staggered 1000 ms apart, so offer 1 is the least recently used and offer 4
		// the most recent.
		long now = System.currentTimeMillis();
		String url = "https://api.videoads.example/media/";
		File a = offer(activity, "1", url + "a.mp4", now - 4000, "3");
		File b = offer(activity, "2", url + "b.mp4", now - 3000, "3");
		File c = offer(activity, "3", url + "c.mp4", now - 2000, "3");
		File d = offer(activity, "4", url + "d.mp4", now - 1000, "3");
		AdConfig level1 = new AdConfig("Level1", true);
		AdCampaign current = campaign("1", url + "a.mp4");
		TellalinState.setAdCampaign(level1, current);
		TellalinState.setAvailability(level1, true);

		// A limit of "0" is expected to delete nothing: all four ids remain.
		TellalinStorage.getStore(activity).setMaxCachedVideos("0");
		TellalinUtils.deleteExtraCachedCampaigns(activity, current, level1);
		assertEquals("1,2,3,4", offerIds(activity));

		// With a limit of 2, the current campaign's offer 1 survives even though it is the oldest,
		// and the newest offer 4 fills the other place. Offers 2 and 3 lose both their rows and
		// their files.
		TellalinStorage.getStore(activity).setMaxCachedVideos("2");
		TellalinUtils.deleteExtraCachedCampaigns(activity, current, level1);
		assertEquals("1,4", offerIds(activity));
		assertTrue(a.exists() && d.exists());
		assertFalse(b.exists() || c.exists());
		// at the limit nothing goes
		TellalinUtils.deleteExtraCachedCampaigns(activity, current, level1);
		assertEquals("1,4", offerIds(activity));

		// deleting the offer held in state makes the ad unavailable
		TellalinUtils.deleteVideoOffer(activity, "1", level1);
		assertNull(TellalinState.getAdCampaign(level1));
		assertFalse(TellalinState.isAdAvailable(level1));
		assertFalse(a.exists());
		assertEquals("4", offerIds(activity));
	}

	@Test
	public void cachingTimeoutIsTheNetworksOrFollowsTheConnection() {
		Network network = new Network("TELLALIN", "", "S2S", "1", "");
		// With the default connection and no timeout set on the network, the expected value is
		// 120000 ms.
		assertEquals(120000, TellalinManager.getCachingTimeOutDuration(activity, network));
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the expected timeout follows the telephony network type: EDGE
		// 300000, HSPA 180000, LTE 120000.
		shadowOf(cm).setActiveNetworkInfo(null);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		assertEquals(300000, TellalinManager.getCachingTimeOutDuration(activity, network));
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
		assertEquals(180000, TellalinManager.getCachingTimeOutDuration(activity, network));
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(120000, TellalinManager.getCachingTimeOutDuration(activity, network));
		// A timeout set on the network itself takes precedence over the connection-based value.
		network.setCachingTimeOut(30000);
		assertEquals(30000, TellalinManager.getCachingTimeOutDuration(activity, network));
	}

	@Test
	public void adConfigsOfTheSameScreenAndRewardShareState() throws Exception {
		// Equality and hashCode depend only on the screen name and the reward flag; mute and skip
		// time do not affect them.
		AdConfig level1 = new AdConfig("Level1", true);
		AdConfig sameScreen = new AdConfig("Level1", true);
		sameScreen.setIsAllowMute(false);
		sameScreen.setDefaultSkipTime(5);
		assertEquals(level1, sameScreen);
		assertEquals(level1.hashCode(), sameScreen.hashCode());
		assertNotEquals(level1, new AdConfig("Level1", false));
		assertNotEquals(level1, new AdConfig("Level2", true));

		// clone returns a separate object that keeps the mute and skip settings; renaming the
		// clone leaves the original's screen name untouched.
		AdConfig clone = sameScreen.clone();
		assertNotSame(sameScreen, clone);
		assertEquals(sameScreen, clone);
		assertFalse(clone.isAllowMute());
		assertEquals(5, clone.getDefaultSkipTime());
		clone.setScreenName("Level2");
		assertEquals("Level1", sameScreen.getScreenName());

		// Points and availability set through level1 are read back through clones of an equal
		// config. A config with the same screen but no reward sees none of them.
		TellalinState.setPoints(level1, 10);
		TellalinState.setAvailability(level1, true);
		assertEquals(10, TellalinState.getPoints(sameScreen.clone()), 0);
		assertTrue(TellalinState.isAdAvailable(sameScreen.clone()));
		assertFalse(TellalinState.isAdAvailable(new AdConfig("Level1", false)));
	}
}
