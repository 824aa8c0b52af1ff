/* Stand-in for Firebase Auth: a credential to sign in with (see GoogleAuthCredential). */
package com.google.firebase.auth;

public abstract class AuthCredential {
}
