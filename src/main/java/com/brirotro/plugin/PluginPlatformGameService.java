/*
 * Connects the game's native side to the Play Games services client. Commands arrive as JSON
 * through ReceiveMessageProcess and ReceiveMessageProcessInt. Results and events go back through
 * PluginManager, either as a JSON string or as a JSON header plus the raw bytes of a peer message.
 * Sign-in, leaderboards and achievements go through the static GameHelper. Real-time matches use
 * three listener objects built in init, a ParticipantState map holding one record per remote peer,
 * and a timer thread started by startQuickGame. Every 500 ms that thread moves mGameState from
 * matching through a random-number exchange, begin and active stages to an end state, then closes
 * the room.
 */
package com.brirotro.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.brirotro.plugin.support.GameHelper;
import com.brirotro.pluginmgr.PluginManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds all room and peer state. The room listeners, the message listener, the
 * activity-result handler and the timer loop all read and write that state, so a change to one
 * handler's use of a field has to be checked against the others.
 */
public class PluginPlatformGameService implements PluginListener {

    /**
     * The numeric values go to native code in MultiState messages. The code also compares them by
     * size: values below Active are steps before the game, and anything at or above EndNone counts
     * as an end state. An end state makes the timer loop stop, and for every end state except
     * EndStop it also closes the room.
     */
    enum PlayGameState {
        WaitingForMatch(0), WaitingForRoom(1), WaitingForRandom(2), WaitingForBegin(3),
        Active(4), Done(5), EndNone(10), EndStop(11), EndUnusual(12), EndTimeout(13),
        EndNoParticipant(14), EndDisconnect(15);

        private int value;

        PlayGameState(int g) {
            value = g;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Stored as ParticipantState.headway. Message handlers only raise it, through "if lower then
     * set" guards, so out-of-order messages cannot move a peer backwards. Only
     * disconnectedParticipant lowers it, to Dead. Elsewhere the code treats headway above Dead as
     * alive.
     */
    enum ParticipantsEnum {
        Dead(0), Match(1), Random(2), Begin(3), Active(4), Done(5);

        private int value;

        ParticipantsEnum(int g) {
            value = g;
        }

        public int getValue() {
            return value;
        }
    }

    enum MessageType {
        Random(0), Begin(1), Active(2), Done(3),
        Alive(10), Type2Active(12), Type2Done(13),
        ParticipantRequest(11), ParticipantReply(12),
        Hooking(13), Hooked(14), Stoped(15);

        private int value;

        MessageType(int g) {
            value = g;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Record for one remote peer, kept in mParticipantsState under its participant id. Only
     * connectedParticipant creates these. The constructor reads mParticipantsState, so the map
     * must be non-null first. The new record is not in the map yet while its bit is being chosen.
     */
    class ParticipantState {
        String pid;
        /**
         * A ParticipantsEnum value giving how far this peer has progressed.
         */
        int headway;
        /**
         * sendData and ReceiveMessageFastProcess send only to peers whose flag is true. A peer
         * first seen through an incoming message starts with it false until updateRoom or a P2P
         * connect sets it.
         */
        boolean dosend;
        /**
         * Uptime in milliseconds when this peer's last message was accepted. waitingRoomResult and
         * waitingToBegin reset it at each stage change.
         */
        long timer;
        /**
         * The random number this peer sent in its random-stage message. It stays 0 until one
         * arrives, and waitingToBegin folds it into the shared seed.
         */
        int random;
        /**
         * A single-bit mask that names this peer in a target mask. sendData sends to a peer only
         * when the mask passed in shares this bit, and -1 selects every peer.
         */
        int bitone;
        String alias;
        int istate;

        ParticipantState(String _pid, int _headway) {
            timer = SystemClock.uptimeMillis();
            random = 0;
            bitone = 0;
            pid = _pid;
            headway = _headway;
            dosend = false;
            // pick the lowest bit not yet used by another participant
            int a = 0;
            for (String ID : mParticipantsState.keySet()) {
                ParticipantState ps = mParticipantsState.get(ID);
                a = a | ps.bitone;
            }
            // Example: existing peers hold bits 1 and 4, so a is 5 and the first clear bit is 2.
            // When all 32 bits are taken, bitone stays 0 and no target mask can reach this peer.
            for (int i = 0; i < 32; i++) {
                int r = (1 << i);
                if ((a & r) == 0) {
                    bitone = r;
                    break;
                }
            }

            // Kept when the participant list lacks this id. setDisplayName can replace it later
            // when a stage message arrives.
            alias =  "Unknown";
            setDisplayName();
        }

        /**
         * Searches the latest participant list from a room callback. The alias is left unchanged
         * when that list is null or does not contain this pid.
         */
        void setDisplayName() {
            if (mParticipants != null) {
                for (Participant p : mParticipants) {
                    String id = p.getParticipantId();
                    if (id.equals(pid)) {
                        alias = p.getDisplayName();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Shared by all instances. Only init(Context, int) assigns it, and the static GetPlayerID and
     * BumpAPIConnectCheck dereference it directly.
     */
    protected static GameHelper mHelper;
    protected GameHelper.GameHelperListener mHelperListener;

    public static final String TAG = "PluginPlatformGameService";
    /**
     * Set when the room connection drops, so closeRoom skips the leave call for a room the client
     * is no longer in. startQuickGame clears it for the next match.
     */
    static boolean mGameLeave = false;
    Context _context = null;

    // Google Invitation Listener
    protected OnInvitationReceivedListener mOnInvitationReceivedListener = null;
    /**
     * Uptime at which the current stage began. The timer loop measures its 20 s and 5 s limits
     * from here.
     */
    long mGameTimer = 0;
    protected RoomStatusUpdateListener mRoomStatusUpdateListener;
    protected RealTimeMessageReceivedListener mRealTimeMessageReceivedListener;
    protected RoomUpdateListener mRoomUpdateListener;
    /**
     * The match state machine. The timer loop advances it. Room callbacks, onPause, onStop and the
     * waiting-room result can set it directly.
     */
    protected PlayGameState mGameState = PlayGameState.WaitingForMatch;
    /**
     * Written from callbacks and read by the background timer thread. volatile makes the write
     * visible so the while loop ends on its next check.
     */
    protected volatile boolean mGameExit = false;
    /**
     * Gates an early move out of WaitingForBegin. It is cleared when a peer reports a room size
     * larger than the map, and set again in connectedParticipant once enough peers are known.
     */
    protected boolean mGameStart;
    /**
     * Fetched in startQuickGame. getConnectivityStatus dereferences it, so it is only usable after
     * a match has been started.
     */
    ConnectivityManager connectivityManager = null;
    /**
     * Non-null means a room is current. connectedParticipant, disconnectedParticipant and sendData
     * return early while it is null, and onRealTimeMessageReceived drops messages.
     */
    String mRoomId = null;
    /**
     * This device's participant id inside the current room. Peer loops skip it so the local player
     * never gets a ParticipantState.
     */
    String mMyId = null;
    String mIncomingInvitationId = null;
    /**
     * The latest participant list from a room callback, including the local player. It is cleared
     * together with the room.
     */
    ArrayList<Participant> mParticipants = null;
    /**
     * Remote peers only, keyed by participant id. startQuickGame creates it empty and closeRoom or
     * onLeftRoom set it to null. Several handlers use null to mean that no match is running.
     */
    Map<String, ParticipantState> mParticipantsState = null;
    /**
     * A fresh random int for each match, sent to peers in SendRandom.
     */
    int mMyRandom;
    /**
     * Starts as mMyRandom and can only go down: it becomes the minimum of every random and seed
     * seen. Peers that receive the same set of values arrive at the same seed.
     */
    int mGameSeed;

    /**
     * The largest room size any peer has reported in a random-stage message. It is compared with
     * the map size to decide mGameStart.
     */
    int mParticipantsCount;

    int[] mStage = new int[3];

    /**
     * Request codes for runtime permission prompts. onRequestPermissionsResult switches on them to
     * resume the action that asked.
     */
    final int LOGIN_PER = 100000;
    final int LOGINSTART_PER = 100001;
    final int MULTIPLAY_PER = 100002;

    // Request codes for the UIs that we show with startActivityForResult
    final static int RC_SELECT_PLAYERS = 10000;
    final static int RC_INVITATION_INBOX = 10001;
    /**
     * Each code is matched in onActivityResult to handle the result of the screen it launched.
     */
    final static int RC_WAITING_ROOM = 10002;

    /**
     * Only stores the context. The listeners and the helper still need init.
     */
    public PluginPlatformGameService(Context context) {
        _context = context;
    }

    @Override
    public void init(Context context) {

        _context = context;

        // On failure it signs out, shows a toast and reports LogInFailed. On success it registers
        // for invitations, reports LogIn with the profile fields, and if the helper holds a
        // pending invitation it reports that invitation as InvitationStarted.
        mHelperListener = new GameHelper.GameHelperListener() {
            @Override
            public void onSignInFailed() {
                Log.d("SNC", "onSignInFailed");
                mHelper.signOut();
                Toast.makeText(_context, "Sign in Failed", 2).show();

                JSONObject jsonobj = new JSONObject();
                try {
                    jsonobj.put("CallFunctionKey", "LogInFailed");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PluginManager.nativeOnMessageResult(jsonobj.toString());
            }

            @Override
            public void onSignInSucceeded() {
                Log.e("Bump", "SignLogin_1");
                // The field is read when the callback runs, not when this listener is built, so it
                // sees the invitation listener assigned further down in init.
                Games.Invitations.registerInvitationListener(mHelper.getApiClient(), mOnInvitationReceivedListener);

                JSONObject jsonObj = new JSONObject();
                try {
                    Log.e("Bump", "SignLogin_2");
                    jsonObj.put("CallFunctionKey", "LogIn");
                    // PlayerID is added only when the helper has one. The email, name and picture
                    // are put unconditionally.
                    if (mHelper.GetPlayerID() != null) {
                        jsonObj.put("PlayerID", mHelper.GetPlayerID());
                        Log.e("Bump", "SignLogin_3");
                    }
                    jsonObj.put("EMail", mHelper.GetEmail());
                    jsonObj.put("PlayerName", mHelper.GetPlayerName());
                    jsonObj.put("PlayerPic", mHelper.GetPlayerPic());
                    Log.e("Bump", "SignLogin_4");
                } catch (JSONException e) {
                    e.printStackTrace();

                    Log.e("Bump", "SignLogin_5 : " + e);
                }

                PluginManager.nativeOnMessageResult(jsonObj.toString());

                // Checked after LogIn is sent, so native code hears about the sign-in before it
                // hears about the invitation.
                if (mHelper.getInvitationId() != null) {
                    String sender;

                    Participant p = mHelper.getInvitation().getInviter();
                    if (p != null) {
                        sender = p.getDisplayName();
                    } else {
                        // Used when the invitation has no inviter; the receive listener below uses
                        // the same fallback.
                        sender = "...";
                    }

                    JNIInvitationStarted(sender, mHelper.getInvitationId());
                }
            }
        };

        // Forwards invitations that arrive while signed in, with the inviter's display name, and
        // forwards removals by id.
        mOnInvitationReceivedListener = new OnInvitationReceivedListener() {
            @Override
            public void onInvitationReceived(Invitation invitation) {
                String sender;

                Participant p = invitation.getInviter();
                if (p != null) {
                    sender = p.getDisplayName();
                } else {
                    sender = "...";
                }

                JNIInvitationReceived(sender, invitation.getInvitationId());
            }

            @Override
            public void onInvitationRemoved(String s) {
                JNIInvitationRemoved(s);
            }
        };

        // A failed create or join clears the keep-screen-on flag and ends the match through
        // showGameError. On success the room id is recorded before the waiting room opens, because
        // showWaitingRoom rejects a room whose id differs from mRoomId.
        mRoomUpdateListener  = new RoomUpdateListener() {
            @Override
            public void onRoomCreated(int statusCode, Room room) {
                if (statusCode != GamesStatusCodes.STATUS_OK) {
                    stopKeepingScreenOn();
                    showGameError();
                    return;
                }

                mRoomId = room.getRoomId();

                showWaitingRoom(room);
            }

            @Override
            public void onJoinedRoom(int statusCode, Room room) {
                if (statusCode != GamesStatusCodes.STATUS_OK) {
                    stopKeepingScreenOn();
                    showGameError();
                    return;
                }

                mRoomId = room.getRoomId();

                showWaitingRoom(room);
            }

            @Override
            public void onRoomConnected(int statusCode, Room room) {
                // A failed connect only clears the screen flag. updateRoom still runs with the
                // room it was given.
                if (statusCode != GamesStatusCodes.STATUS_OK) {
                    stopKeepingScreenOn();
                }

                updateRoom(room);
            }

            @Override
            public void onLeftRoom(int statusCode, String roomId) {
                // Match state is cleared only if a room was still recorded. Native code gets
                // CloseRoom either way.
                if (mRoomId != null) {
                    mRoomId = null;
                    mParticipantsState = null;
                    mParticipants = null;
                }
                JNICloseRoom();
            }
        };

        // Most status events resync the peer map through updateRoom. Declines, departures and peer
        // disconnects are left to the timer loop's status check and the P2P callback.
        mRoomStatusUpdateListener  = new RoomStatusUpdateListener() {
            @Override
            public void onRoomConnecting(Room room) {
                updateRoom(room);
            }

            @Override
            public void onRoomAutoMatching(Room room) {
                updateRoom(room);
            }

            @Override
            public void onPeerInvitedToRoom(Room room, List<String> strings) {
                updateRoom(room);
            }

            @Override
            public void onPeerDeclined(Room room, List<String> strings) {
            }

            @Override
            public void onPeerJoined(Room room, List<String> strings) {
                updateRoom(room);
            }

            @Override
            public void onPeerLeft(Room room, List<String> strings) {
            }

            @Override
            public void onConnectedToRoom(Room room) {
                // A room that connects after the match timed out, or after CloseRoom or DisConnect
                // cleared the map, is left at once and never reported.
                if (mGameState != PlayGameState.EndTimeout && mParticipantsState != null) {
                    // get room ID, participants and my ID:
                    mRoomId = room.getRoomId();
                    mParticipants = room.getParticipants();
                    mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(mHelper.getApiClient()));

                    Log.d(TAG, "Room ID: " + mRoomId);
                    Log.d(TAG, "My ID " + mMyId);
                    Log.d(TAG, "<< CONNECTED TO ROOM>>");

                    // Fallback name used when the local id is not found in the participant list.
                    String me = "Me~!";

                    for (Participant p : mParticipants) {
                        String id = p.getParticipantId();
                        if (id.equals(mMyId)) {
                            me = p.getDisplayName();
                        }
                    }

                    // Gives native code the room id, the local id and the local name before
                    // updateRoom registers the peers.
                    JNIInitPlayer(mMyId, me);
                    updateRoom(room);
                } else {
                    Games.RealTimeMultiplayer.leave(mHelper.getApiClient(), mRoomUpdateListener, room.getRoomId());
                }
            }

            @Override
            public void onDisconnectedFromRoom(Room room) {
                // Stops closeRoom from calling leave on a room this client is no longer connected
                // to.
                mGameLeave=true;
                stopKeepingScreenOn();
            }

            @Override
            public void onPeersConnected(Room room, List<String> strings) {
                updateRoom(room);
            }

            @Override
            public void onPeersDisconnected(Room room, List<String> strings) {
            }

            @Override
            public void onP2PConnected(String s) {
                // A peer reached over P2P is registered as ready to receive, so sendData can reach
                // it at once.
                connectedParticipant(s, true);
            }

            @Override
            public void onP2PDisconnected(String s) {
                disconnectedParticipant(s);
            }
        };

        // Every incoming packet passes through here. It registers the sender, refreshes its timer
        // and hands the bytes to the byte-protocol dispatcher.
        mRealTimeMessageReceivedListener = new RealTimeMessageReceivedListener() {

            @Override
            public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {

                // Packets that arrive after the room was closed are dropped before the map is
                // touched.
                if (mRoomId == null) {
                    return;
                }

                String sender = realTimeMessage.getSenderParticipantId();
                // Registers an unseen sender before the lookup below. Such a peer starts with
                // dosend false.
                connectedParticipant(sender, false);

                ParticipantState state = mParticipantsState.get(sender);
                // Packets from a peer already marked Dead are ignored and do not refresh its
                // timer.
                if (state.headway == ParticipantsEnum.Dead.getValue()) {
                    return;
                }
                state.timer = SystemClock.uptimeMillis();

                byte[] buf = realTimeMessage.getMessageData();

                // The command is read from the second byte; see RecvMessageFastProcess for the
                // layouts.
                RecvMessageFastProcess(realTimeMessage, buf);
            }
        };

        // Reported once the listeners exist; the helper is still created afterwards by the
        // two-argument init.
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "PluginPlatformGameService Init Complete");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonobj.toString());


    }

    /**
     * The context must be an Activity. init(context) has to run first so that mHelperListener exists
     * when setup receives it. mHelper is static, so a later call replaces the helper for every
     * instance and for GetPlayerID.
     */
    public void init(Context context, int watchManagerMod) {
        init(context);
        mHelper = new GameHelper((Activity)_context, watchManagerMod);
        // Sign-in callbacks from the helper go to mHelperListener from here on.
        mHelper.setup(mHelperListener);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {
        // Leaving the app during play marks EndStop. The timer loop then stops without leaving the
        // room.
        if (mGameState.getValue() == PlayGameState.Active.getValue()) {
            mGameState = PlayGameState.EndStop;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONObject jsonobj = new JSONObject();
        switch(requestCode) {
            case RC_INVITATION_INBOX:
                if (resultCode == Activity.RESULT_OK) {
                    // handle selected invitation
                    Log.d(TAG, "Starting game (invitation inbox OK).");
                    Invitation invitation = data
                            .getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

                    // Mode 2 joins the invitation the player picked in the inbox.
                    startQuickGame(2, data);
                    return false;
                }

                // The inbox was dismissed without a choice.
                JNIInvitationClosed();
                break;

            case RC_SELECT_PLAYERS:
                if (resultCode == Activity.RESULT_OK) {
                    // get the invitee list
                    Log.d(TAG, "Starting game (select players OK).");
                    // Mode 1 creates a room inviting the players picked in the selector.
                    startQuickGame(1, data);
                    return false;
                }

                JNIInvitationClosed();
                break;

            case RC_WAITING_ROOM:
                // we got the result from the "waiting room" UI.
                if(!mShowRoom){
                    return false;
                }
                mShowRoom=false;
                if (resultCode == Activity.RESULT_OK) {
                    // ready to start playing
                    Log.d(TAG, "Starting game (waiting room returned OK).");
                    waitingRoomResult();
                    return false;
                }
                else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                    Log.d("onActivityResult", "responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM");
                    // closeRoom sets mGameExit, so the timer loop stops on its next pass after
                    // this state is set.
                    closeRoom();
                    mGameState = PlayGameState.EndUnusual;
                    JNICloseRoom();
                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d("onActivityResult", "responseCode == Activity.RESULT_CANCELED");
                    closeRoom();
                    JNICloseRoom();
                    mGameState = PlayGameState.EndNone;
                }
                else if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    // 구글서버 연결이 끊어졌습니다. 다시 로그인 하셔야합니다.
                    mHelper.disconnect();
                    // The helper is disconnected and signed out, and native code is told to show
                    // its re-login flow. The current room is not left here.
                    mHelper.signOut();

                    jsonobj = new JSONObject();
                    try {
                        jsonobj.put("CallFunctionKey", "google_disconnect");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PluginManager.nativeOnMessageResult(jsonobj.toString());
                }
                else{
                    Log.d("onActivityResult", "responseCode == None");
                    mGameState = PlayGameState.EndNone;
                    JNICloseRoom();
                }
                break;

            // The request code used for the leaderboard and achievement screens in
            // ReceiveMessageProcess. A reconnect-required result signs out and reports
            // google_disconnect. A result of 0, the value of Activity.RESULT_CANCELED, retries
            // Login, and a SecurityException from that retry is reported as a disconnect.
            case 9004:
                if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    mHelper.signOut2();

                    jsonobj = new JSONObject();
                    try {
                        jsonobj.put("CallFunctionKey", "google_disconnect");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PluginManager.nativeOnMessageResult(jsonobj.toString());
                }
                else if (resultCode == 0) {
                    try {
                        Login();
                    } catch (SecurityException se) {
                        mHelper.signOut2();

                        jsonobj = new JSONObject();
                        try {
                            jsonobj.put("CallFunctionKey", "google_disconnect");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        PluginManager.nativeOnMessageResult(jsonobj.toString());
                    }
                }
                break;

            // Native code is told that a resolution screen returned, and then the helper processes
            // the same result below.
            case GameHelper.RC_RESOLVE:
                jsonobj = new JSONObject();
                try {
                    jsonobj.put("CallFunctionKey", "google_resolve");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PluginManager.nativeOnMessageResult(jsonobj.toString());

                break;
        }

        // Also reached by request codes this switch does not name, so the helper gets those
        // results too.
        mHelper.onActivityResult(requestCode, resultCode, data);
        return false;
    }

    /**
     * Signs out and reports google_disconnect1 when the helper is not signed in. Otherwise it
     * reports google_logout_popup.
     */
    public void CheckConnection()
    {
        // 설정값 로그인 연결 체크
        if(IsLogin1() == false) {
            // 연결 끊음
            mHelper.signOut();

            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("CallFunctionKey", "google_disconnect1");


            } catch (JSONException e) {
                e.printStackTrace();
            }
            PluginManager.nativeOnMessageResult(jsonobj.toString());
            Log.d("CallFunctionKey", "google_disconnect1");
        }
        else
        {
            // 로그아웃시 로그인 갱신 버튼 팝업
            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("CallFunctionKey", "google_logout_popup");


            } catch (JSONException e) {
                e.printStackTrace();
            }
            PluginManager.nativeOnMessageResult(jsonobj.toString());
            Log.d("CallFunctionKey", "google_logout_popup");
        }
    }

    @Override
    public int ReceiveMessageProcessInt(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);

            String function = jsonObj.optString("CallFunction");
            if (function == null) {
                return 0;
            }

            if (function.equals("isLogin")) {
                return IsLogin();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public boolean ReceiveMessageProcessBool(String data) {

        return false;
    }

    @Override
    public String ReceiveMessageProcessString(String data) {

        return null;
    }



    @Override
    public void ReceiveMessageProcess(String data) {

        try {
            JSONObject jsonObj = new JSONObject(data);

            String function = jsonObj.optString("CallFunction");
            if (function == null) {
                return;
            }

            if (function.equals("LoginStart")) {
                LoginStartPermission();
            } else if (function.equals("Login")) {
                LoginPermission();
            } else if (function.equals("Logout")) {
                LogOut();
            } else if (function.equals("StartQuickGame")) {
                QuickGamePermission();
            } else if (function.equals("ShowLeaderBoard")) {
                // The screen's result returns under request code 9004. A SecurityException from
                // the Games call signs out and reports google_disconnect_leaderboard.
                try{
                    ((Activity)_context).startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), 9004);
                }catch (SecurityException s){
                    mHelper.signOut2();

                    JSONObject jsonobj = new JSONObject();
                    try {
                        jsonobj.put("CallFunctionKey", "google_disconnect_leaderboard");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    PluginManager.nativeOnMessageResult(jsonobj.toString());
                }
            } else if (function.equals("ShowSingleLeaderBoard")) {
                // Showing one board and submitting a score happen only while signed in; otherwise
                // the command is dropped without a reply.
                if (IsLogin1() == true) {
                    String Key = jsonObj.optString("Key");
                    ((Activity)_context).startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), Key),9004);
                }
            } else if (function.equals("SetLeaderBoard")) {
                if (IsLogin1() == true) {
                    String Key = jsonObj.optString("Key");
                    // optInt gives 0 when Score is missing, so a score of 0 is submitted in that
                    // case.
                    int Score = jsonObj.optInt("Score");
                    Games.Leaderboards.submitScore(mHelper.getApiClient(),Key,Score);
                }
            } else if (function.equals("GameService_ShowAchievements")) {
                try{
                    if (IsLogin1() == true) {
                        ((Activity)_context).startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), 9004);
                    }
                }catch (SecurityException s){
                    mHelper.signOut2();

                    JSONObject jsonobj = new JSONObject();
                    try {
                        jsonobj.put("CallFunctionKey", "google_disconnect_achi");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    PluginManager.nativeOnMessageResult(jsonobj.toString());
                }


            } else if (function.equals("GameService_SetAchievements")) {
                if (IsLogin1() == true) {
                    // The achievement id is read from Param.Achievements.
                    String Key = jsonObj.optJSONObject("Param").optString("Achievements");
                    if (mHelper.isSignedIn()) {

                            Games.Achievements.unlock(mHelper.getApiClient(),Key);

                    }
                }
            } else if (function.equals("StartFriendsGame")) {
                startFriendsGame();
            } else if (function.equals("StartInvitationGame")) {
                startInvitationGame();
            } else if (function.equals("SendData")) {
                // The whole command JSON is sent once to all peers (mask -1), and only when the
                // participant list holds someone other than the local player. break stops the loop
                // so the send does not repeat for each peer.
                if (mParticipants != null) {
                    for (Participant p : mParticipants) {
                        String id = p.getParticipantId();
                        if (!id.equals(mMyId)) {
                            sendData(-1, data);
                            break;
                        }
                    }
                }
            } else if (function.equals("CloseRoom")) {
                closeRoom();
            } else if (function.equals("DisConnect")) {
                closeRoom();

                // Ends the timer loop. The fields are also cleared when closeRoom found no room to
                // clear.
                mGameExit = true;
                // 접속정보 변수 초기화 추가
                mRoomId = null;
                mParticipantsState = null;
                mParticipants = null;

            } else if (function.equals("DisConnectParticipant")) {

            } else if (function.equals("CheckConnection")) {

                CheckConnection();
            } else if (function.equals("GetDisplayName")) {
                String ID = jsonObj.optString("ID");
                // Placeholder name with a random 0 to 9999 suffix, returned when ID is not in the
                // participant list.
                String Name = "Search King" + (int) (Math.random() * 10000);

                for (Participant p : mParticipants) {
                    String id = p.getParticipantId();
                    if (id.equals(ID)) {
                        Name = p.getDisplayName();
                    }
                }
                JSONObject jsonobj = new JSONObject();
                try {
                    jsonobj.put("CallFunctionKey", "Displayname");
                    jsonobj.put("ID", ID);
                    jsonobj.put("Name", Name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PluginManager.nativeOnMessageResult(jsonobj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        if (mHelper != null) {
            mHelper.onStart((Activity) this._context);
        }
    }

    @Override
    public void onStop() {
        if (mHelper != null) {
            mHelper.onStop();
        }
        // Set even when no match is running. If the timer loop is running it stops on its next
        // tick without leaving the room.
        mGameState = PlayGameState.EndStop;
    }

    /**
     * Sign-in starts when the helper is not connecting, or when it is connecting but not signed
     * in. LogIn is reported directly only when the helper is both connecting and signed in.
     * Nothing happens while mHelper is null.
     */
    public void Login() {
        Log.d("SNC", "LoginLoginLoginLoginLogin");

        if (mHelper != null && !mHelper.isConnecting()) {
            mHelper.beginUserInitiatedSignIn();
        } else if (mHelper != null && !mHelper.isSignedIn()) {
            mHelper.beginUserInitiatedSignIn();
        } else if (mHelper != null && mHelper.isSignedIn()) {

            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("CallFunctionKey", "LogIn");
                jsonobj.put("EMail", mHelper.GetEmail());
                jsonobj.put("PlayerName", mHelper.GetPlayerName());
                jsonobj.put("PlayerPic", mHelper.GetPlayerPic());
                jsonobj.put("PlayerID", mHelper.GetPlayerID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PluginManager.nativeOnMessageResult(jsonobj.toString());
        }
    }

    /**
     * Unlike Login, this does nothing while the helper is not connecting. Sign-in starts only
     * while connecting and not signed in, and LogIn is reported when connecting and signed in.
     */
    public void LoginStart() {
        Log.d("SNC", "LoginStartLoginStartLoginStartLoginStartLoginStart");

        if (mHelper != null && !mHelper.isConnecting()) {
        } else if (mHelper != null && !mHelper.isSignedIn()) {
            mHelper.beginUserInitiatedSignIn();
        } else if (mHelper != null && mHelper.isSignedIn()) {

            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("CallFunctionKey", "LogIn");
                jsonobj.put("EMail", mHelper.GetEmail());
                jsonobj.put("PlayerName", mHelper.GetPlayerName());
                jsonobj.put("PlayerPic", mHelper.GetPlayerPic());
                jsonobj.put("PlayerID", mHelper.GetPlayerID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PluginManager.nativeOnMessageResult(jsonobj.toString());
        }
    }

    /**
     * Integer form for ReceiveMessageProcessInt. IsLogin1 below is the boolean form used inside
     * this class.
     */
    public int IsLogin() {
        if (mHelper != null && mHelper.isSignedIn()) {
            return 1;
        } else {
            return 0;
        }
    }
    public boolean IsLogin1() {
        if (mHelper != null && mHelper.isSignedIn()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * LogOut is reported only when a signed-in session was actually ended.
     */
    public void LogOut() {
        if (mHelper != null && mHelper.isSignedIn()) {
            mHelper.signOut();

            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("CallFunctionKey", "LogOut");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PluginManager.nativeOnMessageResult(jsonobj.toString());
        }
    }

    //시작 멀티 접속
    public void startInvitationGame() {
        // The chosen invitation comes back under RC_INVITATION_INBOX and is joined in mode 2.
        Intent i = Games.Invitations.getInvitationInboxIntent(mHelper.getApiClient());
        ((Activity)_context).startActivityForResult(i, RC_INVITATION_INBOX);
    }

    public void startFriendsGame() {

        // The selector allows exactly one opponent (minimum 1, maximum 1).
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(mHelper.getApiClient(),1, 1);
        ((Activity)_context).startActivityForResult(intent, RC_SELECT_PLAYERS);

    }

    /**
     * Resets every per-match field, creates or joins a room by mode, then starts the timer thread.
     * Mode 0 auto-matches, mode 1 invites the players in data, and mode 2 accepts the invitation
     * in data. data may be null only for mode 0.
     */
    private void startQuickGame(int mode, Intent data) {
        mMyId = null;
        // mGameSeed starts from the same value, so without peers the seed is the local random.
        mMyRandom = new Random().nextInt();
        mGameState = PlayGameState.WaitingForMatch;
        mGameSeed = mMyRandom;
        mGameExit = false;
        mGameStart = true;
        mGameLeave = false;
        mGameTimer = SystemClock.uptimeMillis();
        mParticipants = null;
        // A fresh empty map marks a match as running. updateRoom, connectedParticipant and
        // showWaitingRoom depend on it being non-null.
        mParticipantsState = new HashMap<String, ParticipantState>();
        mParticipantsCount = 0;
        connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        switch (mode) {
            case 0:
                // quick-start a game with 3 randomly selected opponents
                final int MIN_OPPONENTS = 3, MAX_OPPONENTS = 3;
                // The third argument is the exclusive bit mask, and 0 sets no role exclusion.
                Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                        MIN_OPPONENTS, MAX_OPPONENTS, 0);
                RoomConfig.Builder rtmConfigBuilder = makeBasicRoomConfigBuilder();
                rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
                // Every mode here sets variant 2 on its room, so all rooms this class creates or
                // joins share one variant.
                rtmConfigBuilder.setVariant(2);
                RoomConfig rc;
                rc = rtmConfigBuilder.build();

                Games.RealTimeMultiplayer.create(mHelper.getApiClient(), rc);
                keepScreenOn();
                break;

            case 1:
                ArrayList<String> invitees = data
                        .getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

                // create the room and specify a variant
                RoomConfig.Builder rtmConfigBuilder1 = makeBasicRoomConfigBuilder();
                rtmConfigBuilder1.addPlayersToInvite(invitees);
                rtmConfigBuilder1.setVariant(2);
                RoomConfig rc1;
                rc1 = rtmConfigBuilder1.build();

                Games.RealTimeMultiplayer.create(mHelper.getApiClient(), rc1);

                keepScreenOn();


                // After creating the invitee room, mode 1 also joins an invitation if the intent
                // carries one. Both paths use the same listeners.
                Invitation invitation = data
                        .getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

                // accept invitation
                if (invitation != null) {
                    String invId = invitation.getInvitationId();
                    if (invId != null) {
                        RoomConfig.Builder builder;
                        builder = RoomConfig.builder(mRoomUpdateListener);
                        builder.setInvitationIdToAccept( invId )
                                .setMessageReceivedListener(mRealTimeMessageReceivedListener)
                                .setRoomStatusUpdateListener(mRoomStatusUpdateListener);

                        builder.setVariant(2);
                        Games.RealTimeMultiplayer.join(mHelper.getApiClient(), builder.build());
                    }
                }
                keepScreenOn();
                break;
            case 2:
                invitation = data
                        .getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

                // accept invitation
                if (invitation != null) {
                    String invId = invitation.getInvitationId();
                    if (invId != null) {
                        RoomConfig.Builder builder;
                        builder = RoomConfig.builder(mRoomUpdateListener);
                        builder.setInvitationIdToAccept( invId )
                                .setMessageReceivedListener(mRealTimeMessageReceivedListener)
                                .setRoomStatusUpdateListener(mRoomStatusUpdateListener);

                        builder.setVariant(2);
                        Games.RealTimeMultiplayer.join(mHelper.getApiClient(), builder.build());
                    }
                }
                keepScreenOn();
                break;
        }

        // UI 업데이트용 타이머
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms until mGameExit is set. Each pass posts the state step to the
                // UI thread, so the step runs there and not on this background thread.
                while (!mGameExit) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Thread.interrupted clears the interrupt flag, and the tick is skipped.
                    if (Thread.interrupted()) {
                        continue;
                    }

                    ((Activity) _context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            long _timer = SystemClock.uptimeMillis();
                            int _alive = 0;
                            int _ready = 0;

                            if (mParticipantsState != null) {
                                if (mParticipants != null){
                                    // Once the random stage has begun, a peer whose room status is
                                    // left or unresponsive is marked Dead here, because onPeerLeft
                                    // and onPeersDisconnected do nothing.
                                    if (mGameState.getValue() >= PlayGameState.WaitingForRandom.getValue()){
                                            for (Participant p : mParticipants) {
                                                String id = p.getParticipantId();
                                                if (mMyId == null || !mMyId.equals(id)) {
                                                    ParticipantState pParticipantState = mParticipantsState.get(id);
                                                    if (pParticipantState != null && pParticipantState.headway != ParticipantsEnum.Dead.getValue()) {
                                                        int state = p.getStatus();
                                                        if (state == Participant.STATUS_LEFT || state == Participant.STATUS_UNRESPONSIVE) {
                                                            disconnectedParticipant(id);
                                                        }
                                                    }
                                                }
                                            }
                                    }
                                }

                                // Dead entries are not counted. _alive counts the rest, and _ready
                                // counts those that reached the step the local state waits for:
                                // Random, Begin, or Done while Active.
                                for (String ID : mParticipantsState.keySet()) {
                                    ParticipantState p = mParticipantsState.get(ID);
                                    if (p.headway == ParticipantsEnum.Dead.getValue()) {
                                        //* dead or not ready
                                    } else {
                                        _alive += 1;

                                        if (mGameState == PlayGameState.WaitingForRandom) {
                                            if (p.headway >= ParticipantsEnum.Random.getValue()) {
                                                _ready += 1;
                                            }
                                        } else if (mGameState == PlayGameState.WaitingForBegin) {
                                            if (p.headway >= ParticipantsEnum.Begin.getValue()) {
                                                _ready += 1;
                                            }
                                        } else if (mGameState == PlayGameState.Active) {
                                            if (p.headway == ParticipantsEnum.Done.getValue()) {
                                                _ready += 1;
                                            }
                                        }
                                    }
                                }
                            }

                            // Matching has 20000 ms from startQuickGame before the match ends with
                            // EndTimeout.
                            if (mGameState == PlayGameState.WaitingForMatch) {
                                if (_timer - mGameTimer > 20000) {
                                    Log.d("Play Games", "nativeMultiState timeout!!!");
                                    mGameState = PlayGameState.EndTimeout;
                                }
                            } else if (mGameState == PlayGameState.WaitingForRandom) {
                                // && binds tighter than ||, so the test is (alive > 0 and all
                                // ready) or more than 5000 ms elapsed. Example: 3 alive and 2
                                // ready at 4 s waits; at 5.1 s it moves on anyway.
                                if (_alive > 0 && _alive == _ready || _timer - mGameTimer > 5000) {
                                    waitingToBegin();
                                }
                            } else if (mGameState == PlayGameState.WaitingForBegin) {
                                // The same test with mGameStart added. If the 5 s limit passes
                                // with no alive peer, the result is EndNoParticipant instead of
                                // Active.
                                if (_alive > 0 && _alive == _ready && mGameStart || _timer - mGameTimer > 5000) {
                                    if (_alive == 0) {
                                        mGameState = PlayGameState.EndNoParticipant;
                                    } else {
                                        mGameState = PlayGameState.Active;
                                        JSONObject jsonObj = new JSONObject();
                                        try {
                                            jsonObj.put("CallFunctionKey", "MultiActive");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        PluginManager.nativeOnMessageResult(jsonObj.toString());
                                    }
                                }
                            } else if (mGameState == PlayGameState.Active) {
                                // Play ends when the number of alive peers equals the number that
                                // sent Done. With zero alive peers, 0 equals 0, so the first
                                // Active tick ends it.
                                if (_alive == _ready) {
                                    mGameState = PlayGameState.Done;
                                }
                            }
                            if (mGameState == PlayGameState.Active) {
                                // Network loss is checked only while Active. Losing it then ends
                                // the match with EndDisconnect.
                                if (getConnectivityStatus() == false) {
                                    mGameState = PlayGameState.EndDisconnect;
                                }
                            }
                            // Sent on every tick, so native code also sees the end state that
                            // stops the loop.
                            JNIMultiState(mGameState, _alive);

                            // End states close the room, except EndStop, which keeps it; every end
                            // state stops the loop.
                            if (mGameState.getValue() >= PlayGameState.EndNone.getValue()) {
                                if (mGameState != PlayGameState.EndStop) {
                                    closeRoom();
                                }

                                mGameExit = true;
                            }
                        }
                    });
                }
                Log.d(TAG, "Thread End");
            }
        }).start();
    }

    /**
     * Builds a room configuration wired to the three listeners from init. Those fields must be set
     * before this is called.
     */
    private RoomConfig.Builder makeBasicRoomConfigBuilder() {

        return RoomConfig.builder(mRoomUpdateListener)
                .setMessageReceivedListener(mRealTimeMessageReceivedListener)
                .setRoomStatusUpdateListener(mRoomStatusUpdateListener);

    }

    /**
     * True while the waiting-room screen launched here is open. Whichever path closes it clears
     * the flag first, so waitingRoomResult runs only once.
     */
    boolean mShowRoom;
    // Show the waiting room UI to track the progress of other players as they enter the
    // room and get connected.
    void showWaitingRoom(Room room) {
        // Rooms that arrive after a timeout, after the map was cleared, or with an id other than
        // the current room are left instead of shown.
        if (mGameState == PlayGameState.EndTimeout || mParticipantsState == null || (mRoomId != null && !mRoomId.equals(room.getRoomId()))) {
            Log.d(TAG, "showWaitingRoom failed!!!");
            Games.RealTimeMultiplayer.leave(mHelper.getApiClient(), mRoomUpdateListener, room.getRoomId());
            return;
        }

        Log.d(TAG, "showWaitingRoom success...");

        // Integer.MAX_VALUE means the waiting room never finishes on its own player count. It
        // closes by user action or through finishActivity when a peer's random message arrives.
        final int MIN_PLAYERS = Integer.MAX_VALUE;
        Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(mHelper.getApiClient(), room, MIN_PLAYERS);

        ((Activity)_context).startActivityForResult(i, RC_WAITING_ROOM);
        // Set after the launch so the timer loop, which is in WaitingForMatch and has the 20 s
        // limit, stops checking for a timeout.
        mGameState = PlayGameState.WaitingForRoom;

        mShowRoom=true;
        JNIWaitRoomOpen();

        // show updated room
        updateRoom(room);
    }

    // Keep the screen on while a multiplayer game is being set up or played.
    void keepScreenOn() {
        ((Activity)_context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Clear the flag that keeps the screen on.
    void stopKeepingScreenOn() {
        ((Activity)_context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * True only for an active network that is Wi-Fi or mobile and connected. Any other type, or no
     * active network, gives false.
     */
    boolean getConnectivityStatus() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected()) {
                return true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE && activeNetwork.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Moves to WaitingForBegin, restarts the stage clock, lowers the seed to the minimum of every
     * peer's random, and broadcasts it. Example: mGameSeed 50 with peers holding -7 and 12 gives
     * -7. A peer whose random never arrived still holds 0, which pulls a positive seed down to 0.
     * Dead peers' values count too.
     */
    void waitingToBegin() {
        Log.d("PlayGoogle", "waitingToBegin");
        mGameState = PlayGameState.WaitingForBegin;
        mGameTimer = SystemClock.uptimeMillis();

        for (String ID : mParticipantsState.keySet()) {
            ParticipantState p = mParticipantsState.get(ID);
            if (mGameSeed > p.random) {
                mGameSeed = p.random;
            }
            p.timer = mGameTimer;
        }

        // Seed2 is the room id's hash. All peers share the id, so they compute the same value.
        JNISendBegin(-1, mGameSeed, mRoomId.hashCode());
    }

    /**
     * Leaves the room only when the connection was not lost and the client is connected, then
     * clears the room fields. mGameExit and the screen flag are reset even when no room was
     * recorded.
     */
    public void closeRoom() {
        if (mRoomId != null) {
            Log.d("PlayGoogle", "closeRoom success...");
            if (!mGameLeave && mHelper.getApiClient().isConnected()) {
                Games.RealTimeMultiplayer.leave(mHelper.getApiClient(), mRoomUpdateListener, mRoomId);
            }
            mRoomId = null;
            mParticipantsState = null;
            mParticipants = null;
        }
        mGameExit = true;

        stopKeepingScreenOn();
    }

    /**
     * Refreshes the participant list, resolves the local id once, and makes sure each listed peer
     * has a record that can receive data.
     */
    void updateRoom(Room room) {

        // A late callback after CloseRoom or DisConnect finds the state map cleared.
        if (room == null || mParticipantsState == null) {
            return;
        }

        mParticipants = room.getParticipants();

        if (mMyId == null) {
            mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(mHelper.getApiClient()));
        }

        String ID;
        ParticipantState p;

        for (Participant pa : mParticipants) {
            ID = pa.getParticipantId();

            // connectedParticipant returns true only when it creates a record, and a new record
            // already gets dosend true. The other branch turns on sending for existing peers that
            // are still alive.
            boolean rtn = connectedParticipant(ID, true);
            if (!rtn) {
                p = mParticipantsState.get(ID);
                if (p != null && p.headway > ParticipantsEnum.Dead.getValue()) {
                    p.dosend = true;
                }
            }
        }
    }

    /**
     * Returns true only when it creates a new record. It assumes the map is non-null whenever
     * mRoomId is set. The local id and already-known peers return false.
     */
    boolean connectedParticipant(String actorID, boolean sendState) {
        if (mRoomId == null) {
            return false;
        }

        if (mMyId != null && mMyId.equals(actorID)) {
            return false;
        }

        if (!mParticipantsState.containsKey(actorID)) {
            ParticipantState p = new ParticipantState(actorID, ParticipantsEnum.Match.getValue());
            p.dosend = sendState;
            mParticipantsState.put(actorID, p);
            // Counts alive peers including the new one. This is the size sent with the catch-up
            // random.
            int num = alivedParticipantCount();

            // A peer that appears after a stage began gets the message it missed. The message is
            // aimed at its own bit only, and the stage's values are resent unchanged.
            if (mGameState == PlayGameState.WaitingForRandom) {
                // send a random number to the new one
                JNISendRandom(p.bitone, mMyRandom, num);
            } else if (mGameState == PlayGameState.WaitingForBegin) {
                // send a seed number to the new one
                JNISendBegin(p.bitone, mGameSeed, mRoomId.hashCode());
                // Once the map holds as many peers as the largest reported room size, the begin
                // gate opens again.
                if (!mGameStart) {
                    if (mParticipantsCount <= mParticipantsState.size()) {
                        mGameStart = true;
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * The peer is marked Dead but stays in the map, so its bit stays reserved and
     * wholeParticipantCount still counts it. Native code is told to remove the player only before
     * play becomes Active.
     */
    void disconnectedParticipant(String actorID) {
        if (mRoomId == null) {
            return;
        }

        if (mMyId != null && mMyId.equals(actorID)) {
            return;
        }

        if (mParticipantsState.containsKey(actorID)) {
            ParticipantState p = mParticipantsState.get(actorID);
            if (p.headway > ParticipantsEnum.Dead.getValue()) {
                // the participant has left
                p.headway = ParticipantsEnum.Dead.getValue();

                if (mGameState.getValue() < PlayGameState.Active.getValue()) {
                    JNIRemovePlayer(actorID);
                }
            }
        }
    }

    /**
     * Counts only peers above Dead; 0 when no match is running.
     */
    int alivedParticipantCount() {
        int rtn = 0;
        if (mParticipantsState != null) {
            for (String ID : mParticipantsState.keySet()) {
                ParticipantState p = mParticipantsState.get(ID);
                if (p.headway > ParticipantsEnum.Dead.getValue()) {
                    rtn += 1;
                }
            }
        }
        return rtn;
    }

    /**
     * Counts every record, Dead peers included; 0 when the map is null.
     */
    int wholeParticipantCount() {
        int rtn = 0;
        if (mParticipantsState != null) {
            rtn = mParticipantsState.size();
        }
        return rtn;
    }

    /**
     * Any state up to Active becomes EndDisconnect, while an existing end state is kept. closeRoom
     * then sets mGameExit, so the loop stops.
     */
    void showGameError() {
        if (mGameState.getValue() <= PlayGameState.Active.getValue()) {
            mGameState = PlayGameState.EndDisconnect;
        }
        closeRoom();
    }

    /*
     * GAME LOGIC SECTION.
     */
    public void clearInvite(String invitationId) {
        // Declines the invitation with this id on the server.
        Games.RealTimeMultiplayer.declineInvitation(mHelper.getApiClient(), invitationId);
    }

    /**
     * Sends the JSON text to alive peers that can receive and whose bit matches the mask. Example:
     * mask 2 reaches only the peer holding bit 2, and -1 reaches all. The key "RecvStageAcitve"
     * goes unreliably, and any other key goes reliably. Text that is not JSON is not sent.
     */
    public void sendData(int bitone, String data) {
        if (mRoomId == null) {
            return;
        }

        byte[] buf;
        // Encoded with the platform default charset, since no charset is named.
        buf = data.getBytes();

        ParticipantState p;
        try {
            JSONObject jsonObj = new JSONObject(data);
            String _Function = jsonObj.optString("CallFunctionKey");

            if(_Function.equals("RecvStageAcitve"))
            {
                for (String ID : mParticipantsState.keySet()) {
                    p = mParticipantsState.get(ID);

                    if (ID.equals(mMyId)) {
                        continue;
                    }
                    if (p.headway <= ParticipantsEnum.Dead.getValue()) {
                        continue;
                    }
                    if (p.dosend) {
                        if ((p.bitone & bitone) != 0) {
                            Games.RealTimeMultiplayer.sendUnreliableMessage(mHelper.getApiClient(), buf, mRoomId, ID);

                        }
                    }
                }
            }
            else
            {
                for (String ID : mParticipantsState.keySet()) {
                    p = mParticipantsState.get(ID);

                    if (ID.equals(mMyId)) {
                        continue;
                    }
                    if (p.headway <= ParticipantsEnum.Dead.getValue()) {
                        continue;
                    }
                    if (p.dosend) {
                        if ((p.bitone & bitone) != 0) {
                            Games.RealTimeMultiplayer.sendReliableMessage(mHelper.getApiClient(), null, buf, mRoomId, ID);
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts the random stage: it restarts the clock for the stage and every peer, then broadcasts
     * the local random. Callers are the waiting room's OK result and the forced close on a peer's
     * random message.
     */
    void waitingRoomResult() {
        Log.d("PluginPlatformGameService", "waitingRoomResult");
        mGameState = PlayGameState.WaitingForRandom;
        mGameTimer = SystemClock.uptimeMillis();
        for (String ID : mParticipantsState.keySet()) {
            ParticipantState p = mParticipantsState.get(ID);
            p.timer = mGameTimer;
        }

        // The size sent is the number of records in the map, Dead peers included.
        JNISendRandom(-1, mMyRandom, mParticipantsState.size());
    }

    void JNIWaitRoomOpen() {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "ShowWaitRoom");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    void JNICloseRoom() {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "CloseRoom");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    /**
     * UserLog is always false in this message.
     */
    void JNIMultiState(PlayGameState playGameState, int members) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "MultiState");
            jsonobj.put("GameState", playGameState.getValue());
            jsonobj.put("Size", members);
            jsonobj.put("UserLog", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    void JNIInitPlayer(String myId, String alias) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "InitPlayer");
            jsonobj.put("RoomID", mRoomId);
            jsonobj.put("PID", myId);
            jsonobj.put("Alias", alias);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    void JNIRemovePlayer(String actorID) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "RemovePlayer");
            jsonobj.put("PID", actorID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    void JNISendRandom(int target, int random, int size) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "SendRandom");
            jsonobj.put("Bitone", target);
            jsonobj.put("Random", random);
            jsonobj.put("Size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    /**
     * roomMasterKey travels under the key Seed2.
     */
    void JNISendBegin(int bitone, int seed, int roomMasterKey) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "SendBegin");
            jsonobj.put("Bitone", bitone);
            jsonobj.put("Seed", seed);
            jsonobj.put("Seed2", roomMasterKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    /**
     * Adds the sender's display name under Param.SendUserName when the sender is in the
     * participant list. If the text fails to parse, the empty object built first is what gets
     * sent.
     */
    void JNIRecvRandom(String data){
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj = new JSONObject(data);
            String participantsID = jsonobj.optJSONObject("Param").optString("SendUserID");
            if (mParticipants!=null){
                for (Participant p : mParticipants) {
                    if (p.getParticipantId().equals(participantsID)){
                        jsonobj.optJSONObject("Param").put("SendUserName", p.getDisplayName());
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    /**
     * Same enrichment as JNIRecvRandom, applied to a begin message.
     */
    void JNIRecvBegin(String data) {
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj = new JSONObject(data);
            String participantsID = jsonobj.optJSONObject("Param").optString("SendUserID");
            if (mParticipants!=null){
                for (Participant p : mParticipants) {
                    if (p.getParticipantId().equals(participantsID)){
                        jsonobj.optJSONObject("Param").put("SendUserName", p.getDisplayName());
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    void JNIRecvActive(String data) {
        PluginManager.nativeOnMessageResult(data);
    }

    /**
     * Builds a RecvDone message that carries only the player id.
     */
    void JNIRecvDone(String pid, int[] data) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "RecvDone");
            jsonobj.put("PlayerID", pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    void JNIRecvDone(String data) {
        PluginManager.nativeOnMessageResult(data);
    }

    /**
     * Builds a RecvAlive message that carries only the player id.
     */
    void JNIRecvAlive(String id, int[] data) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "RecvAlive");
            jsonobj.put("PlayerID", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    void JNIRecvAlive(String data) {
        PluginManager.nativeOnMessageResult(data);
    }

    void JNIConnectionCheck(String data) {
        PluginManager.nativeOnMessageResult(data);
    }

    /**
     * Used for an invitation the app was launched with. InvitationReceived below is for one that
     * arrives while signed in.
     */
    void JNIInvitationStarted(String sender, String invitationId) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "InvitationStarted");
            jsonobj.put("InvitationAlias", sender);
            jsonobj.put("InvitationId", invitationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    void JNIInvitationReceived(String sender, String invitationId) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "InvitationReceived");
            jsonobj.put("InvitationAlias", sender);
            jsonobj.put("InvitationId", invitationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    void JNIInvitationRemoved(String invitationId) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "InvitationRemoved");
            jsonobj.put("InvitationId", invitationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    void JNIInvitationClosed() {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "InvitationClosed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonobj.toString());
    }

    @Override
    public void ReceiveMessageFastProcess(byte[] data) {
        if (mParticipantsState == null) {
            return;
        }

        ParticipantState p;

        for (String ID : mParticipantsState.keySet()) {
            p = mParticipantsState.get(ID);

            if (ID.equals(mMyId)) {
                continue;
            }
            if (p.headway <= ParticipantsEnum.Dead.getValue()) {
                continue;
            }
            if (p.dosend) {
                if ((p.bitone & ~0) != 0) {
                    Games.RealTimeMultiplayer.sendUnreliableMessage(mHelper.getApiClient(), data, mRoomId, ID);
                }
            }
        }
    }

    /**
     * JSON form of the stage protocol, keyed by CallFunctionKey, with the sender read from
     * Param.SendUserID. It updates the same headway, seed and count fields as the byte form.
     */
    void RecvMessageProcess(byte[] data) {
        String str = new String(data, 0, data.length);

        ParticipantState state ;

        try {
            JSONObject jsonobj = new JSONObject(str);
            String _Function = jsonobj.optString("CallFunctionKey");

            String sender = jsonobj.optJSONObject("Param").optString("SendUserID");

            state = mParticipantsState.get(sender);

            if (_Function.equals("RecvStageRandom")) {
                int random = jsonobj.optJSONObject("Param").optInt("RandomKey");
                int listNum = jsonobj.optJSONObject("Param").optInt("Size");
                Log.d("PluginPlatformGameService", "Received random number:" + random + ", count:" + listNum);
                state.random = random;
                if (state.headway < ParticipantsEnum.Random.getValue()) {
                    state.headway = ParticipantsEnum.Random.getValue();
                }
                state.setDisplayName();
                JNIRecvRandom(str);

                // Keeps the largest size reported. When more peers are expected than the map
                // holds, the begin gate closes until they connect.
                if (mParticipantsCount < listNum) {
                    mParticipantsCount = listNum;
                }

                if (mParticipantsCount > wholeParticipantCount()) {
                    mGameStart = false;
                }

                // A peer has already moved to the random stage, so the local waiting room is
                // closed and the stage is started here.
                if (mShowRoom) {
                    Log.d("PluginPlatformGameService", "Starting game (force close).");
                    mShowRoom = false;
                    ((Activity) _context).finishActivity(RC_WAITING_ROOM);
                    waitingRoomResult();
                }

            } else if (_Function.equals("RecvStageBegin")) {

                int seed = jsonobj.optJSONObject("Param").optInt("Seed");

                Log.d("PluginPlatformGameService", "Begin message received - seed:" + seed);
                if (mGameSeed > seed) {
                    mGameSeed = seed;
                }

                if (state.headway < ParticipantsEnum.Begin.getValue()) {
                    state.headway = ParticipantsEnum.Begin.getValue();
                }
                state.setDisplayName();
                JNIRecvBegin(str);

            } else if (_Function.equals("RecvStageActive")) {

                ((Activity) _context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Headway is raised on the UI thread, where the timer loop counts peers.
                        if (state.headway < ParticipantsEnum.Active.getValue()) {
                            state.headway = ParticipantsEnum.Active.getValue();
                        }
                        JNIRecvActive(str);
                    }
                });
            } else if (_Function.equals("RecvStageDone")) {

                Log.d("PluginPlatformGameService", "Game over message received");
                if (state.headway < ParticipantsEnum.Done.getValue()) {
                    state.headway = ParticipantsEnum.Done.getValue();

                }
                JNIRecvDone(str);

            } else if (_Function.equals("RecvStageAlive")) {
                Log.d("PluginPlatformGameService", "Alive message received");
                JNIRecvAlive(str);
            } else if (_Function.equals("ConnectionCheck")) {
                Log.d("PluginPlatformGameService", "Connection Checker");
                JNIConnectionCheck(str);
            }
        } catch  (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Header for a byte message: the sender's current headway, display name and id. It returns an
     * empty string when the id is not in the participant list.
     */
    String GetParticipantsStateData(String _ID)
    {
        ParticipantState state = mParticipantsState.get(_ID);
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CallFunctionKey", "ParticipantsState");
            jsonobj.put("State", state.headway);



            for (Participant p : mParticipants) {
                String id = p.getParticipantId();
                if (id.equals(_ID)) {
                    jsonobj.put("SendUserName", p.getDisplayName());
                    jsonobj.put("PlayerID", state.pid);
                    return jsonobj.toString();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Byte protocol with the command in data[1], read unsigned. 2: random stage, with bytes 4 to 7
     * the random and bytes 8 to 11 the room size, both big-endian. 3: begin stage. 4: active. 5:
     * done. 253 and 254 are forwarded without touching state.
     */
    void RecvMessageFastProcess(RealTimeMessage realTimeMessage, byte[] data) {

        if (data == null || data.length < 2) {
            return;
        }

        // the command byte is read unsigned
        int cmd =  data[1] & 0xff;

        String sender = realTimeMessage.getSenderParticipantId();
        ParticipantState state = mParticipantsState.get(sender);
        // Built before the switch, so the header carries the sender's headway as it was before
        // this message.
        final String str = GetParticipantsStateData(sender);
        switch (cmd) {
            case 2: {
                if (data.length < 12) {
                    break;
                }
                if (state.headway < ParticipantsEnum.Random.getValue()) {
                    state.headway = ParticipantsEnum.Random.getValue();
                }

                // Example: bytes 0, 0, 1, 2 give 258.
                state.random = byte2Int( data[4], data[5], data[6], data[7]);
                int listNum = byte2Int( data[8], data[9], data[10], data[11]);
                state.setDisplayName();
                JNIRecvRandom(str, data);

                if (mParticipantsCount < listNum) {
                    mParticipantsCount = listNum;
                }

                if (mParticipantsCount > wholeParticipantCount()) {
                    mGameStart = false;
                }

                if (mShowRoom) {
                    Log.d("PluginPlatformGameService", "Starting game (force close).");
                    mShowRoom = false;
                    ((Activity) _context).finishActivity(RC_WAITING_ROOM);
                    waitingRoomResult();
                }

            } break;
            case 3: {
                if (data.length < 4) {
                    break;
                }
                // data[1] is the command byte itself, and the bytes are signed. Example: data 0,
                // 3, 0, 10 gives 3 * 65025 + 0 + 10 = 195085.
                int seed = data[1] * 255 * 255 + data[2] * 255 + data[3];

                Log.d("PluginPlatformGameService", "Begin message received - seed:" + seed);
                if (mGameSeed > seed) {
                    mGameSeed = seed;
                }

                if (state.headway < ParticipantsEnum.Begin.getValue()) {
                    state.headway = ParticipantsEnum.Begin.getValue();
                }
                state.setDisplayName();
                JNIRecvBegin(str, data);

            } break;
            // Applied on the UI thread, where the timer loop reads headway. The runnable uses the
            // state and data captured here.
            case 4: {
                ((Activity) _context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (state.headway < ParticipantsEnum.Active.getValue()) {
                            state.headway = ParticipantsEnum.Active.getValue();
                        }

                        JNIRecvActive(str, data);
                    }
                });
            } break;
            case 5: {
                Log.d("PluginPlatformGameService", "Game over message received");
                if (state.headway < ParticipantsEnum.Done.getValue()) {
                    state.headway = ParticipantsEnum.Done.getValue();
                }
                JNIRecvDone(str, data);

            } break;
            // Forwarded with the state header; headway is not changed.
            case 253: {
                JNIRecvAlive(str, data);
            } break;
            case 254: {
                JNIConnectionCheck(str, data);
            } break;
            default:
                break;
        }
    }

    /**
     * Fast results go to native code as the JSON header plus the untouched packet bytes.
     */
    void JNIRecvRandom(String strP,byte[] data){
        PluginManager.nativeOnMessageFastResult(strP, data);
    }

    void JNIRecvBegin(String strP,byte[] data) {
        PluginManager.nativeOnMessageFastResult(strP, data);
    }

    void JNIRecvActive(String strP, byte[] data) {
        PluginManager.nativeOnMessageFastResult(strP, data);
    }

    void JNIRecvDone(String strP, byte[] data) {
        PluginManager.nativeOnMessageFastResult(strP, data);
    }

    void JNIRecvAlive(String strP, byte[] data) {
        PluginManager.nativeOnMessageFastResult(strP, data);
    }

    void JNIConnectionCheck(String strP, byte[] data) {
        PluginManager.nativeOnMessageFastResult(strP, data);
    }

    /**
     * On API 23 and later, Login runs at once only when both GET_ACCOUNTS and READ_PHONE_STATE are
     * granted. Otherwise it requests both under LOGIN_PER; both rationale branches make the same
     * request. Earlier versions sign in directly.
     */
    public void LoginPermission()
    {
        Log.d("SNC", "LoginPermission");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(_context.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED && _context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                Login();
            }
            else
            {
                if (((Activity)_context).shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS))
                {
                    ((Activity)_context).requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE}, LOGIN_PER);
                }
                else
                {
                    ((Activity)_context).requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE}, LOGIN_PER);
                }
            }
        }
        else
        {
            Login();
        }

    }

    /**
     * Same permission gate as LoginPermission, resuming LoginStart under LOGINSTART_PER.
     */
    public void LoginStartPermission()
    {
        Log.d("SNC", "LoginStartPermission");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(_context.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED && _context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                LoginStart();
            }
            else
            {
                if (((Activity)_context).shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS))
                {
                    ((Activity)_context).requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE}, LOGINSTART_PER);
                }
                else
                {
                    ((Activity)_context).requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE}, LOGINSTART_PER);
                }
            }
        }
        else
        {
            LoginStart();
        }

    }

    /**
     * Same permission gate, resuming an auto-match under MULTIPLAY_PER. A SecurityException while
     * starting signs out and reports google_disconnect_multi.
     */
    public void QuickGamePermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(_context.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED && _context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                try{
                    startQuickGame(0, null);
                }
                catch (SecurityException e){
                    mHelper.signOut2();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("CallFunctionKey", "google_disconnect_multi");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    PluginManager.nativeOnMessageResult(json.toString());
                }
            }
            else
            {
                if (((Activity)_context).shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS))
                {
                    ((Activity)_context).requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE}, MULTIPLAY_PER);
                }
                else
                {
                    ((Activity)_context).requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE}, MULTIPLAY_PER);
                }
            }
        }
        else
        {
            try{
                startQuickGame(0, null);
            }
            catch (SecurityException e){
                mHelper.signOut2();
                JSONObject json = new JSONObject();
                try {
                    json.put("CallFunctionKey", "google_disconnect_multi");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                PluginManager.nativeOnMessageResult(json.toString());
            }
        }
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode)
        {
            case LOGIN_PER:
            {
                Login();
            }
            break;

            case LOGINSTART_PER:
            {
                LoginStart();
            }
            break;

            case MULTIPLAY_PER:
            {
                try{
                    // Here a SecurityException is reported as PermissionErrorMulti, not as
                    // google_disconnect_multi.
                    startQuickGame(0, null);
                }
                catch (SecurityException e){
                    mHelper.signOut2();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("CallFunctionKey", "PermissionErrorMulti");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    PluginManager.nativeOnMessageResult(json.toString());
                }
            }
            break;
        }
        return false;
    }

    // big-endian: byte1 is the most significant byte
    public static int byte2Int(byte byte1,byte byte2,byte byte3, byte byte4) {
        // Masking each byte stops sign extension; for example byte 0xFF adds 255, not -1.
        return ((byte1 & 0xFF) << 24) + ((byte2 & 0xFF) << 16) + ((byte3 & 0xFF) << 8) + (byte4 & 0xFF);
    }

    /**
     * Little-endian, 4 bytes per int, the reverse of byte2Int's order. Example: 258 becomes 02 01
     * 00 00.
     */
    byte[] int2byte(int[] src){
        int srcLength = src.length;
        byte[] dst = new byte[srcLength << 2];

        for (int i=0; i<srcLength; i++) {
            int x = src[i];
            int j = i << 2;
            dst[j++] = (byte) ((x >>> 0) & 0xff);
            dst[j++] = (byte) ((x >>> 8) & 0xff);
            dst[j++] = (byte) ((x >>> 16) & 0xff);
            dst[j++] = (byte) ((x >>> 24) & 0xff);
        }
        return dst;
    }

    /**
     * Inverse of int2byte: each group of 4 bytes is read little-endian. The top byte needs no mask
     * because shifting by 24 drops its sign bits.
     */
    int[] byte2int(byte[] buf) {
        int bufLength = buf.length;
        int j = 0;
        int[] dst = new int[bufLength / 4];
        for (int i=0; i<bufLength; i+=4) {
            int t =( buf[i] & 0xff) | ((buf[i + 1] & 0xff) << 8) |
                    ((buf[i + 2] & 0xff) << 16) | (buf[i + 3] << 24);
            dst[j++]=t;
        }
        return dst;
    }

    /**
     * Same decoding, but it starts after the first nLen bytes, so the array holds (length - nLen)
     * / 4 ints.
     */
    int[] byte2int(byte[] buf, int nLen) {
        int bufLength = buf.length;
        int j = 0;
        int[] dst = new int[(bufLength-nLen) / 4];
        for (int i=nLen; i<bufLength; i+=4) {
            int t =( buf[i] & 0xff) | ((buf[i + 1] & 0xff) << 8) |
                    ((buf[i + 2] & 0xff) << 16) | (buf[i + 3] << 24);
            dst[j++]=t;
        }
        return dst;
    }

    /**
     * Depends on the static helper set by init(Context, int).
     */
    public static String GetPlayerID()
    {
        return mHelper.GetPlayerID();
    }
    /**
     * Forwards to the static helper; init(Context, int) must have run first.
     */
    public static void BumpAPIConnectCheck()
    {
        mHelper.BumpReconnected();
    }

    /**
     * The plugin name is TAG.
     */
    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public String getSDKVersion() {
        return "";
    }
}
