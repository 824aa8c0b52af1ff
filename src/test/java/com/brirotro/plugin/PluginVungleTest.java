/*
 * Checks that PluginVungle posts its init and close results and keeps placements loaded or
 * unloaded as ads play. Tests init the plugin with placement arguments, send commands through
 * PluginManager, and read the plugin's log and Vungle.canPlayAd for the ad state.
 */
package com.brirotro.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vungle.warren.Vungle;

import host.AppTest;
import java.util.Arrays;
import java.util.Collections;
import nativelib.NativeLib;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PluginVungleTest extends AppTest {
    private static final String CLOSE = "nativeOnMessageResult {\"CallFunctionKey\":\"Vungle_Interstitial_Close\"}";

    private void send(String fn) throws Exception {
        s.step("call PluginManager ReceiveMessageProcess {\"PluginName\":\"PluginVungle\",\"CallFunction\":\"" + fn + "\"}");
    }

    private boolean logged(String msg) {
        // Matches any message logged under the PluginVungle tag that contains the text.
        return ShadowLog.getLogsForTag("PluginVungle").stream().anyMatch(l -> l.msg.contains(msg));
    }

    @Test
    public void initPostsAndPreloads() throws Exception {
        s.step("plugin PluginVungle mid inter1 bottom");
        assertEquals(Arrays.asList("nativeOnMessageResult {\"CallFunctionKey\":\"VungleInitAfter\"}"), NativeLib.of("nativeOnMessageResult"));
        assertTrue(Vungle.canPlayAd("inter1"));
    }

    @Test
    public void showPlaysLoadedAdThenClosesAndPreloadLoadsAnother() throws Exception {
        s.step("plugin PluginVungle mid inter2 bottom");
        send("showInterstitialAd");
        assertTrue(logged("onAdEnd(placementReferenceId:inter2)"));
        // The close must be the second posted result, right after VungleInitAfter.
        assertEquals(Collections.singletonList(CLOSE), NativeLib.of("nativeOnMessageResult").subList(1, 2));
        // A played placement is no longer playable until preloadInterstitialAd loads it again.
        assertFalse(Vungle.canPlayAd("inter2"));
        send("preloadInterstitialAd");
        assertTrue(Vungle.canPlayAd("inter2"));
    }

    @Test
    public void emptyPlacementFailsAndShowPostsClose() throws Exception {
        s.step("plugin PluginVungle mid \"\" bottom");
        send("showInterstitialAd");
        // An empty placement fails to load, yet showInterstitialAd still posts the close as the
        // second result.
        assertTrue(logged("loadAd.onError"));
        assertEquals(Collections.singletonList(CLOSE), NativeLib.of("nativeOnMessageResult").subList(1, 2));
    }
}
