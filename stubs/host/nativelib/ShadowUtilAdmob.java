/* Part of the native-library stand-in (see NativeLib): receives UtilAdmob's native calls. */
package nativelib;

import com.evrilio.gunbird_gg.UtilAdmob;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UtilAdmob.class)
public class ShadowUtilAdmob {
    @Implementation protected static void nativeInterstitialAdFlag(int data) { NativeLib.receive("nativeInterstitialAdFlag", data); }
    @Implementation protected static void nativeLeaveInterstitial() { NativeLib.receive("nativeLeaveInterstitial"); }
    @Implementation protected static void nativeVideoAdFlag(int data) { NativeLib.receive("nativeVideoAdFlag", data); }
    @Implementation protected static void nativeVideoAdReward() { NativeLib.receive("nativeVideoAdReward"); }
}
