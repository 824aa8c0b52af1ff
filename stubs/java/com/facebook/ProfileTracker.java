/* Stand-in for the Facebook SDK: hears of each change of the current profile (see Profile). */
package com.facebook;

public abstract class ProfileTracker extends Tracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    static void changed(Profile old, Profile now) {
        tell(ProfileTracker.class, t -> t.onCurrentProfileChanged(old, now));
    }
}
