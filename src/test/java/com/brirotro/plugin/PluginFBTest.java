/*
 * Tests PluginFB against scripted Facebook activities. send posts a command, then runs steps such
 * as "answer OK name=…" that reply to the activity just started. ask and linked call
 * PluginManager's String and Bool entry points directly, and results turns every posted line into
 * JSON. Each flow is checked by the order of its CallFunctionKey values, and the app id given in
 * ready() must come back as FBAppID.
 */
package com.brirotro.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirotro.pluginmgr.PluginManager;

import host.AppTest;
import nativelib.NativeLib;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PluginFBTest extends AppTest {
    /**
     * Prefix of the line recorded when the plugin starts Facebook login.
     */
    private static final String LOGIN = "activity started: action=com.facebook.LOGIN";

    @Before
    public void ready() throws Exception {
        s.step("plugin PluginFB 000000000000000");
    }

    private void send(String command, String... steps) throws Exception {
        // Every command carries the same Message "Hi"; the extra steps answer whatever activity
        // the command started.
        s.step("call PluginManager ReceiveMessageProcess {\"PluginName\":\"PluginFB\",\"CallFunction\":\"" + command + "\",\"Message\":\"Hi\"}");
        for (String step : steps) s.step(step);
    }

    private static String ask(String command) {
        return PluginManager.ReceiveMessageProcessString("{\"PluginName\":\"PluginFB\",\"CallFunction\":\"" + command + "\"}");
    }

    private static boolean linked() {
        return PluginManager.ReceiveMessageProcessBool("{\"PluginName\":\"PluginFB\",\"CallFunction\":\"isFacebooklink\"}");
    }

    /** The messages posted to the native side. */
    private static List<JSONObject> results() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // Each recorded call reads "nativeOnMessageResult {json}", so the text after the first
        // space is the JSON.
        for (String c : NativeLib.of("nativeOnMessageResult")) out.add(new JSONObject(c.substring(c.indexOf(' ') + 1)));
        return out;
    }

    private static List<String> keys() throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject o : results()) out.add(o.getString("CallFunctionKey"));
        return out;
    }

    private boolean started(String line) {
        return s.seen.stream().anyMatch(l -> l.startsWith(line));
    }

    @Test
    public void loginGrantingGamesActivityLinksAndAnswersFromTheToken() throws Exception {
        send("FacebookLogin", "answer OK \"name=Ann Lee\"");
        // One login gives three messages, the linked result and two FBInfo, so later tests find
        // their own messages from index 3.
        assertEquals(List.of("ParseFacebookLinked", "FBInfo", "FBInfo"), keys());
        JSONObject linked = results().get(0);
        assertEquals("Ann Lee", linked.getString("FBUserName"));
        assertEquals("000000000000000", linked.getString("FBAppID"));
        assertTrue(linked());
        // The direct string answers must match what the linked message posted.
        assertEquals(linked.getString("FBUserToken"), ask("GetAccessToken"));
        assertEquals(linked.getString("FBUserID"), ask("FBUserID"));
        assertEquals("Ann Lee", ask("FBUserName"));
        // The picture answer is the user id as a path: /id/picture.
        assertEquals("/" + linked.getString("FBUserID") + "/picture", ask("FBUserPicUrl"));
        send("FBInfo");
        // Index 3 is the FBInfo from this send, after the three login messages.
        assertEquals(linked.getString("FBUserToken"), results().get(3).getString("FBUserToken"));
    }

    @Test
    public void loginWithoutGamesActivityUnlinks() throws Exception {
        // Declining user_games_activity makes the login count as unlinked, and an error is posted
        // as well.
        send("FacebookLink", "answer OK name=Ann declined:list=user_games_activity");
        assertEquals(List.of("FacebookUnLinked", "FacebookError"), keys());
        assertFalse(linked());
    }

    @Test
    public void cancelledLoginPostsCancel() throws Exception {
        // No command is named: a cancelled answer alone posts the cancel message.
        send("", "answer CANCELED");
        assertEquals(List.of("ParseFacebookLoginCancel"), keys());
    }

    @Test
    public void unlinkForgetsTheLogin() throws Exception {
        send("FacebookLogin", "answer OK name=Ann");
        send("FacebookUnlink");
        send("FBInfo");
        // Indices 3 and 4 are the unlink, then an FBInfo that now reports not linked.
        assertEquals(List.of("FacebookUnLinked", "FacebookNotLinked"), keys().subList(3, 5));
        // After unlink the token answer is the empty string.
        assertEquals("", ask("GetAccessToken"));
    }

    @Test
    public void shareBeforeLoginStartsLogin() throws Exception {
        send("FBShare");
        // Sharing while logged out starts login instead of the share dialog.
        assertTrue(started(LOGIN));
    }

    @Test
    public void shareShowsTheShareDialogWhenLoggedIn() throws Exception {
        send("FacebookLogin", "answer OK name=Ann");
        send("FBShare", "answer OK");
        send("FBShare", "answer OK \"error=Network down\"");
        assertTrue(started("activity started: action=com.facebook.SHARE"));
        // A successful share posts success and a fresh FBInfo; the answer with error= posts only
        // FBShareError.
        assertEquals(List.of("FBShareSuccess", "FBInfo", "FBShareError"), keys().subList(3, 6));
        // ErrorMGR carries the error text from the answer.
        assertEquals("Network down", results().get(5).getString("ErrorMGR"));
    }

    @Test
    public void gameRequestPostsItsRecipients() throws Exception {
        send("FBGameRequestUser", "answer OK \"to:list=Bea Moss,Dana Kim\"");
        JSONObject data = results().get(0);
        assertEquals("FBRequestData", data.getString("CallFunctionKey"));
        // The comma-separated to:list gives two recipients.
        assertEquals(2, data.getJSONArray("RequestRecipients").length());
    }

    @Test
    public void inviteShowsTheInviteDialog() throws Exception {
        send("FBGameInviteUser", "answer OK");
        assertTrue(started("activity started: action=com.facebook.APP_INVITE"));
        assertEquals(List.of("FBInviteSuccess"), keys());
    }

    @Test
    public void invitableFriendListStartsLoginThenRunsItsRequest() throws Exception {
        send("FBInvitableFriendList", "answer OK name=Ann");
        // The first call only logs in.
        assertTrue(started(LOGIN));
        send("FBInvitableFriendList");
        JSONObject list = results().get(results().size() - 1);
        assertEquals("FBInvitableFriendList", list.getString("CallFunctionKey"));
        // The second call, now logged in, posts the friend list, whose first entry is checked by
        // name.
        assertEquals("Bea Moss", list.getJSONArray("data").getJSONObject(0).getString("name"));
    }
}
