/*
 * Runs script steps and direct calls against the app that AppTest starts afresh for each test,
 * then checks the traces they leave. NativeLib.of(name) gives the recorded native calls of one
 * name, each as the name and its arguments. Start.started holds every intent the activity started,
 * and Start.seen holds every printed line. The last test registers two recording plugins and
 * checks that the lifecycle and result callbacks reach both.
 */
package com.evrilio.gunbird_gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brirotro.plugin.PluginListener;
import com.brirotro.pluginmgr.PluginManager;

import host.AppTest;
import nativelib.NativeLib;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The host activity's own jobs: the start, its links, the bridge's plain calls, the popup, hand-offs. */
public class AppJobsTest extends AppTest {
    @Test
    public void startSendsVersion() {
        // No step runs here: the version call happens while up() brings the activity up, and up()
        // clears NativeLib.calls first, so exactly one line is expected.
        assertEquals(List.of("nativeSetVersion 404"), NativeLib.of("nativeSetVersion"));
    }

    @Test
    public void linksOpenTheirPages() throws Exception {
        // Per the expected list, JniDevHome and this JniOpenUrl both open the developer home page,
        // so that page is listed twice.
        s.step("call UtilActivity JniDevHome");
        s.step("call UtilActivity JniOpenUrl https://example.org/other");
        s.step("call UtilActivity JniOpenUpdateUrl");
        s.step("call UtilActivity JniOpenReview");
        List<String> opened = new ArrayList<>();
        for (Intent i : s.started) opened.add(i.getAction() + " " + i.getDataString());
        String home = "android.intent.action.VIEW " + s.activity.getString(R.string.developer_home_url);
        assertEquals(List.of(home, home,
                "android.intent.action.VIEW " + s.activity.getString(R.string.developer_home_UpdateURL),
                "android.intent.action.VIEW market://details?id=com.evrilio.gunbird_gg"), opened);
    }

    @Test
    public void storeAppOpensLinksWhenInstalled() throws Exception {
        // Registering a launcher activity for the store's package makes the store look installed,
        // and the update link is then expected to be aimed at that component.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(s.activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(s.activity.getPackageManager()).addIntentFilterForActivity(store, launcher);
        s.step("call UtilActivity JniOpenUpdateUrl");
        Intent i = s.started.get(0);
        assertEquals(store, i.getComponent());
        assertEquals(Intent.ACTION_VIEW + " " + s.activity.getString(R.string.developer_home_UpdateURL), i.getAction() + " " + i.getDataString());
    }

    @Test
    public void countryRequestSendsLocaleCountry() throws Exception {
        s.step("call UtilActivity JniRequestUserCountry");
        // US is the country of Robolectric's default en-US locale; running with -Dqualifiers set
        // to another region would change it.
        assertEquals(List.of("nativeSetUserCountry US"), NativeLib.of("nativeSetUserCountry"));
    }

    @Test
    public void plainCallsAnswerAtOnce() throws Exception {
        assertEquals("4.0.4", AppActivity.getVersion());
        assertEquals("en", AppActivity.getLanguage());
        assertFalse(AppActivity.isShowKeyboard());
        assertEquals(UtilActivity.JniGetSystemUptimeMillis() / 1000, UtilActivity.JniGetSystemUptime());
        // This log call has no assertion. The quoted token arrives as one argument, "level 3". The
        // step fails only if no static OWLog takes two such arguments, because invoke prints a
        // throwing call's exception instead of rethrowing it.
        s.step("call UtilActivity OWLog Game \"level 3\"");
    }

    @Test
    public void endedEventPopupClosesAndTypeZeroStartsNothing() throws Exception {
        // Type 0 must start nothing. Type 1 brings PopupActivity up, and it has finished by the
        // time the step settles, so both lines are in seen.
        s.step("call AppActivity ShowPopupActivity 0");
        assertTrue(s.started.isEmpty());
        s.step("call AppActivity ShowPopupActivity 1");
        assertTrue(s.seen.contains("activity up: PopupActivity"));
        assertTrue(s.seen.contains("activity finished: PopupActivity"));
    }

    @Test
    public void lifecycleAndResultsReachEveryPlugin() throws Exception {
        List<String> got = new ArrayList<>();
        for (String name : new String[] {"A", "B"}) {
            PluginManager.addListener(name, new Recorder(name, got));
        }
        // The destroy step runs Start.down, which pauses, stops and destroys, so each plugin is
        // also expected to hear stop.
        s.step("pause");
        s.step("resume");
        // These are called directly because answer and grant need a waiting screen or request; -1
        // is Activity.RESULT_OK and 0 is PackageManager.PERMISSION_GRANTED.
        s.activity.onActivityResult(7, -1, null);
        s.activity.onRequestPermissionsResult(8, new String[] {"p"}, new int[] {0});
        s.step("destroy");
        for (String name : new String[] {"A", "B"}) {
            for (String event : new String[] {"pause", "resume", "result 7", "permissions 8", "stop", "destroy"}) {
                // Only presence is checked, not order or count; start is not expected because the
                // plugins join after the activity has started.
                assertTrue(name + " " + event, got.contains(name + " " + event));
            }
        }
    }

    /** A plugin that notes what reaches it. */
    private static class Recorder implements PluginListener {
        private final String name;
        private final List<String> got;
        Recorder(String name, List<String> got) { this.name = name; this.got = got; }
        public void init(Context context) {}
        public void onStart() { got.add(name + " start"); }
        public void onStop() { got.add(name + " stop"); }
        public void onResume() { got.add(name + " resume"); }
        public void onPause() { got.add(name + " pause"); }
        public void onDestroy() { got.add(name + " destroy"); }
        /**
         * The message calls answer fixed empty values; only lifecycle and result callbacks are
         * recorded, each as the plugin's name and the event.
         */
        public String getSDKVersion() { return ""; }
        public String ReceiveMessageProcessString(String lpMsg) { return ""; }
        public boolean ReceiveMessageProcessBool(String lpMsg) { return false; }
        public int ReceiveMessageProcessInt(String lpMsg) { return 0; }
        public void ReceiveMessageFastProcess(byte[] msg) {}
        public void ReceiveMessageProcess(String lpMsg) {}
        public String getName() { return name; }
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) { got.add(name + " result " + requestCode); return false; }
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { got.add(name + " permissions " + requestCode); return false; }
    }
}
