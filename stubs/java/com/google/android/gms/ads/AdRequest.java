/*
 * Stand-in for Google Mobile Ads: an ad request and its error codes. It carries the network extras
 * ("npa" = "1" asks for non-personalized ads). This device is a test device when its ANDROID_ID is
 * among the test device ids set with MobileAds.setRequestConfiguration.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import java.util.Locale;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    final Bundle networkExtras;

    protected AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    public boolean isTestDevice(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Matches the raw upper-cased ANDROID_ID, where the SDK matches a hash of it.
        return id != null && MobileAds.testDeviceIds.contains(id.toUpperCase(Locale.ROOT));
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(null);
        }
    }
}
