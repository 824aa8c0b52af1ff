/*
 * Stand-in for Firebase (firebase-common): the default Firebase app of the process, set up from the
 * app's options (FirebaseinitProvider). The Firebase stand-ins (analytics, crashlytics, remote
 * config, auth, database) are its services, one of each, made on first use and made anew when
 * the app is set up again (a new process). Unlike the real one, a service may be had before the
 * app is set up (the start under Robolectric does not create the app's providers).
 */
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class FirebaseApp {
    private static FirebaseApp sDefault;
    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (options == null) throw new IllegalArgumentException("no Firebase options (google_app_id missing)");
        // A second call replaces the app and drops its services; the real initializeApp throws
        // IllegalStateException when the default app already exists.
        synchronized (services) {
            services.clear();
            sDefault = new FirebaseApp();
        }
        return sDefault;
    }

    /** The app's one service of the given type (for the stand-ins). */
    public static <T> T service(Class<T> type, Supplier<T> make) {
        synchronized (services) {
            return type.cast(services.computeIfAbsent(type, t -> make.get()));
        }
    }
}
