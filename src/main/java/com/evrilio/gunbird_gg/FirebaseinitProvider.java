/*
 * Initializes Firebase from the app's resource options when Android creates this provider, which
 * happens before any activity starts; otherwise it acts as an empty provider.
 */
package com.evrilio.gunbird_gg;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

public class FirebaseinitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        try {


            FirebaseOptions firebaseOptions = FirebaseOptions.fromResource(getContext());
            // A failure is logged and swallowed, so app startup continues without Firebase.
            FirebaseApp.initializeApp(getContext(), firebaseOptions);
        } catch (Exception e) {
            Log.d("Firebase", "Firebase 초기화 실패" + e.getMessage());
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The data methods are inert: query and insert return null, and delete and update report 0
        // rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
