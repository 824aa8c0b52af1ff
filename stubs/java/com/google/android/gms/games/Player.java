/*
 * Stand-in for Google Play Games' Player: a player of the games service, with its id, name and
 * picture.
 */
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    private final String mPlayerId;
    private final String mDisplayName;

    public Player(String playerId, String displayName) {
        mPlayerId = playerId;
        mDisplayName = displayName;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /** The picture the service keeps for the player. */
    public Uri getIconImageUri() {
        // Never null here; Play Games gives null for a player without a picture.
        return Uri.parse("content://com.google.android.gms.games/players/" + mPlayerId + "/icon");
    }
}
