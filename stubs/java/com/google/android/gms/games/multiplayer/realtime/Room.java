/*
 * Stand-in for Google Play Games' Room: a real-time room, its participants (this player among
 * them) and the config it was made from, whose listeners it reports to.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {
    private final String mRoomId;
    final RoomConfig mConfig;
    final ArrayList<Participant> mParticipants = new ArrayList<Participant>();

    Room(String roomId, RoomConfig config) {
        mRoomId = roomId;
        mConfig = config;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<Participant>(mParticipants);
    }

    /** The participant id of the given player in this room, or null when the player is not in it. */
    public String getParticipantId(String playerId) {
        for (Participant p : mParticipants) {
            if (p.playerId.equals(playerId)) {
                return p.participantId;
            }
        }
        return null;
    }

    Participant add(String playerId, String displayName, int status) {
        Participant p = new Participant("p_" + (mParticipants.size() + 1), playerId, displayName, status);
        mParticipants.add(p);
        return p;
    }

    Participant participant(String participantId) {
        for (Participant p : mParticipants) {
            if (p.participantId.equals(participantId)) {
                return p;
            }
        }
        return null;
    }
}
