/* Stand-in for Google Mobile Ads: an Ad Manager ad request, with network extras (see AdRequest). */
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

public class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest(Bundle networkExtras) {
        super(networkExtras);
    }

    public static class Builder {
        private Bundle networkExtras;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            // Ignores adapterClass: the last bundle wins, where the SDK keeps one per adapter.
            networkExtras = extras;
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(networkExtras);
        }
    }
}
