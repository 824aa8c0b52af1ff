/*
 * Stand-in for Google Play Games' GamesActivityResultCodes: result codes its screens (waiting room,
 * leaderboards, achievements) may answer with, besides OK and CANCELED.
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    /** The connection to the games service is lost; sign in again. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
    /** The player left the room from the waiting room. */
    public static final int RESULT_LEFT_ROOM = 10005;

    private GamesActivityResultCodes() {}
}
