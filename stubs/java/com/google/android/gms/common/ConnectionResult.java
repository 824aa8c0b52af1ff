/* Stand-in for Google Play services common: why a GoogleApiClient could not connect. */
package com.google.android.gms.common;

public class ConnectionResult {
    /** The client was built without any API to connect to. */
    public static final int DEVELOPER_ERROR = 10;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
