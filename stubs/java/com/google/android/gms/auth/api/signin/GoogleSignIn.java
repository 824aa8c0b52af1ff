/*
 * Stand-in for Google Sign-In (play-services-auth): the entry points. getSignedInAccountFromIntent
 * reads the answer of the sign-in screen (GoogleSignInClient.getSignInIntent): the extras "id",
 * "email" and "name" of the account the person chose. An answer without an id (the person
 * cancelled) fails with status 12501 (sign-in cancelled).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** The client last made; the sign-in screen answers to it. */
    private static GoogleSignInClient client;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        client = new GoogleSignInClient(activity, options);
        return client;
    }

    /** The account signed in on the device (kept by GoogleSignInClient), or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences saved = context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
        String id = saved.getString("id", null);
        return id == null ? null : new GoogleSignInAccount(id, saved.getString("email", null), saved.getString("name", null), null);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null || id.isEmpty()) return Task.failed(new ApiException(12501, "sign-in cancelled"));
        return Task.done(client.signedIn(id, data.getStringExtra("email"), data.getStringExtra("name")));
    }
}
