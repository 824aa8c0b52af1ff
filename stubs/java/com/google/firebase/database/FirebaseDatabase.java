/*
 * Stand-in for the Firebase Realtime Database. Its server clock is this machine's clock, and the
 * node ".info/serverTimeOffset" holds that clock's offset in milliseconds from the device's clock
 * (its Calendar's time, which under Robolectric is Robolectric's own clock). It holds no other data.
 */
package com.google.firebase.database;

import android.icu.util.Calendar;

import com.google.firebase.FirebaseApp;

public final class FirebaseDatabase {
    public static FirebaseDatabase getInstance() {
        return FirebaseApp.service(FirebaseDatabase.class, FirebaseDatabase::new);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    Object value(String path) {
        return path.equals(".info/serverTimeOffset") ? System.currentTimeMillis() - Calendar.getInstance().getTimeInMillis() : null;
    }
}
