/*
 * Stand-in for Google Mobile Ads: a banner view (AdView, AdManagerAdView). loadAd fills it from
 * the ad network (AdNetwork) and tells the listener; a destroyed view tells nobody. It logs (tag
 * "Ads") when it comes on or goes off screen, and when it is paused, resumed or destroyed. Banners
 * do not refresh here, so pause and resume hold nothing else.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public abstract class BaseAdView extends View {
    private AdListener adListener;
    private String adUnitId;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setAdSize(AdSize size) {
        // Only a minimum size in pixels is set (dp times density, e.g. BANNER at density 2 gives
        // 640 by 100), and nothing is drawn, unlike the SDK's banner.
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
        AdNetwork.load(getContext(), adUnitId, request, () -> {
            if (adListener != null) adListener.onAdLoaded();
        }, error -> {
            if (adListener != null) adListener.failed(error);
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.i("Ads", "Banner " + adUnitId + (isShown() ? " on screen" : " off screen"));
    }

    public void pause() {
        Log.i("Ads", "Banner " + adUnitId + " paused");
    }

    public void resume() {
        Log.i("Ads", "Banner " + adUnitId + " resumed");
    }

    public void destroy() {
        adListener = null;
        Log.i("Ads", "Banner " + adUnitId + " destroyed");
    }
}
