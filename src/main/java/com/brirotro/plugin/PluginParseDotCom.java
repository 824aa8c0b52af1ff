/*
 * Connects the app to the Parse backend and reports sign-in state back through
 * PluginManager.nativeOnMessageResult as JSON strings tagged by "CallFunctionKey". The
 * three-argument init sets up Parse, saves the installation and reports the current automatic user
 * as "ParseLogIn". ReceiveMessageProcess then handles anonymous login and logout, whose results
 * arrive later on Parse callbacks and are reported the same way. The one-argument init only stores
 * the context and does not set up Parse.
 */
package com.brirotro.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brirotro.pluginmgr.PluginManager;
import com.parse.LogInCallback;
import com.parse.LogOutCallback;
import com.parse.Parse;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginParseDotCom implements PluginListener {
    Context _context = null;

    /**
     * These two fields keep the application id and client key passed to the three-argument init.
     */
    String m_strAppKey;
    String m_strMobileKey;

    public PluginParseDotCom(Context c) {
        _context = c;
    }

    @Override
    public void init(Context c) {
        _context = c;
    }
    public void init(Context c, String app, String mobile) {
        _context = c;

        m_strAppKey = app;
        m_strMobileKey = mobile;

        // AppID 및 ClienKey 등록
        Parse.enableLocalDatastore(c);
        // The local datastore is enabled just before this, since Parse requires that call to come
        // before initialize.
        Parse.initialize(_context, app, mobile);

        ParseInstallation.getCurrentInstallation().saveInBackground();
        // With automatic users enabled, getCurrentUser returns a local anonymous user instead of
        // null, which the report below relies on.
        ParseUser.enableAutomaticUser();

        JSONObject obj = new JSONObject();
        try {
            obj.put("CallFunctionKey", "ParseLogIn");
            // If any put fails, the catch skips the send, so the receiver gets no ParseLogIn
            // message at all.
            obj.put("ParseObjectID", ParseUser.getCurrentUser().getObjectId());
            obj.put("ParseUserName", ParseUser.getCurrentUser().getUsername());
            obj.put("Token", ParseUser.getCurrentUser().getSessionToken());

            PluginManager.nativeOnMessageResult(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getName() {
        return "PluginParseDotCom";
    }

    @Override
    public String getSDKVersion() {
        // A fixed string is returned rather than a version read from the Parse library.
        return "1.0.0.0";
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
    public void ReceiveMessageProcess(String json_str) {
        try {
            JSONObject obj = new JSONObject(json_str);
            String strFuncName = obj.optString("CallFunction");
            if(null != strFuncName){
                if(strFuncName.equals("AnonymousLogin")){
                    // Login runs in the background; the result is reported from the callback, not
                    // from this method.
                    ParseAnonymousUtils.logIn(new LogInCallback() {
                        @Override
                        public void done(ParseUser user, ParseException e) {
                            // On success the message carries the user's object id, name and
                            // session token; on failure only the "AnonymousLoginAfterFailed" key
                            // is sent.
                            if(e==null)
                            {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("CallFunctionKey", "AnonymousLoginAfter");
                                    obj.put("ParseObjectID", user.getObjectId());
                                    obj.put("ParseUserName", user.getUsername());
                                    obj.put("Token", user.getSessionToken());

                                    PluginManager.nativeOnMessageResult(obj.toString());
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                            }else{

                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("CallFunctionKey", "AnonymousLoginAfterFailed");

                                    PluginManager.nativeOnMessageResult(obj.toString());
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            if (e != null) {
                                Log.d("MyApp", "Anonymous login failed.");
                            } else {
                                Log.d("MyApp", "Anonymous user logged in.");
                            }
                        }
                    });
                }else if(strFuncName.equals("AnonymousLogOut")){
                    ParseUser.getCurrentUser();
                    // ParseLogOut is reported whether or not logout failed, since the callback
                    // does not check the exception.
                    ParseUser.logOutInBackground(new LogOutCallback() {
                        @Override
                        public void done(ParseException e) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("CallFunctionKey", "ParseLogOut");

                                PluginManager.nativeOnMessageResult(obj.toString());
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean ReceiveMessageProcessBool(String json_str) {
        try {
            JSONObject obj = new JSONObject(json_str);
            // The command name is read but not acted on, so the method returns false for any
            // input. Malformed JSON or any other exception is only printed.
            String strFuncName = obj.optString("CallFunction");
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public String ReceiveMessageProcessString(String json) {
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
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
