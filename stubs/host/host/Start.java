/*
 * The start: stands in for the Android device and the game's native library around the project's
 * Java side. Run under Robolectric by `mvn -q test -Dtest=Start -Dscript=FILE` (see README): it brings
 * AppActivity up through its lifecycle, then plays FILE one step a line, doing what the native side
 * and the person holding the phone would do, and prints what that person would see. Tests use the
 * same host through up(), step() and down().
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirotro.plugin.PluginListener;
import com.brirotro.pluginmgr.PluginManager;
import com.evrilio.gunbird_gg.AppActivity;
import com.evrilio.gunbird_gg.FirebaseinitProvider;
import com.google.android.gms.games.Games;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nativelib.NativeLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String[] PACKAGES = {"", "com.evrilio.gunbird_gg.", "com.brirotro.pluginmgr.", "com.brirotro.plugin."};

    public ActivityController<AppActivity> controller;
    public AppActivity activity;
    /** Every line printed, in order. */
    public final List<String> seen = new ArrayList<>();
    /** Every activity started, in order. */
    public final List<Intent> started = new ArrayList<>();
    private final List<IntentForResult> forResult = new ArrayList<>();
    private final List<Dialog> dialogs = new ArrayList<>();
    private final List<Boolean> showing = new ArrayList<>();
    private final List<Activity> finishing = new ArrayList<>();
    private final List<Activity> opened = new ArrayList<>();
    private PermissionsRequest asked;
    private PermissionsRequest answered;
    private int toasts;

    /** The README's start command: plays the script named by -Dscript. */
    @Test
    public void run() throws Exception {
        Start s = up();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
            s.step(line);
        }
    }

    /** Brings AppActivity up as Android starts the app, with a fresh native-library stand-in. */
    public static Start up() throws Exception {
        NativeLib.calls.clear();
        TwitterServer.start();
        NtpServer.start();
        BillLogServer.start();
        // A new process: the handler that the previous activity built is gone.
        Field handler = Class.forName("com.evrilio.gunbird_gg.UtilActivity").getDeclaredField("handler");
        handler.setAccessible(true);
        // Only this one static field is reset, so every other static field of the app's classes
        // keeps what the previous run left. A new Android process starts every class afresh.
        handler.set(null, null);
        // The phone's clock shows the real time, as this machine's does.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The phone's app carries its signing certificate and the phone its ANDROID_ID (Robolectric's have neither).
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("3082010a0282010100")};
        // Every run gets this same ANDROID_ID, where each Android device reports its own.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3b1f6c0e8a7d4259");
        // Android grants the manifest's normal permissions at install; the dangerous ones are asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Start s = new Start();
        s.toasts = ShadowToast.shownToastCount();
        s.say("> start");
        // -Dqualifiers=de-rDE and the like: the phone's locale and configuration.
        if (System.getProperty("qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        // Android creates the manifest's providers before any activity; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(FirebaseinitProvider.class);
        s.controller = Robolectric.buildActivity(AppActivity.class).setup();
        s.activity = s.controller.get();
        s.opened.add(s.activity);
        s.settle();
        return s;
    }

    /** Destroys the activity, as the system does when the app closes. */
    public void down() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    public void say(String line) {
        seen.add(line);
        System.out.println(line);
    }

    /** Plays one step of a script (see README). */
    public void step(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        say("> " + line);
        List<String> a = tokens(line);
        String cmd = a.remove(0);
        switch (cmd) {
            case "call": call(a); break;
            case "plugin": plugin(a); break;
            case "on": on(a); break;
            case "answer": answer(a); break;
            case "button": button(a.get(0)); break;
            case "web": web(a.get(0)); break;
            case "peer": peer(a); break;
            case "grant": case "deny": permission(cmd.equals("grant")); break;
            case "wait": pass(Long.parseLong(a.get(0))); break;
            case "pause": controller.pause(); break;
            case "resume": controller.resume(); break;
            case "stop": controller.stop(); break;
            case "restart": controller.restart(); break;
            case "destroy": down(); break;
            default: throw new IllegalArgumentException("unknown step: " + cmd);
        }
        settle();
    }

    private static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) { i++; continue; }
            if (c == '{') { out.add(line.substring(i)); break; }
            int end;
            if (c == '"') {
                end = line.indexOf('"', i + 1);
                out.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                end = i;
                while (end < line.length() && !Character.isWhitespace(line.charAt(end))) end++;
                out.add(line.substring(i, end));
                i = end;
            }
        }
        return out;
    }

    private static Class<?> type(String name) throws ClassNotFoundException {
        for (String p : PACKAGES) {
            try {
                return Class.forName(p + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static Object convert(String s, Class<?> t) {
        if (t == String.class || t == Object.class || t == CharSequence.class) return s;
        if (t == int.class || t == Integer.class) return Integer.parseInt(s);
        if (t == long.class || t == Long.class) return Long.parseLong(s);
        if (t == double.class || t == Double.class) return Double.parseDouble(s);
        if (t == float.class || t == Float.class) return Float.parseFloat(s);
        if (t == boolean.class || t == Boolean.class) return Boolean.parseBoolean(s);
        if (t == byte[].class) return s.getBytes(StandardCharsets.UTF_8);
        throw new IllegalArgumentException("cannot pass " + s + " as " + t.getSimpleName());
    }

    /** Calls the method of that name whose parameters take the given arguments. */
    private Object invoke(Object target, Method[] methods, String name, Object first, List<String> args) throws Exception {
        for (Method m : methods) {
            Class<?>[] p = m.getParameterTypes();
            int skip = first == null ? 0 : 1;
            if (!m.getName().equals(name) || p.length != args.size() + skip) continue;
            if (target == null && !Modifier.isStatic(m.getModifiers())) continue;
            if (skip == 1 && !p[0].isInstance(first)) continue;
            Object[] v = new Object[p.length];
            try {
                if (skip == 1) v[0] = first;
                for (int i = 0; i < args.size(); i++) v[i + skip] = convert(args.get(i), p[i + skip]);
            } catch (IllegalArgumentException e) {
                continue;
            }
            m.setAccessible(true);
            try {
                Object r = m.invoke(target, v);
                if (m.getReturnType() != void.class) say("-> " + r);
                return r;
            } catch (InvocationTargetException e) {
                say("exception: " + e.getCause());
                return null;
            }
        }
        throw new NoSuchMethodException(name + " for " + args);
    }

    private void call(List<String> a) throws Exception {
        Class<?> c = type(a.get(0));
        invoke(null, c.getDeclaredMethods(), a.get(1), null, a.subList(2, a.size()));
    }

    /** As the native side does: create the plugin by name, init it with its keys, register it. */
    private void plugin(List<String> a) throws Exception {
        Method create = PluginManager.class.getDeclaredMethod("initPlugin", String.class);
        create.setAccessible(true);
        Object plugin = create.invoke(null, a.get(0));
        if (plugin == null) {
            say("plugin " + a.get(0) + " not created");
            return;
        }
        List<String> args = a.subList(1, a.size());
        try {
            invoke(plugin, plugin.getClass().getMethods(), "init", PluginManager.getContext(), args);
        } catch (NoSuchMethodException e) {
            invoke(plugin, plugin.getClass().getMethods(), "init", null, args);
        }
        PluginManager.addListener(a.get(0), (PluginListener) plugin);
        say("plugin " + a.get(0) + " created");
    }

    /** As the native side does with the plugin that initPlugin gave it: calls one of its public methods. */
    private void on(List<String> a) throws Exception {
        Field listeners = PluginManager.class.getDeclaredField("sListeners");
        listeners.setAccessible(true);
        Object plugin = ((Map<?, ?>) listeners.get(null)).get(a.get(0));
        invoke(plugin, plugin.getClass().getMethods(), a.get(1), null, a.subList(2, a.size()));
    }

    /** Answers the screen last started for result, as the person on it would. */
    private void answer(List<String> a) {
        if (forResult.isEmpty()) {
            say("no screen waits for an answer");
            return;
        }
        IntentForResult r = forResult.remove(forResult.size() - 1);
        String code = a.get(0);
        int resultCode = code.equals("OK") ? Activity.RESULT_OK : code.equals("CANCELED") ? Activity.RESULT_CANCELED : Integer.parseInt(code);
        // With OK and no extras the app gets an empty Intent; with any other code and no extras it
        // gets null. On Android the data is whatever the finishing screen passed to setResult.
        Intent data = a.size() > 1 || resultCode == Activity.RESULT_OK ? new Intent() : null;
        for (String e : a.subList(1, a.size())) {
            int eq = e.indexOf('=');
            String key = e.substring(0, eq), value = e.substring(eq + 1);
            String kind = key.contains(":") ? key.substring(key.indexOf(':') + 1) : "";
            key = key.contains(":") ? key.substring(0, key.indexOf(':')) : key;
            switch (kind) {
                case "int": data.putExtra(key, Integer.parseInt(value)); break;
                case "long": data.putExtra(key, Long.parseLong(value)); break;
                case "bool": data.putExtra(key, Boolean.parseBoolean(value)); break;
                case "list": data.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(value.split(",")))); break;
                case "array": data.putExtra(key, value.split(",")); break;
                case "pick": data.putExtra(key, (Parcelable) r.intent.getParcelableExtra(value)); break;
                default: data.putExtra(key, value);
            }
        }
        say("activity finished: " + describe(r.intent) + " (result " + resultCode + ")");
        shadowOf(activity).receiveResult(r.intent, resultCode, data);
    }

    private void button(String which) {
        Dialog d = null;
        for (Dialog x : ShadowDialog.getShownDialogs()) {
            if (x.isShowing()) d = x;
        }
        if (d == null) {
            say("no dialog is showing");
            return;
        }
        if (which.equals("back")) {
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        int id = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE : which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
        ((AlertDialog) d).getButton(id).performClick();
    }

    /** Taps the link of that text on the page shown by the WebView of the last dialog showing. */
    private void web(String text) throws Exception {
        WebView w = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) w = webView(d.getWindow().getDecorView(), w);
        }
        if (w == null) {
            say("no page is showing");
            return;
        }
        String page = shadowOf(w).getLastLoadedUrl();
        String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The page is fetched again from its URL, and only a link written exactly as an a tag with
        // just an href and this text is found. A WebView on a phone follows any link the person
        // taps.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
        if (!m.find()) {
            say("no link " + text + " on " + page);
            return;
        }
        String url = URI.create(page).resolve(m.group(1).replace("&amp;", "&")).toString();
        say("page opens: " + url);
        if (!shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url)) w.loadUrl(url);
    }

    /** The message that this participant's phone sends into the current Play Games room, a byte value a token. */
    private void peer(List<String> a) {
        byte[] data = new byte[a.size() - 1];
        for (int i = 1; i < a.size(); i++) data[i - 1] = (byte) Integer.parseInt(a.get(i));
        if (!Games.RealTimeMultiplayer.receive(a.get(0), data)) say("no current room with participant " + a.get(0));
    }

    private static WebView webView(View v, WebView found) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found = webView(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    private void permission(boolean grant) {
        PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        if (r == null || r == answered) {
            say("no permission request waits");
            return;
        }
        answered = r;
        int[] results = new int[r.requestedPermissions.length];
        // Every permission in the request gets the same answer, where Android's dialog lets the
        // person grant some and deny others.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(r.requestedPermissions);
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    /** Lets time pass: real time for the app's own threads, the looper's clock for its handlers. */
    private void pass(long ms) throws InterruptedException {
        // Past the first second, the app's threads get only 2 ms of real time for each 100 ms the
        // looper moves on; on a phone both share one clock. Example: wait 3000 sleeps 100 × 10 ms
        // for the first second, then 20 × 2 ms, about 1040 ms in all.
        for (long t = 0; t < ms; ) {
            long chunk = Math.min(t < 1000 ? 10 : 100, ms - t);
            Thread.sleep(t < 1000 ? chunk : 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(chunk));
            watch();
            t += chunk;
        }
    }

    /** Runs what the main thread has queued and reports what changed on screen. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        watch();
    }

    private void watch() {
        IntentForResult r;
        while ((r = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // A permission request is answered by grant or deny.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(r.intent.getAction())) continue;
            started.add(r.intent);
            say("activity started: " + describe(r.intent) + (r.requestCode >= 0 ? " for result " + r.requestCode : ""));
            if (r.requestCode >= 0) forResult.add(r);
            bringUp(r.intent);
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog d : shown) {
            if (!dialogs.contains(d)) {
                dialogs.add(d);
                showing.add(true);
                say("dialog shown: " + describe(d));
            }
        }
        for (int i = 0; i < dialogs.size(); i++) {
            if (showing.get(i) && !dialogs.get(i).isShowing()) {
                showing.set(i, false);
                say("dialog closed: " + describe(dialogs.get(i)));
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        PermissionsRequest p = shadowOf(activity).getLastRequestedPermission();
        if (p != null && p != asked) {
            asked = p;
            say("permission asked: " + Arrays.toString(p.requestedPermissions) + " code " + p.requestCode);
        }
        for (Activity act : opened) {
            if (act.isFinishing() && !finishing.contains(act)) {
                finishing.add(act);
                say("activity finished: " + act.getClass().getSimpleName());
            }
        }
    }

    /** The app's own activities come up as Android would bring them up. */
    private void bringUp(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        // Only the app's own activities are created. An intent for another app, such as a browser
        // or the store, is recorded in started but nothing comes up, where Android would open that
        // app's screen.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) return;
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity act = Robolectric.buildActivity(c, intent).setup().get();
            opened.add(act);
            say("activity up: " + c.getSimpleName());
        } catch (ClassNotFoundException | ClassCastException e) {
            say("no activity " + intent.getComponent().getClassName());
        }
    }

    private static String describe(Intent i) {
        StringBuilder sb = new StringBuilder();
        if (i.getAction() != null) sb.append("action=").append(i.getAction()).append(' ');
        if (i.getData() != null) sb.append("data=").append(i.getDataString()).append(' ');
        if (i.getComponent() != null) sb.append("component=").append(i.getComponent().flattenToShortString()).append(' ');
        if (i.getPackage() != null) sb.append("package=").append(i.getPackage()).append(' ');
        Bundle extras = i.getExtras();
        if (extras != null && !extras.isEmpty()) {
            sb.append("extras={");
            for (String k : extras.keySet()) sb.append(k).append('=').append(extras.get(k)).append(';');
            sb.append("} ");
        }
        return sb.toString().trim();
    }

    private static String describe(Dialog d) {
        StringBuilder sb = new StringBuilder();
        if (d instanceof AlertDialog) {
            ShadowAlertDialog a = shadowOf((AlertDialog) d);
            if (a.getTitle() != null && a.getTitle().length() > 0) sb.append("title=\"").append(a.getTitle()).append("\" ");
            if (a.getMessage() != null) sb.append("message=\"").append(a.getMessage()).append("\" ");
        }
        if (d.getWindow() != null) texts(d.getWindow().getDecorView(), sb);
        return sb.length() == 0 ? d.getClass().getSimpleName() : sb.toString().trim();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof Button) {
            sb.append('[').append(((Button) v).getText()).append("] ");
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0 && sb.indexOf("\"" + t + "\"") < 0) sb.append('"').append(t).append("\" ");
        } else if (v instanceof ProgressBar) {
            sb.append("(progress) ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
