/*
 * Static bridge between native game code and Android: most Jni* methods wrap a request code, and
 * sometimes a string or int, in a Message and post it to the shared static handler, so the work
 * runs on that handler's thread and not on the caller's. The native methods point the other way,
 * letting Java push the version, user country, purchases, prices and purchase errors back to
 * native code. Both uptime getters answer at once from SystemClock without going through the
 * handler. Request codes are grouped by range: app and URL actions near 100, login at 200, consent
 * and country at 300, install checks at 400, ads at 500 and billing at 990.
 */
package com.evrilio.gunbird_gg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

public class UtilActivity extends org.cocos2dx.lib.Cocos2dxActivity {
    /**
     * Shared by every posting method below and must be assigned before any of them runs, since
     * sendMessage on a null handler throws NullPointerException in the calling thread.
     */
    static Handler handler;
    /**
     * Declared here and bound through JNI at runtime, so a missing native symbol fails only on
     * first call, with UnsatisfiedLinkError.
     */
    public static native void nativeSetVersion(int nVersion);
    public static native void nativeSetUserCountry(String strCountry);
    public static native void nativePurchase(String pid);
    public static native void nativePurchasePrice(String pid, String price);
    public static native void nativePurchaseError(int nErr);
    /**
     * The error code is dropped: unlike its neighbours, no message is posted.
     */
    public static void JniPurchaseError(int nErr){}
    public static void JniPurchaseInit(){
        Log.d("InApp", "JniPurchaseInit");
        Message msg = new Message();
        msg.what = HANDLER_BILLING_PURCHASE_INIT;
        handler.sendMessage(msg);
    }
    public static void JniPurchase(String pid){
        Log.d("InApp", "JniPurchase");
        Message msg = new Message();
        msg.what = HANDLER_BILLING_PURCHASE;
        // The String(String) constructor makes a separate String object and throws
        // NullPointerException on a null pid before anything is posted.
        msg.obj = new String(pid);
        handler.sendMessage(msg);
    }
    public static void JniRequestGDPR(){
        Log.d("InApp", "JniRequestGDPR");
        Message msg = new Message();
        msg.what = HANDLER_JNI_REQUEST_GDPR;
        handler.sendMessage(msg);
    }
    public static void JniRequestUserCountry(){
        Log.d("InApp", "JniRequestUserCountry");
        Message msg = new Message();
        msg.what = HANDLER_JNI_REQUEST_USER_COUNTRY;
        handler.sendMessage(msg);
    }
    public static void JniDevHome(){
        Log.d("UtilActivity", "JniDevHome");
        Message msg = new Message();
        msg.what = HANDLER_JNI_OPEN_DEV_URL;
        handler.sendMessage(msg);
    }
    /**
     * Time since boot, deep sleep included, and integer division truncates, so 12345 ms gives 12.
     */
    public static long JniGetSystemUptime(){
        return SystemClock.elapsedRealtime()/1000;
    }
    /**
     * Monotonic: setting the wall clock does not change it, so differences between two calls give
     * elapsed time.
     */
    public static long JniGetSystemUptimeMillis(){
        return SystemClock.elapsedRealtime();
    }
    public static void JniReadFirebaseDBTime(){
        Message msg = new Message();
        msg.what = HANDLER_JNI_DB_READTIME;
        handler.sendMessage(msg);
    }
    public static void OWLog(String tag, String message)
    {
        // Always logs at error level, whatever the message holds.
        Log.e(tag,message);
    }
    static final int HANDLER_JNI_ACT_START = 100;
    /**
     * Shared by JniDevHome and JniOpenUrl; the two messages differ only in whether obj carries a
     * URL.
     */
    static final int HANDLER_JNI_OPEN_DEV_URL = 103;
    static final int HANDLER_JNI_DB_READTIME = 107;
    static final int HANDLER_OPEN_REVIEW = 104;
    static final int HANDLER_MAINTITLE_READY = 105;
    public static void JniOpenUrl(String url) {
        Message msg = new Message();
        msg.what = HANDLER_JNI_OPEN_DEV_URL;
        // The caller's string is posted as it is, with no copy, unlike the pid in JniPurchase.
        msg.obj = url;

        handler.sendMessage(msg);
    }
    static final int HANDLER_JNI_OPEN_UPDATE_URL = 106;
    public static void JniOpenUpdateUrl() {
        Message msg = new Message();
        msg.what = HANDLER_JNI_OPEN_UPDATE_URL;
        handler.sendMessage(msg);
    }
    static final int HANDLER_GOOGLE_LOGIN = 200;
    static final int HANDLER_GOOGLE_LOGOUT = 201;
    public static void JniGoogleLogIn(){
        Message msg = new Message();
        msg.what = HANDLER_GOOGLE_LOGIN;
        handler.sendMessage(msg);
    }
    public static void JniGoogleLogOut(){
        Message msg = new Message();
        msg.what = HANDLER_GOOGLE_LOGOUT;
        handler.sendMessage(msg);
    }
    static final int HANDLER_JNI_REQUEST_GDPR = 300;
    static final int HANDLER_JNI_REQUEST_USER_COUNTRY = 310;
    public static void JniOpenReview(){
        Message msg = new Message();
        msg.what = HANDLER_OPEN_REVIEW;
        handler.sendMessage(msg);
    }

    //Ad
    static final int HANDLER_AD_TOUCH = 517;
    /**
     * The ad kind travels in arg1, so no object is attached to the message.
     */
    public static void JniTouchBanner(int kind){
        Message msg = new Message();
        msg.what = HANDLER_AD_TOUCH;
        msg.arg1 = kind;
        handler.sendMessage(msg);
    }

    static final int HANDLER_AD_BANNER_SHOW = 501;
    static final int HANDLER_AD_BANNER_HIDE = 502;
    static final int HANDLER_AD_BANNER_CLICK = 503;
    static final int HANDLER_AD_BANNER_LOAD = 504;
    public static void JniADBannerShow(){
        Message msg = new Message();
        msg.what = HANDLER_AD_BANNER_SHOW;
        handler.sendMessage(msg);
    }
    public static void JniADBannerHide(){
        Message msg = new Message();
        msg.what = HANDLER_AD_BANNER_HIDE;
        handler.sendMessage(msg);
    }
    public static void JniADBannerLoad(){
        Message msg = new Message();
        msg.what = HANDLER_AD_BANNER_HIDE;
        handler.sendMessage(msg);
    }

    /**
     * Codes run in fours per ad type, show, hide, click and load, continuing the banner block at
     * 501 through 504.
     */
    static final int HANDLER_AD_BANNERBOX_SHOW = 505;
    static final int HANDLER_AD_BANNERBOX_HIDE = 506;
    static final int HANDLER_AD_BANNERBOX_CLICK = 507;
    static final int HANDLER_AD_BANNERBOX_LOAD = 508;
    public static void JniADBannerBoxShow(){
        Message msg = new Message();
        msg.what = HANDLER_AD_BANNERBOX_SHOW;
        handler.sendMessage(msg);
    }
    public static void JniADBannerBoxHide(){
        Message msg = new Message();
        msg.what = HANDLER_AD_BANNERBOX_HIDE;
        handler.sendMessage(msg);
    }

    /**
     * Interstitial block, 509 through 512, in the same order as the banner codes.
     */
    static final int HANDLER_AD_INTERSTITIAL_SHOW = 509;
    static final int HANDLER_AD_INTERSTITIAL_HIDE = 510;
    static final int HANDLER_AD_INTERSTITIAL_CLICK = 511;
    static final int HANDLER_AD_INTERSTITIAL_LOAD = 512;
    public static void JniADIntertialShow() {
        Message msg = new Message();
        msg.what = HANDLER_AD_INTERSTITIAL_SHOW;
        handler.sendMessage(msg);
    }
    public static void JniADInterstitalLoad() {
        Message msg = new Message();
        msg.what = HANDLER_AD_INTERSTITIAL_LOAD;
        handler.sendMessage(msg);
    }

    /**
     * Rewarded-ad block, 513 through 516; the touch code 517 comes right after it.
     */
    static final int HANDLER_AD_REWARD_SHOW = 513;
    static final int HANDLER_AD_REWARD_HIDE = 514;
    static final int HANDLER_AD_REWARD_CLICK = 515;
    static final int HANDLER_AD_REWARD_LOAD = 516;
    public static void JniADRewardShow(){
        Message msg = new Message();
        msg.what = HANDLER_AD_REWARD_SHOW;
        handler.sendMessage(msg);
    }
    public static void JniADRewardLoad(){
        Message msg = new Message();
        msg.what = HANDLER_AD_REWARD_LOAD;
        handler.sendMessage(msg);
    }

    /**
     * Install requests sit at 110 and 113, their outcomes at 111, 112 and 114.
     */
    static final int HANDLER_JNI_INSTALL_APP = 110;
    static final int HANDLER_JNI_INSTALL_APP_CANCEL = 113;

    static final int HANDLER_JNI_INSTALL_APP_SUCCESS = 111;
    static final int HANDLER_JNI_INSTALL_APP_FAIL = 112;
    static final int HANDLER_JNI_INSTALL_APP_ERROR = 114;

    /**
     * Install checks mirror the install codes in the 400 range: request 404, cancel 407, outcomes
     * 405, 406 and 408.
     */
    static final int HANDLER_JNI_INSTALL_APP_CHECK = 404;
    static final int HANDLER_JNI_INSTALL_APP_CHECK_CANCEL = 407;

    static final int HANDLER_JNI_INSTALL_APP_CHECK_SUCCESS = 405;
    static final int HANDLER_JNI_INSTALL_APP_CHECK_FAIL = 406;
    static final int HANDLER_JNI_INSTALL_APP_CHECK_ERROR = 408;

    /**
     * Billing codes run from 991 to 997; only purchase (991) and init (992) are posted by methods
     * in this class.
     */
    static final int HANDLER_BILLING_PURCHASE = 991;
    static final int HANDLER_BILLING_PURCHASE_INIT = 992;
    static final int HANDLER_BILLING_PURCHASE_AGAIN = 993;
    static final int HANDLER_BILLING_PURCHASE_ERROR = 994;
    static final int HANDLER_BILLING_PURCHASE_PRICE = 995;
    static final int HANDLER_BILLING_PURCHASE_SUCCESS = 996;
    static final int HANDLER_BILLING_PURCHASE_PENDING_CHECK = 997;
    /**
     * Adds nothing to the Cocos2dxActivity setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
