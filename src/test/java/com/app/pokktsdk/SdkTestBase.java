/*
 * Gives every Robolectric test a fresh SDK to run against. Before each test it restores the static
 * fields of the listed classes, brings up the server host, makes a delegate that records every
 * callback and builds a plain activity. Subclasses call config() and init() and then wait for
 * callbacks by prefix with await(). The static snapshot is taken once, on the first call in the
 * JVM, and each later test is put back to that snapshot.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.content.Context;

import com.app.pokktsdk.delegates.AdCampaignDelegate;
import com.app.pokktsdk.delegates.AnalyticsDelegateFactory;
import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.delegates.OfferwallCampaignDelegate;
import com.app.pokktsdk.delegates.PokktCustomNetworkAdDelegate;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.Logger;
import com.calrenor.stubs.Host;
import com.calrenor.stubs.StubServer;
import com.tellalin.plugin.TellalinNativeExtension;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/**
 * Runs each test as a fresh app on a device with the stand-in servers: the SDK's static state is put
 * back as it was when the app started, and the app's delegate records every callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	/**
	 * Classes whose static fields carry SDK state from one test to the next. A class left out of
	 * this list keeps its values across tests.
	 */
	private static final Class<?>[] STATEFUL = {TellalinState.class, DelegateFactory.class,
			PokktCustomNetworkAdDelegate.class, AnalyticsDelegateFactory.class, SessionManager.class,
			TellalinNativeExtension.class, Logger.class};
	/**
	 * Maps each static field to the value it held when the snapshot was taken. It is filled lazily
	 * on the first resetStatics call and never rebuilt after that.
	 */
	private static Map<Field, Object> initialValues;

	protected StubServer server;
	protected Calls calls;
	protected Activity activity;

	@Before
	public void freshApp() throws Exception {
		// Runs before the server and the activity are made, so the new test begins from the
		// snapshot values.
		resetStatics();
		server = Host.deviceUp();
		calls = new Calls();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The app's config: the launcher's application id and security key. */
	protected TellalinConfig config() {
		TellalinConfig config = new TellalinConfig();
		config.setApplicationId("thapster-android");
		config.setSecurityKey("thapster-security-key");
		return config;
	}

	/** The app sets its delegate and inits as the launcher does, then waits for the report. */
	protected void init(TellalinConfig config) {
		TellalinManager.setAdDelegate(calls);
		TellalinManager.initTellalin(activity, config);
		// The bare prefix matches both onTellalinInitialised(true) and
		// onTellalinInitialised(false). Init therefore waits for either report and does not check
		// for success.
		await("onTellalinInitialised");
		// the network list that init fetches after registering
		Host.idleUntil(() -> !TellalinState.getNetworkList().isEmpty(), 10000);
	}

	/** Idles until a callback starting with the text was recorded. */
	protected void await(String callPrefix) {
		// If no callback with this prefix is recorded within 15000 ms of idling, the test fails
		// and the message shows the whole callback list.
		assertTrue("no " + callPrefix + " in " + calls.list, Host.idleUntil(() -> calls.has(callPrefix), 15000));
	}

	private static void resetStatics() throws Exception {
		// The snapshot is built only on the first call. Every later call reuses it.
		if (initialValues == null) {
			initialValues = new HashMap<>();
			for (Class<?> type : STATEFUL) {
				for (Field field : type.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
						// Makes private statics readable here. It also makes the non-final ones
						// writable in the restore loop below.
						field.setAccessible(true);
						initialValues.put(field, field.get(null));
					}
				}
			}
		}
		for (Map.Entry<Field, Object> entry : initialValues.entrySet()) {
			Field field = entry.getKey();
			Object value = field.get(null);
			// Collections and maps are emptied in place rather than swapped for the snapshot
			// value. The snapshot holds the same object, so restoring it would not bring back
			// earlier contents. Clearing it also keeps any reference to that container valid,
			// including from a final field.
			if (value instanceof Collection) {
				((Collection<?>) value).clear();
			} else if (value instanceof Map) {
				((Map<?, ?>) value).clear();
			} else if (!Modifier.isFinal(field.getModifiers())) {
				// Writes back the snapshot value, even when that value is null.
				field.set(null, entry.getValue());
			}
		}
	}

	/** The app's delegate: records each callback as "name(args)". */
	public static class Calls implements AdCampaignDelegate, OfferwallCampaignDelegate {
		/**
		 * Wrapped with synchronizedList so that adds and reads from different threads do not
		 * corrupt the list. Iterating it still needs the list's own lock, which has() takes.
		 */
		public final List<String> list = Collections.synchronizedList(new ArrayList<String>());

		public boolean has(String prefix) {
			// A synchronized list does not make iteration atomic. The list's monitor is held for
			// the whole loop so that an add cannot break it.
			synchronized (list) {
				for (String call : list) {
					if (call.startsWith(prefix)) {
						return true;
					}
				}
			}
			return false;
		}

		private void add(String name, Object... args) {
			List<String> texts = new ArrayList<>();
			for (Object arg : args) {
				// An AdConfig is shown by its screen name and any other argument by
				// String.valueOf. For example, onAdClosed with screen "level1" and true is
				// recorded as "onAdClosed(level1,true)".
				texts.add(arg instanceof AdConfig ? ((AdConfig) arg).getScreenName() : String.valueOf(arg));
			}
			list.add(name + "(" + String.join(",", texts) + ")");
		}

		@Override public void onTellalinInitialised(boolean success) { add("onTellalinInitialised", success); }
		@Override public void onAdCachingCompleted(AdConfig c, float vc) { add("onAdCachingCompleted", c, vc); }
		@Override public void onAdCachingFailed(AdConfig c, String msg) { add("onAdCachingFailed", c, msg); }
		@Override public void onAdAvailabilityStatus(AdConfig c, boolean available) { add("onAdAvailabilityStatus", c, available); }
		@Override public void onAdDisplayed(AdConfig c) { add("onAdDisplayed", c); }
		@Override public void onAdClosed(AdConfig c, boolean back) { add("onAdClosed", c, back); }
		@Override public void onRewardedAdCompleted(AdConfig c) { add("onRewardedAdCompleted", c); }
		@Override public void onRewardedAdGratified(AdConfig c, float vc) { add("onRewardedAdGratified", c, vc); }
		@Override public void onRewardedAdSkipped(AdConfig c) { add("onRewardedAdSkipped", c); }
		@Override public void earnedCoins(int coins) { add("earnedCoins", coins); }
		@Override public void earnedCoins(int coins, String ids) { add("earnedCoins", coins, ids); }
		@Override public void requestFailed(String error) { add("requestFailed", error); }
		/**
		 * The Context arguments are left out of the recorded text.
		 */
		@Override public void onOfferwallCampaignCheck(Context c, boolean available) { add("onOfferwallCampaignCheck", available); }
		@Override public void onOfferwallClosed(Context c) { add("onOfferwallClosed"); }
	}
}
