/*
 * Drives showAd end to end against the server host. Each test inits the SDK, then either caches an
 * ad or lets it stream, and builds the activity from the intent the SDK started. It then plays the
 * video by hand, through the VideoView shadow's listeners and the main looper's clock. The
 * assertions check the recorded callbacks in order, the tracker requests awaited by path, the
 * getVideoStatus report and each follow-up after the video: banner, survey page, calendar event,
 * and the interstitial creative with its JavaScript bridge. Campaign data on the server is edited
 * through campaign() before init or showAd, so the SDK fetches the changed version.
 */
package com.app.pokktsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.TellalinStorage;
import com.calrenor.stubs.Host;
import com.calrenor.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** showAd plays a video (then its follow-up) or an interstitial, and reports to the app and the server. */
public class ShowAdTest extends SdkTestBase {

	/**
	 * One prepared player is passed to both the prepared and the completion listeners. Volume
	 * changes the activity makes on it can then be read back from its shadow.
	 */
	private MediaPlayer mediaPlayer;

	/** The player the VideoView would hand to its listeners: a prepared 15 s video. */
	@Before
	public void preparedPlayer() throws IOException {
		// Every data source reports 15000 ms of media and zero preparation delay, so prepare()
		// below finishes at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource("video1.mp4");
		mediaPlayer.prepare();
	}

	@Test
	public void cachedRewardedVideoPlaysGratifiesClosesAndShowsAgain() {
		// With the banner source removed before init, completion closes the player directly, as
		// the callbacks asserted below show.
		campaign("video").remove("video_banner_src");
		init(config());
		AdConfig ad = new AdConfig("level1", true);
		cache(ad);

		Intent intent = showAd(ad);
		// A cached ad plays from its downloaded file, which the isCaching extra and the isFile
		// check confirm.
		assertTrue(intent.getBooleanExtra("isCaching", false));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
		PlayVideoCampaignActivity player = build(PlayVideoCampaignActivity.class, intent);
		ShadowVideoView video = prepare(player);
		assertTrue(new File(video.getVideoURIString()).isFile());
		// Preparing the video is what triggers onAdDisplayed.
		assertEquals("onAdDisplayed(level1)", last());
		// 4000 ms of the 15000 ms video is past the first quartile at 3750 ms, so the tracker loop
		// below can expect firstQuartile.
		play(4000);
		view(player, "id_mute_button").performClick();
		assertEquals(0f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
		// Simulates a second prepare. The new player starts at full volume, and the prepared
		// listener must set it back to 0 so the mute holds.
		MediaPlayer again = new MediaPlayer();
		again.setVolume(1f, 1f);
		video.getOnPreparedListener().onPrepared(again);
		assertEquals(0f, shadowOf(again).getLeftVolume(), 0f);
		for (String event : new String[]{"playButtonClick", "impression", "start", "firstQuartile", "mute"}) {
			awaitTracker(event);
		}

		// Cleared so the next assert sees only the callbacks caused by completion, in their order.
		calls.list.clear();
		video.getOnCompletionListener().onCompletion(mediaPlayer);
		assertEquals("[onRewardedAdGratified(level1,10.0), onRewardedAdCompleted(level1), onAdClosed(level1,false)]",
				calls.list.toString());
		assertTrue(player.isFinishing());
		awaitTracker("complete");
		assertTrue(Host.idleUntil(() -> server.last("getVideoStatus") != null, 10000));
		StubServer.Request report = server.last("getVideoStatus");
		assertEquals("5001", report.param("offer_id"));
		assertEquals(TellalinStorage.getStore(activity).getAccessKey(), report.param("key"));
		// Idles a little longer to show that exactly one status report is sent.
		Host.idleFor(300);
		assertEquals(1, server.requests("getVideoStatus").size());

		// Caching again after the close shows the same ad can be played a second time.
		cache(ad);
		assertTrue(showAd(ad).getComponent().getClassName().endsWith("PlayVideoCampaignActivity"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void streamedVideoSkipsOnlyAfterSkipTimeAndConfirmationWithoutReward() {
		// Gratification is set at 10 s, so the skip at 6 s comes before the reward. The skip then
		// gives onRewardedAdSkipped and no gratification.
		campaign("video").put("gratification_time", 10L);
		init(config());
		AdConfig ad = new AdConfig("level1", true);

		// No cache call was made, so isCaching is false and the video streams from its remote URL.
		Intent intent = showAd(ad);
		assertFalse(intent.getBooleanExtra("isCaching", true));
		PlayVideoCampaignActivity player = build(PlayVideoCampaignActivity.class, intent);
		ShadowVideoView video = prepare(player);
		assertEquals("https://api.videoads.example/media/video1.mp4", video.getVideoURIString());
		play(2500);
		View skip = view(player, "id_btn_skip");
		assertEquals(View.GONE, skip.getVisibility());
		// After 2500 ms the countdown reads 2 seconds. After 3500 ms more, 6000 ms in all, the
		// skip button and the incentive text are visible.
		assertEquals("You can skip in 2 seconds", ((TextView) view(player, "id_skiptext")).getText().toString());
		play(3500);
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertEquals(View.VISIBLE, view(player, "id_incent_text").getVisibility());

		skip.performClick();
		// The negative button of the confirm dialog keeps the video going. The video is back in
		// START and the activity stays open.
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertFalse(player.isFinishing());
		calls.list.clear();
		skip.performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[onRewardedAdSkipped(level1), onAdClosed(level1,false)]", calls.list.toString());
		awaitTracker("skip");

		((Map<String, Object>) server.data("adlist")).put("skip_confirm_show_dialog", -1);
		player = build(PlayVideoCampaignActivity.class, showAd(ad));
		prepare(player);
		play(6000);
		view(player, "id_btn_skip").performClick();
		assertEquals("onAdClosed(level1,false)", last());
		assertTrue(Host.idleUntil(() -> server.requests("/track/skip").size() == 2, 10000));
	}

	@Test
	public void backButtonFlagHoldsDuringVideoAndBannerBackClosesGratifiedOnce() {
		init(config());
		AdConfig ad = new AdConfig("level1", true);
		ad.setBackButtonDisabled(true);
		cacheWithBanner(ad);
		calls.list.clear();
		PlayVideoCampaignActivity player = build(PlayVideoCampaignActivity.class, showAd(ad));
		ShadowVideoView video = prepare(player);

		// While back is disabled, back during the video leaves the activity open.
		player.onBackPressed();
		assertFalse(player.isFinishing());
		video.getOnCompletionListener().onCompletion(mediaPlayer);
		// After completion the banner image is showing. Back now closes the player, and onAdClosed
		// gets true as its last argument.
		assertNotNull(view(player, "id_imageview"));
		player.onBackPressed();
		assertTrue(player.isFinishing());
		assertEquals("[onAdDisplayed(level1), onRewardedAdGratified(level1,10.0), onRewardedAdCompleted(level1), "
				+ "onAdClosed(level1,true)]", calls.list.toString());
	}

	@Test
	public void bannerFollowUpClickOpensItsUrlAndCloseReports() {
		init(config());
		// The ad is not rewarded, so closing from the banner must not gratify it.
		AdConfig ad = new AdConfig("level1", false);
		cacheWithBanner(ad);
		PlayVideoCampaignActivity player = build(PlayVideoCampaignActivity.class, showAd(ad));
		prepare(player).getOnCompletionListener().onCompletion(mediaPlayer);
		awaitTracker("creativeView");

		view(player, "id_imageview").performClick();
		// The banner click starts an ACTION_VIEW intent for the campaign's click-through URL. The
		// player stays open until its close button is pressed.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(campaign("video").get("video_banner_click_thru"), opened.getDataString());
		awaitTracker("bannerClick");
		assertFalse(player.isFinishing());
		view(player, "id_closebutton").performClick();
		awaitTracker("close");
		assertEquals("onAdClosed(level1,false)", last());
		assertFalse(calls.has("onRewardedAdGratified"));
		assertTrue(player.isFinishing());
	}

	@Test
	public void surveyFollowUpIsPrefetchedOnceThenShownAfterItsBannerAndClosesByBridge() {
		// Switches the server to serve the survey campaign before init fetches campaigns.
		server.serveCampaigns("survey");
		init(config());
		AdConfig ad = new AdConfig("level2", true);
		cacheWithBanner(ad);
		PlayVideoCampaignActivity player = build(PlayVideoCampaignActivity.class, showAd(ad));
		ShadowVideoView video = prepare(player);
		// 8000 ms of play lets the survey be fetched before the video ends. The count checked
		// later shows it is fetched only once.
		play(8000);
		awaitTracker("surveyFetch");
		video.getOnCompletionListener().onCompletion(mediaPlayer);
		view(player, "id_imageview").performClick();

		ShadowWebView web = shadowOf((WebView) view(player, "id_web"));
		// The survey page URL carries the store's access key together with the campaign, offer and
		// event values.
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("https://api.videoads.example/survey/902?key="
				+ TellalinStorage.getStore(activity).getAccessKey() + "&campaign_id=902&offer_id=5002&event_type=19"));
		awaitTracker("surveyShown");
		assertEquals(1, server.requests("/track/surveyFetch").size());
		((PlayVideoCampaignActivity.CloseVideoInterface) web.getJavascriptInterface("Android")).closeVideoActivity();
		assertEquals("onAdClosed(level2,false)", last());
		assertTrue(player.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void calendarFollowUpAddsItsEventAndKeepsItsUri() {
		// Grants the calendar write permission, which the calendar follow-up needs before it can
		// insert an event.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
		server.serveCampaigns("calendar");
		((Map<String, Object>) campaign("calendar").get("follow_up")).put("start_time", "2030-05-01 12:30");
		init(config());
		AdConfig ad = new AdConfig("level3", true);
		cacheWithBanner(ad);
		PlayVideoCampaignActivity player = build(PlayVideoCampaignActivity.class, showAd(ad));
		prepare(player).getOnCompletionListener().onCompletion(mediaPlayer);
		view(player, "id_imageview").performClick();

		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(player.getContentResolver()).getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
		ContentValues event = inserts.get(0).getContentValues();
		assertEquals("Galaxy Quest launch", event.getAsString(CalendarContract.Events.TITLE));
		assertEquals("FREQ=DAILY;COUNT=3", event.getAsString(CalendarContract.Events.RRULE));
		// The start string is read in the default zone, so 2030-05-01 12:30 becomes that local
		// instant in millis.
		assertEquals(new GregorianCalendar(2030, Calendar.MAY, 1, 12, 30).getTimeInMillis(), (long) event.getAsLong(CalendarContract.Events.DTSTART));
		awaitTracker("calendarEventAdded");
		assertEquals("onAdClosed(level3,false)", last());
		DataBase db = new DataBase(activity);
		db.open();
		// The offer row for 5003 keeps the URI of the inserted event, which starts with the events
		// content URI.
		try (Cursor c = db.query("tbl_offer", 1, "offer_id=?", new String[]{"5003"}, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertTrue(c.getString(c.getColumnIndex("event_uri")).startsWith(CalendarContract.Events.CONTENT_URI.toString()));
		} finally {
			db.close();
		}
	}

	@Test
	public void interstitialShowsCreativeAndItsBridgeGratifiesOrCloses() {
		server.serveCampaigns("interstitial");
		init(config());
		AdConfig ad = new AdConfig("bonus", true);
		cache(ad);
		InterstitialActivity screen = build(InterstitialActivity.class, showAd(ad));
		// The interstitial's WebView is the first child of the content root.
		WebView view = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView web = shadowOf(view);
		assertEquals("https://api.videoads.example/", web.getLastLoadDataWithBaseURL().baseUrl);
		// Neither universal nor same-origin file-URL access is allowed from file pages.
		assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs() || view.getSettings().getAllowFileAccessFromFileURLs());
		boolean[] confirmed = new boolean[1];
		// The creative's alert must be confirmed rather than left open. The JsResult callback
		// records the result so it can be asserted.
		web.getWebChromeClient().onJsAlert(view, null, "Hi", new JsResult(result -> confirmed[0] = result.getResult()));
		assertTrue(confirmed[0]);
		assertEquals(campaign("interstitial").get("interstitial_creative"), web.getLastLoadDataWithBaseURL().data);
		((InterstitialActivity.InterstitialInterface) web.getJavascriptInterface("Android")).gratifyInterstitial();
		assertEquals("[onAdCachingCompleted(bonus,5.0), onAdDisplayed(bonus), onRewardedAdGratified(bonus,5.0), "
				+ "onAdClosed(bonus,false)]", calls.list.toString());
		assertTrue(screen.isFinishing());
		assertTrue(Host.idleUntil(() -> server.last("getVideoStatus") != null, 10000));
		assertEquals("5004", server.last("getVideoStatus").param("offer_id"));

		// Second round: closing through the bridge reports a close and no gratification.
		cache(ad);
		screen = build(InterstitialActivity.class, showAd(ad));
		web = shadowOf((WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
		((InterstitialActivity.InterstitialInterface) web.getJavascriptInterface("Android")).closeInterstitial();
		assertEquals("[onAdCachingCompleted(bonus,5.0), onAdDisplayed(bonus), onAdClosed(bonus,false)]",
				calls.list.toString());
		assertTrue(screen.isFinishing());
	}

	/** Caches the ad and waits for its banner file too. */
	private void cacheWithBanner(AdConfig ad) {
		cache(ad);
		AdCampaign campaign = TellalinState.getAdCampaign(ad);
		// The banner's local path depends on the image folder for the app id. The wait ends once
		// the file exists on disk.
		String folder = FileUtils.getImageFolderName(config().getApplicationId());
		assertTrue(Host.idleUntil(() -> new File(campaign.getBannerUrl(activity, folder)).isFile(), 10000));
	}

	private void cache(AdConfig ad) {
		// Cleared first so that await can only match a completion from this call.
		calls.list.clear();
		TellalinManager.cacheAd(activity, ad);
		await("onAdCachingCompleted");
	}

	/** The app shows the ad; returns the activity intent the SDK started. */
	private Intent showAd(AdConfig ad) {
		TellalinManager.showAd(activity, ad);
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns from the queue. Assigning it inside
		// the lambda keeps the intent that ended the wait.
		assertTrue(Host.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null, 15000));
		return started[0];
	}

	private ShadowVideoView prepare(PlayVideoCampaignActivity player) {
		ShadowVideoView video = shadowOf((VideoView) view(player, "id_videoview"));
		// The duration is set before onPrepared so the activity's progress math works from a 15000
		// ms video.
		video.setDuration(15000);
		video.getOnPreparedListener().onPrepared(mediaPlayer);
		return video;
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static <T extends View> T view(Activity activity, String id) {
		// Resolves a view id from its resource name at run time and looks the view up in the
		// activity.
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	/** Lets the video play for that long: the player's progress timer runs on the main looper's clock. */
	private static void play(long millis) {
		// Advances the main looper's clock by millis and runs every task due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void dialogButton(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		// Runs the tasks posted by the click before the caller asserts.
		Host.idleFor(0);
	}

	private void awaitTracker(String event) {
		assertTrue("no tracker " + event, Host.idleUntil(() -> !server.requests("/track/" + event).isEmpty(), 10000));
	}

	private String last() {
		// Throws if no callback has been recorded yet.
		return calls.list.get(calls.list.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> campaign(String name) {
		// Returns the server's live campaign map, so changes made here reach the SDK on its next
		// fetch.
		return (Map<String, Object>) ((Map<String, Object>) server.data("campaigns")).get(name);
	}
}
