/*
 * Turns each SDK event into a Google Analytics event and sends it on a tracker that init creates
 * and then reuses while the tracking id stays the same. init must run before sendEvent, which uses
 * the tracker and application id that init sets.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.util.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * Sends the SDK's events to Google Analytics, as events of category "Tellalin" labelled with the
 * application id, on the tracker of the config's Google Analytics id.
 */
public class GoogleAnalyticsDelegate implements AnalyticsDelegate {

	private static final String EVENT_CATEGORY = "Tellalin";
	private Tracker tracker;
	private String trackingId;
	private String applicationId;

	@Override
	public void init(Context context, TellalinConfig tellalinConfig) {
		// Updated on every init, even when the tracker is kept, so labels follow the latest
		// config.
		applicationId = tellalinConfig.getApplicationId();
		// A new tracker is built only on the first init or when the config's Google Analytics id
		// has changed.
		if (tracker == null || !tellalinConfig.getGoogleAnalyticsId().equals(trackingId)) {
			trackingId = tellalinConfig.getGoogleAnalyticsId();
			tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
		}
	}

	@Override
	public void sendEvent(String eventAction, Map<String, String> eventParams) {
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(EVENT_CATEGORY)
				.setAction(eventAction).setLabel(applicationId);
		if (eventParams != null) {
			for (Map.Entry<String, String> param : eventParams.entrySet()) {
				// Each entry is set as a raw hit field, so its key is used as the field name as it
				// stands.
				eventBuilder.set(param.getKey(), param.getValue());
			}
		}
		tracker.send(eventBuilder.build());
		Logger.d("Google Analytics event sent: " + eventAction);
	}
}
