/*
 * Robolectric tests for the offerwall, run against the served offer lists and SdkTestBase's shared
 * activity, server and calls recorder. openOfferwall starts the offerwall activity from the intent
 * that getCoins fires and keeps its two web views in fields, so it must run before click. Links
 * are followed through the views' WebViewClients and the JavaScript interface. The results are
 * read back from tbl_transaction, the stored Store, delegate calls, analytics hits and plugin
 * events.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;

import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.model.Store;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.TellalinStorage;
import com.calrenor.stubs.Host;
import com.calrenor.thapster.android.MainActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tellalin.plugin.TellalinNativeExtension;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offerwall, its campaign check, pending coins, install reward, analytics and plugin. */
public class OfferwallTest extends SdkTestBase {

	/**
	 * Proceed links carry coins and transaction id in their path: this one yields row
	 * 300758/50/1/com.example.galaxyquest/0, so the second segment is coins and the third the
	 * t_id, with the package taken from the query.
	 */
	private static final String WEB = "http://www.adoffers.example/mobile/proceed/178/50/300758/webredirect?package=com.example.galaxyquest";
	/**
	 * A selfredirect link gives a type 2 row with no package, as 300759/20/2//0.
	 */
	private static final String SELF = "http://www.adoffers.example/mobile/proceed/179/20/300759/selfredirect";
	/**
	 * Accepted and started only once a webredirect for the same package has been stored (see
	 * redirectParsing).
	 */
	private static final String MARKET = "market://details?id=com.example.galaxyquest";

	/**
	 * Set by openOfferwall: the built activity, its main page view and its redirect view, which
	 * click drives.
	 */
	private ActivityController<ShowOfferwallActivity> wall;
	private WebView web;
	private WebView redirect;

	@Test
	public void offerwallFiltersInstalledCampaignsStoresRedirectsAndReportsClose() throws Exception {
		init(config());
		// Registered after init so calls records the offerwall callbacks as well as the init one.
		DelegateFactory.setOfferwallDelegate(calls);
		// A third campaign whose package is then installed, so it has to be filtered out of the
		// list sent back to the page.
		Map<String, Object> installed = new LinkedHashMap<>();
		installed.put("package_name", "com.example.installed");
		installed.put("t_id", "300760");
		server.offerwallCampaigns().add(installed);
		install("com.example.installed");
		openOfferwall(activity);
		// The page starts by loading the userInfo URL, over https even though the campaign links
		// use http.
		String pageUrl = shadowOf(web).getLastLoadedUrl();
		assertTrue(pageUrl, pageUrl.startsWith("https://www.adoffers.example/mobile/userInfo?"));

		((GetCoinScreen.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction"))
				.getCampaignList(Host.bridgeJson(Host.load(pageUrl)));
		// The bridge replies by loading javascript:updateCampaignList with the filtered JSON, so
		// the last loaded URL is that reply.
		String update = shadowOf(web).getLastLoadedUrl();
		assertTrue(update, update.startsWith("javascript:updateCampaignList({") && update.contains("300758")
				&& update.contains("300759") && !update.contains("com.example.installed"));

		// Proceed links return false, so the view loads them itself; the row is written off the
		// main thread, hence the wait for the count.
		assertFalse(click(SELF));
		assertTrue(Host.idleUntil(() -> rows().size() == 1, 5000));
		assertFalse(click(WEB));
		assertTrue(Host.idleUntil(() -> rows().size() == 2, 5000));
		// Rows come in sr_no order, the self redirect first; status 0 marks an offer not yet
		// installed.
		assertEquals("[300759/20/2//0, 300758/50/1/com.example.galaxyquest/0]", rows().toString());
		// The market link matches the stored webredirect package, so it is taken over, opened as
		// ACTION_VIEW and recorded as a pending install with that transaction id.
		assertTrue(click(MARKET));
		Intent market = shadowOf(wall.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(MARKET, market.getDataString());
		Store store = TellalinStorage.getStore(activity);
		assertTrue(store.getAppInstall());
		assertEquals("300758", store.getTransactionId());

		// Tearing the activity down fires onOfferwallClosed; offerwallCalls drops the init
		// callback first.
		wall.pause().stop().destroy();
		assertEquals("[onOfferwallClosed()]", offerwallCalls().toString());
	}

	/** GetCoinScreen's redirect forms: the market link only for the package of the webredirect, play links go to the market. */
	@Test
	public void redirectParsing() throws Exception {
		// No webredirect has been clicked yet, so no package is known to match.
		init(config());
		openOfferwall(activity);
		assertTrue(click(MARKET));
		// The market link is still claimed (true) but nothing is started and no install is
		// recorded.
		assertNull(shadowOf(wall.get()).getNextStartedActivity());
		assertFalse(TellalinStorage.getStore(activity).getAppInstall());
		// A link that is not a proceed link is left to the view.
		assertFalse(click("http://www.adoffers.example/about"));

		// The path suffix decides the type: this counts as webredirect (type 1) with package
		// com.example.other even though the query mentions selfredirect.
		assertFalse(click("http://www.adoffers.example/mobile/proceed/180/30/300761/webredirect?package=com.example.other&from=selfredirect"));
		assertTrue(Host.idleUntil(() -> rows().size() == 1, 5000));
		assertEquals("[300761/30/1/com.example.other/0]", rows().toString());
		// Market links for another package and play links without an id are claimed but leave the
		// stored transaction 300761 in place.
		assertTrue(click("market://details?id=com.example.third"));
		assertTrue(click("https://play.google.com/store/apps/details"));
		assertEquals("300761", TellalinStorage.getStore(activity).getTransactionId());
		assertTrue(click("https://play.google.com/store/apps/details?id=com.example.other"));
		assertEquals("market://details?id=com.example.other", shadowOf(wall.get()).getNextStartedActivity().getDataString());
		assertTrue(TellalinStorage.getStore(activity).getAppInstall());
	}

	/** The app's launcher implements the offerwall delegate and registers itself: it hears the check and the close. */
	@Test
	public void launcherHearsCampaignCheck() {
		// The launcher initialises the SDK itself during setup, so the test waits for its log line
		// instead of calling init.
		MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> Host.logged(MainActivity.TAG).contains("onTellalinInitialised(true)"), 15000));
		TellalinManager.checkCampaignAvailable(app, config());
		assertTrue(Host.idleUntil(() -> Host.logged(MainActivity.TAG).contains("onOfferwallCampaignCheck(true)"), 10000));
		// The campaign check asks userInfo for a JSON answer.
		assertEquals("json", server.last("userInfo").param("res_type"));
		// With the served list empty, the same check reports false.
		server.offerwallCampaigns().clear();
		TellalinManager.checkCampaignAvailable(app, config());
		assertTrue(Host.idleUntil(() -> Host.logged(MainActivity.TAG).contains("onOfferwallCampaignCheck(false)"), 10000));
		openOfferwall(app);
		// The close reaches the launcher's own delegate, shown in its log.
		wall.pause().stop().destroy();
		assertTrue(Host.logged(MainActivity.TAG).contains("onOfferwallClosed()"));
	}

	@Test
	public void pendingCoinsSumConfirmedDeleteThemAndMarkRefused() {
		init(config());
		DelegateFactory.setOfferwallDelegate(calls);
		// With no stored rows the call fails at once and never contacts checkTransaction.
		TellalinManager.getPendingCoins(activity, config());
		await("requestFailed");
		assertEquals("[requestFailed(No pending coins available)]", offerwallCalls().toString());
		assertNull(server.last("checkTransaction"));

		// Four rows, with server statuses 1, -1, 0 and 1.
		pending("t1", "50", "1");
		pending("t2", "30", "-1");
		pending("t3", "20", "0");
		pending("t4", "25", "1");
		calls.list.clear();
		TellalinManager.getPendingCoins(activity, config());
		await("earnedCoins");
		// Only status 1 counts: 50 + 25 = 75, with the ids t1 and t4 in row order.
		assertEquals("[earnedCoins(75,t1,t4)]", offerwallCalls().toString());
		// All four ids go in one request as Base64 JSON in the fields parameter.
		assertEquals("{\"t_ids\":\"t1,t2,t3,t4\"}", sentFields());
		// Confirmed rows t1 and t4 are deleted; refused t2 is kept with status -1 and waiting t3
		// with status 0.
		assertEquals("[t2/30/2//-1, t3/20/2//0]", rows().toString());

		calls.list.clear();
		TellalinManager.getPendingCoins(activity, config());
		// t3 is still waiting and gives no coins, so this call fails.
		await("requestFailed");
		assertEquals(1, offerwallCalls().size());
		// Refused t2 is no longer sent, only the waiting t3.
		assertEquals("{\"t_ids\":\"t3\"}", sentFields());
		assertEquals("[t2/30/2//-1, t3/20/2//0]", rows().toString());
	}

	@Test
	public void installOfTheOfferedPackageMarksItsRow() throws Exception {
		init(config());
		openOfferwall(activity);
		// The webredirect stores a row for com.example.galaxyquest with status 0.
		click(WEB);
		assertTrue(Host.idleUntil(() -> rows().size() == 1, 5000));
		// A package that matches no row gives no toast.
		packageAdded("com.example.other");
		assertNull(ShadowToast.getTextOfLatestToast());

		// Installed first so the receiver can read its label for the toast text.
		install("com.example.galaxyquest");
		packageAdded("com.example.galaxyquest");
		// The matching package shows the toast and sets the row's status to 1.
		assertEquals("Launch Galaxy Quest and run for 30 seconds to receive your reward.", ShadowToast.getTextOfLatestToast());
		assertEquals("[300758/50/1/com.example.galaxyquest/1]", rows().toString());
		// The stored pending package is cleared to an empty string once it is handled.
		assertEquals("", TellalinStorage.getStore(activity).getPackageInstall());
	}

	@Test
	public void offerwallEventsReachGoogleAnalytics() {
		TellalinConfig config = config();
		config.setSelectedAnalyticsType(AnalyticsType.GOOGLE_ANALYTICS);
		// The nanoTime suffix gives each run its own tracker id, so the hits read below come from
		// this test only.
		config.setGoogleAnalyticsId("UA-offer-" + System.nanoTime());
		init(config);
		DelegateFactory.setOfferwallDelegate(calls);
		TellalinManager.checkCampaignAvailable(activity, config);
		await("onOfferwallCampaignCheck");
		TellalinManager.getPendingCoins(activity, config);
		await("requestFailed");
		// A tracker for the same id exposes the hits sent under it, each read as
		// type:category:action:label.
		Tracker tracker = GoogleAnalytics.getInstance(activity).newTracker(config.getGoogleAnalyticsId());
		List<String> hits = new ArrayList<>();
		for (Map<String, String> hit : tracker.getSentHits()) {
			hits.add(hit.get("&t") + ":" + hit.get("&ec") + ":" + hit.get("&ea") + ":" + hit.get("&el"));
		}
		// One event per call, in call order, labelled with the app's name.
		assertEquals("[event:Tellalin:checkCampaignAvailable success:thapster-android, "
				+ "event:Tellalin:getPendingCoins call failed:thapster-android]", hits.toString());
	}

	@Test
	public void pluginHearsCoinsAvailabilityAndClose() throws Exception {
		List<String> events = Collections.synchronizedList(new ArrayList<String>());
		// The plugin listener records each event as event:data.
		TellalinNativeExtension.initialize((event, data) -> events.add(event + ":" + data));
		init(config());
		pending("t1", "50", "1");
		TellalinManager.getPendingCoins(activity, config());
		// The plugin gets the coins of the one confirmed row, so events.size() reaches 1.
		assertTrue(Host.idleUntil(() -> events.size() == 1, 10000));
		TellalinManager.checkCampaignAvailable(activity, config());
		assertTrue(Host.idleUntil(() -> events.size() == 2, 10000));
		openOfferwall(activity);
		wall.pause().stop().destroy();
		// Coins, availability and close arrive in call order; the close event has empty data.
		assertEquals("[CoinResponseWithTransId:50,t1, CampaignAvailability:true, OfferwallClosed:]", events.toString());
		// No offerwall delegate is set here, so calls only saw init; the events went to the
		// plugin.
		assertEquals("[onTellalinInitialised(true)]", calls.list.toString());
	}

	/** The app calls getCoins; the started intent runs the offerwall activity. */
	private void openOfferwall(Activity from) {
		// getCoins only starts an intent; the shadow captures it and Robolectric builds the
		// activity from it, with setup running create, start and resume.
		TellalinManager.getCoins(from, config());
		Intent intent = shadowOf(from).getNextStartedActivity();
		wall = Robolectric.buildActivity(ShowOfferwallActivity.class, intent).setup();
		// The view ids are looked up by resource name.
		web = wall.get().findViewById(id("id_web"));
		redirect = wall.get().findViewById(id("id_web_redirect"));
	}

	private int id(String name) {
		// getIdentifier returns 0 when no such id exists.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** A link in the offerwall page is followed, and the redirect view is asked about the URL as a browser would. */
	@SuppressWarnings("deprecation")
	private boolean click(String url) {
		// The main view's client sees the link first and its answer is ignored; the redirect
		// view's answer is returned.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		return shadowOf(redirect).getWebViewClient().shouldOverrideUrlLoading(redirect, url);
	}

	/**
	 * Registers the package with the label that the install toast reads.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = "Galaxy Quest";
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/**
	 * The device delivers PACKAGE_ADDED to the receivers the manifest declares for it (Robolectric registers
	 * manifest receivers without their data scheme, so its sendBroadcast never reaches one for "package:").
	 */
	private void packageAdded(String packageName) throws Exception {
		// The package: scheme is the form the manifest receiver expects.
		Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		List<ResolveInfo> receivers = activity.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver must be declared; it is built through its no-argument constructor
		// and called directly.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance())
				.onReceive(RuntimeEnvironment.getApplication(), intent);
		// Lets work posted by the receiver run before the test reads the toast and rows.
		Host.idleFor(100);
	}

	/** A pending row as the offerwall stores it, and the status the server gives its transaction. */
	private void pending(String tId, String points, String status) {
		// The shared Store is changed and then stored as a row, while the server is told the
		// status that checkTransaction will report for that id.
		Store store = TellalinStorage.getStore(activity);
		store.setTransactionId(tId);
		store.setPoints(points);
		server.setTransactionStatus(tId, status, points);
		try {
			DbManager.add(activity, store, "0");
		} catch (Exception e) {
			// A checked failure becomes an AssertionError so the test fails instead of needing a
			// throws clause.
			throw new AssertionError(e);
		}
	}

	/** tbl_transaction as t_id/coins/type/package/status. */
	private List<String> rows() {
		// Columns 1, 2, 3, 5 and 6 are read and column 4 is skipped; rows come in sr_no order.
		List<String> rows = new ArrayList<>();
		DataBase db = new DataBase(activity).open();
		Cursor c = db.query("tbl_transaction", 0, null, "sr_no");
		while (c.moveToNext()) {
			rows.add(c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3) + "/" + c.getString(5) + "/" + c.getString(6));
		}
		c.close();
		db.close();
		return rows;
	}

	/**
	 * A '+' from the Base64 text can arrive in the query value as a space, so spaces are turned
	 * back before decoding.
	 */
	private String sentFields() {
		return new String(Base64.getDecoder().decode(server.last("checkTransaction").param("fields").replace(' ', '+')),
				StandardCharsets.UTF_8);
	}

	private List<String> offerwallCalls() {
		// A copy, so calls.list itself is left as it is; remove drops only the first init entry.
		List<String> list = new ArrayList<>(calls.list);
		list.remove("onTellalinInitialised(true)");
		return list;
	}
}
