/* Stand-in for the Facebook SDK: hears of each change of the current access token (see AccessToken). */
package com.facebook;

public abstract class AccessTokenTracker extends Tracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    static void changed(AccessToken old, AccessToken now) {
        tell(AccessTokenTracker.class, t -> t.onCurrentAccessTokenChanged(old, now));
    }
}
