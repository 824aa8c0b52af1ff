/*
 * Drives PluginPlatformGameService through sign-in, leaderboards, achievements and real-time
 * rooms, and checks the JSON it posts to the native side. Tests script the app with AppTest steps
 * such as answer, grant and wait. They read the plugin instance out of PluginManager's static
 * listener map and inject room messages and peer callbacks directly into its listeners. Most room
 * tests start from inRoom(), so their peers p_2, p_3 and p_4 and their timings all come from that
 * one setup.
 */
package com.brirotro.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.brirotro.pluginmgr.PluginManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;

import host.AppTest;
import nativelib.NativeLib;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PluginPlatformGameServiceTest extends AppTest {
    private static final String INIT = "plugin PluginPlatformGameService 1";
    private static final String SIGN_IN = "answer OK id=g10001 email=yuna@example.com name=Yuna";
    private static final String IS_LOGIN = "call PluginManager ReceiveMessageProcessInt {\"PluginName\":\"PluginPlatformGameService\",\"CallFunction\":\"isLogin\"}";

    @After
    public void after() throws Exception {
        // plugin() returns null when the plugin was never registered, so tests that never ran INIT
        // skip the cleanup.
        PluginPlatformGameService g = plugin();
        if (g != null && g.mGameTimer != 0) {
            // The game's timer thread ends after its next tick, which runs here.
            g.mGameExit = true;
            // This waits long enough for that tick, so the thread does not outlive the test and
            // keep posting into the next one.
            steps("wait 600");
        }
    }

    private static String send(String command, String param) {
        return "call PluginManager ReceiveMessageProcess {\"PluginName\":\"PluginPlatformGameService\",\"CallFunction\":\"" + command + "\"" + param + "}";
    }

    private static String send(String command) {
        return send(command, "");
    }

    /** The results posted to the native side under this CallFunctionKey. */
    private static List<JSONObject> posted(String key) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String line : NativeLib.of("nativeOnMessageResult")) {
            // Index 22 skips the 21 characters of "nativeOnMessageResult" plus the space after
            // them. optString yields "" when a result has no key, so such lines never match.
            JSONObject j = new JSONObject(line.substring(22));
            if (j.optString("CallFunctionKey").equals(key)) out.add(j);
        }
        return out;
    }

    private static JSONObject last(String key) throws Exception {
        List<JSONObject> all = posted(key);
        // Throws IndexOutOfBoundsException when nothing was posted under the key, because get(-1)
        // fails.
        return all.get(all.size() - 1);
    }

    private String lastStarted() {
        // reduce keeps the last matching line, and the empty-string fallback makes contains()
        // checks simply fail when no activity was started.
        return s.seen.stream().filter(l -> l.startsWith("activity started")).reduce((a, b) -> b).orElse("");
    }

    private PluginPlatformGameService plugin() throws Exception {
        Field f = PluginManager.class.getDeclaredField("sListeners");
        f.setAccessible(true);
        // The static map sListeners is keyed by plugin name. A missing entry yields null, and the
        // cast of null succeeds.
        return (PluginPlatformGameService) ((Map<?, ?>) f.get(null)).get("PluginPlatformGameService");
    }

    /** Signed in, in a quick game's room whose waiting room is open. */
    private PluginPlatformGameService inRoom() throws Exception {
        // The final grant answers the permission prompt that StartQuickGame raises, which leaves
        // the waiting room on screen.
        steps(INIT, SIGN_IN, send("StartQuickGame"), "grant");
        return plugin();
    }

    private static void message(PluginPlatformGameService g, String from, int... bytes) {
        byte[] b = new byte[bytes.length];
        // The cast keeps only the low 8 bits, so values above 127 become negative bytes; for
        // example, 253 becomes -3.
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        g.mRealTimeMessageReceivedListener.onRealTimeMessageReceived(new RealTimeMessage(from, b));
    }

    /** A Random packet: the value in bytes 4-7 and the room size 3 in bytes 8-11. */
    private static void random(PluginPlatformGameService g, String from, int v) {
        // The value is split big-endian. For example, 1000000 (0x000F4240) gives bytes 0, 15, 66,
        // 64.
        message(g, from, 0, 2, 0, 0, v >>> 24, v >>> 16, v >>> 8, v, 0, 0, 0, 3);
    }

    @Test
    public void initSignsInThroughTheSignInScreen() throws Exception {
        steps(INIT);
        assertEquals(1, posted("PluginPlatformGameService Init Complete").size());
        // INIT alone opens the sign-in screen with request code 9001. SIGN_IN answers it with the
        // player's id, email and name.
        assertTrue(lastStarted().contains("action=com.google.android.gms.auth.SIGN_IN for result 9001"));
        steps(SIGN_IN);
        JSONObject in = last("LogIn");
        assertEquals("g10001", in.getString("PlayerID"));
        assertEquals("yuna@example.com", in.getString("EMail"));
        assertEquals("Yuna", in.getString("PlayerName"));
        // The picture URI is built from the player id g10001.
        assertEquals("content://com.google.android.gms.games/players/g10001/icon", in.getString("PlayerPic"));
        assertEquals("inv-1", last("InvitationReceived").getString("InvitationId"));
        steps(IS_LOGIN);
        assertTrue(s.seen.contains("-> 1"));
    }

    @Test
    public void loginAfterACancelledSignInAsksPermissionsFirst() throws Exception {
        steps(INIT, "answer CANCELED");
        assertEquals(1, posted("LogInFailed").size());
        assertTrue(s.seen.contains("toast: Sign in Failed"));
        steps(send("Login"), "grant", SIGN_IN);
        // A Login after a failed sign-in first requests both permissions with request code 100000.
        // The sign-in only follows once they are granted.
        assertTrue(s.seen.contains("permission asked: [android.permission.GET_ACCOUNTS, android.permission.READ_PHONE_STATE] code 100000"));
        assertEquals("g10001", last("LogIn").getString("PlayerID"));
    }

    @Test
    public void loginStartGoesOnWithTheSignInUnderWay() throws Exception {
        // With both permissions already granted, LoginStart raises no prompt and the sign-in
        // started by INIT completes once.
        shadowOf(s.activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
        steps(INIT, send("LoginStart"), SIGN_IN);
        assertEquals(1, posted("LogIn").size());
        // After Logout, a second LoginStart without any answer leaves the LogIn count at 1.
        steps(send("Logout"), send("LoginStart"));
        assertEquals(1, posted("LogOut").size());
        assertEquals(1, posted("LogIn").size());
    }

    @Test
    public void logoutPostsLogOutAndIsLoginTurnsZero() throws Exception {
        steps(INIT, SIGN_IN, send("Logout"), IS_LOGIN);
        assertEquals(1, posted("LogOut").size());
        assertTrue(s.seen.contains("-> 0"));
    }

    @Test
    public void leaderboardsKeepTheBestScoreAndShowIt() throws Exception {
        // The lower score 200 is sent after 300, and the leaderboard shown must still carry 300.
        steps(INIT, SIGN_IN, send("SetLeaderBoard", ",\"Key\":\"stage1\",\"Score\":300"),
                send("SetLeaderBoard", ",\"Key\":\"stage1\",\"Score\":200"), send("ShowSingleLeaderBoard", ",\"Key\":\"stage1\""));
        assertTrue(lastStarted().contains("leaderboard=stage1;") && lastStarted().contains("score=300;"));
        // The leaderboard screen is answered with result code 10001. The next ShowLeaderBoard then
        // posts both disconnect keys once.
        steps("answer 10001", send("ShowLeaderBoard"));
        assertEquals(1, posted("google_disconnect").size());
        assertEquals(1, posted("google_disconnect_leaderboard").size());
    }

    @Test
    public void achievementsUnlockAndShow() throws Exception {
        steps(INIT, SIGN_IN, send("GameService_SetAchievements", ",\"Param\":{\"Achievements\":\"first_win\"}"), send("GameService_ShowAchievements"));
        assertTrue(lastStarted().contains("SHOW_ACHIEVEMENTS extras={unlocked=[first_win];} for result 9004"));
    }

    @Test
    public void quickGameRunsRandomBeginActiveUntilCloseRoom() throws Exception {
        inRoom();
        assertTrue(lastStarted().contains("SHOW_REAL_TIME_WAITING_ROOM"));
        assertEquals(1, posted("ShowWaitRoom").size());
        assertEquals("Yuna", last("InitPlayer").getString("Alias"));
        // Closing the waiting room with OK starts the exchange of random values across the
        // 3-player room.
        steps("answer OK");
        assertEquals(3, last("SendRandom").getInt("Size"));
        // Each stage waits a little over 5 s and then about 1 s before the next post is expected.
        steps("wait 5100", "wait 1100");
        assertEquals(-1, last("SendBegin").getInt("Bitone"));
        steps("wait 5100", "wait 1100");
        assertEquals(1, posted("MultiActive").size());
        assertEquals(4, last("MultiState").getInt("GameState"));
        assertEquals(3, last("MultiState").getInt("Size"));
        steps(send("CloseRoom"));
        assertEquals(1, posted("CloseRoom").size());
    }

    @Test
    public void friendsGameInvitesThePickedPlayer() throws Exception {
        steps(INIT, SIGN_IN, send("StartFriendsGame"), "answer OK players:list=nobody");
        // Picking a player id the service does not know leaves the plugin in state 15, and no
        // waiting room is shown.
        assertEquals(15, plugin().mGameState.getValue());
        assertEquals(0, posted("ShowWaitRoom").size());
        steps(send("StartFriendsGame"), "answer OK players:list=g20002");
        assertTrue(lastStarted().contains("participants=[Yuna, Joon]"));
    }

    @Test
    public void invitationGameJoinsTheInvitersRoom() throws Exception {
        steps(INIT, SIGN_IN, send("StartInvitationGame"));
        // The last started activity is the invitation inbox. Its extra "inv-1" holds the pending
        // invitation, which is returned here as if picked.
        Intent inbox = s.started.get(s.started.size() - 1);
        shadowOf(s.activity).receiveResult(inbox, Activity.RESULT_OK,
                new Intent().putExtra(Multiplayer.EXTRA_INVITATION, (Invitation) inbox.getParcelableExtra("inv-1")));
        s.settle();
        assertTrue(lastStarted().contains("participants=[Hana, Yuna]"));
        assertEquals("p_2", last("InitPlayer").getString("PID"));
        // the same invitation, accepted once more, is no longer waiting: the join fails
        steps("answer CANCELED", send("StartInvitationGame"));
        shadowOf(s.activity).receiveResult(s.started.get(s.started.size() - 1), Activity.RESULT_OK,
                new Intent().putExtra(Multiplayer.EXTRA_INVITATION, (Invitation) inbox.getParcelableExtra("inv-1")));
        s.settle();
        assertEquals(1, posted("ShowWaitRoom").size());
        assertNull(plugin().mRoomId);
    }

    @Test
    public void sendDataReachesEachPeerOnce() throws Exception {
        PluginPlatformGameService g = inRoom();
        steps(send("SendData", ",\"Param\":{}"));
        for (Participant p : g.mParticipants) {
            // The sender's own participant must receive nothing, and every other participant must
            // receive exactly one copy.
            assertEquals(p.getParticipantId().equals(g.mMyId) ? 0 : 1, p.received.size());
        }
    }

    @Test
    public void disconnectLeavesTheRoomAndNamesComeFromIt() throws Exception {
        inRoom();
        // Reads the current room through reflection before DisConnect, so a late callback can be
        // replayed against it afterwards.
        Field current = RealTimeMultiplayer.class.getDeclaredField("mCurrent");
        current.setAccessible(true);
        Room room = (Room) current.get(Games.RealTimeMultiplayer);
        steps(send("GetDisplayName", ",\"ID\":\"p_2\""), send("CheckConnection"), send("DisConnect"));
        assertEquals("Mina", last("Displayname").getString("Name"));
        assertEquals(1, posted("google_logout_popup").size());
        assertEquals(1, posted("CloseRoom").size());
        assertNull(plugin().mRoomId);
        // a room callback that was on its way finds no room
        plugin().mRoomStatusUpdateListener.onPeersConnected(room, List.of("p_2"));
        assertNull(plugin().mParticipants);
    }

    @Test
    public void aNewPeerTakesTheLowestFreeBit() throws Exception {
        PluginPlatformGameService g = inRoom();
        // The three peers hold bits 1, 2 and 4.
        assertEquals(List.of(1, 2, 4), List.of(g.mParticipantsState.get("p_2").bitone, g.mParticipantsState.get("p_3").bitone, g.mParticipantsState.get("p_4").bitone));
        // p_3, which holds bit 2, is dropped. An unknown sender p_9 then sends a packet, and the
        // test expects it to get bit 8.
        g.disconnectedParticipant("p_3");
        message(g, "p_9", 0, 253);
        assertEquals(8, g.mParticipantsState.get("p_9").bitone);
    }

    @Test
    public void theSmallestSeedWinsAndHeadwayOnlyRises() throws Exception {
        PluginPlatformGameService g = inRoom();
        // Setting both fields to 5000000 makes every peer's value below lower than this player's
        // own.
        g.mMyRandom = 5000000;
        g.mGameSeed = 5000000;
        // The second byte 5 from p_4 is expected to become p_4's headway.
        message(g, "p_4", 0, 5);
        random(g, "p_2", 3000000);
        random(g, "p_3", 1000000);
        random(g, "p_4", 2000000);
        assertEquals(5, g.mParticipantsState.get("p_4").headway);
        steps("wait 1100");
        // The smallest value sent, 1000000 from p_3, must be the seed posted in SendBegin.
        assertEquals(1000000, last("SendBegin").getInt("Seed"));
        message(g, "p_2", 0, 3, 0, 1);
        message(g, "p_3", 0, 3, 100, 1);
        // After the two packets the seed must be 3*255*255+1 = 195076.
        assertEquals(3 * 255 * 255 + 1, g.mGameSeed);
    }

    @Test
    public void noRoomIn20sEndsInTimeout() throws Exception {
        // Picking no invitation leaves no room. After 20 s plus the next stage's wait, the state
        // must be 13.
        steps(INIT, SIGN_IN, send("StartInvitationGame"), "answer OK picked=none", "wait 20100", "wait 1100");
        assertEquals(13, last("MultiState").getInt("GameState"));
    }

    @Test
    public void peersLeavingBeforeActiveEndTheGameWithNoParticipant() throws Exception {
        PluginPlatformGameService g = inRoom();
        steps("answer OK");
        // All three peers drop before the game turns active, and each drop must post one
        // RemovePlayer.
        for (String p : List.of("p_2", "p_3", "p_4")) g.mRoomStatusUpdateListener.onP2PDisconnected(p);
        assertEquals(3, posted("RemovePlayer").size());
        steps("wait 5100", "wait 1100", "wait 5100", "wait 1100");
        assertEquals(14, last("MultiState").getInt("GameState"));
        assertEquals(1, posted("CloseRoom").size());
    }

    @Test
    public void peersLeavingAfterActiveLeaveTheGameDone() throws Exception {
        PluginPlatformGameService g = inRoom();
        steps("answer OK", "wait 5100", "wait 1100", "wait 5100", "wait 1100");
        // The same drops after the game is active must post no RemovePlayer, must leave the state
        // at 5, and must keep the timer thread running.
        for (String p : List.of("p_2", "p_3", "p_4")) g.mRoomStatusUpdateListener.onP2PDisconnected(p);
        steps("wait 1100");
        assertEquals(0, posted("RemovePlayer").size());
        assertEquals(5, last("MultiState").getInt("GameState"));
        assertFalse(g.mGameExit);
    }
}
