/*
 * Stand-in for Google Play Games' real-time multiplayer (Games.RealTimeMultiplayer). create makes
 * a room with the signed-in player and the players invited (players the service knows), and fills
 * the auto-match slots with other players it knows; join enters the room of a waiting invitation,
 * with its inviter. Everyone joins and connects at once, and the room reports to the config's
 * listeners on the main looper in this order: onRoomCreated or onJoinedRoom, onRoomConnecting,
 * onRoomAutoMatching (auto-match only), onPeerJoined, onPeersConnected, onP2PConnected for each
 * peer, onConnectedToRoom, onRoomConnected. A request it cannot serve (an unknown player to
 * invite, an invitation that is not waiting) answers STATUS_INTERNAL_ERROR with no room. Messages
 * to a participant are accepted and kept (Participant.received, and logged); a message that another
 * player's phone sends (receive) reaches the config's message listener on the main looper. leave
 * answers onLeftRoom, and the room reports nothing more. The select-opponents
 * and waiting room screens are activities started for result that the person answers.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RealTimeMultiplayer {
    /** Told when a reliable message has been delivered (the plugin passes none). */
    public interface ReliableMessageSentCallback {
    }

    private final Map<String, Room> mRooms = new HashMap<String, Room>();
    private int mRoomCount;
    private int mTokenCount;
    private Room mCurrent;

    public void create(GoogleApiClient client, RoomConfig config) {
        Player me = Games.Players.getCurrentPlayer(client);
        Room room = new Room("room-" + (++mRoomCount), config);
        room.add(me.getPlayerId(), me.getDisplayName(), Participant.STATUS_JOINED);
        for (String id : config.mInvitees) {
            Player p = Games.Players.find(id);
            if (p == null || room.getParticipantId(id) != null) {
                post(() -> config.mRoomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_INTERNAL_ERROR, null));
                return;
            }
            room.add(id, p.getDisplayName(), Participant.STATUS_JOINED);
        }
        int slots = config.mAutoMatchCriteria == null ? 0 : config.mAutoMatchCriteria.getInt(RoomConfig.MAX_AUTOMATCH_PLAYERS);
        for (Player p : Games.Players.known()) {
            if (slots > 0 && room.getParticipantId(p.getPlayerId()) == null) {
                room.add(p.getPlayerId(), p.getDisplayName(), Participant.STATUS_JOINED);
                slots--;
            }
        }
        mRooms.put(room.getRoomId(), room);
        mCurrent = room;
        post(room, () -> config.mRoomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room));
        connect(room, me, config.mAutoMatchCriteria != null);
    }

    public void join(GoogleApiClient client, RoomConfig config) {
        Player me = Games.Players.getCurrentPlayer(client);
        Invitation invitation = Games.Invitations.remove(client, config.mInvitationId);
        if (invitation == null) {
            post(() -> config.mRoomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_INTERNAL_ERROR, null));
            return;
        }
        Room room = new Room("room-" + (++mRoomCount), config);
        Participant from = invitation.getInviter();
        room.add(from.playerId, from.displayName, Participant.STATUS_JOINED);
        room.add(me.getPlayerId(), me.getDisplayName(), Participant.STATUS_JOINED);
        mRooms.put(room.getRoomId(), room);
        mCurrent = room;
        post(room, () -> config.mRoomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room));
        connect(room, me, false);
    }

    private void connect(Room room, Player me, boolean autoMatch) {
        RoomStatusUpdateListener s = room.mConfig.mRoomStatusUpdateListener;
        List<String> peers = new ArrayList<String>();
        for (Participant p : room.mParticipants) {
            if (!p.playerId.equals(me.getPlayerId())) {
                peers.add(p.participantId);
            }
        }
        post(room, () -> s.onRoomConnecting(room));
        if (autoMatch) {
            post(room, () -> s.onRoomAutoMatching(room));
        }
        post(room, () -> s.onPeerJoined(room, peers));
        post(room, () -> s.onPeersConnected(room, peers));
        for (String id : peers) {
            post(room, () -> s.onP2PConnected(id));
        }
        post(room, () -> s.onConnectedToRoom(room));
        post(room, () -> room.mConfig.mRoomUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room));
    }

    public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        Games.Players.getCurrentPlayer(client);
        mRooms.remove(roomId);
        post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId));
    }

    /** Returns the message's token id, or -1 when the room or the participant is not there. */
    public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData, String roomId, String recipientParticipantId) {
        Participant p = recipient(client, roomId, recipientParticipantId);
        if (p == null) {
            return -1;
        }
        keep(p, messageData);
        return ++mTokenCount;
    }

    public int sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId, String recipientParticipantId) {
        Participant p = recipient(client, roomId, recipientParticipantId);
        if (p == null) {
            return GamesStatusCodes.STATUS_INTERNAL_ERROR;
        }
        keep(p, messageData);
        return GamesStatusCodes.STATUS_OK;
    }

    /**
     * A message that the given participant's phone sends into the room made or joined last. Returns
     * false when the player has left that room or the participant is not in it.
     */
    public boolean receive(String senderParticipantId, byte[] messageData) {
        Room room = mCurrent;
        if (room == null || mRooms.get(room.getRoomId()) != room || room.participant(senderParticipantId) == null) {
            return false;
        }
        RealTimeMessageReceivedListener listener = room.mConfig.mMessageReceivedListener;
        post(room, () -> listener.onRealTimeMessageReceived(new RealTimeMessage(senderParticipantId, messageData.clone())));
        return true;
    }

    /** The screen offers the players the service knows, each under its id. */
    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        Player me = Games.Players.getCurrentPlayer(client);
        Intent i = new Intent("com.google.android.gms.games.SELECT_OPPONENTS")
                .putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
        for (Player p : Games.Players.known()) {
            if (!p.getPlayerId().equals(me.getPlayerId())) {
                i.putExtra(p.getPlayerId(), p.getDisplayName());
            }
        }
        return i;
    }

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        Games.Players.getCurrentPlayer(client);
        ArrayList<String> names = new ArrayList<String>();
        for (Participant p : room.mParticipants) {
            names.add(p.displayName);
        }
        return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM").putExtra("room", room.getRoomId())
                .putStringArrayListExtra("participants", names).putExtra("min_participants_to_start", minParticipantsToStart);
    }

    public void declineInvitation(GoogleApiClient client, String invitationId) {
        Games.Invitations.remove(client, invitationId);
    }

    private Participant recipient(GoogleApiClient client, String roomId, String participantId) {
        Games.Players.getCurrentPlayer(client);
        Room room = mRooms.get(roomId);
        return room == null ? null : room.participant(participantId);
    }

    private static void keep(Participant p, byte[] messageData) {
        p.received.add(messageData.clone());
        Log.d("RealTimeMultiplayer", "message kept for " + p.participantId + ": " + messageData.length + " bytes");
    }

    /** Reports for a room, unless the player has left it by then. */
    private void post(Room room, Runnable r) {
        post(() -> {
            if (mRooms.get(room.getRoomId()) == room) {
                r.run();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
