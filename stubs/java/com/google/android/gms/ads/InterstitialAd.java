/*
 * Stand-in for Google Mobile Ads, older API: an interstitial that is loaded and shown in place.
 * It is loaded from a fill until shown; show() opens it full screen (AdNetwork) and onAdClosed
 * comes when the person closes it.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener = new AdListener() {};
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdNetwork.load(context, adUnitId, request, () -> {
            loaded = true;
            adListener.onAdLoaded();
        }, error -> adListener.failed(error));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        // Opens the dialog even when nothing has loaded, where the SDK's show does nothing then.
        loaded = false;
        AdNetwork.show((Activity) context, "Interstitial ad", adUnitId, adListener::onAdOpened, adListener::onAdClosed);
    }
}
