package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;

import java.util.Map;

/**
 * An analytics service that receives the SDK's events.
 */
public interface AnalyticsDelegate {

	/**
	 * Prepares the service for the app; called before each event.
	 *
	 * @param context context of the application
	 * @param tellalinConfig the config that names the analytics and its id
	 */
	void init(Context context, TellalinConfig tellalinConfig);

	/**
	 * Sends one event.
	 *
	 * @param eventAction what happened
	 * @param eventParams extra values of the event, may be null
	 */
	void sendEvent(String eventAction, Map<String, String> eventParams);
}
