package com.brirotro.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vungle.warren.Vungle;

import host.Start;
import java.util.Arrays;
import java.util.Collections;
import nativelib.NativeLib;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginVungleTest {
    private static final String CLOSE = "nativeOnMessageResult {\"CallFunctionKey\":\"Vungle_Interstitial_Close\"}";
    private Start s;

    @Before
    public void up() throws Exception {
        s = Start.up();
    }

    @After
    public void down() {
        s.down();
    }

    private void send(String fn) throws Exception {
        s.step("call PluginManager ReceiveMessageProcess {\"PluginName\":\"PluginVungle\",\"CallFunction\":\"" + fn + "\"}");
    }

    private boolean logged(String msg) {
        return ShadowLog.getLogsForTag("PluginVungle").stream().anyMatch(l -> l.msg.contains(msg));
    }

    @Test
    public void initPostsAndPreloads() throws Exception {
        s.step("plugin PluginVungle mid inter1 bottom");
        assertEquals(Arrays.asList("nativeOnMessageResult {\"CallFunctionKey\":\"VungleInitAfter\"}"), NativeLib.of("nativeOnMessageResult"));
        assertTrue(Vungle.canPlayAd("inter1"));
    }

    @Test
    public void showPlaysLoadedAdAndPreloadLoadsAnother() throws Exception {
        s.step("plugin PluginVungle mid inter2 bottom");
        send("showInterstitialAd");
        assertTrue(logged("onAdEnd(placementReferenceId:inter2)"));
        assertFalse(Vungle.canPlayAd("inter2"));
        send("preloadInterstitialAd");
        assertTrue(Vungle.canPlayAd("inter2"));
        assertFalse(NativeLib.calls.contains(CLOSE));
    }

    @Test
    public void emptyPlacementFailsAndShowPostsClose() throws Exception {
        s.step("plugin PluginVungle mid \"\" bottom");
        send("showInterstitialAd");
        assertTrue(logged("loadAd.onError"));
        assertEquals(Collections.singletonList(CLOSE), NativeLib.of("nativeOnMessageResult").subList(1, 2));
    }
}
