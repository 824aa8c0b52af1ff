/* Stand-in for Google Play services common: an API that a GoogleApiClient connects to, by name. */
package com.google.android.gms.common.api;

public class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
