/*
 * Tests PluginAds after ready() has initialised it with argument 0. GetInstalledApp answers
 * whether a package has a launcher entry, either as a direct Int return or as a posted message,
 * and RunApp starts that entry's launch intent. install makes a package visible to the package
 * manager without a real install.
 */
package com.brirotro.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import host.AppTest;
import nativelib.NativeLib;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class PluginAdsTest extends AppTest {
    /** Installs a package with a launcher activity, as the phone would have it. */
    static void install(String pkg) {
        // The launcher activity is named after the package, which is why RunApp's intent shows
        // component com.example.other/.Main.
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering MAIN with LAUNCHER is what makes the package look launchable to the package
        // manager.
        pm.addIntentFilterForActivity(c, f);
    }

    /** Sends a command as the native side does; kind is "" or "Int". */
    private String send(String kind, String call, String pkg) throws Exception {
        s.step("call PluginManager ReceiveMessageProcess" + kind + " {\"PluginName\":\"PluginAds\",\"CallFunction\":\"" + call + "\",\"Param\":{\"Package\":\"" + pkg + "\"}}");
        // The last recorded line is the command's effect: a "-> value" return for Int, a started
        // activity, or the "> call" echo when nothing happened.
        return s.seen.get(s.seen.size() - 1);
    }

    @Before
    public void ready() throws Exception {
        s.step("plugin PluginAds 0");
    }

    @Test
    public void initPostsItsMessage() {
        assertEquals("[nativeOnMessageResult {\"CallFunctionKey\":\"PluginAds Init Complete\"}]", NativeLib.of("nativeOnMessageResult").toString());
    }

    @Test
    public void getInstalledAppAnswersOneOrZero() throws Exception {
        install("com.example.other");
        // The Int form returns its answer directly.
        assertEquals("-> 1", send("Int", "GetInstalledApp", "com.example.other"));
        assertEquals("-> 0", send("Int", "GetInstalledApp", "com.example.none"));
        send("", "GetInstalledApp", "com.example.other");
        send("", "GetInstalledApp", "com.example.none");
        // Index 0 is the init message and the two plain calls posted one message each, so the Int
        // calls posted none.
        assertEquals(List.of("nativeOnMessageResult {\"CallFunctionKey\":\"GetInstalledApp\",\"Package\":\"com.example.other\",\"Installed\":1}",
                "nativeOnMessageResult {\"CallFunctionKey\":\"GetInstalledApp\",\"Package\":\"com.example.none\",\"Installed\":0}"),
                NativeLib.of("nativeOnMessageResult").subList(1, 3));
    }

    @Test
    public void runAppStartsTheLaunchIntent() throws Exception {
        install("com.example.other");
        assertEquals("activity started: action=android.intent.action.MAIN component=com.example.other/.Main package=com.example.other",
                send("", "RunApp", "com.example.other"));
        // a package that is not installed has no launch intent: nothing starts
        assertTrue(send("", "RunApp", "com.example.none").startsWith("> call"));
    }
}
