package com.app.pokktsdk.session;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * The app's usage session: its id goes with every request; it counts the videos watched and sums
 * the in-app purchase prices, and sends them to the ad server at init and at the session's end.
 */
public class SessionManager {

	private static final String SESSION_URL = "https://api.videoads.example/index.php/api/session";

	private static UUID sessionId = UUID.randomUUID();
	private static boolean sessionStarted = false;
	private static long sessionStartTime = 0;
	private static long sessionEndTime = 0;
	private static int videosWatched = 0;
	private static BigDecimal iapPrice = BigDecimal.ZERO;
	private static Context appContext;

	/**
	 * @return the id of the current (or last) session, never null
	 */
	public static synchronized UUID getSessionId() {
		return sessionId;
	}

	public static synchronized boolean hasSessionStarted() {
		return sessionStarted;
	}

	/**
	 * Starts a new session with a new id and empty counts; a running session is kept as it is.
	 */
	public static synchronized void startSession(Context context) {
		if (sessionStarted) {
			Logger.i("Session already running: " + sessionId);
			return;
		}
		appContext = context.getApplicationContext();
		sessionId = UUID.randomUUID();
		sessionStarted = true;
		sessionStartTime = System.currentTimeMillis();
		sessionEndTime = 0;
		videosWatched = 0;
		iapPrice = BigDecimal.ZERO;
		Logger.i("Session started: " + sessionId);
	}

	/**
	 * Ends the session and sends its data (videos watched, purchases, end time) to the server.
	 */
	public static void endSession() {
		Context context;
		synchronized (SessionManager.class) {
			if (!sessionStarted) {
				Logger.i("No session to end");
				return;
			}
			sessionStarted = false;
			sessionEndTime = System.currentTimeMillis();
			context = appContext;
			Logger.i("Session ended: " + sessionId);
		}
		if (context != null) {
			sendSessionDataToServer(context, TellalinState.getTellalinConfig());
		}
	}

	/**
	 * Counts a watched video in the session.
	 */
	public static synchronized void increaseVideoWatchedCount(Context context, TellalinConfig tellalinConfig) {
		videosWatched++;
	}

	/**
	 * Adds the price of an in-app purchase to the session; a price that is no number is only logged.
	 */
	public static synchronized void saveIAPDetails(Context context, TellalinConfig tellalinConfig, String price) {
		try {
			iapPrice = iapPrice.add(new BigDecimal(price.trim()));
		} catch (Exception e) {
			Logger.printStackTrace("Invalid IAP price: " + price, e);
		}
	}

	/**
	 * Sends the session data off the calling thread: key, sessionId, start and end time, videos
	 * watched and the summed IAP price.
	 */
	public static void sendSessionDataToServer(final Context context, TellalinConfig tellalinConfig) {
		final StringBuilder url = new StringBuilder(SESSION_URL + "?");
		synchronized (SessionManager.class) {
			HttpUtils.appendRequestParam(url, "key=", TellalinStorage.getStore(context).getAccessKey());
			HttpUtils.appendRequestParamNotEmpty(url, "&sessionId=", sessionId.toString());
			HttpUtils.appendRequestParam(url, "&start_time=", Long.toString(sessionStartTime));
			if (sessionEndTime > 0) {
				HttpUtils.appendRequestParam(url, "&end_time=", Long.toString(sessionEndTime));
			}
			HttpUtils.appendRequestParam(url, "&videos_watched=", Integer.toString(videosWatched));
			HttpUtils.appendRequestParam(url, "&iap_price=", iapPrice.toPlainString());
		}
		TellalinUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Logger.i("Sending session data: " + url);
					String response = HttpUtils.reqGet(url.toString(), context);
					Logger.i("Session data response: " + response);
				} catch (Exception e) {
					Logger.printStackTrace("Sending session data failed", e);
				}
			}
		});
	}
}
