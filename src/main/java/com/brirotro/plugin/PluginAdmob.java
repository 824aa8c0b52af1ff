/*
 * Connects JSON commands from the native side to the Google Mobile Ads SDK. It manages a
 * medium-rectangle ad view placed on the activity and two separate interstitial ads. The
 * five-argument init must run first: it starts the SDK, stores the ad unit keys, builds the middle
 * view, creates both interstitials with their listeners, and then reports "AdmobInitAfter" through
 * PluginManager.nativeOnMessageResult. ReceiveMessageProcess picks a method from the
 * "CallFunction" string, and results go back as JSON objects carrying a "CallFunctionKey". A show
 * request for an interstitial that is not loaded reloads it and reports a close at once, so the
 * caller gets a close message whether or not an ad appeared. mAdTime is shared by the middle
 * view's load listener and hideAd, which limits middle-ad reloads to one every two minutes.
 */
package com.brirotro.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brirotro.pluginmgr.PluginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginAdmob implements PluginListener {

    private AdView mAdMiddle = null; // 좌측 상단에 출력하는 광고

    private AdView mAdBottom = null; // 배너 광고
    /**
     * SystemClock.elapsedRealtime() in milliseconds at the last middle-ad load request or
     * successful load; hideAd measures its two-minute reload window from this value.
     */
    private long mAdTime = 0;

    /**
     * initMiddle casts this to Activity to call addContentView, so it must be an Activity by the
     * time init or showAd/hideAd runs.
     */
    Context _context = null;

    /**
     * Gates creation of both interstitials; when false they stay null, and the show methods only
     * send their close messages.
     */
    boolean AD_MOB_ENABLE_FULLSCREEN = true;
    private InterstitialAd mInterstitial = null;
    private InterstitialAd mInterstitial_InGame = null;


    boolean bottomViewShow = false;
    boolean bottomViewload = false;

    /**
     * The keys stay empty until the five-argument init stores them; initMiddle reads middlekey
     * when it builds the view.
     */
    String middlekey = "";
    String bottomkey = "";
    String interstitial_IngameKey = "";
    RelativeLayout bottomLayout = null;



    /**
     * Only keeps the context; no ad objects exist until init is called with the ad unit keys.
     */
    public PluginAdmob(Context context) {
        _context = context;
    }

    @Override
    public void init(Context context) {
        _context = context;
    }




    public void init(final Context context, String AdMob_Middle_ID, String interstitialKey, String AdMob_Bottom_ID, String interstitialKey_InGame) {
        init(context);
        // Initialization runs asynchronously and its listener only logs, so the views and
        // interstitials below are created without waiting for it to finish.
        MobileAds.initialize(_context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.e("PluginAdmob", "@@@@onInitializationComplete = "+initializationStatus);

            }
        });


        // The keys are stored before initMiddle runs because it reads middlekey; if the view
        // already exists, initMiddle returns early and keeps its old ad unit ID.
        middlekey =  AdMob_Middle_ID;
        bottomkey = AdMob_Bottom_ID;
        interstitial_IngameKey = interstitialKey_InGame;

        initMiddle();

        if (AD_MOB_ENABLE_FULLSCREEN){
            // Interstitials are created but not loaded here; the first load comes from a preload
            // message or from a show request that finds nothing loaded.
            mInterstitial = new InterstitialAd(context);
            mInterstitial.setAdUnitId(interstitialKey);

            Log.e("PluginAdmob", "@@@@@mInterstitial.getAdUnitId() : " + mInterstitial.getAdUnitId());





            mInterstitial.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.
                    super.onAdClosed();

                    // The next interstitial starts loading before the close is reported, so a show
                    // request right after the close has a better chance of finding an ad ready.
                    preloadInterstitialAd();
                    CloseInterstitialAdMessage();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("PluginAdmob", "mInterstitial onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("PluginAdmob", "mInterstitial Load Failed Code : " + errorCode);

                    Log.e("PluginAdmob", "mInterstitial getAdUnitId() : " + mInterstitial.getAdUnitId());

                    // Failures are only logged by category; the listener makes no retry, so the
                    // next load happens only on close, on a preload message, or on a show that
                    // finds nothing loaded.
                    switch (errorCode){
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            Log.e("PluginAdmob", "mInterstitial Load Failed ERROR_CODE_INTERNAL_ERROR " + errorCode);
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            Log.e("PluginAdmob", "mInterstitial Load Failed ERROR_CODE_INVALID_REQUEST " + errorCode);
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            Log.e("PluginAdmob", "mInterstitial Load Failed ERROR_CODE_NETWORK_ERROR " + errorCode);
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            Log.e("PluginAdmob", "mInterstitial Load Failed ERROR_CODE_NO_FILL " + errorCode);
                            break;
                        default:
                            Log.e("PluginAdmob", "mInterstitial Load Failed UNKOWN " + errorCode);
                            break;
                    }
                }
            });


            // Same pattern as the first interstitial, but with its own unit ID, its own reload on
            // close and its own close key, "AD_InGame_Close".
            mInterstitial_InGame = new InterstitialAd(context);
            mInterstitial_InGame.setAdUnitId(interstitial_IngameKey);

            Log.e("PluginAdmob", "mInterstitial_InGame.getAdUnitId() : " + mInterstitial_InGame.getAdUnitId());

            mInterstitial_InGame.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.
                    super.onAdClosed();

                    preloadInterstitialAd_InGame();
                    CloseInterstitialAdMessage_InGame();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("PluginAdmob", "mInterstitial_InGame onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("PluginAdmob", "mInterstitial_InGame Load Failed Code : " + errorCode);

                    Log.e("PluginAdmob", "mInterstitial_InGame getAdUnitId() : " + mInterstitial_InGame.getAdUnitId());

                    switch (errorCode){
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            Log.e("PluginAdmob", "mInterstitial_InGame Load Failed ERROR_CODE_INTERNAL_ERROR " + errorCode);
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            Log.e("PluginAdmob", "mInterstitial_InGame Load Failed ERROR_CODE_INVALID_REQUEST " + errorCode);
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            Log.e("PluginAdmob", "mInterstitial_InGame Load Failed ERROR_CODE_NETWORK_ERROR " + errorCode);
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            Log.e("PluginAdmob", "mInterstitial_InGame Load Failed ERROR_CODE_NO_FILL " + errorCode);
                            break;
                        default:
                            Log.e("PluginAdmob", "mInterstitial_InGame Load Failed UNKOWN " + errorCode);
                            break;
                    }
                }
            });
        }



        Log.e("PluginAdmob", "Init AdMob Android");

        JSONObject jsonData =  new JSONObject();
        try {
            // Tells the native side that setup has finished; it is sent even if the SDK's own
            // initialization has not completed yet.
            jsonData.put("CallFunctionKey", "AdmobInitAfter");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PluginManager.nativeOnMessageResult(jsonData.toString());
    }

    /**
     * Builds the middle ad view once, attaches it to the activity and starts its first load with
     * the view hidden.
     */
    void initMiddle() {
        if(mAdMiddle != null)
            return;

        mAdMiddle = new AdView(_context);
        mAdMiddle.setFocusable(false);

        mAdMiddle.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdMiddle.setAdUnitId(middlekey);

        mAdMiddle.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // A successful load also resets the timer, so hideAd's two-minute window counts
                // from whichever came later, the request or the load.
                mAdTime = SystemClock.elapsedRealtime();
            }

            @Override
            public void onAdClosed() {

                super.onAdClosed();
                // Sent when the ad's overlay closes and the user returns to the app, with the key
                // "AdMiddleClose".
                JSONObject jsonData =  new JSONObject();
                try {
                    jsonData.put("CallFunctionKey", "AdMiddleClose");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PluginManager.nativeOnMessageResult(jsonData.toString());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("PluginAdmob", "mAdMiddle Load Failed Code : " + errorCode);

                Log.e("PluginAdmob", "mAdMiddle getAdUnitId() : " + mAdMiddle.getAdUnitId());

                switch (errorCode){
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        Log.e("PluginAdmob", "mAdMiddle Load Failed ERROR_CODE_INTERNAL_ERROR " + errorCode);
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        Log.e("PluginAdmob", "mAdMiddle Load Failed ERROR_CODE_INVALID_REQUEST " + errorCode);
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        Log.e("PluginAdmob", "mAdMiddle Load Failed ERROR_CODE_NETWORK_ERROR " + errorCode);
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        Log.e("PluginAdmob", "mAdMiddle Load Failed ERROR_CODE_NO_FILL " + errorCode);
                        break;
                    default:
                        Log.e("PluginAdmob", "mAdMiddle Load Failed UNKOWN " + errorCode);
                        break;
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Called when a click takes the user out of the app; focus is dropped so that keys
                // are not held by the ad view when the user comes back.
                if (mAdMiddle != null) {
                    mAdMiddle.clearFocus();
                }
            }
        });

        // A vertical LinearLayout that matches the parent is laid over the activity's existing
        // content, and the ad is added as its only child.
        LinearLayout mainV = new LinearLayout(_context);
        mainV.setOrientation(LinearLayout.VERTICAL);


        ((Activity)_context).addContentView(mainV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mainV.addView(mAdMiddle);

        // While the ad view has focus, the back key only clears that focus and is consumed,
        // because the listener returns true; every other key returns false and passes on.
        mAdMiddle.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mAdMiddle.clearFocus();
                    return true;
                }

                return false;
            }
        });

        // The request time is recorded before loading, so a hideAd call right after a fresh
        // initMiddle finds a gap near zero and does not reload again.
        mAdTime = SystemClock.elapsedRealtime();
        mAdMiddle.loadAd(_getAdRequest());
        // The view is loaded while hidden; showAd makes it visible.
        mAdMiddle.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        // All three lifecycle hooks act once the middle view exists (init has run), and on the
        // bottom view and its layout only where they exist; nothing creates them yet.
        if(mAdMiddle == null)
            return;

        mAdMiddle.resume();
        if(mAdBottom != null)
            mAdBottom.resume();
    }

    @Override
    public void onPause() {
        if(mAdMiddle == null)
            return;

        mAdMiddle.pause();
        if(mAdBottom != null)
            mAdBottom.pause();
    }

    @Override
    public void onDestroy() {
        if(mAdMiddle == null)
            return;

        mAdMiddle.destroy();
        if(mAdBottom != null)
            mAdBottom.destroy();
        // Both views are nulled, so later lifecycle calls return early, and showAd/hideAd build a
        // new view through initMiddle.
        mAdBottom = null;
        mAdMiddle = null;
        if(bottomLayout != null)
            bottomLayout.removeAllViews();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void ReceiveMessageFastProcess(byte[] bytes) {

    }

    @Override
    public void ReceiveMessageProcess( String strData ){
        Log.e("PluginAdmob", String.format("ReceiveMessageProcess:strData:%s", strData));

        try {
            JSONObject jsonData = new JSONObject(strData);
            // optString gives an empty string when "CallFunction" is missing, and an empty or
            // unknown name matches no branch, so nothing happens.
            String callFunc = jsonData.optString("CallFunction");

            Log.e("PluginAdmob", String.format("ReceiveMessageProcess:callFunc:%s", callFunc));

            if (callFunc != null) {

                if (callFunc.equals("showAd")) {
                    showAd();
                } else if (callFunc.equals("hideAd")) {
                    hideAd();
                }else if (callFunc.equals("showBottomAd")) {
                    showBottomAd();
                } else if (callFunc.equals("hideBottomAd")) {
                    hideBottomAd();
                } else if (callFunc.equals("requestAd")) {
                    requestAd();
                } else if (callFunc.equals("requestMiddleAd")) {
                    requestMiddleAd();
                } else if (callFunc.equals("preloadInterstitialAd")) {
                    preloadInterstitialAd();
                } else if (callFunc.equals("showInterstitialAd")) {
                    showInterstitialAd();
                } else if (callFunc.equals("preloadInterstitialAd_InGame")) {
                    preloadInterstitialAd_InGame();
                } else if (callFunc.equals("showInterstitialAd_InGame")) {
                    showInterstitialAd_InGame();
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public boolean ReceiveMessageProcessBool( String strData ){
        // The typed request variants answer nothing for this plugin: false, 0 and null.
        return false;
    }



    @Override
    public int ReceiveMessageProcessInt( String strData ){
        return 0;
    }



    @Override
    public String ReceiveMessageProcessString( String strData ){
        return null;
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

        // The name this plugin reports through the PluginListener interface.
        return "PluginAdmob";
    }

    @Override
    public String getSDKVersion() {

        return null;
    }



    public void hideBottomAd() {

    }

    void initbottomAD() {

    }

    void initBottom() { }

    public void requestAd() {
    }

    public void requestMiddleAd() {
        // Loads a new ad into the middle view without updating mAdTime; it expects init to have
        // built the view, because mAdMiddle is used without a check.
        mAdMiddle.loadAd(_getAdRequest());
    }

    public void preloadInterstitialAd() {
        // mInterstitial is null before init or when fullscreen ads are disabled, and then nothing
        // is requested.
        if(mInterstitial != null)
            mInterstitial.loadAd(_getAdRequest());
    }

    /**
     * Shows the interstitial if an ad has loaded; its listener then reloads it and reports the
     * close after the user dismisses it.
     */
    public void showInterstitialAd() {

        Log.e("PluginAdmob", "showInterstitialAd");

        // If the mInterstitialAd is ready then show it
        if (mInterstitial != null) {
            if (mInterstitial.isLoaded()) {
                mInterstitial.show();
            } else {
                Log.e("PluginAdmob", "mInterstitial.isLoaded() is false");
                // A reload starts and the close is reported at once, so the caller resumes instead
                // of waiting for an ad that never appears.
                preloadInterstitialAd();
                CloseInterstitialAdMessage();
            }
        }
        else {
            Log.e("PluginAdmob", "mInterstitial is null");

            // Even with no interstitial object the caller is told the ad closed, so its flow can
            // continue.
            CloseInterstitialAdMessage();
        }
    }

    public void preloadInterstitialAd_InGame() {
        if(mInterstitial_InGame != null)
            mInterstitial_InGame.loadAd(_getAdRequest());
    }
    /**
     * Works like showInterstitialAd but for the in-game interstitial and its "AD_InGame_Close"
     * key.
     */
    public void showInterstitialAd_InGame() {

        Log.e("PluginAdmob", "showInterstitialAd_InGame");

        // If the mInterstitialAd is ready then show it
        if (mInterstitial_InGame != null) {
            if (mInterstitial_InGame.isLoaded()) {
                mInterstitial_InGame.show();
            } else {
                Log.e("PluginAdmob", "mInterstitial_InGame.isLoaded() is false");
                preloadInterstitialAd_InGame();
                CloseInterstitialAdMessage_InGame();
            }
        }
        else {
            Log.e("PluginAdmob", "mInterstitial_InGame is null");


            CloseInterstitialAdMessage_InGame();
        }
    }

    /**
     * Sends the "ADMOB_Interstitial_Close" key; it is used both after a real close and when no ad
     * could be shown.
     */
    private void CloseInterstitialAdMessage() {

        JSONObject jsonData =  new JSONObject();
        Log.e("PluginAdmob", "CloseInterstitialAdMessage");
        try {
            jsonData.put("CallFunctionKey", "ADMOB_Interstitial_Close");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonData.toString());
    }

    private void CloseInterstitialAdMessage_InGame() {

        JSONObject jsonData =  new JSONObject();
        Log.e("PluginAdmob", "CloseInterstitialAdMessage_InGame");
        try {
            jsonData.put("CallFunctionKey", "AD_InGame_Close");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginManager.nativeOnMessageResult(jsonData.toString());
    }

    private AdRequest _getAdRequest() {
        // Each load gets a fresh default request; the test-device check below is only logged and
        // does not change the request.
        AdRequest adRequest = new AdRequest.Builder().build();

        boolean ads_testDevice = adRequest.isTestDevice(_context);
        Log.e("PluginAdmob", "is Admob Test Device ?");
        Log.e("PluginAdmob", "is Admob Test Device ? " +ads_testDevice);

        return adRequest;
    }

    public void showBottomAd()
    {
    }

    /**
     * Makes the middle ad visible with a 160 ms scale-up from half size to full size around its
     * center. The AnimationSet shares the accelerate interpolator, so the growth starts slowly and
     * speeds up.
     */
    public void showAd() {
        if(mAdMiddle != null)
        {
            mAdMiddle.setVisibility(View.VISIBLE);

            final ScaleAnimation scaleAnim = new ScaleAnimation( 0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            AnimationSet scaleAnimationSet = new AnimationSet(true);

            scaleAnimationSet.addAnimation(scaleAnim);
            scaleAnimationSet.setInterpolator(new AccelerateInterpolator());
            scaleAnimationSet.setDuration(160);

            mAdMiddle.startAnimation(scaleAnimationSet);
        }
        else
        {
            // With no view yet, initMiddle builds it hidden and starts a load; the view is then
            // made visible and animated just like in the first branch.
            initMiddle();
            mAdMiddle.setVisibility(View.VISIBLE);

            final ScaleAnimation scaleAnim = new ScaleAnimation( 0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            AnimationSet scaleAnimationSet = new AnimationSet(true);

            scaleAnimationSet.addAnimation(scaleAnim);
            scaleAnimationSet.setInterpolator(new AccelerateInterpolator());
            scaleAnimationSet.setDuration(160);

            mAdMiddle.startAnimation(scaleAnimationSet);
        }
    }

    public void hideAd() {
        if(mAdMiddle != null)
        {
            // The ad is reloaded only when more than 120000 ms have passed since mAdTime. For
            // example, with mAdTime at 10000 a hide at 100000 gives 90000 and no reload, while a
            // hide at 140000 gives 130000, so the ad reloads and mAdTime becomes 140000; a gap of
            // exactly 120000 does not reload.
            if( 120000 < (SystemClock.elapsedRealtime() - mAdTime) ) {
                mAdTime = SystemClock.elapsedRealtime();
                mAdMiddle.loadAd(_getAdRequest());
            }

            mAdMiddle.setVisibility(View.GONE);
        }
        else
        {
            // initMiddle has just set mAdTime and started a load, so the check that follows is
            // always false here and no second request is made.
            initMiddle();
            if( 120000 < (SystemClock.elapsedRealtime() - mAdTime) ) {
                mAdTime = SystemClock.elapsedRealtime();
                mAdMiddle.loadAd(_getAdRequest());
            }

            mAdMiddle.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the MD5 of the string's bytes in the platform's default charset, as lowercase hex
     * with two characters per byte, which makes 32 characters for the 16-byte digest; if MD5 is
     * unavailable it returns an empty string.
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Tries the telephony device ID first; any exception from that call is swallowed and leaves
     * deviceId null.
     */
    public String getDeviceID() {
        String deviceId = null;
        try {

            TelephonyManager tManager;
            tManager = (TelephonyManager) _context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            deviceId = tManager.getDeviceId();
        } catch (Exception e) {
        }
        // A null result, or one equal to "M", falls back to the Settings.Secure ANDROID_ID string.
        if (deviceId == null || deviceId.equals("M"))
            deviceId = Settings.Secure.getString(_context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        return deviceId;
    }
}
