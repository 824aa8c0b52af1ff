/*
 * Stand-in for Google Play services common: why a GoogleApiClient could not connect, and the
 * screen (an activity started for result) that resolves it when there is one.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    /** The client was built without any API to connect to. */
    public static final int DEVELOPER_ERROR = 10;
    /** Nobody is signed in; the resolution is the sign-in screen. */
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final Intent resolution;

    public ConnectionResult(int errorCode) {
        this(errorCode, null);
    }

    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Starts the intent as an activity here; Play services sends the resolution's
        // PendingIntent through startIntentSenderForResult instead.
        activity.startActivityForResult(resolution, requestCode);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
