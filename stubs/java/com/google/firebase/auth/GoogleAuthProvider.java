/* Stand-in for Firebase Auth: makes the credential of a Google sign-in. */
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    private GoogleAuthProvider() {}

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // accessToken is ignored here.
        return new GoogleAuthCredential(idToken);
    }
}
