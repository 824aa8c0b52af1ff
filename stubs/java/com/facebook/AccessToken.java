/*
 * Stand-in for the Facebook SDK: the access token of the user logged in. Setting the current token
 * keeps it in the app's "facebook" preferences (see FacebookSdk) and tells the started
 * AccessTokenTrackers, on the main thread, as the SDK's broadcast does. A token lasts 60 days.
 */
package com.facebook;

import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    private AccessToken(String token, String applicationId, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = expires;
    }

    /** A new token for this user, good for 60 days. */
    public static AccessToken issue(String applicationId, String userId, Collection<String> permissions) {
        return new AccessToken(FacebookSdk.newToken(), applicationId, userId, permissions,
                new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        SharedPreferences.Editor e = FacebookSdk.saved().edit().remove("token");
        if (token != null) {
            e.putString("token", token.token).putString("app", token.applicationId).putString("user", token.userId)
                    .putStringSet("permissions", token.permissions).putLong("expires", token.expires.getTime());
        }
        e.apply();
        // Compares references, so tokens with equal fields still notify; the SDK compares with
        // equals.
        if (old != token) AccessTokenTracker.changed(old, token);
    }

    static void load(SharedPreferences p) {
        current = p.getString("token", null) == null ? null : new AccessToken(p.getString("token", null), p.getString("app", null),
                p.getString("user", null), p.getStringSet("permissions", Collections.emptySet()), new Date(p.getLong("expires", 0)));
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
