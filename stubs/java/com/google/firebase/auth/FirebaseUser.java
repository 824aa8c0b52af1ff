/* Stand-in for Firebase Auth: the signed-in user, known by a uid that the stand-in derives from the id token. */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "FirebaseUser{" + uid + "}";
    }
}
