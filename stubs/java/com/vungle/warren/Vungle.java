/*
 * Stand-in for the Vungle ads SDK (com.vungle.warren.Vungle), which cannot be reached from here.
 * Like the SDK it answers later, on the main thread: init succeeds (an empty app id fails), a load
 * of a placement id fills it, canPlayAd is true only for a loaded placement, and a play shows the
 * ad, uses it up and runs start and end. An empty placement id fails the load and the play.
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static boolean initialized;
    private static final Set<String> loaded = new HashSet<>();

    public static void init(Collection<String> placements, String appId, Context context, InitCallback callback) {
        later(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.onError(new IllegalArgumentException("no app id"));
                return;
            }
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(String id, LoadAdCallback callback) {
        later(() -> {
            if (!initialized || id == null || id.isEmpty()) {
                callback.onError(id, new IllegalArgumentException("no placement"));
                return;
            }
            loaded.add(id);
            callback.onAdLoad(id);
        });
    }

    public static boolean canPlayAd(String id) {
        return loaded.contains(id);
    }

    public static void playAd(String id, AdConfig config, PlayAdCallback callback) {
        later(() -> {
            if (!loaded.remove(id)) {
                callback.onError(id, new IllegalStateException("placement not loaded"));
                return;
            }
            // Nothing is shown here: where the Vungle SDK opens a full-screen ad, this stub prints
            // a line.
            System.out.println("vungle ad shown: " + id);
            callback.onAdStart(id);
            System.out.println("vungle ad closed: " + id);
            // Every play counts as watched to the end with no click, whatever the viewer does in
            // the Vungle SDK.
            callback.onAdEnd(id, true, false);
        });
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
