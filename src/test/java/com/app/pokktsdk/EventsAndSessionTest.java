/*
 * Drives TellalinManager against StubServer and checks which events and session reports reach the
 * server and with what parameters. awaitRequest polls the host until the n-th request to a path
 * arrives, so the ordinal it is given also checks how many requests were sent. SessionManager's
 * session id links the requests: it stays the same from init through the first session's end, and
 * a new one starts with the next startSession. Counts reported at session end, such as videos
 * watched and summed purchase prices, start again for each session.
 */
package com.app.pokktsdk;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.model.InAppPurchaseDetail;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.TellalinStorage;
import com.calrenor.stubs.Host;
import com.calrenor.stubs.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app install event, in-app purchases and the session reach the ad server. */
public class EventsAndSessionTest extends SdkTestBase {

	@Test
	public void appInstallEventSentWithKeyAndSession() {
		init(config());
		TellalinManager.notifyAppInstall(activity);
		StubServer.Request event = awaitRequest("api/events", 1);
		assertEquals(Integer.toString(PokktEvents.APP_INSTALLED_SUCCESS.getValue()), event.param("event_type"));
		// The event carries the access key stored on the device and the current session id.
		assertEquals(TellalinStorage.getStore(activity).getAccessKey(), event.param("key"));
		assertEquals(SessionManager.getSessionId().toString(), event.param("sessionId"));
	}

	@Test
	public void purchaseDetailsSentAndOnlyNumericPricesSummedInSession() {
		init(config());
		TellalinManager.trackIAP(activity, purchase("coins100", "4.99"));
		StubServer.Request sent = awaitRequest("api/events", 1);
		assertEquals("coins100 4.99 USD", sent.param("product_id") + " " + sent.param("price") + " " + sent.param("currency"));
		// Three purchases are each sent as an event. Only numeric prices are summed: 4.99 + 10.01
		// gives "15.00", and "free" adds nothing.
		TellalinManager.trackIAP(activity, purchase("coins500", "10.01"));
		TellalinManager.trackIAP(activity, purchase("gift", "free"));
		awaitRequest("api/events", 3);

		TellalinManager.endSession();
		assertEquals("15.00", awaitRequest("api/session", 2).param("iap_price"));
	}

	@Test
	public void sessionIdOnEveryRequestAndWatchedVideosSentAtEnd() throws Exception {
		init(config());
		// Calling startSession right after init keeps the id created at init. That id appears on
		// the session request and on the NetworkList request.
		String first = SessionManager.getSessionId().toString();
		TellalinManager.startSession(activity);
		assertEquals(first, SessionManager.getSessionId().toString());
		assertEquals(first, awaitRequest("api/session", 1).param("sessionId"));
		assertEquals(first, server.last("NetworkList").param("sessionId"));

		TellalinManager.showAd(activity, new AdConfig("level1", true));
		Intent[] started = new Intent[1];
		// showAd starts the player activity; the loop polls up to 15000 ms for its intent, and the
		// player is built from that intent.
		assertTrue(Host.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null, 15000));
		PlayVideoCampaignActivity player = Robolectric.buildActivity(PlayVideoCampaignActivity.class, started[0]).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(
				player.getResources().getIdentifier("id_videoview", "id", player.getPackageName())));
		// The view and the media player both report 15000 ms. Calling the prepared and completion
		// listeners directly then plays the video to its end, which triggers the getVideoStatus
		// request.
		video.setDuration(15000);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource("video1.mp4");
		mediaPlayer.prepare();
		video.getOnPreparedListener().onPrepared(mediaPlayer);
		video.getOnCompletionListener().onCompletion(mediaPlayer);
		assertEquals(first, awaitRequest("getVideoStatus", 1).param("sessionId"));

		TellalinManager.endSession();
		StubServer.Request end = awaitRequest("api/session", 2);
		// The first session's end reports the one completed video and an end time.
		assertEquals(first + " 1", end.param("sessionId") + " " + end.param("videos_watched"));
		assertNotNull(end.param("end_time"));

		// startSession after endSession creates a new id, which later events carry.
		TellalinManager.startSession(activity);
		String second = SessionManager.getSessionId().toString();
		assertNotEquals(first, second);
		TellalinManager.notifyAppInstall(activity);
		assertEquals(second, awaitRequest("api/events", 1).param("sessionId"));
		TellalinManager.endSession();
		end = awaitRequest("api/session", 3);
		// The second session reports 0 videos and 0 purchase price, so the counts reset with each
		// session.
		assertEquals(second + " 0 0", end.param("sessionId") + " " + end.param("videos_watched") + " " + end.param("iap_price"));
	}

	@Test
	public void nothingSentBeforeInitOrWithoutSession() {
		// Before init, the three calls produce the two failure callbacks shown and no request at
		// all.
		TellalinManager.setAdDelegate(calls);
		TellalinManager.notifyAppInstall(activity);
		TellalinManager.trackIAP(activity, purchase("coins100", "4.99"));
		TellalinManager.endSession();
		Host.idleFor(500);
		assertEquals("[onTellalinInitialised(false), onTellalinInitialised(false)]", calls.list.toString());
		assertTrue(server.requests().isEmpty());

		init(config());
		// Init already sent one session request, so two endSession calls add only one more, giving
		// two in total. A null purchase sends no event.
		TellalinManager.endSession();
		TellalinManager.endSession();
		TellalinManager.trackIAP(activity, null);
		awaitRequest("api/session", 2);
		Host.idleFor(500);
		assertEquals(2, server.requests("api/session").size());
		assertNull(server.last("api/events"));
	}

	private static InAppPurchaseDetail purchase(String product, String price) {
		InAppPurchaseDetail detail = new InAppPurchaseDetail();
		detail.setProductId(product);
		detail.setPrice(price);
		detail.setCurrency("USD");
		return detail;
	}

	/** Waits for the n-th request to that path and returns it. */
	private StubServer.Request awaitRequest(String path, int n) {
		// Polls for up to 10000 ms until at least n requests to the path exist, then returns the
		// n-th (1-based).
		assertTrue("no request " + n + " to " + path, Host.idleUntil(() -> server.requests(path).size() >= n, 10000));
		return server.requests(path).get(n - 1);
	}
}
