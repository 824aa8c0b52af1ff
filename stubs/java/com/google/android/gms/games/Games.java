/*
 * Stand-in for Google Play Games services: the Games API that a GoogleApiClient adds, and the
 * service's parts (Players, Invitations, Leaderboards, Achievements, RealTimeMultiplayer; see each).
 * A client connects to the Games API when a Google account is signed in on the device
 * (GoogleSignIn); otherwise the connection fails with SIGN_IN_REQUIRED, resolved by the sign-in
 * screen, whose answer GoogleSignIn.getSignedInAccountFromIntent keeps.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public class Games {
    public static final Api API = new Api() {
        @Override
        protected ConnectionResult failure(Context context) {
            return GoogleSignIn.getLastSignedInAccount(context) != null ? null
                    : new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent(GoogleSignInClient.ACTION_SIGN_IN));
        }
    };
    /** The extra under which the select-opponents screen answers with the picked players' ids. */
    public static final String EXTRA_PLAYER_IDS = "players";
    public static final Players Players = new Players();
    public static final Invitations Invitations = new Invitations();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();

    public static String getCurrentAccountName(GoogleApiClient client) {
        return Players.account(client).getEmail();
    }

    /** Signs the player out: the device's account is forgotten, as GoogleSignInClient.signOut does. */
    public static void signOut(GoogleApiClient client) {
        // Returns nothing here; Play Games services' signOut returns a PendingResult for the
        // sign-out.
        Players.account(client);
        client.getContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
