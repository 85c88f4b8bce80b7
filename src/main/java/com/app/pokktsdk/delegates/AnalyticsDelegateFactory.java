package com.app.pokktsdk.delegates;

import com.app.pokktsdk.enums.AnalyticsType;

/**
 * Gives the analytics delegate for the analytics type chosen in the config.
 */
public class AnalyticsDelegateFactory {

	private static GoogleAnalyticsDelegate googleAnalyticsDelegate;

	/**
	 * @param analyticsType the selected analytics
	 * @return its delegate, or null when no analytics is selected
	 */
	public static synchronized AnalyticsDelegate getAnalyticsDelegate(AnalyticsType analyticsType) {
		if (analyticsType == AnalyticsType.GOOGLE_ANALYTICS) {
			if (googleAnalyticsDelegate == null) {
				googleAnalyticsDelegate = new GoogleAnalyticsDelegate();
			}
			return googleAnalyticsDelegate;
		}
		return null;
	}
}
