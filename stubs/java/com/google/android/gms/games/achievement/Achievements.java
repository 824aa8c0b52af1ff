/*
 * Stand-in for Google Play Games' Achievements (Games.Achievements): keeps the achievements the
 * signed-in player unlocked (in the app's "play_games" preferences). Its screen is an activity
 * started for result, listing them, that the person leaves (CANCELED).
 */
package com.google.android.gms.games.achievement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class Achievements {
    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                .putStringArrayListExtra("unlocked", new ArrayList<String>(unlocked(client)));
    }

    public void unlock(GoogleApiClient client, String id) {
        Set<String> ids = new HashSet<String>(unlocked(client));
        ids.add(id);
        saved(client).edit().putStringSet("unlocked/" + Games.Players.getCurrentPlayerId(client), ids).apply();
    }

    private static Set<String> unlocked(GoogleApiClient client) {
        return saved(client).getStringSet("unlocked/" + Games.Players.getCurrentPlayerId(client), new HashSet<String>());
    }

    private static SharedPreferences saved(GoogleApiClient client) {
        return client.getContext().getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }
}
