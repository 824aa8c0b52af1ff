/*
 * Tests PluginFlurry by what reaches FlurryAgent, whose calls list records each call as text.
 * ready clears that list before init, so the init calls are entries 0 and 1. send clears it again,
 * so check compares only one command's calls.
 */
package com.brirotro.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;

import host.AppTest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import nativelib.NativeLib;
import org.junit.Before;
import org.junit.Test;

public class PluginFlurryTest extends AppTest {
    @Before
    public void ready() throws Exception {
        FlurryAgent.calls.clear();
        s.step("plugin PluginFlurry KEY1");
    }

    /** Sends one command as the native side does (quotes written ' here) and gives what reached Flurry. */
    private List<String> send(String fn, String param) throws Exception {
        FlurryAgent.calls.clear();
        // Swapping ' for " after building the string keeps the JSON readable, which means no value
        // written here may contain a '.
        s.step(("call PluginManager ReceiveMessageProcess {'PluginName':'PluginFlurry','CallFunction':'" + fn + "','Param':" + param + "}").replace('\'', '"'));
        return new ArrayList<>(FlurryAgent.calls);
    }

    private void check(String fn, String param, String... flurry) throws Exception {
        // fn is the assertion message, so a failing check names its command.
        assertEquals(fn, Arrays.asList(flurry), send(fn, param));
    }

    @Test
    public void initPostsFlurryInitAfter() {
        assertEquals(Arrays.asList("setLogEnabled true", "init KEY1"), FlurryAgent.calls);
        assertEquals(Arrays.asList("nativeOnMessageResult {\"CallFunctionKey\":\"FlurryInitAfter\"}"), NativeLib.of("nativeOnMessageResult"));
    }

    @Test
    public void userAndSettingCommands() throws Exception {
        check("setUserId", "{'UserID':'u7'}", "setUserId u7");
        check("setGender", "{'gender':1}", "setGender 1");
        check("setAge", "{'age':30}", "setAge 30");
        check("setVersionName", "{'versionName':'4.0.4'}", "setVersionName 4.0.4");
        check("setReportLocation", "{'reportLocation':true}", "setReportLocation true");
        // Debug mode gives two calls: logging on, then log level 3.
        check("setDebugMode", "{'DebugMode':true}", "setLogEnabled true", "setLogLevel 3");
        check("setCaptureUncaughtException", "{'isEnabled':true}", "setCaptureUncaughtExceptions true");
        check("setSessionContinueMillis", "{'millis':30000}", "setContinueSessionMillis 30000");
    }

    @Test
    public void eventCommands() throws Exception {
        check("logEvent", "{'Key':'stage_clear'}", "logEvent stage_clear");
        check("logPageView", "{}", "onPageView");
        // The trailing space is part of the expected text.
        check("logError", "{'errorID':'E1','message':'no save'}", "onError E1 no save ");
        check("logTimedEventBegin", "{'eventID':'boss'}", "logEvent boss true");
        check("logTimedEventEnd", "{'eventID':'boss'}", "endTimedEvent boss");
        // Param1 is the event name and the Param2 object arrives as a map written {no=3, ship=A},
        // with the timed flag true.
        check("logTimedEventBeginWithParams", "{'Param1':'stage','Param2':{'no':3,'ship':'A'}}", "logEvent stage {no=3, ship=A} true");
    }

    @Test
    public void sessionFollowsResumeAndPause() throws Exception {
        s.step("pause");
        assertFalse(FlurryAgent.inSession);
        s.step("resume");
        assertTrue(FlurryAgent.inSession);
        // Entries 0 and 1 are the init calls, so pause and resume land at entries 2 and 3.
        assertEquals(Arrays.asList("onEndSession", "onStartSession"), FlurryAgent.calls.subList(2, 4));
    }

    @Test
    public void unknownCommandAndTimedEventWithoutParam1ReachNothing() throws Exception {
        // No Flurry calls are expected: an unknown command and a missing Param1 both reach
        // nothing.
        check("setLevel", "{'level':3}");
        check("logTimedEventBeginWithParams", "{'Param2':{'no':3}}");
    }
}
