/*
 * Stand-in for Google Play Games' Invitation: an invitation to a real-time room, from the player
 * who sent it. The invitation inbox answers with one under Multiplayer.EXTRA_INVITATION.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {
    private final String mInvitationId;
    private final Participant mInviter;

    public Invitation(String invitationId, Participant inviter) {
        mInvitationId = invitationId;
        mInviter = inviter;
    }

    public String getInvitationId() {
        return mInvitationId;
    }

    public Participant getInviter() {
        return mInviter;
    }

    @Override
    public String toString() {
        return "invitation from " + mInviter.displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mInvitationId);
        dest.writeString(mInviter.participantId);
        dest.writeString(mInviter.playerId);
        dest.writeString(mInviter.displayName);
    }
}
