/* Stand-in for Firebase Crashlytics: the app's crash reporter; the project records nothing itself. */
package com.google.firebase.crashlytics;

import com.google.firebase.FirebaseApp;

public final class FirebaseCrashlytics {
    public static FirebaseCrashlytics getInstance() {
        return FirebaseApp.service(FirebaseCrashlytics.class, FirebaseCrashlytics::new);
    }
}
