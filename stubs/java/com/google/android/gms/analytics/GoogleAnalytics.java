/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics.GoogleAnalytics),
 * which cannot be reached from here: it makes the trackers, and keeps each hit they send, in order,
 * as they print it.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalytics {
    /** Every hit sent by a tracker, as printed: "analytics hit {&cd=..., &t=..., &tid=...}". */
    public static final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Only &tid is set; the SDK's tracker also adds client id and app fields.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
