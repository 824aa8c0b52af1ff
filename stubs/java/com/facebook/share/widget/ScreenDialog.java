/*
 * Part of the Facebook SDK stand-in: what the three dialogs share. Each dialog is one of
 * Facebook's screens, started for result with its own action and request code and the content as
 * extras; the person's answer reaches the registered callback through CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

abstract class ScreenDialog<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;

    ScreenDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        callbackManager.register(requestCode, this::read, callback);
    }

    public void show(CONTENT content) {
        // Always starts an activity for the dialog's action, with no check that one exists; the
        // SDK chooses a native, web or feed mode instead.
        activity.startActivityForResult(intent(content), requestCode);
    }

    /** The screen's intent, carrying the content. */
    abstract Intent intent(CONTENT content);

    /** The result the person's answer gives. */
    abstract RESULT read(Intent data);
}
