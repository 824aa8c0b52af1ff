/*
 * Checks Google and Firebase sign-in by counting the log lines UtilFirebase writes, and checks
 * that a server-time read reaches the native side. One test closes the app and starts a new one
 * through Start.up. The silent sign-in made at start therefore runs once without an account and
 * once with the account the log-in left.
 */
package com.evrilio.gunbird_gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.ApiException;

import host.AppTest;
import host.Start;
import nativelib.NativeLib;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class FirebaseJobsTest extends AppTest {
    /** How many of UtilFirebase's log lines start with the text. */
    private static long logged(String text) {
        // Within one test the log survives s.down and Start.up, so counts add up over both starts.
        return ShadowLog.getLogsForTag("UtilFirebase").stream().filter(l -> l.msg.startsWith(text)).count();
    }

    @Test
    public void readTimeSendsServerTime() throws Exception {
        s.step("call UtilActivity JniReadFirebaseDBTime");
        List<String> calls = NativeLib.of("nativeFirebaseReadTime");
        assertEquals(1, calls.size());
        // The time is the second token of the native call, parsed as a double and allowed up to
        // 5000 ms from now.
        assertEquals(System.currentTimeMillis(), Double.parseDouble(calls.get(0).split(" ")[1]), 5000);
    }

    @Test
    public void logInSignsInToFirebaseAndSoDoesTheNextStartSilently() throws Exception {
        // The start itself already tried a silent sign-in, which fails because no account exists
        // yet.
        assertEquals(1, logged("signInSilently error"));
        s.step("call UtilActivity JniGoogleLogIn");
        assertTrue(s.seen.contains("activity started: action=com.google.android.gms.auth.SIGN_IN for result 9001"));
        s.step("answer OK id=1070001 email=ana@example.com");
        assertEquals(1, logged("firebaseAuthWithGoogle:1070001"));
        assertEquals(1, logged("signInWithCredential:success"));
        s.down();
        s = Start.up();
        assertEquals(1, logged("signInSilently Success"));
        // Two successes: one after the log-in, one from the silent sign-in of the new start.
        assertEquals(2, logged("signInWithCredential:success"));
    }

    @Test
    public void cancelledLogInFailsWithApiException() throws Exception {
        s.step("call UtilActivity JniGoogleLogIn");
        s.step("answer CANCELED");
        assertTrue(ShadowLog.getLogsForTag("UtilFirebase").stream()
                .anyMatch(l -> l.msg.equals("Google sign in failed") && l.throwable instanceof ApiException));
    }

    @Test
    public void logOutForgetsTheAccount() throws Exception {
        steps("call UtilActivity JniGoogleLogIn", "answer OK id=1070001",
                "call UtilActivity JniGoogleLogOut", "call UtilActivity JniGoogleLogIn");
        assertEquals(3, logged("signInSilently error"));
        assertEquals(0, logged("signInSilently Success"));
    }
}
