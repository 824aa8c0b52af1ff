/*
 * Checks the host activity's AdMob banner, interstitial and rewarded flows, and its GDPR consent
 * form. It calls UtilActivity entry points the way native code would and compares the ordered
 * flags the app reports back through NativeLib. Connectivity is changed through Robolectric's
 * shadow, and the locale through @Config, to drive the offline and consent-required cases.
 */
package com.evrilio.gunbird_gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import host.AppTest;
import host.Start;
import nativelib.NativeLib;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.List;
import java.util.stream.Collectors;

public class AdsConsentJobsTest extends AppTest {
    /** UtilAdmob's layout over the content, with the banner in it. */
    private View banner() {
        ViewGroup content = s.activity.findViewById(android.R.id.content);
        // Takes the last child of the content view and returns its first child.
        return ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    }

    private Boolean consent() {
        // The default of true is also returned when nothing was ever stored, so a true result does
        // not prove a write.
        return s.activity.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).getBoolean("user_consent", true);
    }

    @Test
    public void bannerShowsAndHides() throws Exception {
        steps("call UtilActivity JniADBannerShow");
        assertEquals(View.VISIBLE, banner().getVisibility());
        steps("call UtilActivity JniADBannerHide");
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        steps("call UtilActivity JniADInterstitalLoad", "call UtilActivity JniADIntertialShow", "button back");
        // Load, show and back press must report exactly this sequence of interstitial flags.
        assertEquals(List.of("nativeInterstitialAdFlag 2", "nativeInterstitialAdFlag 2", "nativeInterstitialAdFlag 3",
                "nativeInterstitialAdFlag 3", "nativeInterstitialAdFlag 4", "nativeInterstitialAdFlag 2",
                "nativeInterstitialAdFlag 4"), NativeLib.of("nativeInterstitialAdFlag"));
    }

    @Test
    public void rewardEarnedWhenWatched() throws Exception {
        steps("call UtilActivity JniADRewardLoad", "call UtilActivity JniADRewardShow", "wait 15000", "button back");
        assertEquals(List.of("nativeVideoAdFlag 2", "nativeVideoAdFlag 2", "nativeVideoAdFlag 3", "nativeVideoAdFlag 0",
                "nativeVideoAdFlag 2", "nativeVideoAdReward", "nativeVideoAdFlag 4"),
                NativeLib.calls.stream().filter(c -> c.startsWith("nativeVideoAd")).collect(Collectors.toList()));
    }

    @Test
    public void adLoadFailsOffline() throws Exception {
        shadowOf(s.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        steps("call UtilActivity JniADRewardLoad");
        assertEquals(List.of("nativeVideoAdFlag 2", "nativeVideoAdFlag 0"), NativeLib.of("nativeVideoAdFlag"));
    }

    @Test
    public void rewardLoadsAgainAfterAFailedFirstLoad() throws Exception {
        ShadowConnectivityManager network = shadowOf(s.activity.getSystemService(ConnectivityManager.class));
        // The online network info is saved before going offline, so it can be restored after the
        // restart.
        NetworkInfo online = s.activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // The app is stopped before the network is removed, so the fresh start happens offline and
        // records two 0 flags. The explicit load after reconnecting records 2.
        s.down();
        network.setActiveNetworkInfo(null);
        s = Start.up();
        network.setActiveNetworkInfo(online);
        steps("call UtilActivity JniADRewardLoad");
        assertEquals(List.of("nativeVideoAdFlag 0", "nativeVideoAdFlag 0", "nativeVideoAdFlag 2"), NativeLib.of("nativeVideoAdFlag"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentGivenOnForm() throws Exception {
        steps("call UtilActivity JniRequestGDPR");
        assertTrue(s.seen.get(s.seen.size() - 1).startsWith("dialog shown: title=\"Your privacy\""));
        steps("button positive");
        assertTrue(consent());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentRefusedOnForm() throws Exception {
        steps("call UtilActivity JniRequestGDPR", "button negative");
        assertFalse(consent());
        // After a refusal, a later request shows the form a second time.
        steps("call UtilActivity JniRequestGDPR");
        assertEquals(2, s.seen.stream().filter(l -> l.startsWith("dialog shown: title=\"Your privacy\"")).count());
    }

    @Test
    public void consentNotRequiredShowsNoForm() throws Exception {
        steps("call UtilActivity JniRequestGDPR");
        assertFalse(s.seen.stream().anyMatch(l -> l.startsWith("dialog")));
        assertTrue(consent());
    }
}
