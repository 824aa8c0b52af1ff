/*
 * Stand-in for Google Mobile Ads: a rewarded video ad. load fills from the ad network (AdNetwork);
 * show opens it full screen: shown and impression when it is up; the reward is earned once the
 * video has played WATCH_MILLIS while still open; dismissed when the person closes it (closing
 * earlier earns nothing).
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdNetwork;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    /** How long the video plays. */
    private static final long WATCH_MILLIS = 15000;

    private final String adUnitId;
    private FullScreenContentCallback callback = new FullScreenContentCallback() {};

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        AdNetwork.load(context, adUnitId, request, () -> loadCallback.onAdLoaded(new RewardedAd(adUnitId)),
                loadCallback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable watched = () -> rewardListener.onUserEarnedReward(new RewardItem());
        // Each call opens the dialog again and can earn again, where the SDK fails a second show
        // of one ad.
        AdNetwork.show(activity, "Rewarded ad", adUnitId, () -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            handler.postDelayed(watched, WATCH_MILLIS);
        }, () -> {
            handler.removeCallbacks(watched);
            callback.onAdDismissedFullScreenContent();
        });
    }
}
