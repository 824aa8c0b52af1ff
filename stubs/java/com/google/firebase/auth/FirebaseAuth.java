/*
 * Stand-in for Firebase Auth: signs in with a Google credential. A credential with a non-empty id
 * token signs in and becomes the current user (uid derived from the token); one without fails
 * with IllegalArgumentException. No listener is ever added, so removing one (even null) does nothing.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    /**
     * The user is kept only in memory, so a new process starts signed out; Firebase Auth keeps the
     * signed-in user across restarts.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return FirebaseApp.service(FirebaseAuth.class, FirebaseAuth::new);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential instanceof GoogleAuthCredential ? ((GoogleAuthCredential) credential).idToken : null;
        if (token == null || token.isEmpty()) return Task.failed(new IllegalArgumentException("credential has no id token"));
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString());
        return Task.done(new AuthResult(currentUser));
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void removeAuthStateListener(AuthStateListener listener) {
    }
}
