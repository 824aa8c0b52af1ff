/*
 * Stand-in for Firebase (firebase-common): the app's Firebase settings, read from its string
 * resources. fromResource gives null when the app has no "google_app_id".
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {
    public static FirebaseOptions fromResource(Context context) {
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        return id == 0 ? null : new FirebaseOptions();
    }
}
