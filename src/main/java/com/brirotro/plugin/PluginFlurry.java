/*
 * Bridges JSON string commands to FlurryAgent analytics calls and ties Flurry sessions to the
 * host's lifecycle callbacks. ReceiveMessageProcess reads the command name from "CallFunction" and
 * its arguments from the nested "Param" object. It then hands them to one of the small wrapper
 * methods, each of which logs and forwards to FlurryAgent. The keyed init sets up the agent and
 * announces completion through PluginManager.nativeOnMessageResult. The stored context is the
 * state the lifecycle callbacks share: onResume opens a session, onPause or onDestroy closes it,
 * and all three do nothing while the context is null.
 */
package com.brirotro.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brirotro.pluginmgr.PluginManager;
import com.flurry.android.FlurryAgent;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginFlurry implements PluginListener {
    /**
     * Set by the constructor and again by either init; the session callbacks use it and skip their
     * work while it is null.
     */
    Context _context = null;
    /**
     * Records the last value passed to setDebugMode.
     */
    boolean isDebug = false;

    public PluginFlurry(Context c) {
        _context = c;
    }

    @Override
    public void init(Context c) {
        _context = c;

        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(c, "");

    }

    /**
     * Initializes the agent with the given key, then posts {"CallFunctionKey":"FlurryInitAfter"}
     * as a string so the receiver learns setup has finished. The message is sent even if building
     * it failed, in which case it is the empty object "{}".
     */
    public void init(Context c, String ApiKey) {
        _context = c;

        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(c, ApiKey);

        JSONObject obj = new JSONObject();
        try {
            obj.put("CallFunctionKey", "FlurryInitAfter");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PluginManager.nativeOnMessageResult(obj.toString());
    }

    @Override
    public String getName() {
        return "PluginFlurry";
    }

    @Override
    public void onResume() {
        // A null context, passed to the constructor or init, skips the session start.
        if (_context != null) {
            try {
                // Loads the AsyncTask class before the session starts; a missing class is only
                // printed and the session still starts.
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            FlurryAgent.onStartSession(_context);
        }
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        if (_context != null) {
            // Closes the session opened in onResume; onDestroy makes the same call.
            FlurryAgent.onEndSession(_context);
        }
    }


    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (_context != null) {
            FlurryAgent.onEndSession(_context);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    @Override
    public void ReceiveMessageProcess(String json) {

        try {
            JSONObject obj = new JSONObject(json);
            // optString yields an empty string rather than null for a missing key, so an absent or
            // unknown command matches no branch and nothing happens.
            String strFuncName = obj.optString("CallFunction");

            // Every command except logPageView reads its arguments from the "Param" object, and
            // only JSON parsing errors are caught here, so the sender must include Param for those
            // commands.
            if(null != strFuncName){
                if(strFuncName.equals("setUserId")){
                    setUserId(obj.optJSONObject("Param").optString("UserID"));
                }
                else if(strFuncName.equals("setGender")){
                    // optInt reads a missing "gender" as 0, which setGender passes on as 0.
                    setGender(obj.optJSONObject("Param").optInt("gender"));
                }
                else if(strFuncName.equals("setAge")){
                    setAge(obj.optJSONObject("Param").optInt("age"));
                }
                else if(strFuncName.equals("setVersionName")){
                    setVersionName(obj.optJSONObject("Param").optString("versionName"));
                }
                else if(strFuncName.equals("logPageView")){
                    logPageView();
                }
                else if(strFuncName.equals("setReportLocation")){
                    // Missing boolean fields such as "reportLocation", "DebugMode" or "isEnabled"
                    // read as false, so an incomplete message turns the feature off.
                    setReportLocation(obj.optJSONObject("Param").optBoolean("reportLocation"));
                }
                else if(strFuncName.equals("logTimedEventEnd")){
                    logTimedEventEnd(obj.optJSONObject("Param").optString("eventID"));
                }
                else if(strFuncName.equals("logTimedEventBegin")){
                    logTimedEventBegin(obj.optJSONObject("Param").optString("eventID"));
                }
                else if(strFuncName.equals("logError")){
                    logError(obj.optJSONObject("Param").optString("errorID"),obj.optJSONObject("Param").optString("message"));
                }
                else if(strFuncName.equals("setDebugMode")){
                    setDebugMode(obj.optJSONObject("Param").optBoolean("DebugMode"));
                }
                else if(strFuncName.equals("setCaptureUncaughtException")){
                    setCaptureUncaughtException(obj.optJSONObject("Param").optBoolean("isEnabled"));
                }
                else if(strFuncName.equals("setSessionContinueMillis")){
                    // A missing "millis" reads as 0 and is forwarded unchanged.
                    setSessionContinueMillis(obj.optJSONObject("Param").optInt("millis"));
                }
                else if(strFuncName.equals("logTimedEventBeginWithParams")){
                    // This command passes the whole Param object rather than single fields; see
                    // logTimedEventBeginWithParams for the keys it expects.
                    logTimedEventBeginWithParams(obj.optJSONObject("Param"));
                }
                else if(strFuncName.equals("logEvent")){
                    // Only the one-argument logEvent is reached from messages; the Hashtable
                    // overload is not called here.
                    logEvent(obj.optJSONObject("Param").optString("Key"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean ReceiveMessageProcessBool(String json) {

        // The message is parsed but not used, so every call returns false; malformed JSON is only
        // printed.
        try {
            JSONObject obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public String ReceiveMessageProcessString(String json) {
        try {
            JSONObject obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public int ReceiveMessageProcessInt(String json) {
        return 0;
    }

    @Override
    public void ReceiveMessageFastProcess(byte[] fastMessage) {

    }

    @Override
    public String getSDKVersion() {
        // Reports the Flurry library's own release version, not a version of this plugin.
        return FlurryAgent.getReleaseVersion();
    }


    public void setSessionContinueMillis(int millis) {

        Log.d("setSessionContinueMillis invoked!", "");
        // The timeout is passed straight through with no range check of its own.
        FlurryAgent.setContinueSessionMillis(millis);

    }

    public void setCaptureUncaughtException(boolean isEnabled) {

        Log.d("setCaptureUncaughtException invoked!", "");
        FlurryAgent.setCaptureUncaughtExceptions(isEnabled);

    }

    /**
     * Turning debug on enables logging and sets the level to DEBUG. Turning it off disables
     * logging but leaves the previously set level in place.
     */
    public void setDebugMode(boolean isEnabled) {
        this.isDebug = isEnabled;

        FlurryAgent.setLogEnabled(isEnabled); //Sets if logging is enabled for debugging or not.
        if (isEnabled) {
            FlurryAgent.setLogLevel(Log.DEBUG);
        }
    }

    public void logError(String errorID, String message) {

        Log.d("logError invoked!", "");
        FlurryAgent.onError(errorID, message, "");
    }

    public void logEvent(String eventId, Hashtable<String, String> params) {

        Log.d("logEvent(eventId, paramMap) invoked!", eventId);
        FlurryAgent.logEvent(eventId, params);
    }

    public void logEvent(String eventId) {

        Log.d("logEvent(eventId) invoked!", eventId);
        FlurryAgent.logEvent(eventId);
    }

    public void logTimedEventBegin(String eventId) {
        Log.d("logTimedEventBegin invoked!", "eventId");
        // The true flag starts a timed event that stays open until logTimedEventEnd is called with
        // the same id.
        FlurryAgent.logEvent(eventId, true);
    }

    public void logTimedEventEnd(String eventId) {
        Log.d("logTimedEventEnd invoked!", eventId);
        FlurryAgent.endTimedEvent(eventId);
    }

    /**
     * Expects "Param1" as the event id and an optional "Param2" object whose entries become string
     * parameters. For example, {"Param1":"stage","Param2":{"level":"3"}} begins timed event
     * "stage" with level=3. Any exception, such as a missing Param1, is logged and no event
     * begins.
     */
    protected void logTimedEventBeginWithParams(JSONObject obj) {
        Log.d("logTimedEventBegin invoked!", "");

        try {
            String key = obj.getString("Param1");
            if(obj.has("Param2")){
                JSONObject jsonObj = obj.getJSONObject("Param2");
                Iterator<?> keys = jsonObj.keys();
                Hashtable<String, String> params = new Hashtable<String, String>();
                while (keys.hasNext()) {
                    String userKey = (String) keys.next();
                    String val = jsonObj.getString(userKey);
                    params.put(userKey, val);
                }

                FlurryAgent.logEvent(key, params , true);
            }else{
                // Without Param2 the event still begins as timed, but with no parameters.
                FlurryAgent.logEvent(key, true);
            }
        } catch (Exception e) {
            Log.e("Exception in logTimedEventBegin", e.toString());
        }
    }

    /**
     * This and the wrappers below catch any exception from FlurryAgent and log it, so a failed
     * call never propagates back to the dispatcher.
     */
    protected void setReportLocation(boolean isEnabled) {
        Log.d("setReportLocation invoked!", "");
        try {
            FlurryAgent.setReportLocation(isEnabled);
        } catch (Exception e) {
            Log.e("Exception in setReportLocation", e.toString());
        }
    }

    protected void logPageView() {
        try {
            FlurryAgent.onPageView();
        } catch (Exception e) {
            Log.e("Exception in logPageView", e.toString());
        }
    }



    protected void setVersionName(String version) {
        Log.d("setVersionName invoked!", version);
        try {
            FlurryAgent.setVersionName(version);
        } catch (Exception e) {
            Log.e("Exception in setVersionName", e.toString());
        }
    }

    protected void setAge(int age) {
        Log.d("setAge invoked!", "");
        try {
            FlurryAgent.setAge(age);
        } catch (Exception e) {
            Log.e("Exception in setAge", e.toString());
        }
    }

    protected void setGender(int gender) {
        Log.d("setGender invoked!", "");
        // Only 1 is passed on as 1; any other value, for example 2 or -1, is sent as 0, so the
        // byte sent is always 0 or 1.
        byte flGender = 0;
        if (1 == gender) {
            flGender = 1;
        } else {
            flGender = 0;
        }

        try {
            FlurryAgent.setGender(flGender);
        } catch (Exception e) {
            Log.e("Exception in setGender", e.toString());
        }
    }

    protected void setUserId(String userId) {
        Log.d("setUserId invoked!", userId);
        try {
            FlurryAgent.setUserId(userId);
        } catch (Exception e) {
            Log.e("Exception in setUserId", e.toString());
        }
    }





}
