/*
 * Stand-in for Google Play Games' GamesStatusCodes: the status the room callbacks report.
 */
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    /** The request failed (an unknown player to invite, an invitation that is no longer there). */
    public static final int STATUS_INTERNAL_ERROR = 1;

    private GamesStatusCodes() {}
}
