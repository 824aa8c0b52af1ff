/*
 * Implements every PluginListener callback as a stub: lifecycle hooks do nothing, the message
 * handlers return an empty string, false or 0, and the activity and permission result hooks return
 * false. The private helpers only query connectivity or write a log line.
 */
package com.brirotro.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class PluginInApp implements PluginListener {
    static final String TAG = "IAPGooglePlay";
    static final int RC_REQUEST = 10001;
    static boolean bDebug = false;
    Context mContext = null;
    /**
     * Casts the stored Context, so it throws ClassCastException unless that context is an
     * Activity.
     */
    private Activity getActivity(){return (Activity)mContext;}
    private Context getContext(){return mContext;}

    @Override
    public void init(Context context) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String getSDKVersion() {
        return "IAPv3Jan2014";
    }

    @Override
    public String ReceiveMessageProcessString(String lpMsg) {
        return "";
    }

    @Override
    public boolean ReceiveMessageProcessBool(String lpMsg) {
        return false;
    }

    @Override
    public int ReceiveMessageProcessInt(String lpMsg) {
        return 0;
    }

    @Override
    public void ReceiveMessageFastProcess(byte[] msg) {

    }

    @Override
    public void ReceiveMessageProcess(String lpMsg) {

    }

    @Override
    public String getName() {
        return "";
    }

    /**
     * Returns true only when an active network exists and reports itself available; a null
     * NetworkInfo or any exception while querying leaves the result false, and the outcome is
     * logged either way.
     */
    private boolean networkReachable()
    {
        boolean bRet = false;
        try
        {
            ConnectivityManager conManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            if (networkInfo == null)
            {

            }
            else
            {
                bRet = networkInfo.isAvailable();
            }
        }
        catch (Exception e)
        {
            Log.d(TAG , "Fail to check network status" , e );
        }

        Log.e(TAG, "NetWork reachable : " + bRet);
        return bRet;
    }
    private static void payResult(int iRet, String strError)
    {
        // Only logs the code and message; it has no other effect.
        Log.d(TAG, "GooglePlay result : " + iRet + " msg : " + strError);

    }


    public String getPluginVersion() {
        return "0.3.0";
    }

    public void refreshPurchases() {
        Log.e(TAG, "TODO implement refreshPurchases");
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, requestCode + ", " + resultCode + ", data)");
        // Returning false tells the caller this plugin did not handle the result.
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }
}
