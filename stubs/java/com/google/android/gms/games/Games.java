/* Stand-in for Google Play Games services: the Games API that a GoogleApiClient adds. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;

public class Games {
    public static final Api API = new Api("Games.API");
}
