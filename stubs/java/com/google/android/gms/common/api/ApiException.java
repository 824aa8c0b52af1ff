/* Stand-in for Google Play services common: the failure of a Play services call, with its status code. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * Takes the code and reason directly and offers no getStatusCode here; Play services builds it
     * from a Status.
     */
    public ApiException(int statusCode, String reason) {
        super(statusCode + ": " + reason);
    }
}
