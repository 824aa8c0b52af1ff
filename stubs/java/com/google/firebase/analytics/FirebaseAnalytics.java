/* Stand-in for Firebase Analytics: the app's analytics service; the project logs no events. */
package com.google.firebase.analytics;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public final class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return FirebaseApp.service(FirebaseAnalytics.class, FirebaseAnalytics::new);
    }
}
