/*
 * Stand-in for the Facebook SDK: the profile of the user logged in (id and name). Setting the
 * current profile keeps it in the app's "facebook" preferences and tells the started
 * ProfileTrackers, on the main thread. The picture is the Graph API's picture address of the user.
 */
package com.facebook;

import android.content.SharedPreferences;
import android.net.Uri;

public final class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    /**
     * The SDK's constructor also takes first, middle, last names and a link.
     */
    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        FacebookSdk.saved().edit().putString("profile_id", profile == null ? null : profile.id)
                .putString("profile_name", profile == null ? null : profile.name).apply();
        // Compares references, where the SDK compares with equals.
        if (old != profile) ProfileTracker.changed(old, profile);
    }

    static void load(SharedPreferences p) {
        String id = p.getString("profile_id", null);
        current = id == null ? null : new Profile(id, p.getString("profile_name", null));
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + id + "/picture").buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build();
    }
}
