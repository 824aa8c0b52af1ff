/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent). Flurry's servers cannot
 * be reached from here, so it keeps whether a session is open and each call it gets, in order, and
 * prints each one ("flurry logEvent stage_clear"), so a run shows what was logged.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {
    /** Every call received, as "name arg arg ...". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** Whether a session is open. */
    public static boolean inSession;

    private FlurryAgent() {}

    private static void keep(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (Object a : args) {
            // Maps pass through a TreeMap, so parameters print in key order, e.g. {level=3,
            // stage=2}, whatever order the caller's map uses.
            sb.append(' ').append(a instanceof Map ? new TreeMap<>((Map<?, ?>) a) : a);
        }
        calls.add(sb.toString());
        System.out.println("flurry " + sb);
    }

    public static String getReleaseVersion() {
        // A fixed text here, where Flurry returns its SDK's version.
        return "Flurry stand-in";
    }

    public static void init(Context context, String apiKey) { keep("init", apiKey); }

    public static void setLogEnabled(boolean enabled) { keep("setLogEnabled", enabled); }

    public static void setLogLevel(int level) { keep("setLogLevel", level); }

    public static void onStartSession(Context context) {
        inSession = true;
        keep("onStartSession");
    }

    public static void onEndSession(Context context) {
        inSession = false;
        keep("onEndSession");
    }

    public static void setContinueSessionMillis(long millis) { keep("setContinueSessionMillis", millis); }

    public static void setCaptureUncaughtExceptions(boolean enabled) { keep("setCaptureUncaughtExceptions", enabled); }

    public static void setReportLocation(boolean enabled) { keep("setReportLocation", enabled); }

    public static void setVersionName(String version) { keep("setVersionName", version); }

    public static void setUserId(String userId) { keep("setUserId", userId); }

    public static void setAge(int age) { keep("setAge", age); }

    public static void setGender(byte gender) { keep("setGender", gender); }

    public static void onPageView() { keep("onPageView"); }

    public static void onError(String errorId, String message, String errorClass) { keep("onError", errorId, message, errorClass); }

    public static void logEvent(String eventId) { keep("logEvent", eventId); }

    public static void logEvent(String eventId, boolean timed) { keep("logEvent", eventId, timed); }

    public static void logEvent(String eventId, Map<String, String> params) { keep("logEvent", eventId, params); }

    public static void logEvent(String eventId, Map<String, String> params, boolean timed) { keep("logEvent", eventId, params, timed); }

    public static void endTimedEvent(String eventId) { keep("endTimedEvent", eventId); }
}
