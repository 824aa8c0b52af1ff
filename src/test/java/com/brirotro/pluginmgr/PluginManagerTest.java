/*
 * Checks that PluginManager routes each kind of message to a listener by PluginName, always
 * running the listener on the main looper. It also checks that unknown plugins, malformed JSON and
 * unregistered names come to nothing. PluginAds is created first so that at least one real plugin
 * is registered.
 */
package com.brirotro.pluginmgr;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.brirotro.plugin.PluginListener;

import host.AppTest;
import nativelib.NativeLib;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class PluginManagerTest extends AppTest {
    @Before
    public void ready() throws Exception {
        s.step("plugin PluginAds");
    }

    @Test
    public void routesEachKindByNameOnTheMainThread() throws Exception {
        List<String> got = new ArrayList<>();
        // A proxy listener records each method name and whether it ran on the main looper. It
        // returns true for boolean methods, 7 for int methods, and the method name otherwise.
        PluginListener plugin = (PluginListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {PluginListener.class}, (p, m, a) -> {
            got.add(m.getName() + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
            return m.getReturnType() == boolean.class ? true : m.getReturnType() == int.class ? (Object) 7 : m.getName();
        });
        PluginManager.addListener("Mine", plugin);
        String msg = "{\"PluginName\":\"Mine\",\"CallFunction\":\"Go\"}";
        // The calls come from a separate thread, as they would from native code.
        Thread nativeSide = new Thread(() -> {
            PluginManager.ReceiveMessageProcess(msg);
            PluginManager.ReceiveMessageFastProcess("Mine", new byte[] {1});
            PluginManager.ReceiveMessageFastProcess("Mine", "Go", new byte[] {1});
            PluginManager.runOnGLThread(() -> got.add("gl"));
        });
        nativeSide.start();
        nativeSide.join();
        // Only the GL-thread runnable has run by the join. The other three calls were posted to
        // the main looper and run at settle().
        assertEquals(List.of("gl"), got);
        s.settle();
        assertEquals(true, PluginManager.ReceiveMessageProcessBool(msg));
        assertEquals(7, PluginManager.ReceiveMessageProcessInt(msg));
        assertEquals("ReceiveMessageProcessString", PluginManager.ReceiveMessageProcessString(msg));
        // A CallFunction of getSDKVersion is answered by the listener's getSDKVersion instead of
        // ReceiveMessageProcessString.
        assertEquals("getSDKVersion", PluginManager.ReceiveMessageProcessString(msg.replace("Go", "getSDKVersion")));
        assertEquals(List.of("gl", "ReceiveMessageProcess on main", "ReceiveMessageFastProcess on main", "ReceiveMessageFastProcess on main",
                "ReceiveMessageProcessBool on main", "ReceiveMessageProcessInt on main", "ReceiveMessageProcessString on main", "getSDKVersion on main"), got);
    }

    @Test
    public void unknownPluginNameCreatesNothing() throws Exception {
        s.step("plugin NoSuchPlugin");
        assertEquals("plugin NoSuchPlugin not created", s.seen.get(s.seen.size() - 1));
    }

    @Test
    public void malformedMessagesAndMessagesToAPluginNotRegisteredAreDropped() throws Exception {
        // The first message is cut-off JSON, and the second names a plugin that was never
        // registered.
        for (String msg : new String[] {"{\"PluginName\":\"PluginAds\",\"CallFunction\":", "{\"PluginName\":\"PluginOSAPI\",\"CallFunction\":\"isOnline\"}"}) {
            PluginManager.ReceiveMessageProcess(msg);
            PluginManager.ReceiveMessageFastProcess("PluginOSAPI", new byte[0]);
            s.settle();
            // Dropped messages yield false, 0 and "" from the returning calls.
            assertEquals(false, PluginManager.ReceiveMessageProcessBool(msg));
            assertEquals(0, PluginManager.ReceiveMessageProcessInt(msg));
            assertEquals("", PluginManager.ReceiveMessageProcessString(msg));
        }
        // The only result posted is PluginAds' own init.
        assertEquals(List.of("nativeOnMessageResult {\"CallFunctionKey\":\"PluginAds Init Complete\"}"), NativeLib.of("nativeOnMessageResult"));
    }
}
