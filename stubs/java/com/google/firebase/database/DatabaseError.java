/* Stand-in for the Firebase Realtime Database: why a listener was cancelled; the stand-in allows every read, so none is made. */
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {}
}
