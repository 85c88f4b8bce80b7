/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics of Google Play services
 * (play-services-analytics), which no registry here serves. Only the members the SDK calls.
 * It gives one Tracker per tracking id, so a test reaches the tracker the SDK sends to with
 * GoogleAnalytics.getInstance(context).newTracker(id).
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Map<String, Tracker> trackers = new HashMap<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
