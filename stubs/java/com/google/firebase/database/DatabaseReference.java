/*
 * Stand-in for the Firebase Realtime Database: a path in the database. A value listener gets the
 * value at its path on the main looper (posted), as the database delivers it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // The value is delivered once; a real listener stays attached and hears every later
        // change.
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(database.value(path))));
        return listener;
    }
}
