/*
 * Checks that anonymous Parse login results reach the native side and that the logged-in user
 * outlives an app restart. Each test drives the app through AppTest's steps and reads the JSON
 * results recorded for nativeOnMessageResult. It then restarts the app with s.down() and
 * Start.up() to see what the next init posts.
 */
package com.brirotro.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import host.AppTest;
import host.Start;
import nativelib.NativeLib;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class PluginParseDotComTest extends AppTest {
    private static final String INIT = "plugin PluginParseDotCom appKey clientKey";

    /**
     * Builds the ReceiveMessageProcess call that routes the command to PluginParseDotCom by its
     * PluginName.
     */
    private static String send(String command) {
        return "call PluginManager ReceiveMessageProcess {\"PluginName\":\"PluginParseDotCom\",\"CallFunction\":\"" + command + "\"}";
    }

    /**
     * Takes the i-th recorded nativeOnMessageResult line and parses everything after its first
     * space as JSON. It throws if fewer than i+1 results were posted.
     */
    private static JSONObject result(int i) throws Exception {
        String c = NativeLib.of("nativeOnMessageResult").get(i);
        return new JSONObject(c.substring(c.indexOf(' ') + 1));
    }

    @Test
    public void anonymousLoginIsTheUserTheNextInitPosts() throws Exception {
        steps(INIT, send("AnonymousLogin"));
        assertEquals("{\"CallFunctionKey\":\"ParseLogIn\"}", result(0).toString());
        JSONObject after = result(1);
        assertEquals("AnonymousLoginAfter", after.getString("CallFunctionKey"));
        // The object id must be exactly 10 characters long.
        assertEquals(10, after.getString("ParseObjectID").length());
        s.down();
        s = Start.up();
        steps(INIT);
        // After the restart, INIT alone must post the same Token and user name that the login
        // posted.
        assertEquals(after.getString("Token"), result(0).getString("Token"));
        assertEquals(after.getString("ParseUserName"), result(0).getString("ParseUserName"));
    }

    @Test
    public void anonymousLoginWithoutKeysFails() throws Exception {
        steps("plugin PluginParseDotCom \"\" \"\"", send("AnonymousLogin"));
        assertEquals("AnonymousLoginAfterFailed", result(1).getString("CallFunctionKey"));
    }

    @Test
    public void logOutForgetsTheUser() throws Exception {
        steps(INIT, send("AnonymousLogin"), send("AnonymousLogOut"));
        assertEquals("ParseLogOut", result(2).getString("CallFunctionKey"));
        s.down();
        s = Start.up();
        steps(INIT);
        // Once logged out, the post from the next start carries no Token at all.
        assertFalse(result(0).has("Token"));
    }
}
