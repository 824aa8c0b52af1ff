/* Stand-in for Google Mobile Ads: why a load failed. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The ad server's response; none, as the stand-in's failures happen before a request is sent. */
    public Object getResponseInfo() {
        return null;
    }
}
