/*
 * Wraps the Google Mobile Ads SDK so one shared object can run a banner, an interstitial and a
 * rewarded video for an activity, and report each ad's state to native code through static JNI
 * methods. initializeMobileAdsSDK must be called first: its completion callback hops to the UI
 * thread and runs initAdMob, which builds the banner overlay, starts the first interstitial and
 * rewarded loads and then sets the ready flag that the show and preload methods check. Load and
 * full-screen callbacks store the loaded ad in a field and pass small integer codes to
 * nativeInterstitialAdFlag or nativeVideoAdFlag. onDestroy clears this state and the singleton
 * reference, so the next getInstance starts from scratch.
 */
package com.evrilio.gunbird_gg;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Each ad slot keeps at most one loaded ad in a field, and showing an interstitial or rewarded ad
 * starts a fresh load behind it.
 */
public class UtilAdmob {
    private static final String TAG = "UtilAdmob";
    /**
     * Created lazily by getInstance and set back to null by onDestroy, so the next getInstance
     * after a destroy builds a new object with default fields.
     */
    private static UtilAdmob instance = null;

    private Thread mAdLoadThread = null;
    /**
     * Defaults to true. When false, every request builder adds AdMob network extras with "npa" set
     * to "1", asking for non-personalized ads. It is read only when a cached request is first
     * built, so changing it later has no effect until onDestroy clears the cached requests.
     */
    private Boolean mAgreedGDPR = true;

    /**
     * Set true only at the end of initAdMob and reset by onDestroy. showBannerAd,
     * preloadInterstitialAd, showInterstitialAd, preloadRewardAd and showRewardAd all return early
     * while it is false.
     */
    private boolean mIsInitializedMobileAds = false;
    /**
     * Lets the body of initAdMob run only once between onDestroy calls.
     */
    private boolean mIsInitAdmob = false;
    private AdManagerAdView mBannerAd = null;
    private AdManagerAdView mAdMiddle = null;
    private AdManagerInterstitialAd mInterstitialAd = null;
    /**
     * The three requests are built on first use and reused for every later load, then nulled by
     * onDestroy.
     */
    private AdManagerAdRequest mAdRequest_Banner = null;
    private AdManagerAdRequest mAdRequest_Interstitial = null;
    private AdManagerAdRequest mAdRequest_RewardedVideo = null;

    private RewardedAd mRewardedVideoAd;

    private final Object mVideoLock = new Object(); // 비디오 로딩 동기화를 위한 락

    UtilAdmob() {
        Log.e(TAG, "UtilAdmob instance has bee Created ");
    }

    public static UtilAdmob getInstance() {
        if (instance == null) {
            instance = new UtilAdmob();
        }
        return instance;
    }

    public interface AdClosedListener {
        void onAdClosed();
    }

    private AdClosedListener adClosedListener;

    public void setAdClosedListener(AdClosedListener listener) {
        adClosedListener = listener;
    }

    /**
     * Records the consent choice and starts SDK initialization. Whatever the SDK reports, the
     * callback always ends in initAdMob, so ad loading is attempted even when initialization fails
     * or the status entry is missing.
     */
    public void initializeMobileAdsSDK(Activity activity, boolean agreedGDPR) {
        Log.d(TAG, "initializeMobileAdsSDK");
        mAgreedGDPR = agreedGDPR;

        // This only blocks a second call after initAdMob has completed, because that is the only
        // place the flag becomes true.
        if (mIsInitializedMobileAds != false) {
            Log.e(TAG, "try to initializeMobileAdsSDK again!!! plz check");
            return;
        }

        // 옵션 : 모든 환경 타겟팅에 대한 준비를 완료 하는 데 사용합니다.
        MobileAds.initialize(activity, initializationStatus -> {
            // The SDK's own adapter is looked up under its class-name key to decide whether the
            // core SDK is READY.
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            AdapterStatus status = statusMap.get("com.google.android.gms.ads.MobileAds");
            if (status != null) {
                if (status.getInitializationState() == AdapterStatus.State.READY) {
                    Log.d(TAG, "MobileAds initialization successful");

                    // An empty test-device list means every request from this object is treated as
                    // a live request.
                    List<String> testDeviceIds = Collections.emptyList();
                    RequestConfiguration configuration = new RequestConfiguration.Builder()
                            .setTestDeviceIds(testDeviceIds)
                            .build();
                    MobileAds.setRequestConfiguration(configuration);

                    // initAdMob creates views and calls addContentView, so it is posted to the UI
                    // thread rather than run directly in the SDK callback.
                    activity.runOnUiThread(() -> {
                        initAdMob(activity); // 추가 작업 수행
                    });
                } else {
                    String errorMsg = "MobileAds initialization failed: " + status.getDescription() + ", code: " + status.getInitializationState();
                    Log.e(TAG, errorMsg);
                    activity.runOnUiThread(() -> {
                        initAdMob(activity); // 추가 작업 수행
                    });
                }
            } else {
                String errorMsg = "MobileAds adapter not found";
                Log.e(TAG, errorMsg);
                activity.runOnUiThread(() -> {
                    initAdMob(activity); // 추가 작업 수행
                });
            }

            // 모든 초기화 상태 로깅
            for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                // Only mediation adapters other than the core SDK are checked here, and only those
                // not in the READY state are logged.
                String adapterName = entry.getKey();
                AdapterStatus adapterStatus = entry.getValue();
                if (!adapterName.equals("com.google.android.gms.ads.MobileAds") && adapterStatus.getInitializationState() != AdapterStatus.State.READY) {
                    Log.e(TAG, "MobileAds initialization failed for adapter " + adapterName + ": " + adapterStatus.getDescription() + ", code: " + adapterStatus.getInitializationState());
                }
            }
        });
    }

    /**
     * Builds the banner and starts the first interstitial and rewarded loads, each only if its
     * field is still null. The loads complete asynchronously, so the ready flag set at the end
     * does not mean any ad has arrived yet.
     */
    private void initAdMob(Activity activity) {
        if (mIsInitAdmob == true) {
            Log.e(TAG, "Access to _initAdMob without initializeMobileAdsSDK plz check");
            return;
        }

        mIsInitAdmob = true;
        Log.d(TAG, "_initAdMob");

        if (mBannerAd == null) {
            Log.d(TAG, "Load mBannerAd");

            // The banner view is created once and kept until onDestroy destroys it.
            mBannerAd = new AdManagerAdView(activity);
            mBannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.d(TAG, "mBannerAd FailedToLoad : " + loadAdError.getMessage() + " code : " + loadAdError.getCode());
                    Log.d(TAG, "mBannerAd FailedToLoad : " + loadAdError.getResponseInfo());
                    Log.d(TAG, "mBannerAd FailedToLoad getcause : " + loadAdError.getCause());
                    Log.d(TAG, "mBannerAd FailedToLoad errorDomain : " + loadAdError.getDomain());
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdImpression() {

                }

                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "mBannerAd onAdLoaded success");
                }

                @Override
                public void onAdOpened() {

                }
            });

            // The size and unit id are set before loadAd, and the view starts GONE, so the first
            // load happens off-screen until showBannerAd makes it visible.
            mBannerAd.setAdSize(AdSize.BANNER);
            mBannerAd.setAdUnitId(activity.getResources().getString(R.string.AD_UNIT_BANNER_ID));
            mBannerAd.loadAd(getAdRequest_Banner());
            mBannerAd.setVisibility(View.GONE);

            // A full-screen RelativeLayout is laid over the activity content, and the banner is
            // placed at its top centre with wrap-content size.
            RelativeLayout layout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.addView(mBannerAd, params);
        }

        // 인터스
        if (mInterstitialAd == null) {
            Log.d(TAG, "Load mInterstitial");
            // On success the ad is stored, given the interstitial full-screen callback and
            // reported with code 2 (adLoaded). On failure the field stays null, so the next
            // showInterstitialAd starts a new load instead of showing.
            AdManagerInterstitialAd.load(activity, activity.getResources().getString(R.string.AD_UNIT_INTERSTITIAL_ID),
                    getAdRequest_Interstitial(), new AdManagerInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                            Log.d(TAG, "InterstitialAd - onAdLoaded success");
                            mInterstitialAd = interstitialAd;
                            mInterstitialAd.setFullScreenContentCallback(getFullScreenContentCallbackInterstitial());

                            int adLoaded = 2;
                            nativeInterstitialAdFlag(adLoaded);

                            super.onAdLoaded(interstitialAd);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG, "InterstitialAd - onAdFailedToLoad" + loadAdError.getMessage() + " code : " + loadAdError.getCode());
                            Log.d(TAG, "InterstitialAd FailedToLoad ResponseInfo : " + loadAdError.getResponseInfo());
                            Log.d(TAG, "InterstitialAd FailedToLoad getcause : " + loadAdError.getCause());
                            Log.d(TAG, "InterstitialAd FailedToLoad errorDomain : " + loadAdError.getDomain());

                            super.onAdFailedToLoad(loadAdError);

                            // Handle the error
                            mInterstitialAd = null;
                        }
                    });
        }

        // 리워드 비디오
        if (mRewardedVideoAd == null) {
            Log.d(TAG, "Load mRewardedVideoAd");

            if (mRewardedVideoAd == null) {
                // On success the rewarded ad is stored, given the reward callback and reported
                // with 2. On failure the field is cleared and 0 is reported.
                RewardedAd.load(activity, activity.getResources().getString(R.string.AD_UNIT_REWARD_ID),
                        getAdRequest_Reward(), new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                Log.d(TAG, "RewardedAd - onAdLoaded success");
                                mRewardedVideoAd = rewardedAd;
                                mRewardedVideoAd.setFullScreenContentCallback(getFullScreenContentCallbackForReward());

                                int adLoadSuccess = 2;
                                // Uses the same lock that preloadRewardAd holds while starting a
                                // load, so this report does not run at the same time as that
                                // block.
                                synchronized (mVideoLock) {
                                    nativeVideoAdFlag(adLoadSuccess);
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                Log.d("mRewardedVideoAd", "Failed to Load Video AD " + loadAdError.getMessage() + " code : " + loadAdError.getCode());
                                Log.d(TAG, "mRewardedVideoAd FailedToLoad ResponseInfo : " + loadAdError.getResponseInfo());
                                Log.d(TAG, "mRewardedVideoAd FailedToLoad getcause : " + loadAdError.getCause());
                                Log.d(TAG, "mRewardedVideoAd FailedToLoad errorDomain : " + loadAdError.getDomain());

                                mRewardedVideoAd = null;
                                nativeVideoAdFlag(0);

                                super.onAdFailedToLoad(loadAdError);
                            }
                        }
                );
            }
        }

        // Set here, after all three load requests have been issued, even if none of them succeeds.
        mIsInitializedMobileAds = true;
    }

    /**
     * Lazily builds and caches the banner request. The interstitial and rewarded getters below
     * follow the same pattern with their own cache fields.
     */
    private AdManagerAdRequest getAdRequest_Banner() {
        if (mAdRequest_Banner == null) {
            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

            if (!mAgreedGDPR) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            mAdRequest_Banner = builder.build();
        }

        return mAdRequest_Banner;
    }

    private AdManagerAdRequest getAdRequest_Reward() {
        if (mAdRequest_RewardedVideo == null) {
            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

            if (!mAgreedGDPR) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            mAdRequest_RewardedVideo = builder.build();
        }

        return mAdRequest_RewardedVideo;
    }

    private AdManagerAdRequest getAdRequest_Interstitial() {
        if (mAdRequest_Interstitial == null) {
            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

            if (!mAgreedGDPR) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            mAdRequest_Interstitial = builder.build();
        }

        return mAdRequest_Interstitial;
    }

    /**
     * Each call issues a new banner load with the cached request before making the view visible.
     * The interstitial dismiss callback also calls this, so the banner reappears and refreshes
     * after an interstitial closes.
     */
    public void showBannerAd() {
        Log.d(TAG, "showBannerAd - Start");
        if (mIsInitializedMobileAds == false || mBannerAd == null) {
            Log.d(TAG, "tried to showBannerAd without initializeMobileAdsSDK plz check");
            return;
        }

        mBannerAd.loadAd(getAdRequest_Banner());
        mBannerAd.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the view. The banner stays loaded and attached to the overlay.
     */
    public void hideBannerAd() {
        Log.d(TAG, "hideBannerAd - Start");
        if (mBannerAd != null) {
            mBannerAd.setVisibility(View.GONE);
        }
    }

    /**
     * Destroys the banner and resets every field to its default. This includes the singleton
     * reference, which forces a full re-initialization through getInstance and
     * initializeMobileAdsSDK.
     */
    public void onDestroy() {
        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }
        mIsInitializedMobileAds = false;
        mIsInitAdmob = false;
        mAdRequest_Banner = null;
        mAdRequest_Interstitial = null;
        mAdRequest_RewardedVideo = null;
        mBannerAd = null;
        mInterstitialAd = null;
        mRewardedVideoAd = null;
        instance = null;
        mAgreedGDPR = true;

        // Native code is told that neither full-screen slot is loaded (code 0), and the leave and
        // reward entry points are also called once during teardown.
        int failLoad = 0;
        nativeInterstitialAdFlag(failLoad);
        nativeVideoAdFlag(failLoad);
        nativeVideoAdReward();
        nativeLeaveInterstitial();

        Log.d(TAG, "OnDestory");
    }

    public void hideAdBannerBox() {
    }

    public void showAdBannerBox() {
    }

    /**
     * Interstitial lifecycle codes sent to native code: 3 when shown, 4 on impression and on
     * dismissal, 0 when showing fails. A dismissal also calls showBannerAd.
     */
    public FullScreenContentCallback getFullScreenContentCallbackInterstitial() {
        return new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                int adClicked = 1;
                nativeVideoAdFlag(adClicked);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                showBannerAd();
                int adClosed = 4;
                nativeInterstitialAdFlag(adClosed);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                int adShowFailed = 0;
                nativeInterstitialAdFlag(adShowFailed);
            }

            @Override
            public void onAdImpression() {
                // On impression, nativeLeaveInterstitial is called before the closed code 4 is
                // sent, and 4 is sent again when the ad is dismissed.
                nativeLeaveInterstitial();
                int adClosed = 4;
                nativeInterstitialAdFlag(adClosed);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                int adShow = 3;
                nativeInterstitialAdFlag(adShow);
            }
        };
    }

    /**
     * Starts a new interstitial load that overwrites mInterstitialAd when it arrives. On success
     * it attaches the full-screen callback and reports 2; a failure only clears the field and
     * sends no code.
     */
    public void preloadInterstitialAd(@NonNull Activity activity) {
        if (mIsInitializedMobileAds == false) {
            Log.d(TAG, "tried to preloadInterstitialAd without initializeMobileAdsSDK plz check");
            return;
        }

        Log.d(TAG, "preloadInterstitialAd - Start");

        AdManagerInterstitialAd.load(activity, activity.getResources().getString(R.string.AD_UNIT_INTERSTITIAL_ID),
                getAdRequest_Interstitial(), new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, "InterstitialAd - onAdFailed Load : " + loadAdError.getMessage());
                        // Handle the error
                        super.onAdFailedToLoad(loadAdError);
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                        Log.d(TAG, "InterstitialAd - onAdLoaded Success");
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(getFullScreenContentCallbackInterstitial());
                        super.onAdLoaded(interstitialAd);

                        int adLoadSuccess = 2;
                        nativeInterstitialAdFlag(adLoadSuccess);
                    }
                });
    }

    /**
     * Reports 0 if the SDK is not ready. If no ad is held, it starts a load and shows nothing this
     * time, so callers need another call once code 2 arrives.
     */
    public void showInterstitialAd(Activity activity) {

        Log.d(TAG, "showInterstitialAd - Start");

        if (mIsInitializedMobileAds == false) {
            Log.d(TAG, "showInterstitialAd - mIsInitializedMobileAds == false");
            int adLoadFailed = 0;
            nativeInterstitialAdFlag(adLoadFailed);
            return;
        }

        if (mInterstitialAd == null) {
            preloadInterstitialAd(activity);
        } else {
            // The banner is hidden first so it is not drawn during the full-screen ad. The dismiss
            // callback brings it back.
            hideBannerAd();
            mInterstitialAd.show(activity);
            int adShow = 3;
            nativeInterstitialAdFlag(adShow);
            // The shown ad is dropped and a replacement load starts at once, so the next call
            // either shows the new ad or triggers another load.
            mInterstitialAd = null;
            preloadInterstitialAd(activity);
        }
    }

    public FullScreenContentCallback getFullScreenContentCallbackForReward() {
        return new FullScreenContentCallback() {
            public void onAdDismissedFullScreenContent() {
                int adClosed = 4;
                nativeVideoAdFlag(adClosed);
            }

            public void onAdFailedToShowFullScreenContent(AdError adError) {
                int adShowFailed = 0;
                nativeVideoAdFlag(adShowFailed);

                Log.d(TAG, "onAdFailedToShowFullScreenContent" + adError.getMessage());
            }

            public void onAdImpression() {
                int adImpression = 0;
                nativeVideoAdFlag(adImpression);
            }

            public void onAdShowedFullScreenContent() {
                int adShow = 3;
                nativeVideoAdFlag(adShow);
            }
        };
    }

    /**
     * Without SDK readiness it reports 0 and returns. Otherwise it always starts a new rewarded
     * load, even when an ad is already held, and replaces the field once the load succeeds.
     */
    public void preloadRewardAd(@NonNull Activity activity) {
        Log.d(TAG, "preloadRewardAd - Start");

        if (mIsInitializedMobileAds == false) {
            int adLoadFailed = 0;
            nativeVideoAdFlag(adLoadFailed);

            Log.d(TAG, "preloadRewardAd - mIsInitializedMobileAds == false");
            return;
        }

        // With no ad held (the first load failed), 0 is sent and a new load starts all the same.
        if (this.mRewardedVideoAd == null) {
            int adLoadFailed = 0;
            nativeVideoAdFlag(adLoadFailed);
        }
        // The lock is held only while the load is issued. The callbacks run later and take the
        // lock again just for their success report.
        synchronized (mVideoLock) {
            RewardedAd.load(activity, activity.getResources().getString(R.string.AD_UNIT_REWARD_ID),
                    getAdRequest_Reward(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd rewarded) {
                            mRewardedVideoAd = rewarded;
                            mRewardedVideoAd.setFullScreenContentCallback(getFullScreenContentCallbackForReward());

                            int adLoadSuccess = 2;
                            synchronized (mVideoLock) {
                                nativeVideoAdFlag(adLoadSuccess);
                            }

                            Log.d(TAG, "##preloadRewardAd - loaded success");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // A failed reload reports 0 but leaves any previously stored rewarded
                            // ad in place.
                            Log.d("Google AD", "Failed to load Reward AD" + loadAdError.getMessage());
                            int adLoadFailed = 0;
                            nativeVideoAdFlag(adLoadFailed);
                            super.onAdFailedToLoad(loadAdError);
                        }
                    }
            );
        }
    }

    /**
     * Returns silently when not initialized. With no ad held it only starts a load, and native
     * code learns of readiness through code 2 from the load callback.
     */
    public void showRewardAd(Activity activity) {
        Log.d(TAG, "showRewardAd - Start");
        if (mIsInitializedMobileAds == false) return;

        if (this.mRewardedVideoAd == null) {
            this.preloadRewardAd(activity);
        } else {
            // The reward reaches native code only through onUserEarnedReward, separately from the
            // show and dismiss codes sent by the full-screen callback.
            this.mRewardedVideoAd.show(activity, new OnUserEarnedRewardListener() {
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

                    nativeVideoAdReward();
                }
            });
            // The next rewarded load starts right after show is called, and its result replaces
            // mRewardedVideoAd when it arrives.
            this.preloadRewardAd(activity);
        }
    }

    /**
     * These four entry points are declared native and static, so callbacks can call them without
     * an instance. Their bodies come from native code through JNI.
     */
    public native static void nativeInterstitialAdFlag(int data);

    public native static void nativeLeaveInterstitial();

    public native static void nativeVideoAdFlag(int data);

    public native static void nativeVideoAdReward();
}
