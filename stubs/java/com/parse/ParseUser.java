/*
 * Stand-in for the Parse SDK: a user. With automatic users enabled, getCurrentUser() answers a new
 * unsaved user (no object id, name or session token yet) when none is logged in. A user logged in
 * is kept in the app's "parse" preferences (see Parse); logOutInBackground forgets it (or fails
 * as a login does while Parse knows no app).
 */
package com.parse;

import android.content.SharedPreferences;

public class ParseUser {
    private static ParseUser current;
    private static boolean automatic;

    private final String objectId;
    private final String username;
    private final String sessionToken;

    ParseUser(String objectId, String username, String sessionToken) {
        this.objectId = objectId;
        this.username = username;
        this.sessionToken = sessionToken;
    }

    public static void enableAutomaticUser() {
        automatic = true;
    }

    public static ParseUser getCurrentUser() {
        if (current == null && automatic) current = new ParseUser(null, null, null);
        return current;
    }

    public static void logOutInBackground(LogOutCallback callback) {
        if (!Parse.knowsApp()) {
            Parse.later(() -> callback.done(Parse.unknownApp()));
            return;
        }
        // Only forgets the user on the device, where the Parse SDK also ends the session on the
        // server.
        logIn(null);
        Parse.later(() -> callback.done(null));
    }

    static void logIn(ParseUser user) {
        current = user;
        Parse.saved().edit().putString("objectId", user == null ? null : user.objectId)
                .putString("username", user == null ? null : user.username)
                .putString("sessionToken", user == null ? null : user.sessionToken).apply();
    }

    static void load(SharedPreferences p) {
        String id = p.getString("objectId", null);
        current = id == null ? null : new ParseUser(id, p.getString("username", null), p.getString("sessionToken", null));
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUsername() {
        return username;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
