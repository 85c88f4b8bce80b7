/*
 * Stand-in for com.google.android.gms.analytics.Tracker of Google Play services
 * (play-services-analytics), which no registry here serves. Instead of sending, it records
 * each hit map; getSentHits() lets a test read them.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        sentHits.add(hit);
    }

    /** The hits sent so far, oldest first (stand-in only). */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }
}
