/* Part of the native-library stand-in (see NativeLib): receives PluginManager's results. */
package nativelib;

import com.brirotro.pluginmgr.PluginManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginManager.class)
public class ShadowPluginManager {
    @Implementation protected static void nativeOnMessageResult(String plugin) { NativeLib.receive("nativeOnMessageResult", plugin); }
    @Implementation protected static void nativeOnMessageFastResult(String plugin, byte[] bytes) { NativeLib.receive("nativeOnMessageFastResult", plugin, bytes); }
}
