/*
 * Stand-in for Google Analytics for Android's tracker (com.google.android.gms.analytics.Tracker).
 * It holds its own fields (the tracking id "&tid", the screen name "&cd", and what set() gives it)
 * and, for each hit sent, prints the hit's fields over its own and keeps the line in
 * GoogleAnalytics.hits. Field names are those of the Measurement Protocol.
 */
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Map<String, String> fields = new TreeMap<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new TreeMap<>(fields);
        all.putAll(hit);
        String line = "analytics hit " + all;
        GoogleAnalytics.hits.add(line);
        System.out.println(line);
    }
}
