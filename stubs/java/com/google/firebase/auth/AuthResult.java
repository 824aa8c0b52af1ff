/* Stand-in for Firebase Auth: the result of a sign-in, holding the user. */
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "AuthResult{" + user + "}";
    }
}
