/*
 * Declares the contract a plugin implements: Activity lifecycle hooks, string, boolean, int and
 * raw byte message handlers, and hooks for activity and permission results.
 */
package com.brirotro.plugin;

import android.content.Context;
import android.content.Intent;

public interface PluginListener {
    void init(Context context);
    void onStart();
    void onStop();
    void onResume();
    void onPause();
    void onDestroy();

    String getSDKVersion();
    String ReceiveMessageProcessString(String lpMsg);
    boolean ReceiveMessageProcessBool(String lpMsg);
    int ReceiveMessageProcessInt(String lpMsg);
    void ReceiveMessageFastProcess(byte[] msg);
    void ReceiveMessageProcess(String lpMsg);
    String getName();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
