/*
 * Part of the Google Mobile Ads stand-in (not an SDK class): the ad network's side. A load with a
 * unit id fills; an empty unit id fails with ERROR_CODE_INVALID_REQUEST, and a load without a
 * network with ERROR_CODE_NETWORK_ERROR. Answers come on the main thread after the call returns.
 * A full-screen ad is a full-screen dialog that stays until the person closes it ("Close" or back).
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Consumer;

public final class AdNetwork {
    private static final String TAG = "Ads";

    private AdNetwork() {}

    public static void load(Context context, String adUnitId, AdRequest request, Runnable onFill,
            Consumer<LoadAdError> onFail) {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // Only these two failures exist here: a unit id and a connected network always fill, where
        // the real network can also answer ERROR_CODE_NO_FILL or ERROR_CODE_INTERNAL_ERROR.
        LoadAdError error = adUnitId == null || adUnitId.isEmpty()
                ? new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID.")
                : network == null || !network.isConnected()
                ? new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "Network error.") : null;
        Bundle extras = request.networkExtras;
        boolean personalized = extras == null || !"1".equals(extras.getString("npa"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                Log.w(TAG, "Ad failed to load: " + adUnitId + ": " + error.getMessage());
                onFail.accept(error);
                return;
            }
            Log.i(TAG, "Ad finished loading: " + adUnitId + (personalized ? "" : " (non-personalized)"));
            onFill.run();
        });
    }

    public static void show(Activity activity, String kind, String adUnitId, Runnable onShown, Runnable onClosed) {
        AlertDialog dialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
                .setTitle(kind)
                .setMessage("Ad unit " + adUnitId)
                .setNegativeButton("Close", null)
                .create();
        dialog.setOnShowListener(d -> onShown.run());
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
    }
}
