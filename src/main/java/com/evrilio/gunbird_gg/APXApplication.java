/*
 * Application subclass that enables multidex; its onCreate adds nothing further.
 */
package com.evrilio.gunbird_gg;

import androidx.multidex.MultiDexApplication;

public class APXApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
