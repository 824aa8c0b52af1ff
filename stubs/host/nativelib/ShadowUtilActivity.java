/* Part of the native-library stand-in (see NativeLib): receives UtilActivity's native calls. */
package nativelib;

import com.evrilio.gunbird_gg.UtilActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(UtilActivity.class)
public class ShadowUtilActivity extends ShadowActivity {
    @Implementation protected static void nativeSetVersion(int nVersion) { NativeLib.receive("nativeSetVersion", nVersion); }
    @Implementation protected static void nativeSetUserCountry(String strCountry) { NativeLib.receive("nativeSetUserCountry", strCountry); }
    @Implementation protected static void nativePurchase(String pid) { NativeLib.receive("nativePurchase", pid); }
    @Implementation protected static void nativePurchasePrice(String pid, String price) { NativeLib.receive("nativePurchasePrice", pid, price); }
    @Implementation protected static void nativePurchaseError(int nErr) { NativeLib.receive("nativePurchaseError", nErr); }
}
