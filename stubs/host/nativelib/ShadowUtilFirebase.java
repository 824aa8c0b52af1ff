/* Part of the native-library stand-in (see NativeLib): receives UtilFirebase's native call. */
package nativelib;

import com.evrilio.gunbird_gg.UtilFirebase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UtilFirebase.class)
public class ShadowUtilFirebase {
    @Implementation protected static void nativeFirebaseReadTime(double currentTime) { NativeLib.receive("nativeFirebaseReadTime", currentTime); }
}
