/* Stand-in for Firebase Remote Config: its settings, which the project declares and never builds. */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
}
