/*
 * Fulfils the PluginListener interface with neutral results. It stores the context given to the
 * constructor or init and parses incoming messages without acting on them. Every query, result and
 * version callback answers with false, 0, null or an empty string.
 */
package com.brirotro.plugin;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginKakao implements PluginListener {

    Context _context = null;
    /**
     * Starts empty and is not changed by any method in this class.
     */
    String message = "";

    public PluginKakao(Context c) {
        _context = c;
    }

    @Override
    public void init(Context c) {
        _context = c;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return "";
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
    public void ReceiveMessageProcess(String json) {
        try {
            // The parsed object is discarded; malformed JSON is only printed, so the call never
            // passes a JSONException to its caller.
            JSONObject obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean ReceiveMessageProcessBool(String json) {
        return false;
    }

    @Override
    public String ReceiveMessageProcessString(String json) {
        return null;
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
