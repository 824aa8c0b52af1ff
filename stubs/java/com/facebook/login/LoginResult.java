/* Stand-in for the Facebook SDK: what a login gave (see LoginManager). */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * Unlike the SDK's, it has no getters for the token or permissions.
 */
public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> granted;
    private final Set<String> declined;

    LoginResult(AccessToken accessToken, Set<String> granted, Set<String> declined) {
        this.accessToken = accessToken;
        this.granted = granted;
        this.declined = declined;
    }

    @Override
    public String toString() {
        return "LoginResult{user=" + accessToken.getUserId() + ", granted=" + granted + ", declined=" + declined + "}";
    }
}
