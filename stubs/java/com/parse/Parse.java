/*
 * Stand-in for the Parse SDK (a sign-in service on a Parse server): its set-up. initialize keeps
 * the app's keys and brings back the user last logged in, which the stand-in keeps in the app's
 * "parse" preferences as the SDK keeps it on disk. The stand-in server knows an app only by a
 * non-empty application id: until initialize is called with one, every request fails (see
 * ParseAnonymousUtils). Callbacks run on the main thread, as the SDK's do.
 */
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class Parse {
    private static Context context;
    private static String applicationId;

    private Parse() {}

    public static void enableLocalDatastore(Context c) {
        // Only keeps the context, where the Parse SDK turns on its local datastore.
        context = c.getApplicationContext();
    }

    public static void initialize(Context c, String appId, String clientKey) {
        context = c.getApplicationContext();
        applicationId = appId;
        ParseUser.load(saved());
    }

    static boolean knowsApp() {
        return applicationId != null && !applicationId.isEmpty();
    }

    static ParseException unknownApp() {
        return new ParseException(ParseException.INTERNAL_SERVER_ERROR, "Parse is not initialized with an application id");
    }

    static SharedPreferences saved() {
        return context.getSharedPreferences("parse", Context.MODE_PRIVATE);
    }

    static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
