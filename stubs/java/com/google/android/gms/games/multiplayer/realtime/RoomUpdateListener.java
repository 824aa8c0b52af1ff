/*
 * Stand-in for Google Play Games' RoomUpdateListener: the answers to creating, joining and leaving
 * a room, and the room becoming fully connected.
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RoomUpdateListener {
    void onRoomCreated(int statusCode, Room room);

    void onJoinedRoom(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);

    void onRoomConnected(int statusCode, Room room);
}
