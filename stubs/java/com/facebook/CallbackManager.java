/*
 * Stand-in for the Facebook SDK: routes the answers of Facebook's screens to their callbacks.
 * Login and each dialog start their screen as an activity for result with their own request code
 * and register here how to read its answer. onActivityResult hands an answer to the callback of
 * its request code: a result other than OK is a cancel; an answer whose extra "error" is set (the
 * screen failed) is an error with that message; otherwise the answer is read into the result (a
 * reader may refuse it with a FacebookException, an error too). Other request codes are not ours.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here, where the SDK's CallbackManager is an interface made by Factory.create.
 */
public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Reads a screen's answer into the result its callback gets. */
    public interface Reader<R> {
        R read(Intent data);
    }

    private final Map<Integer, Route<?>> routes = new HashMap<>();

    public <R> void register(int requestCode, Reader<R> reader, FacebookCallback<R> callback) {
        routes.put(requestCode, new Route<>(reader, callback));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Route<?> route = routes.get(requestCode);
        if (route == null) return false;
        route.deliver(resultCode, data);
        return true;
    }

    private static final class Route<R> {
        final Reader<R> reader;
        final FacebookCallback<R> callback;

        Route(Reader<R> reader, FacebookCallback<R> callback) {
            this.reader = reader;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
            } else if (data.getStringExtra("error") != null) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                R result;
                try {
                    result = reader.read(data);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            }
        }
    }
}
