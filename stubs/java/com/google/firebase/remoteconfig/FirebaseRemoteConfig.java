/* Stand-in for Firebase Remote Config: the app's remote config service; the project reads no value. */
package com.google.firebase.remoteconfig;

import com.google.firebase.FirebaseApp;

public final class FirebaseRemoteConfig {
    public static FirebaseRemoteConfig getInstance() {
        return FirebaseApp.service(FirebaseRemoteConfig.class, FirebaseRemoteConfig::new);
    }
}
