/*
 * Stand-in for Google Play Games' OnInvitationReceivedListener: told of invitations that reach the
 * signed-in player and of ones that are withdrawn.
 */
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
