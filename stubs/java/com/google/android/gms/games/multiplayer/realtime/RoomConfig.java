/*
 * Stand-in for Google Play Games' RoomConfig: what a room is made from (its listeners, the
 * auto-match criteria, the players to invite, or the invitation to accept).
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {
    static final String MAX_AUTOMATCH_PLAYERS = "max_automatch_players";

    final RoomUpdateListener mRoomUpdateListener;
    final RoomStatusUpdateListener mRoomStatusUpdateListener;
    final RealTimeMessageReceivedListener mMessageReceivedListener;
    final Bundle mAutoMatchCriteria;
    final ArrayList<String> mInvitees;
    final String mInvitationId;

    private RoomConfig(Builder b) {
        mRoomUpdateListener = b.mRoomUpdateListener;
        mRoomStatusUpdateListener = b.mRoomStatusUpdateListener;
        mMessageReceivedListener = b.mMessageReceivedListener;
        mAutoMatchCriteria = b.mAutoMatchCriteria;
        mInvitees = b.mInvitees;
        mInvitationId = b.mInvitationId;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        // The stand-in fills every slot it may.
        Bundle b = new Bundle();
        // Only the maximum goes in the bundle, and minAutoMatchPlayers and exclusiveBitMask are
        // dropped; the real criteria bundle carries the minimum and the bit mask as well.
        b.putInt(MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        return b;
    }

    public static final class Builder {
        final RoomUpdateListener mRoomUpdateListener;
        RoomStatusUpdateListener mRoomStatusUpdateListener;
        RealTimeMessageReceivedListener mMessageReceivedListener;
        Bundle mAutoMatchCriteria;
        final ArrayList<String> mInvitees = new ArrayList<String>();
        String mInvitationId;

        Builder(RoomUpdateListener listener) {
            mRoomUpdateListener = listener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            mMessageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            mRoomStatusUpdateListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            mAutoMatchCriteria = autoMatchCriteria;
            return this;
        }

        /** Rooms of every variant are matched alike here. */
        public Builder setVariant(int variant) {
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            mInvitees.addAll(playerIds);
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            mInvitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
