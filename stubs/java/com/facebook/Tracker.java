/*
 * Part of the Facebook SDK stand-in: what AccessTokenTracker and ProfileTracker share. A tracker
 * started hears of each change, on the main thread as the SDK's broadcast comes, until it stops.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Unlike the SDK's trackers, a new one is not tracking until startTracking is called.
 */
abstract class Tracker {
    private static final List<Tracker> STARTED = new CopyOnWriteArrayList<>();

    public boolean isTracking() {
        return STARTED.contains(this);
    }

    public void startTracking() {
        if (!isTracking()) STARTED.add(this);
    }

    public void stopTracking() {
        STARTED.remove(this);
    }

    static <T extends Tracker> void tell(Class<T> kind, Consumer<T> change) {
        for (Tracker t : STARTED) {
            if (!kind.isInstance(t)) continue;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (t.isTracking()) change.accept(kind.cast(t));
            });
        }
    }
}
