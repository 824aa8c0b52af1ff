/*
 * Exercises PluginTwitter's authorize-then-post flow against a local TwitterServer, and its
 * web-intent or app-composer share path. Since the plugin's own threads talk to the server, tests
 * poll in 100 ms wait steps until a new result or the Twitter page dialog appears. Results are
 * compared as raw nativeOnMessageResult lines.
 */
package com.brirotro.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.brirotro.pluginmgr.PluginManager;

import host.AppTest;
import host.TwitterServer;
import nativelib.NativeLib;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.function.BooleanSupplier;

public class PluginTwitterTest extends AppTest {
    private static final String CANCEL = "nativeOnMessageResult {\"CallFunctionKey\":\"TwitterCancel\"}";
    private static final String PAGE = "dialog shown: \"Twitter\"";

    @Before
    public void ready() throws Exception {
        // Every test starts from a plugin initialised with these consumer credentials.
        s.step("plugin PluginTwitter consumerKey consumerSecret");
    }

    private void send(String command, String message) throws Exception {
        s.step("call PluginManager ReceiveMessageProcess {\"PluginName\":\"PluginTwitter\",\"CallFunction\":\"" + command + "\",\"Message\":\"" + message + "\"}");
    }

    /** Lets time pass until the condition holds (the app's own threads talk to the server). */
    private void await(BooleanSupplier condition) throws Exception {
        // Gives up after 50 steps (5 s of waits) without failing; the assertion that follows then
        // reports the miss.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) s.step("wait 100");
    }

    private static List<String> results() {
        return NativeLib.of("nativeOnMessageResult");
    }

    /** Shares, and waits for the post's result or Twitter's page. */
    private void share(String message) throws Exception {
        // The counts are taken before sending, so the wait ends only on a new result or a newly
        // shown page, not an earlier one.
        int posted = results().size(), shown = s.seen.lastIndexOf(PAGE);
        send("TwitterShare", message);
        await(() -> results().size() > posted || s.seen.lastIndexOf(PAGE) > shown);
    }

    @Test
    public void shareAuthorizesThenPostsWithTheToken() throws Exception {
        share("Scored 12000");
        // Approving on the authorization page posts TwitterLoginOK with a token that starts with
        // 1001-.
        s.step("web \"Authorize app\"");
        await(() -> results().size() == 1);
        assertTrue(results().get(0).startsWith("nativeOnMessageResult {\"CallFunctionKey\":\"TwitterLoginOK\",\"UserToken\":\"1001-"));
        share("Stage 3 cleared");
        // The second share reuses the stored token, so it posts the same line as the login did,
        // without the page.
        assertEquals(results().get(0), results().get(1));
        assertTrue(TwitterServer.posted.containsAll(List.of("Scored 12000", "Stage 3 cleared")));
        // Sharing the same text again posts TwitterCancel as the third result.
        share("Stage 3 cleared");
        assertEquals(CANCEL, results().get(2));
    }

    @Test
    public void refusedOrClosedAuthorizationCancels() throws Exception {
        share("Refused");
        s.step("web Cancel");
        await(() -> results().size() == 1);
        share("Closed");
        s.step("button back");
        await(() -> results().size() == 2);
        assertEquals(List.of(CANCEL, CANCEL), results());
    }

    @Test
    public void loginResultWithoutItsClientCancels() throws Exception {
        // A login result that arrives with no share in progress, and so no pending client, posts
        // one cancel.
        PluginManager.onActivityResult(PluginTwitter.TW_LOGIN_WRITE, Activity.RESULT_OK, new Intent().putExtra("oauth_verifier", "v1"));
        assertEquals(List.of(CANCEL), results());
    }

    @Test
    public void share2OpensTheWebIntentWithoutTwitterApp() throws Exception {
        send("TwitterShare2", "Win & play");
        // The message is URL-encoded in the tweet link, so "Win & play" becomes Win%20%26%20play.
        assertTrue(s.seen.contains("activity started: action=android.intent.action.VIEW data=http://www.twitter.com/intent/tweet?text=Win%20%26%20play&url=http://share.example/images/twitter.jpg"));
    }

    @Test
    public void share2StartsTheComposerOfAnInstalledTwitterApp() throws Exception {
        ResolveInfo composer = new ResolveInfo();
        composer.activityInfo = new ActivityInfo();
        composer.activityInfo.name = "com.twitter.android.PostActivity";
        composer.activityInfo.packageName = "com.twitter.android";
        composer.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        composer.activityInfo.applicationInfo.packageName = "com.twitter.android";
        shadowOf(s.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), composer);
        send("TwitterShare2", "Win");
        assertTrue(s.seen.stream().anyMatch(l -> l.startsWith("activity started: action=android.intent.action.SEND component=com.twitter.android/.PostActivity")));
    }
}
