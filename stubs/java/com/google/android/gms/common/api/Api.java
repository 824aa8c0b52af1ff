/* Stand-in for Google Play services common: an API that a GoogleApiClient connects to. */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class Api {
    /** Why a client of this context cannot connect to this API now, or null when it can. */
    protected ConnectionResult failure(Context context) {
        return null;
    }
}
