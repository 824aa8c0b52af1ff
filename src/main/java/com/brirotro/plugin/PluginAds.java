/*
 * Answers native-side JSON requests about other apps on the device: whether a package is
 * installed, and launching it. init reports "PluginAds Init Complete" through
 * PluginManager.nativeOnMessageResult. A "GetInstalledApp" request sent through
 * ReceiveMessageProcess is answered with a JSON message carrying the package and a 1/0 flag, while
 * ReceiveMessageProcessInt returns the same flag directly; "RunApp" starts the package's launch
 * intent. The lifecycle hooks do nothing.
 */
package com.brirotro.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brirotro.pluginmgr.PluginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginAds implements PluginListener {

    public static final String TAG = "PluginAds";
    Context _context = null;

    /**
     * Keeps the context; init replaces it and is the method that notifies the native side.
     */
    public PluginAds(Context context) {
        _context = context;
    }

    @Override
    public void init(Context context) {
        Log.e(TAG, "init");

        _context = context;

        JSONObject jsonData =  new JSONObject();
        try {
            // This fixed key tells the native side that setup has finished; it is sent on every
            // init call.
            jsonData.put("CallFunctionKey", "PluginAds Init Complete");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonData.toString());
    }


    public void init(final Context context, int isDebug) {
        this.init(context);
    }


    @Override
    public void onStart() { }

    @Override
    public void onResume() { }

    @Override
    public void onPause() { }

    @Override
    public void onStop() { }

    @Override
    public void onDestroy() { }

    @Override
    public void ReceiveMessageFastProcess(byte[] bytes) {

    }

    @Override
    public void ReceiveMessageProcess( String strData ){
        Log.e(TAG, String.format("ReceiveMessageProcess:%s", strData));

        try {
            JSONObject jsonData = new JSONObject(strData);
            // An absent "CallFunction" gives an empty string, which matches neither branch, so the
            // request is ignored.
            String callFunc = jsonData.optString("CallFunction");

            if (callFunc != null) {

                if (callFunc.equals("GetInstalledApp")) {
                    // The package name comes from a nested "Param" object, as in
                    // {"CallFunction":"GetInstalledApp","Param":{"Package":"a.b"}}; the reply
                    // would then be
                    // {"CallFunctionKey":"GetInstalledApp","Package":"a.b","Installed":1} when
                    // that package is installed.
                    String param = jsonData.optJSONObject("Param").optString("Package");
                    JSONObject result = new JSONObject();
                    result.put("CallFunctionKey", "GetInstalledApp");
                    result.put("Package", param);
                    result.put("Installed", getInstalledApp(param));
                    PluginManager.nativeOnMessageResult(result.toString());
                }
                else if (callFunc.equals("RunApp")) {
                    String param = jsonData.optJSONObject("Param").optString("Package");
                    runApp(param);
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean ReceiveMessageProcessBool( String strData ){
        return false;
    }

    /**
     * The synchronous form of the installed check: the caller gets 1 or 0 as the return value and
     * no message is sent.
     */
    @Override
    public int ReceiveMessageProcessInt( String strData ){
        Log.e(TAG, String.format("ReceiveMessageProcessInt:%s", strData));

        try {
            JSONObject jsonData = new JSONObject(strData);
            String callFunc = jsonData.optString("CallFunction");

            if (callFunc != null) {

                if (callFunc.equals("GetInstalledApp")) {
                    String param = jsonData.optJSONObject("Param").optString("Package");
                    return getInstalledApp(param);
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Any other function name, or malformed JSON, returns 0, the same answer as "not
        // installed".
        return 0;
    }

    @Override
    public String ReceiveMessageProcessString( String strData ){
        return null;
    }

    public int getInstalledApp(String packageName) {

        Log.e(TAG, String.format("getInstalledApp:%s", packageName));

        try {
            // getPackageInfo throws NameNotFoundException for a package the package manager cannot
            // see, which maps to 0; any found package maps to 1.
            _context.getPackageManager().getPackageInfo(packageName, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {

            return 0;
        }
    }

    /**
     * The same check as getInstalledApp, but it returns a boolean instead of 1/0.
     */
    public boolean getInstalledApp1(String packageName) {

        Log.e(TAG, String.format("getInstalledApp1:%s", packageName));

        try {
            _context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

            return false;
        }
    }

    /**
     * Starts the package's launch intent from this plugin's context. A package that is not
     * installed or has no launcher activity has none, and nothing is started.
     */
    public void runApp(String packageName) {

        Log.e(TAG, String.format("runApp:%s", packageName));

        Intent intent = _context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            _context.startActivity(intent);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        return false;
    }
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    @Override
    public String getName() {

        // This plugin reports a null name and a fixed version string of "0.0.0".
        return null;
    }

    @Override
    public String getSDKVersion() {
        return "0.0.0";
    }


}
