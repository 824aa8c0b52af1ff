/*
 * Stand-in for Google Mobile Ads: the listener of a banner view or an (older API) interstitial.
 * A failed load is reported in both forms, the LoadAdError one and the older error-code one.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdImpression() {}

    public void onAdLeftApplication() {}

    public void onAdLoaded() {}

    public void onAdOpened() {}

    void failed(LoadAdError error) {
        onAdFailedToLoad(error);
        onAdFailedToLoad(error.getCode());
    }
}
