/*
 * Stand-in for Google Mobile Ads: an Ad Manager interstitial. load fills from the ad network
 * (AdNetwork); show opens it full screen: shown and impression when it is up, dismissed when the
 * person closes it.
 */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdNetwork;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AdManagerInterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback callback = new FullScreenContentCallback() {};

    private AdManagerInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
            AdManagerInterstitialAdLoadCallback loadCallback) {
        AdNetwork.load(context, adUnitId, request, () -> loadCallback.onAdLoaded(new AdManagerInterstitialAd(adUnitId)),
                loadCallback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        // Opens again on every call and never calls onAdFailedToShowFullScreenContent, where the
        // SDK fails a second show of one ad.
        AdNetwork.show(activity, "Interstitial ad", adUnitId, () -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }, callback::onAdDismissedFullScreenContent);
    }
}
