/*
 * Stand-in for Google Sign-In (play-services-auth): the sign-in client. The sign-in screen is an
 * activity started for result with getSignInIntent(), which the person answers (see GoogleSignIn).
 * The account last signed in is kept in the app's "google_sign_in" preferences: silentSignIn()
 * answers it, or fails with status 4 (sign-in required) when there is none; signOut() forgets it.
 * An account's id token, when the options ask for one, is "<server client id>:<account id>".
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /** The action of the sign-in screen's intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    private final SharedPreferences saved;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        saved = context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        String id = saved.getString("id", null);
        if (id == null) return Task.failed(new ApiException(4, "sign-in required"));
        return Task.done(account(id, saved.getString("email", null), saved.getString("name", null)));
    }

    public Task<Void> signOut() {
        saved.edit().clear().apply();
        return Task.done(null);
    }

    GoogleSignInAccount signedIn(String id, String email, String name) {
        saved.edit().putString("id", id).putString("email", email).putString("name", name).apply();
        return account(id, email, name);
    }

    private GoogleSignInAccount account(String id, String email, String name) {
        return new GoogleSignInAccount(id, options.email ? email : null, name,
                options.serverClientId == null ? null : options.serverClientId + ":" + id);
    }
}
