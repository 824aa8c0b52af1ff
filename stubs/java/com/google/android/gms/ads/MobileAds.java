/*
 * Stand-in for Google Mobile Ads: the SDK's start. initialize answers on the main thread, after
 * the call returns, that the SDK itself ("com.google.android.gms.ads.MobileAds") is READY.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobileAds {
    static List<String> testDeviceIds = Collections.emptyList();

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> adapters = Map.of("com.google.android.gms.ads.MobileAds",
                new AdapterStatus(AdapterStatus.State.READY, "Ready"));
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus(adapters)));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        testDeviceIds = configuration.testDeviceIds;
    }
}
