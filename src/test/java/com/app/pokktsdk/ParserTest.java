/*
 * Tests of util.Parser on served answers and on hand-written JSON. parse stores its result in
 * TellalinState under the AdConfig and reads it back, while failure expects an exception and
 * returns its message. The tests cover ad lists and their errors, mediation network lists,
 * checkTransaction answers, notification filters and the offerwall campaign list, as well as the
 * settings each of these writes into Store.
 */
package com.app.pokktsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.app.pokktsdk.enums.FollowUpType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.PokktNotification;
import com.app.pokktsdk.tasks.FetchNetworksTask;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinStorage;
import com.calrenor.stubs.Host;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** util.Parser on the stand-in's answers and small variants of them. */
public class ParserTest extends SdkTestBase {

	/**
	 * Shared rewarded config and the key under which parse stores and reads campaigns.
	 */
	private static final AdConfig REWARDED = new AdConfig("level", true);

	/** The stand-in's ad list serving that campaign, for a user holding offers 5001 and 6000. */
	private String adList(String campaign) throws Exception {
		// The key must be registered for the request to be answered; the javadoc's offers 5001 and
		// 6000 are sent in offerids.
		server.accessKeys().add("k");
		server.serveCampaigns(campaign);
		return Host.load("https://api.videoads.example/index.php/api/NetworkServlet?key=k&offerids=5001,6000");
	}

	private AdCampaign parse(String json, String network, AdConfig adConfig) throws Exception {
		// Returns nothing, so the campaign is read back from state under the same config.
		Parser.parseAdListResponse(json, activity, new Network(network, "", "S2S", "1", ""), adConfig);
		return TellalinState.getAdCampaign(adConfig);
	}

	/**
	 * Returns the exception message and fails if parsing succeeds; the final return only satisfies
	 * the compiler.
	 */
	private String failure(String json, String network) {
		try {
			parse(json, network, REWARDED);
		} catch (Exception e) {
			return e.getMessage();
		}
		fail("parsed: " + json);
		return null;
	}

	private static String list(String campaign) {
		// Wraps one campaign in a successful envelope.
		return "{\"status\":\"1\",\"others\":[" + campaign + "]}";
	}

	@Test
	public void adListGivesTellalinCampaignsWithTrackersAndFollowUps() throws Exception {
		// The served settings are changed before the request so the answer carries them; the
		// timeout is an int while the others are strings.
		@SuppressWarnings("unchecked")
		Map<String, Object> settings = (Map<String, Object>) server.data("adlist");
		settings.put("max_cached_videos", "5");
		settings.put("notification_pull_frequency", "15");
		settings.put("http_requests_timeout", 9000);
		AdCampaign video = parse(adList("video"), "TELLALIN", REWARDED);
		assertEquals("5001", video.getOfferId());
		assertEquals("https://api.videoads.example/media/video1.mp4", video.getCampaignFormUrl());
		assertEquals(10f, video.getVc(), 0);
		assertEquals(5, video.getSkip());
		assertEquals("3", video.getExpiryDays());
		assertEquals("Thapster", video.getBranding());
		assertEquals(FollowUpType.BANNER, video.getFollowUpType());
		assertEquals("https://www.adoffers.example/mobile/proceed/901/0/0/landing", video.getBannerClickUrl());
		assertEquals(18, video.getTrackers().size());
		assertEquals(Arrays.asList("https://api.videoads.example/track/start?offer_id=5001"), video.getTrackers().get("start"));
		// 6000 was held but is not served, so it is listed as expired.
		assertEquals("6000", TellalinState.expiredOffers);
		assertEquals("5", TellalinStorage.getStore(activity).getMaxCachedVideos());
		assertEquals(15, TellalinStorage.getStore(activity).getNotificationFrequency());
		// Each served setting is written into Store: 5, 15 and 9000.
		assertEquals(9000, TellalinStorage.getStore(activity).getHttpTimeout());

		AdCampaign survey = parse(adList("survey"), "TELLALIN", REWARDED);
		assertEquals(FollowUpType.SURVEY, survey.getFollowUpType());
		assertEquals("https://api.videoads.example/survey/902", survey.getSurveyUrl());
		assertEquals("https://api.videoads.example/survey/fallback", survey.getSurveyFallbackUrl());
		assertEquals(50, survey.getSurveyPrefetchProgress());

		AdCampaign calendar = parse(adList("calendar"), "TELLALIN", REWARDED);
		assertEquals(FollowUpType.CALENDAR, calendar.getFollowUpType());
		assertEquals("Galaxy Quest launch", calendar.getCalendarEventInfo().getTitle());
		assertEquals("3", calendar.getCalendarEventInfo().getFrequencyCount());
		assertEquals("https://api.videoads.example/media/banner1.png", calendar.getBannerSrc());

		// a non-rewarded interstitial needs no form URL and gives no reward
		AdConfig plain = new AdConfig("menu", false);
		// Parsed with a non-rewarded config, so no form URL is needed.
		AdCampaign interstitial = parse(adList("interstitial"), "TELLALIN", plain);
		assertTrue(interstitial.getInterstitialCreative().startsWith("<html>"));
		assertEquals("https://api.videoads.example/", interstitial.getInterstitialBaseUrl());
		// The non-rewarded config gives 0 where the rewarded video gave 10.
		assertEquals(0f, interstitial.getVc(), 0);
	}

	@Test
	public void adListErrorsClearOrRejectAndOtherNetworksNeedOnlyAUrl() throws Exception {
		// Kept so it can be restored before the interstitial case below.
		AdCampaign held = parse(adList("video"), "TELLALIN", REWARDED);
		// Status 0 clears the stored campaign even though others has an entry.
		parse("{\"status\":\"0\",\"message\":\"No ads\",\"others\":[{}]}", "TELLALIN", REWARDED);
		assertNull(TellalinState.getAdCampaign(REWARDED));
		assertFalse(TellalinState.isAdAvailable(REWARDED));

		// Without others the parse fails as a whole.
		assertTrue(failure("{\"status\":\"1\"}", "TELLALIN").endsWith("Failed to parse the response"));
		// A video needs a form URL and an offer id; each missing one has its own message.
		assertTrue(failure(list("{\"campaign_form_type\":\"video\",\"offer_id\":\"1\"}"), "TELLALIN").startsWith("No Campaign Available"));
		assertTrue(failure(list("{\"campaign_form_type\":\"video\",\"campaign_form_url\":\"u\"}"), "TELLALIN").startsWith("Invalid offer id"));
		// A follow_up that is not valid JSON fails the whole parse.
		assertTrue(failure(list("{\"offer_id\":\"1\",\"follow_up\":\"{survey\"}"), "TELLALIN").endsWith("Failed to parse the response"));
		// Restored so the next case shows that a rejected interstitial also clears the held
		// campaign.
		TellalinState.setAdCampaign(REWARDED, held);
		assertTrue(failure(list("{\"campaign_form_type\":\"interstitial\",\"offer_id\":\"1\"}"), "TELLALIN").startsWith("Invalid Interstitial"));
		assertNull(TellalinState.getAdCampaign(REWARDED));

		// bad trackers do not block the campaign
		assertTrue(parse(list("{\"offer_id\":\"7\",\"trackers\":\"[oops\"}"), "TELLALIN", REWARDED).getTrackers().isEmpty());

		// another network: its URL is required, no offer id, expired ids forgotten
		assertTrue(failure(list("{\"campaign_form_type\":\"interstitial\"}"), "AdColony").startsWith("No Campaign Available"));
		// For a network other than TELLALIN only the form URL is required: there is no offer id,
		// the served value 4 is read, and the expired list is reset to empty.
		AdCampaign other = parse("{\"status\":\"1\",\"video_cache_ttl\":\"9\",\"invalid_cached_offerids\":\"1,2\",\"others\":"
				+ "[{\"campaign_form_url\":\"https://cdn.example/v.mp4\",\"vc\":\"4\"}]}", "AdColony", REWARDED);
		assertEquals("https://cdn.example/v.mp4", other.getCampaignFormUrl());
		assertNull(other.getOfferId());
		assertEquals(4f, other.getVc(), 0);
		assertEquals("", TellalinState.expiredOffers);
	}

	@Test
	public void networksAreReadInOrderWithCustomDataAndFallBackToTellalin() throws Exception {
		// Before any access key is registered, the task ends with a single TELLALIN S2S network
		// with id 1.
		new FetchNetworksTask(activity, config(), null).execute();
		assertTrue(Host.idleUntil(() -> !TellalinState.getNetworkList().isEmpty(), 10000));
		Network fallback = TellalinState.getNetworkList().get(0);
		assertEquals(1, TellalinState.getNetworkList().size());
		assertEquals("TELLALIN S2S 1", fallback.getName() + " " + fallback.getIntegrationType() + " " + fallback.getNetworkId());

		server.accessKeys().add("k");
		// The served list is for key k and gives a caching timeout of 30000.
		List<Network> served = Parser.parseMediationNetwork(activity, Host.load("https://api.videoads.example/index.php/api/NetworkList?key=k"));
		assertEquals(1, served.size());
		assertEquals(30000, served.get(0).getCachingTimeOut());
		assertTrue(served.get(0).isAdTypeSupported(REWARDED) && served.get(0).isAdTypeSupported(new AdConfig("menu", false)));

		// The null entry is skipped and order is kept; custom_data is a JSON string parsed into a
		// map, with 3 becoming "3"; the TreeMap fixes the print order.
		List<Network> networks = Parser.parseMediationNetwork(activity, "{\"status\":\"1\",\"fb_enabled\":\"1\",\"others\":{\"Networks\":["
				+ "{\"Vungle\":{\"className\":\"com.example.VungleNetwork\",\"integration_type\":\"SDK\",\"id\":\"7\","
				+ "\"custom_data\":\"{\\\"appId\\\":\\\"v-1\\\",\\\"placements\\\":3}\",\"incent\":1}},null,"
				+ "{\"TELLALIN\":{\"integration_type\":\"S2S\"}}]}}");
		assertEquals("Vungle", networks.get(0).getName());
		assertEquals("TELLALIN", networks.get(1).getName());
		assertEquals("com.example.VungleNetwork", networks.get(0).getClassName());
		assertEquals("{appId=v-1, placements=3}", new TreeMap<>(networks.get(0).getCustomData()).toString());
		// Marked with incent 1, the first network refuses the non-rewarded config.
		assertFalse(networks.get(0).isAdTypeSupported(new AdConfig("menu", false)));
		// With no timeout given it is 0, and fb_enabled 1 sets the Store flag.
		assertEquals(0, networks.get(1).getCachingTimeOut());
		assertTrue(TellalinStorage.getStore(activity).isFacebookEnabled());
		// Malformed custom data gives an empty map and an empty response gives an empty list,
		// neither one throwing.
		assertTrue(Parser.parseCustomNetworkData("{appId").isEmpty());
		assertTrue(Parser.parseMediationNetwork(activity, "").isEmpty());

		// Status 0 with a string in others gives a different message than with an object; a
		// non-numeric timeout fails the whole list.
		String[][] errors = {
				{"{\"status\":\"0\",\"message\":\"Invalid access key\",\"others\":\"\"}", "Invalid Response with message : Invalid access key"},
				{"{\"status\":\"0\",\"message\":\"Down\",\"others\":{}}", "Mediation Response Error:Down"},
				{"{\"status\":\"1\",\"others\":{}}", "No Network In Mediation Response"},
				{"{\"status\":\"1\",\"others\":{\"Networks\":[{\"X\":{\"timeout\":\"soon\"}}]}}", "Error In Fetching Networks"}};
		for (String[] error : errors) {
			try {
				Parser.parseMediationNetwork(activity, error[0]);
				fail(error[0]);
			} catch (Exception e) {
				assertEquals(error[1], e.getMessage());
			}
		}
	}

	@Test
	public void transactionsAreDecodedIntoStatusPointsAndIds() throws Exception {
		// The server knows 300758 with status 1 and 50 points; 777 is unknown and comes back as
		// [-1, 0, 777], each item in the order status, points, id.
		server.setTransactionStatus("300758", "1", "50");
		String fields = Base64.encodeToString("{\"t_ids\":\"300758,777\"}".getBytes("UTF-8"), Base64.NO_WRAP);
		String answer = Host.load("https://www.offers.example/mobile/checkTransaction?fields=" + URLEncoder.encode(fields, "UTF-8"));
		List<String[]> items = Parser.parseTransaction(answer, activity, config());
		assertEquals("[[1, 50, 300758], [-1, 0, 777]]", texts(items));

		// A bare JSON array can be passed Base64 encoded; an entry with only t_id gives empty
		// status and points, and the non-object 5 is skipped.
		String partial = Base64.encodeToString("[{\"t_id\":\"9\"}, 5]".getBytes("UTF-8"), Base64.NO_WRAP);
		assertEquals("[[, , 9]]", texts(Parser.parseTransaction(partial, activity, config())));
		assertTrue(Parser.parseTransaction("", activity, config()).isEmpty());
	}

	private static String texts(List<String[]> items) {
		List<String> list = new ArrayList<>();
		for (String[] item : items) {
			list.add(Arrays.toString(item));
		}
		return list.toString();
	}

	@Test
	public void notificationsAreKeptForThisPlatformVersionCountryAndLastSeen() throws Exception {
		List<PokktNotification> served = Parser.parseNotification(
				Host.load("https://api.notifications.example/money2/notification/getNotifications?app_id=thapster"), activity);
		assertEquals("[101, 102, 103]", ids(served));
		PokktNotification daily = served.get(0);
		assertEquals("Daily bonus|daily|10|thapster", daily.getHeader() + "|" + daily.getRepeatBy() + "|" + daily.getHour() + "|" + daily.getAppId());
		// insertdatetime is parsed in the default time zone and stored as milliseconds.
		assertEquals(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-10 09:00:00").getTime()), daily.getUpdatedTime());

		// Last seen 5 days ago, with device country "in".
		TellalinStorage.getStore(activity).setLastSeen(System.currentTimeMillis() - 5L * 24 * 3600 * 1000);
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkCountryIso("in");
		// Kept: 1; 3 (IN matches in any case); 6 (5 lies in 3 to 7); 9. Dropped: 2; 4 and 5 (no
		// matching country); 7 (min 6 > 5); 8 (max 4 < 5).
		String variants = "[{\"id\":\"1\",\"platform\":\"\",\"app_version\":\"1.0\"}, {\"id\":\"2\",\"app_version\":\"2.0\"},"
				+ "{\"id\":\"3\",\"country\":[\"us\",\"IN\"]}, {\"id\":\"4\",\"country\":[\"us\"]}, {\"id\":\"5\",\"country\":[]},"
				+ "{\"id\":\"6\",\"last_seen_min_days\":\"3\",\"last_seen_max_days\":\"7\"}, {\"id\":\"7\",\"last_seen_min_days\":\"6\"},"
				+ "{\"id\":\"8\",\"last_seen_max_days\":\"4\"}, {\"id\":\"9\",\"insertdatetime\":\"yesterday\"}]";
		long before = System.currentTimeMillis();
		List<PokktNotification> kept = Parser.parseNotification(variants, activity);
		assertEquals("[1, 3, 6, 9]", ids(kept));
		// An unreadable insertdatetime is replaced by the time of parsing.
		assertTrue(Long.parseLong(kept.get(3).getUpdatedTime()) >= before);
		// an unknown device country passes any country list
		shadowOf(telephony).setNetworkCountryIso("");
		assertEquals("[4]", ids(Parser.parseNotification("[{\"id\":\"4\",\"country\":[\"us\"]}]", activity)));
		try {
			// A single object instead of an array is refused.
			Parser.parseNotification("{\"id\":\"1\"}", activity);
			fail();
		} catch (PokktException expected) {
		}
	}

	private static String ids(List<PokktNotification> notifications) {
		List<String> ids = new ArrayList<>();
		for (PokktNotification n : notifications) {
			ids.add(n.getId());
		}
		return ids.toString();
	}

	@Test
	public void campaignListDropsInstalledPackagesAndStoresOfferwallSettings() throws Exception {
		// Two campaigns are served; after both packages are installed only campaign 179 is left.
		String offerwall = Host.load("https://www.offers.example/mobile/userInfo?res_type=json");
		assertEquals(2, Parser.getCampaignAvailableCount(offerwall, activity));
		install("com.example.galaxyquest");
		install("com.example.other");
		assertEquals(1, Parser.getCampaignAvailableCount(offerwall, activity));
		JSONObject filtered = new JSONObject(Parser.getCampaignAvailable(offerwall, activity));
		assertEquals("179", filtered.getJSONArray("campaigns").getJSONObject(0).getString("campaign_id"));
		// close_on_success "0" is stored as a false flag.
		assertEquals("0", filtered.getString("close_on_success"));
		assertFalse(TellalinStorage.getStore(activity).isPreCloseOnSuccessFlag());

		// Installed packages are removed while a, b and the entry without a package stay in order;
		// coin_value_limit is stored as the pre asset value.
		String list = "{\"close_on_success\":\"1\",\"coin_value_limit\":\"500\",\"campaigns\":[{\"package_name\":\"a\"},"
				+ "{\"package_name\":\"com.example.galaxyquest\"},{\"package_name\":\"b\"},{\"package_name\":\"com.example.other\"},{}]}";
		assertEquals("[{\"package_name\":\"a\"},{\"package_name\":\"b\"},{}]",
				new JSONObject(Parser.getCampaignAvailable(list, activity)).getJSONArray("campaigns").toString());
		assertTrue(TellalinStorage.getStore(activity).isPreCloseOnSuccessFlag());
		assertEquals("500", TellalinStorage.getStore(activity).getPreAssetValue());

		// A list without campaigns counts 0 and still resets the flag.
		assertEquals(0, Parser.getCampaignAvailableCount("{\"close_on_success\":\"0\"}", activity));
		assertFalse(TellalinStorage.getStore(activity).isPreCloseOnSuccessFlag());
		// Text that is not JSON counts 0, and the filtered list is null.
		assertEquals(0, Parser.getCampaignAvailableCount("<html>", activity));
		assertNull(Parser.getCampaignAvailable("<html>", activity));
	}

	/**
	 * Unlike the offerwall helper, no label is set.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}
}
