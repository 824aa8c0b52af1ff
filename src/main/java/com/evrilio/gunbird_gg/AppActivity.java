/*
 * Hosts the game in an activity that sets up Firebase, user-consent and AdMob helper singletons at
 * creation, then routes numbered requests through a main-looper Handler to web links, Google
 * sign-in, billing, ads, a country lookup and GDPR consent. Lifecycle and result callbacks are
 * forwarded to PluginManager, and onDestroy releases whichever ad, billing and Firebase helpers
 * were created. The static helpers read the context stored in onCreate, so they can only be used
 * after an instance has been created.
 */
package com.evrilio.gunbird_gg;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.android.billingclient.api.ProductDetails;
import com.brirotro.pluginmgr.PluginManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends UtilActivity {

    String TAG = "AppActivity";
    private UtilBillingClient mBillingClient = null;
    private UtilAdmob mAdmob = null;
    private UtilFirebase mUtilFirebase = null;
    private UtilUserConsent mUtilUserConsent = null;
    private Cocos2dxGLSurfaceView gameView;
    /**
     * Set to the current instance in onCreate; the static methods below dereference it and throw a
     * NullPointerException if no instance has been created yet.
     */
    private static Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;
        PluginManager.init(this);

        // Each helper comes from a process-wide getInstance, and Firebase is initialized before
        // GoogleAPISetup and before the PrepareGoogleLogin call at the end of onCreate.
        if (mUtilFirebase==null)
        {
            mUtilFirebase = UtilFirebase.getInstance();
            mUtilFirebase.Initialize(this);
            mUtilFirebase.GoogleAPISetup(this);
        }

        if( mUtilUserConsent==null)
        {
            mUtilUserConsent = UtilUserConsent.getInstance();
            mUtilUserConsent.requestConsentInfoUpdate(this);
        }

        if (mAdmob==null) {
            mAdmob = UtilAdmob.getInstance();
            // The ConfigUtils.USE_AD_MOB build switch is passed through to the ads SDK setup.
            mAdmob.initializeMobileAdsSDK(this, ConfigUtils.USE_AD_MOB);
        }

        startApp();

        nativeSetVersion(404);

        mUtilFirebase.PrepareGoogleLogin(this);
    }

    public void startApp()
    {
        // The handler is built only once; a second call keeps the existing handler and its
        // routing.
        if (handler==null)
               handler = new Handler(Looper.getMainLooper()){
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case HANDLER_JNI_OPEN_DEV_URL:
                        showWebBrowser(getString(R.string.developer_home_url));
                        break;
                    case HANDLER_OPEN_REVIEW:
                        // market: URI for this app's own store listing, built from the package
                        // name.
                        showWebBrowser("market://details?id=" + getPackageName());
                        break;
                    case HANDLER_JNI_OPEN_UPDATE_URL:
                        showWebBrowser(getString(R.string.developer_home_UpdateURL));
                        break;
                    case HANDLER_JNI_DB_READTIME:
                        mUtilFirebase.dbReadTime(AppActivity.this);
                        break;
                    case HANDLER_GOOGLE_LOGIN:
                        mUtilFirebase.PrepareGoogleLogin(AppActivity.this);
                        mUtilFirebase.signIn(AppActivity.this);
                        break;
                    case HANDLER_GOOGLE_LOGOUT:
                        mUtilFirebase.signOut();
                        break;

                    case HANDLER_BILLING_PURCHASE:
                    case HANDLER_BILLING_PURCHASE_AGAIN:
                        Log.d(TAG,"HANDLER_BILLING_PURCHASE");
                        // The first purchase message only creates and initializes the billing
                        // client and buys nothing; a later message with a non-null obj launches
                        // the flow. For example, sending HANDLER_BILLING_PURCHASE with obj "gem"
                        // twice initializes on the first and buys "gem" on the second, unless
                        // HANDLER_BILLING_PURCHASE_INIT ran earlier.
                        if (mBillingClient==null)
                        {
                            mBillingClient = UtilBillingClient.getInstance();
                            mBillingClient.Initialize(AppActivity.this);
                        }
                        else
                        if(msg.obj !=null) {
                            // obj carries the product id as text; the billing client resolves it
                            // to details that go into the purchase flow with a final argument of
                            // 0.
                            String pid = msg.obj.toString();
                            ProductDetails productDetails = mBillingClient.getProductDetails(pid);
                            mBillingClient.launchPurchaseFlowV7(AppActivity.this, productDetails, 0);
                        }
                        break;

                    case HANDLER_BILLING_PURCHASE_INIT:
                        // Initializing here ahead of time lets the first purchase message launch a
                        // purchase directly.
                        if (mBillingClient==null)
                        {
                            mBillingClient = UtilBillingClient.getInstance();
                            mBillingClient.Initialize(AppActivity.this);
                        }
                        break;

                    case HANDLER_AD_BANNER_SHOW:
                        mAdmob.showBannerAd();
                        break;
                    case HANDLER_AD_BANNER_HIDE:
                        mAdmob.hideBannerAd();
                        break;

                    case HANDLER_AD_BANNERBOX_SHOW:
                        mAdmob.showAdBannerBox();
                        break;
                    case HANDLER_AD_BANNERBOX_HIDE:
                        mAdmob.hideAdBannerBox();
                        break;
                    case HANDLER_AD_INTERSTITIAL_LOAD:
                        mAdmob.preloadInterstitialAd(AppActivity.this);
                        break;
                    case HANDLER_AD_INTERSTITIAL_SHOW:
                        mAdmob.showInterstitialAd(AppActivity.this);
                        break;
                    case HANDLER_AD_REWARD_LOAD:
                        mAdmob.preloadRewardAd(AppActivity.this);
                        break;
                    case HANDLER_AD_REWARD_SHOW:
                        mAdmob.showRewardAd(AppActivity.this);
                        break;
                    case HANDLER_JNI_REQUEST_USER_COUNTRY:
                        // Region code of the app's current configuration locale, sent straight to
                        // native code.
                        String countryCode = getApplicationContext().getResources().getConfiguration().locale.getCountry();
                        nativeSetUserCountry(countryCode);
                        break;
                    case HANDLER_JNI_REQUEST_GDPR:
                        mUtilUserConsent.requestGDPRConsent(AppActivity.this);
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle callback calls super first and then forwards to PluginManager.
        PluginManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginManager.onDestroy();
        // Only helpers that exist are released; mBillingClient stays null unless a billing message
        // arrived.
        if (mAdmob!=null)
        {
            mAdmob.onDestroy();
        }
        if (mBillingClient!=null)
        {
            mBillingClient.onDestroy();
        }
        if (mUtilFirebase!=null)
            mUtilFirebase.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();

        PluginManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginManager.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches PluginManager; only the Google sign-in request code is also handed
        // to UtilFirebase.
        PluginManager.onActivityResult(requestCode, resultCode, data);

        // Google sign-in result
        if (requestCode == UtilFirebase.RC_SIGN_IN) {
            UtilFirebase helper = UtilFirebase.getInstance();
            helper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    public void onAdClosed(){
        Log.d(TAG,"onAdClosed");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass handles the result only when PluginManager reports that it did not.
        if (!PluginManager.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static String getVersion(){
        try {
            // versionName of the installed package; a failed lookup yields "UNKNOWN" instead of
            // throwing.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "UNKNOWN";
        }
    }

    public static String getLanguage(){
        return mContext.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isShowKeyboard(){
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(INPUT_METHOD_SERVICE);
        // True when the input method is connected to a view that accepts text, which is reported
        // as the keyboard state.
        return imm.isAcceptingText();
    }

    public void showWebBrowser(String uri) {
        Log.d(TAG, "showWebBrowser :" + uri);
        Uri uriUrl;
        Intent intent;
        try
        {
            // When the Play Store package is installed, its launch intent is reused with
            // ACTION_VIEW and the URI, so links open in the store app; if the package is absent
            // the lookup throws and a plain VIEW intent is resolved by the system instead.
            android.content.pm.ApplicationInfo ai = getPackageManager().getApplicationInfo("com.android.vending", 0);
               if (ai.packageName.equals("com.android.vending")) {
                intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(uri));
            } else {
                uriUrl = Uri.parse(uri);
                intent = new Intent(Intent.ACTION_VIEW, uriUrl);
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            uriUrl = Uri.parse(uri);
            intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        }
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public static void ShowPopupActivity(int type)
    {
        // Type 0 means no popup and is ignored here, matching PopupActivity, which finishes at
        // once on 0; other values travel as the Type extra.
        if(type != 0)
        {
            Intent i = new Intent(mContext, PopupActivity.class);
            i.putExtra("Type", type);
            mContext.startActivity(i);
        }
    }

    /**
     * Implemented in native code; takes an audio sample rate in hertz.
     */
    static public native void nativeAudioInit( int sampleHz);

}
