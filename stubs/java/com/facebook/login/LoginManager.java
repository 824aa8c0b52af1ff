/*
 * Stand-in for the Facebook SDK: login. Facebook's login screen is an activity started for result
 * (action com.facebook.LOGIN, extras "app_id" and "permissions" asked). The person answers it with
 * the extra "name" of the account they sign in with, and "declined" (a list) for the asked
 * permissions they refuse; all others are granted. The answer read (see CallbackManager) makes a
 * new current token and profile for that account; an answer without a name is an error. logOut
 * forgets both.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {
    public static final String ACTION = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xFB00;
    private static final LoginManager INSTANCE = new LoginManager();

    private List<String> asked = new ArrayList<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, this::signIn, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        asked = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent(ACTION).putExtra("app_id", FacebookSdk.getApplicationId())
                .putStringArrayListExtra("permissions", new ArrayList<>(asked)), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private LoginResult signIn(Intent data) {
        String name = data.getStringExtra("name");
        if (name == null || name.trim().isEmpty()) throw new FacebookException("No account signed in");
        Set<String> granted = new HashSet<>(asked);
        if (data.getStringArrayListExtra("declined") != null) granted.removeAll(data.getStringArrayListExtra("declined"));
        Set<String> declined = new HashSet<>(asked);
        declined.removeAll(granted);
        AccessToken token = AccessToken.issue(FacebookSdk.getApplicationId(), FacebookSdk.userId(name), granted);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(token.getUserId(), name.trim()));
        return new LoginResult(token, granted, declined);
    }
}
