/*
 * Stand-in for Google Play Games' Participant: one member of a real-time room, with its id in that
 * room, the player's name and its status. The messages sent to it are kept in `received`.
 */
package com.google.android.gms.games.multiplayer;

import java.util.ArrayList;
import java.util.List;

public class Participant {
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_LEFT = 4;
    public static final int STATUS_UNRESPONSIVE = 6;

    public final String participantId;
    public final String playerId;
    public final String displayName;
    public int status;
    /** Messages sent to this participant, in order. */
    public final List<byte[]> received = new ArrayList<byte[]>();

    public Participant(String participantId, String playerId, String displayName, int status) {
        this.participantId = participantId;
        this.playerId = playerId;
        this.displayName = displayName;
        this.status = status;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getStatus() {
        return status;
    }
}
