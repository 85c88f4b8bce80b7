/*
 * Stand-in for the device around the SDK under Robolectric: it grants what a device grants the app,
 * brings the network up, idles the main looper while the SDK's background work runs, loads pages as
 * the device's browser would, and reads what the SDK and the app logged. The start runner and the
 * tests use it with the stand-in server (StubServer).
 */
package com.calrenor.stubs;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The device's part in a run: permissions, network, looper, browser and logs. */
public final class Host {

	/** What a device grants the app at install, plus the storage the user allowed. */
	public static final String[] DEVICE_PERMISSIONS = {Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.WAKE_LOCK, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private Host() {
	}

	/**
	 * Starts the stand-in server with fresh data (or resets the running one), grants the device's
	 * permissions and any extra ones, and brings Wi-Fi up.
	 */
	public static StubServer deviceUp(String... extraPermissions) {
		StubServer server = StubServer.start().reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(DEVICE_PERMISSIONS);
		if (extraPermissions.length > 0) {
			shadowOf(app).grantPermissions(extraPermissions);
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		return server;
	}

	/**
	 * Idles the main looper, with short sleeps for the SDK's background threads, until done is true
	 * or the time is up.
	 *
	 * @return whether done became true
	 */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Idles the main looper for the given time, letting background work finish. */
	public static void idleFor(long millis) {
		idleUntil(() -> false, millis);
	}

	/** Fetches a URL as the device's browser or web view would (through the routed hosts). */
	public static String load(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The campaign list JSON that the offerwall page hands to its bridge (AndroidFunction.getCampaignList). */
	public static String bridgeJson(String offerwallPage) {
		String start = "<script id=\"campaigns\" type=\"application/json\">";
		int from = offerwallPage.indexOf(start) + start.length();
		return offerwallPage.substring(from, offerwallPage.indexOf("</script>", from)).replace("<\\/", "</");
	}

	/** The messages logged under a tag, e.g. MainActivity.TAG, in order. */
	public static List<String> logged(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The SDK's log file (util.Logger writes it when debug is on), or "" when there is none. */
	public static String sdkLog() throws IOException {
		File[] candidates = {new File(Environment.getExternalStorageDirectory(), "pokktlogs.txt"),
				new File(RuntimeEnvironment.getApplication().getFilesDir(), "pokktlogs.txt")};
		for (File f : candidates) {
			if (f.isFile()) {
				return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			}
		}
		return "";
	}
}
