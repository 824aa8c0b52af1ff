/*
 * Drives the PluginAdmob plugin through the host's scripted steps and checks three things: the
 * messages posted to the native side, the middle banner's visibility, and how often each unit
 * loads, counted from the "Ads" log tag. INIT passes four unit ids, the second being the
 * interstitial unit, as the empty-id test shows by blanking it. Every test starts from INIT, so
 * result index 0 is always the AdmobInitAfter message.
 */
package com.brirotro.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import host.AppTest;
import nativelib.NativeLib;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class PluginAdmobTest extends AppTest {
    private static final String INIT = "plugin PluginAdmob mid-unit inter-unit bottom-unit ingame-unit";

    private static String send(String command) {
        // Each command is sent with an empty Param object, since none of the Admob commands here
        // take arguments.
        return "call PluginManager ReceiveMessageProcess {\"PluginName\":\"PluginAdmob\",\"CallFunction\":\"" + command + "\",\"Param\":{}}";
    }

    private static List<String> results() {
        return NativeLib.of("nativeOnMessageResult");
    }

    /** The plugin's layout over the content, with the middle banner in it. */
    private View middle() {
        ViewGroup content = s.activity.findViewById(android.R.id.content);
        // The last child of the content view is taken as the plugin's layout, and its first child
        // as the middle banner.
        return ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    }

    private static long loads(String unit) {
        // Counts finished loads for one unit: INIT alone gives 1 for mid-unit, and requestMiddleAd
        // makes it 2.
        return ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.equals("Ad finished loading: " + unit)).count();
    }

    @Test
    public void initPostsInitAfter() throws Exception {
        steps(INIT);
        assertEquals(List.of("nativeOnMessageResult {\"CallFunctionKey\":\"AdmobInitAfter\"}"), results());
    }

    @Test
    public void middleBannerShowsHidesAndReloadsAfter120s() throws Exception {
        steps(INIT, send("showAd"));
        assertEquals(View.VISIBLE, middle().getVisibility());
        steps(send("hideAd"));
        assertEquals(View.GONE, middle().getVisibility());
        assertEquals(1, loads("mid-unit"));
        // After a wait of 121 s, past the 120 s of the test name, one more hideAd brings a second
        // load.
        steps("wait 121000", send("hideAd"));
        assertEquals(2, loads("mid-unit"));
    }

    @Test
    public void requestMiddleAdReloads() throws Exception {
        steps(INIT, send("requestMiddleAd"));
        assertEquals(2, loads("mid-unit"));
    }

    @Test
    public void interstitialClosesWhenPersonCloses() throws Exception {
        steps(INIT, send("preloadInterstitialAd"), send("showInterstitialAd"));
        // Only the init message so far: showing the interstitial posts nothing until it closes.
        assertEquals(1, results().size());
        steps("button back");
        assertEquals("nativeOnMessageResult {\"CallFunctionKey\":\"ADMOB_Interstitial_Close\"}", results().get(1));
    }

    @Test
    public void inGameInterstitialClosesWhenPersonCloses() throws Exception {
        steps(INIT, send("preloadInterstitialAd_InGame"), send("showInterstitialAd_InGame"), "button negative");
        assertEquals(List.of("nativeOnMessageResult {\"CallFunctionKey\":\"AdmobInitAfter\"}",
                "nativeOnMessageResult {\"CallFunctionKey\":\"AD_InGame_Close\"}"), results());
    }

    @Test
    public void emptyUnitIdLoadsNothingAndCloseComesAtOnce() throws Exception {
        // The quoted empty string blanks the interstitial unit id.
        steps("plugin PluginAdmob mid-unit \"\" bottom-unit ingame-unit", send("preloadInterstitialAd"), send("showInterstitialAd"));
        assertTrue(s.seen.stream().noneMatch(l -> l.startsWith("dialog shown")));
        assertEquals("nativeOnMessageResult {\"CallFunctionKey\":\"ADMOB_Interstitial_Close\"}", results().get(1));
    }

    @Test
    public void lifecycleReachesTheMiddleBanner() throws Exception {
        steps(INIT, "pause", "resume", "destroy");
        // substring(16) drops the 16-character prefix "Banner mid-unit "; destroy logs a pause
        // before the destroy.
        assertEquals(List.of("paused", "resumed", "paused", "destroyed"), ShadowLog.getLogsForTag("Ads").stream()
                .filter(l -> l.msg.startsWith("Banner mid-unit ") && !l.msg.endsWith(" screen")).map(l -> l.msg.substring(16)).collect(Collectors.toList()));
    }

    @Test
    public void unknownCommandDoesNothing() throws Exception {
        steps(INIT, send("noSuchCommand"));
        // Still only the init message: the unknown command posted nothing.
        assertEquals(1, results().size());
    }
}
