/*
 * Stand-in for Google Play Games' RealTimeMessageReceivedListener: receives the room's messages.
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
