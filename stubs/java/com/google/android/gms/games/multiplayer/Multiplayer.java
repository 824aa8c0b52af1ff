/*
 * Stand-in for Google Play Games' Multiplayer: the extra under which the invitation inbox (and the
 * select-opponents screen, when the player picked an invitation there) answers with an Invitation.
 */
package com.google.android.gms.games.multiplayer;

public interface Multiplayer {
    String EXTRA_INVITATION = "invitation";
}
