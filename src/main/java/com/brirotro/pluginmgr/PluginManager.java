/*
 * Keeps a static registry of PluginListener objects keyed by plugin name, and routes activity
 * lifecycle events and JSON messages to them. init must run first, on the main thread, because it
 * stores the Context that initPlugin passes to each plugin's constructor and creates the Handler
 * that runOnMainThread posts to. Messages are routed by their "PluginName" field. The Bool, Int
 * and String variants call the listener synchronously and return its answer, while
 * ReceiveMessageProcess and ReceiveMessageFastProcess post the call to the main thread and return
 * at once.
 */
package com.brirotro.pluginmgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.brirotro.plugin.PluginListener;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginManager {
    protected static Context sContext;
    protected static GLSurfaceView sGLSurfaceView;
    protected static Handler sMainThreadHandler;
    protected static Handler sGLThreadHandler;
    /**
     * A concurrent map, so other threads can add or remove listeners while a lifecycle loop
     * iterates; dispatch follows the map's order, not registration order, and a second addListener
     * under the same name replaces the first.
     */
    protected static ConcurrentHashMap<String, PluginListener> sListeners = new ConcurrentHashMap<String, PluginListener>();

    public static void init(Context context) {
        sContext = context;
        if (sMainThreadHandler == null) {
            // A no-argument Handler binds to the calling thread's Looper, which is why init
            // belongs on the main thread; it is created only once, so later init calls keep the
            // first handler.
            sMainThreadHandler = new Handler();
        }
    }

    public static void setGLSurfaceView(GLSurfaceView view) {
        sGLSurfaceView = view;
    }

    public static void onResume() {
        for (String key: sListeners.keySet()) {
            PluginListener listener = sListeners.get(key);
            listener.onResume();
        }
    }

    public static void onPause() {
        for (String key: sListeners.keySet()) {
            PluginListener listener = sListeners.get(key);
            listener.onPause();
        }
    }

    public static void onDestroy() {
        for (String key: sListeners.keySet()) {
            PluginListener listener = sListeners.get(key);
            listener.onDestroy();
        }
        // After every listener has seen onDestroy the registry is emptied, so plugins must call
        // addListener again before they receive further events.
        sListeners.clear();
    }

    public static void onStart() {
        for (String key: sListeners.keySet()) {
            PluginListener listener = sListeners.get(key);
            listener.onStart();
        }
    }

    public static void onStop() {
        for (String key: sListeners.keySet()) {
            PluginListener listener = sListeners.get(key);
            listener.onStop();
        }
    }

    /**
     * Returns true when no listener claims the result. Once one returns true the && short-circuits
     * and later listeners are not called: with A returning false and B returning true, A and B
     * run, the result turns false and any later C is skipped; with no listeners the result is
     * true.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = true; // Return value
        for (String key: sListeners.keySet()) {
            PluginListener listener = sListeners.get(key);
            // Stays true only while every called listener returns false
            result = result && !listener.onActivityResult(requestCode, resultCode, data);
        }
        return result;
    }

    /**
     * Same rule as onActivityResult: true means no listener claimed the permission result, and
     * listeners after the first claimant are skipped.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean result = true; // Return value
        for (String key: sListeners.keySet()) {
            PluginListener listener = sListeners.get(key);
            // Stays true only while every called listener returns false
            result = result && !listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        return result;
    }

    /**
     * Maps sdkName into package com.brirotro.plugin, so "Foo" loads com.brirotro.plugin.Foo, then
     * builds it through a constructor that takes a Context. Returns null when the class is
     * missing, init stored no Context, or construction throws, and callers must cast the result.
     */
    protected static Object initPlugin(String sdkName) {
        String libName = "com/brirotro/plugin/" + sdkName;
        Log.i("PluginManager", "class name : ----" + libName + "----");
        Class<?> pluginClass;
        try {
            pluginClass = Class.forName(libName.replace('/', '.'));
        } catch (ClassNotFoundException e) {
            Log.e("PluginManager", "Class " + libName + " not found.");
            e.printStackTrace();
            return null;
        }
        try {
            Context ctx = getContext();
            if (ctx != null) {
                Constructor<?> pluginCtor = pluginClass.getDeclaredConstructor(Context.class);
                return pluginCtor.newInstance(ctx);
            } else {
                Log.e("PluginManager", "Plugin " + libName + " wasn't initialized.");
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Prefers the GL surface's event queue, then the GL thread handler; with neither set, the
     * runnable runs synchronously on the calling thread before this method returns.
     */
    public static void runOnGLThread(Runnable r) {
        if (sGLSurfaceView != null) {
            sGLSurfaceView.queueEvent(r);
        } else if (sGLThreadHandler != null) {
            sGLThreadHandler.post(r);
        } else {// just run in main thread
            Log.i("PluginManager", "call back invoked on main thread");
            r.run();
        }
    }

    /**
     * Uses the handler from init; without it, falls back to the Activity's UI thread when the
     * stored Context is an Activity, and otherwise the runnable is never run.
     */
    public static void runOnMainThread(Runnable r) {
        if (sMainThreadHandler != null) {
            sMainThreadHandler.post(r);
        } else {
            if (sContext != null && sContext instanceof Activity) {
                ((Activity)sContext).runOnUiThread(r);
            }
        }
    }

    public static void ReceiveMessageFastProcess(final String pluginName, final String callFunction, final byte[] bytes) {
        PluginManager.runOnMainThread(new Runnable() {
            public void run() {
                // The listener is looked up when the runnable runs on the main thread, not at call
                // time, so an add or remove in between decides the target; an unknown name is
                // skipped.
                PluginListener listener = sListeners.get(pluginName);
                if (listener != null) {
                    listener.ReceiveMessageFastProcess(bytes);
                }
            }
        });
    }

    public static void ReceiveMessageFastProcess(final String pluginName, final byte[] bytes) {
        PluginManager.runOnMainThread(new Runnable() {
            public void run() {
                PluginListener listener = sListeners.get(pluginName);
                if (listener != null) {
                    listener.ReceiveMessageFastProcess(bytes);
                }
            }
        });
    }

    /**
     * Parses msg and routes it by "PluginName" on the caller's thread; returns false for malformed
     * JSON, an unknown name, or a listener that throws.
     */
    public static boolean ReceiveMessageProcessBool(String msg)
    {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(msg);
            String pluginName = jObject.optString("PluginName");

            PluginListener listener = sListeners.get(pluginName);
            if(listener != null) {
                return listener.ReceiveMessageProcessBool(msg);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same routing as ReceiveMessageProcessBool, with 0 as the failure value; an unknown plugin
     * name is also logged.
     */
    public static int ReceiveMessageProcessInt(String msg)
    {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(msg);
            String pluginName = jObject.optString("PluginName");

            PluginListener listener = sListeners.get(pluginName);
            if(listener != null) {
                return listener.ReceiveMessageProcessInt(msg);
            }
            else
                Log.e("PluginManager","ReceiveMessageProcessInt listener is null :" + pluginName);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return 0;
    }

    public static void ReceiveMessageProcess(String msg)
    {
        // Both the JSON parse and the dispatch happen inside the posted runnable, so the caller
        // gets no signal for malformed input; a parse error is only printed on the main thread.
        PluginManager.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    PluginListener listener = sListeners.get(new JSONObject(msg).optString("PluginName"));
                    if (listener != null) {
                        listener.ReceiveMessageProcess(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String ReceiveMessageProcessString(String msg)
    {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(msg);
            String pluginName = jObject.optString("PluginName");
            String callfunction = jObject.optString("CallFunction");

            PluginListener listener = sListeners.get(pluginName);
            if(listener != null)
            {
                // A "CallFunction" of getSDKVersion is answered by the listener's getSDKVersion
                // instead of passing msg on; any other value goes to ReceiveMessageProcessString.
                if(callfunction.equals("getSDKVersion"))
                    return listener.getSDKVersion();
                else
                    return listener.ReceiveMessageProcessString(msg);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "";
    }

    public static void addListener(String pluginName, PluginListener listener)
    {
        sListeners.put(pluginName, listener);
    }

    public static void removeListener(String pluginName, PluginListener listener)
    {
        // Removal is by name alone, so whatever listener is registered under pluginName goes.
        sListeners.remove(pluginName);
    }

    public static native void nativeOnMessageResult(String plugin);//call c++
    public static native void nativeOnMessageFastResult(String plugin, byte[] bytes);//call c++
}
