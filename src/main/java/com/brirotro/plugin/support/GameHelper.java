/*
 * Three flags sit beside the client. mConnecting runs from connect() until onConnected or
 * failed(). mResolving marks that this attempt's one resolution screen has started. mSignedOut
 * stops onStart and BumpReconnected from reconnecting until beginUserInitiatedSignIn clears it.
 * setup must run before every other method except isSignedIn, since they use mGoogleApiClient
 * without checking for null. The hosting activity forwards onStart, onStop and onActivityResult,
 * and the player getters answer null while the client is not connected.
 */
package com.brirotro.plugin.support;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

/**
 * Signs the player in to Google Play games: keeps a GoogleApiClient with the Games API and
 * connects it from setup on. A failed connection is resolved once through the sign-in screen,
 * started for result with RC_RESOLVE; an OK answer connects again. The outcome goes to the
 * listener. After a sign-out only beginUserInitiatedSignIn connects again.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    public static final int RC_RESOLVE = 9001;

    /**
     * Replaced on every onStart, so a resolution screen is started from the activity currently in
     * front.
     */
    Activity mActivity;
    GoogleApiClient mGoogleApiClient = null;
    GameHelperListener mListener = null;
    /**
     * Guards against a second connect() while an attempt is still pending.
     */
    boolean mConnecting = false;
    // The sign-in screen was started for the current connection.
    boolean mResolving = false;
    /**
     * Set only by signOut and signOut2, and cleared only by beginUserInitiatedSignIn.
     */
    boolean mSignedOut = false;
    /**
     * Overwritten only when a connection hint arrives, so a connection without a hint keeps the
     * earlier invitation.
     */
    Invitation mInvitation = null;

    /**
     * mod is the mode the native side passes to the plugin's init; the helper connects the Games
     * API whatever it is.
     */
    public GameHelper(Activity activity, int mod) {
        mActivity = activity;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Games.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connecting at once means the first attempt needs no further call from the caller; its
        // outcome reaches the listener through the callbacks below.
        connect();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public void onStart(Activity activity) {
        mActivity = activity;
        if (!mSignedOut && !mConnecting && !mGoogleApiClient.isConnected()) {
            connect();
        }
    }

    public void onStop() {
        if (mGoogleApiClient.isConnected()) {
            // Only a connected client is disconnected and no flag changes, so the next onStart
            // reconnects unless the player signed out.
            mGoogleApiClient.disconnect();
        }
    }

    public void beginUserInitiatedSignIn() {
        mSignedOut = false;
        if (mGoogleApiClient.isConnected()) {
            // Already connected: the listener hears success at once and no new attempt starts.
            mListener.onSignInSucceeded();
            return;
        }
        // A pending attempt will report through the callbacks, so no second connect() is issued.
        if (!mConnecting) {
            connect();
        }
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    void connect() {
        mConnecting = true;
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mConnecting = false;
        mResolving = false;
        if (connectionHint != null) {
            // getParcelable gives null when the hint carries no invitation, which clears any
            // earlier one.
            mInvitation = connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
        }
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is reconnected straight away, with mConnecting set again.
        connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only the first failure of an attempt opens the sign-in screen; a failure while
        // mResolving is true, or one without a resolution, goes to failed().
        if (!mResolving && result.hasResolution()) {
            mResolving = true;
            try {
                result.startResolutionForResult(mActivity, RC_RESOLVE);
                // The listener is not told yet; the answer comes later through onActivityResult.
                return;
            } catch (IntentSender.SendIntentException e) {
                // If the screen cannot be started, the failure is reported like any other.
                e.printStackTrace();
            }
        }
        failed();
    }

    void failed() {
        mConnecting = false;
        // Clearing mResolving lets the next attempt's failure open the sign-in screen again.
        mResolving = false;
        mListener.onSignInFailed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, and a result that arrives when this helper started no
        // resolution.
        if (requestCode != RC_RESOLVE || !mResolving) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // mResolving stays true, so if this reconnect fails too, onConnectionFailed reports
            // failure instead of opening the screen again; mConnecting is still set from the first
            // attempt.
            mGoogleApiClient.connect();
        } else {
            failed();
        }
    }

    /** The person signs out: the games service forgets the sign-in. */
    public void signOut() {
        if (mGoogleApiClient.isConnected()) {
            // Games.signOut needs a connected client, so it is called only then; signOut2 runs
            // either way.
            Games.signOut(mGoogleApiClient);
        }
        signOut2();
    }

    /** The service has dropped the sign-in already: only the connection is closed. */
    public void signOut2() {
        mSignedOut = true;
        mConnecting = false;
        mResolving = false;
        // mSignedOut is set first, so nothing reconnects on its own after this disconnect.
        mGoogleApiClient.disconnect();
    }

    public void disconnect() {
        // Unlike signOut2, this leaves mSignedOut alone, so onStart or BumpReconnected will
        // connect again.
        mGoogleApiClient.disconnect();
    }

    /** Reconnects a client that is neither connected, connecting nor signed out. */
    public void BumpReconnected() {
        if (!mSignedOut && !mConnecting && !mGoogleApiClient.isConnected()) {
            connect();
        }
    }

    public String getInvitationId() {
        return mInvitation == null ? null : mInvitation.getInvitationId();
    }

    public Invitation getInvitation() {
        return mInvitation;
    }

    public String GetPlayerID() {
        // Each player getter answers null rather than calling Games while the client is not
        // connected.
        return isSignedIn() ? Games.Players.getCurrentPlayerId(mGoogleApiClient) : null;
    }

    public String GetEmail() {
        return isSignedIn() ? Games.getCurrentAccountName(mGoogleApiClient) : null;
    }

    public String GetPlayerName() {
        return isSignedIn() ? Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName() : null;
    }

    public String GetPlayerPic() {
        // The player may have no icon, so a null Uri also gives null.
        Uri pic = isSignedIn() ? Games.Players.getCurrentPlayer(mGoogleApiClient).getIconImageUri() : null;
        return pic == null ? null : pic.toString();
    }
}
