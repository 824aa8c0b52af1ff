/*
 * Tests PluginOSAPI through the host's steps. Commands go in as the native side sends them, and
 * checks read the lines the host records (dialogs, toasts, started activities, returns) and the
 * messages posted to nativeOnMessageResult. Some commands work on the app's own threads or the
 * network, so await polls for their output, and ready waits for the UTC time that init fetches by
 * itself. Other checks read the shadowed alarm manager, process and package manager, the cache
 * folder and BillLogServer's received lines.
 */
package com.brirotro.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.brirotro.pluginmgr.PluginManager;
import com.evrilio.gunbird_gg.R;

import host.BillLogServer;
import host.AppTest;
import host.Start;
import nativelib.NativeLib;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class PluginOSAPITest extends AppTest {
    @Before
    public void ready() throws Exception {
        s.step("plugin PluginOSAPI");
        await("ReceiveUTC");
    }

    /** Sends a command as the native side does; kind is "", "Bool", "Int" or "String". */
    private String send(String kind, String call, String more) throws Exception {
        s.step("call PluginManager ReceiveMessageProcess" + kind + " {\"PluginName\":\"PluginOSAPI\",\"CallFunction\":\"" + call + "\"" + more + "}");
        // The last recorded line is the command's visible effect, or its "> call" echo when it had
        // none.
        return s.seen.get(s.seen.size() - 1);
    }

    private String send(String call, String param) throws Exception {
        // null gives a command without Param; any other value is wrapped as "Param":{…}.
        return send("", call, param == null ? "" : ",\"Param\":{" + param + "}");
    }

    private static String results() {
        return NativeLib.of("nativeOnMessageResult").toString();
    }

    /** Lets the app's own threads work, up to 5 s, until text is posted or shown. */
    private void await(String text) throws Exception {
        // 50 rounds of 100 ms; each round settle lets pending work run, and the loop stops as soon
        // as the text shows in posts or recorded lines.
        for (int i = 0; i < 50 && !(results() + s.seen).contains(text); i++) {
            Thread.sleep(100);
            s.settle();
        }
    }

    @Test
    public void initPostsVersionCountryIdAndUtc() throws Exception {
        // Init posts version, country, Android id and time into one list, so each is found with
        // contains.
        String r = results();
        assertTrue(r, r.contains("{\"CallFunctionKey\":\"AppVersion\",\"VersionName\":\"4.0.4\",\"OSVersionName\":35,\"VersionCode\":404,\"SHA1\":\"nmkNzl42OKo8K1TFX2hJKZoLREI=\\n\"}"));
        assertTrue(r, r.contains("{\"CallFunctionKey\":\"CountryCode\",\"Code\":\"us\",\"RealCode\":\"unknown\"}"));
        assertTrue(r, r.contains("{\"CallFunctionKey\":\"AndroidID\",\"AndroidID\":\"3b1f6c0e8a7d4259\"}"));
        // NTP seconds from 1900
        long utc = Long.parseLong(r.replaceAll(".*\"ReceiveUTC\",\"UTC\":(-?\\d+).*", "$1"));
        // Moved to the 1970 epoch of currentTimeMillis, the NTP value must lie within 5 s of this
        // machine's clock.
        assertTrue(Math.abs(utc - 2208988800L - System.currentTimeMillis() / 1000) < 5);
    }

    @Test
    public void utcFromTheGivenHostAndFromThePool() throws Exception {
        // Runs GetUTC with an explicit host and AsyncUTC with none; calls are cleared first, so
        // the ReceiveUTC found belongs to that command.
        for (String[] c : new String[][] {{"GetUTC", ",\"URL\":\"127.0.0.1\""}, {"AsyncUTC", ""}}) {
            NativeLib.calls.clear();
            send("", c[0], c[1]);
            await("ReceiveUTC");
            assertTrue(results().contains("ReceiveUTC"));
        }
    }

    @Test
    public void noUtcFromAHostThatDoesNotAnswer() throws Exception {
        NativeLib.calls.clear();
        // Names under .invalid never resolve, so no time can come back.
        send("", "GetUTC", ",\"URL\":\"ntp.invalid\"");
        // A fixed second instead of await, since the check is that nothing arrives.
        Thread.sleep(1000);
        assertEquals("[]", results());
    }

    @Test
    public void agreeInfoShowsBothDialogsOnce() throws Exception {
        assertTrue(send("agreeInfo", null).startsWith("dialog shown: title=\"Terms of Use\""));
        s.step("button positive");
        // The Personal Information dialog is the second-to-last line, so it followed the first
        // dialog's positive button.
        assertTrue(s.seen.get(s.seen.size() - 2).startsWith("dialog shown: title=\"Personal Information\""));
        s.step("button positive");
        NativeLib.calls.clear();
        // Once both are agreed, agreeInfo shows no dialog (the last line is the echo) and posts
        // Agreed straight away.
        assertEquals("> call", send("agreeInfo", null).substring(0, 6));
        assertEquals("[nativeOnMessageResult {\"CallFunctionKey\":\"Agreed\"}]", results());
    }

    @Test
    public void loadingShowsAndHides() throws Exception {
        assertEquals("dialog shown: (progress)", send("ShowLoading", null));
        assertEquals("dialog closed: (progress)", send("HideLoading", null));
    }

    @Test
    public void callHomeOpenUrlAndOpenBannerStartTheirIntents() throws Exception {
        PluginAdsTest.install("com.example.other");
        String home = s.activity.getString(R.string.developer_home_url);
        // CallHome opens the developer home address from the app's string resources.
        assertEquals("activity started: action=android.intent.action.VIEW data=" + home, send("CallHome", null));
        assertEquals("activity started: action=android.intent.action.VIEW data=https://example.com/a", send("OpenURL", "\"URL\":\"https://example.com/a\""));
        // OpenBanner opens the store page for a package that is not installed, and launches one
        // that is.
        assertEquals("activity started: action=android.intent.action.VIEW data=market://details?id=com.example.none", send("OpenBanner", "\"URL\":\"com.example.none\""));
        assertEquals("activity started: action=android.intent.action.MAIN component=com.example.other/.Main package=com.example.other", send("OpenBanner", "\"URL\":\"com.example.other\""));
        // By the end of these calls the app's own process has been killed.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void sendBillLogReachesTheServer() throws Exception {
        send("SendBillLog", "\"DeviceID\":\"0102345678\",\"GameID\":\"GB01\",\"Message\":\"gem_100\",\"Money\":1200,\"Platform\":5,\"Debug\":true");
        await("toast: Send Log Success!!");
        assertTrue(s.seen.contains("toast: Send Log Success!!"));
        // The server received the Param fields: user from DeviceID, game from GameID, code from
        // Message and amount from Money.
        assertTrue(BillLogServer.received.contains("bill log: port 34599 header MXG user 0102345678 game GB01 code gem_100 amount 1200"));
    }

    @Test
    public void toastShowsItsText() throws Exception {
        assertEquals("toast: Hello", send("Toast", "\"Message\":\"Hello\""));
    }

    @Test
    public void selectDialLogPostsTheButtonPressed() throws Exception {
        String param = "\"Title\":\"Quit\",\"Message\":\"Leave?\",\"OK\":\"Yes\",\"NO\":\"No\"";
        assertEquals("dialog shown: title=\"Quit\" message=\"Leave?\" [Yes] [No]", send("SelectDialLog", param));
        s.step("button positive");
        send("SelectDialLog", param);
        s.step("button negative");
        assertTrue(results().endsWith("{\"CallFunctionKey\":\"CloseSelectDialOK\"}, nativeOnMessageResult {\"CallFunctionKey\":\"CloseSelectDialNo\"}]"));
    }

    @Test
    public void removeAllDataEmptiesTheCacheFolder() throws Exception {
        File sub = new File(s.activity.getCacheDir(), "img");
        // The cache starts with two entries: the img folder holding a.png, and b.dat.
        assertTrue(sub.mkdirs() && new File(sub, "a.png").createNewFile() && new File(s.activity.getCacheDir(), "b.dat").createNewFile());
        send("RemoveAllData", null);
        // Files inside subfolders go too, but the img folder itself stays, so the cache ends with
        // exactly that one entry.
        assertEquals(0, sub.list().length);
        assertEquals(1, s.activity.getCacheDir().list().length);
    }

    @Test
    public void permissionPostsSelectOk() throws Exception {
        // The dialog text must be the permission_msg_1 string.
        assertTrue(send("Permission", null).contains("message=\"" + s.activity.getString(R.string.permission_msg_1) + "\""));
        s.step("button positive");
        assertTrue(results().endsWith("{\"CallFunctionKey\":\"PermissionSelectOK\"}]"));
    }

    @Test
    public void forceExitSchedulesTheRestart() throws Exception {
        // started from the launcher, as the game is
        s.activity.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        send("ForceExit", null);
        // The restart is read from the next alarm the shadowed AlarmManager holds.
        PendingIntent restart = shadowOf((AlarmManager) s.activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
        // Android 12 and later refuse a PendingIntent that is neither immutable nor mutable
        assertTrue(shadowOf(restart).isImmutable());
        // The restart reopens this same activity.
        assertEquals(s.activity.getComponentName(), shadowOf(restart).getSavedIntent().getComponent());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void answersOnlineCountryAndUptime() throws Exception {
        // Each return kind answers directly as "-> value", and the country matches the "us" posted
        // at init.
        assertEquals("-> true", send("Bool", "isOnline", ""));
        assertEquals("-> us", send("String", "GetCountryCode", ""));
        assertTrue(send("Int", "GetSystemUptime", "").matches("-> \\d+"));
    }

    @Test
    public void refusedStartPermissionPostsGameStartFailed() throws Exception {
        s.step("on PluginOSAPI GameStartPermissionCheck");
        // The check asks for READ_PHONE_STATE with request code 41000, which the direct call below
        // reuses.
        assertTrue(s.seen.contains("permission asked: [android.permission.READ_PHONE_STATE] code 41000"));
        s.step("deny");
        assertTrue(results().endsWith("{\"CallFunctionKey\":\"GameStartFailed\"}]"));
        // A refusal also shows a toast, recorded as the last line.
        assertEquals("toast: Game Start Failed", s.seen.get(s.seen.size() - 1));
        // an interrupted request answers with empty arrays
        NativeLib.calls.clear();
        s.activity.onRequestPermissionsResult(41000, new String[0], new int[0]);
        assertEquals("[nativeOnMessageResult {\"CallFunctionKey\":\"GameStartFailed\"}]", results());
    }

    @Test
    public void unknownCommandsDoNothing() throws Exception {
        NativeLib.calls.clear();
        assertEquals("> call", send("NoSuchCommand", null).substring(0, 6));
        // An unknown Int command returns 0, and neither unknown command posts anything.
        assertEquals("-> 0", send("Int", "NoSuchCommand", ""));
        assertEquals("[]", results());
    }
}
