/*
 * Stand-in for the Facebook SDK (facebook-android-sdk 4.x): its set-up. sdkInitialize reads the
 * app id from the manifest's "com.facebook.sdk.ApplicationId" meta-data, as the SDK does, and
 * brings back the token and profile of the last login, which the stand-in keeps in the app's
 * "facebook" preferences. Facebook's accounts are the stand-in's own: a name signs in as the
 * user whose id is derived from that name; tokens and post/request ids are drawn at random.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Random;
import java.util.UUID;

public final class FacebookSdk {
    private static final Random RANDOM = new Random();
    private static Context context;
    private static String applicationId;

    private FacebookSdk() {}

    public static void sdkInitialize(Context c) {
        context = c.getApplicationContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            applicationId = info.metaData == null ? null : info.metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
        AccessToken.load(saved());
        Profile.load(saved());
    }

    public static String getSdkVersion() {
        return "4.42.0";
    }

    public static String getApplicationId() {
        return applicationId;
    }

    static SharedPreferences saved() {
        return context.getSharedPreferences("facebook", Context.MODE_PRIVATE);
    }

    /** The id of the account that signs in with this name. */
    public static String userId(String name) {
        return String.valueOf(100000000000000L + (name.trim().toLowerCase().hashCode() & 0x7fffffffL));
    }

    /** A fresh id for a post or a request. */
    public static String newId() {
        return String.valueOf(100000000000000L + RANDOM.nextInt(Integer.MAX_VALUE));
    }

    static String newToken() {
        return "EAA" + UUID.randomUUID().toString().replace("-", "");
    }
}
