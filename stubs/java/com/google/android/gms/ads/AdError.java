/* Stand-in for Google Mobile Ads: an error, with its code, message and domain. */
package com.google.android.gms.ads;

/**
 * Lacks the SDK's toString, so printing gives Object's default text.
 */
public class AdError {
    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return "com.google.android.gms.ads";
    }

    /** The error underneath this one; the stand-in's errors have none. */
    public AdError getCause() {
        return null;
    }
}
