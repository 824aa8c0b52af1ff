/*
 * Stand-in for the Facebook SDK: a Graph API request, answered from the stand-in's own data on the
 * main thread and logged (tag GraphRequest). "/me/invitable_friends" answers the friends listed in
 * friends.txt beside this class (one name a line), each with the id its name signs in as (see
 * FacebookSdk). Without a valid token the answer is error 190; other paths are error 2500.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    /**
     * The parameters are ignored here, unlike the SDK, which sends them with the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * Returns nothing here, where the SDK returns the GraphRequestAsyncTask it starts.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = new GraphResponse(answer());
            Log.i("GraphRequest", httpMethod + " " + graphPath + " -> " + response);
            if (callback != null) callback.onCompleted(response);
        });
    }

    private JSONObject answer() {
        try {
            if (accessToken == null || accessToken.isExpired()) return error(190, "An active access token must be used");
            if (!graphPath.equals("/me/invitable_friends")) return error(2500, "Unknown path components: " + graphPath);
            JSONArray data = new JSONArray();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    GraphRequest.class.getResourceAsStream("friends.txt"), StandardCharsets.UTF_8))) {
                for (String name; (name = in.readLine()) != null; ) {
                    if (!name.trim().isEmpty()) data.put(new JSONObject().put("id", FacebookSdk.userId(name)).put("name", name.trim()));
                }
            }
            return new JSONObject().put("data", data);
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }
}
