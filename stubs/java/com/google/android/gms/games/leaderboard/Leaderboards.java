/*
 * Stand-in for Google Play Games' Leaderboards (Games.Leaderboards): keeps the signed-in player's
 * best score on each leaderboard (in the app's "play_games" preferences). Its screens are
 * activities started for result, showing the scores kept, that the person leaves (CANCELED).
 */
package com.google.android.gms.games.leaderboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Map;

public final class Leaderboards {
    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        String mine = "score/" + Games.Players.getCurrentPlayerId(client) + "/";
        Intent i = new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        for (Map.Entry<String, ?> e : saved(client).getAll().entrySet()) {
            if (e.getKey().startsWith(mine)) {
                i.putExtra(e.getKey().substring(mine.length()), (Long) e.getValue());
            }
        }
        return i;
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        String key = "score/" + Games.Players.getCurrentPlayerId(client) + "/" + leaderboardId;
        Intent i = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard", leaderboardId);
        if (saved(client).contains(key)) {
            i.putExtra("score", saved(client).getLong(key, 0));
        }
        return i;
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        String key = "score/" + Games.Players.getCurrentPlayerId(client) + "/" + leaderboardId;
        // Keeps only a higher score; Play Games services keeps the better score by the
        // leaderboard's order, which can be smaller is better.
        if (!saved(client).contains(key) || saved(client).getLong(key, 0) < score) {
            saved(client).edit().putLong(key, score).apply();
        }
    }

    private static SharedPreferences saved(GoogleApiClient client) {
        return client.getContext().getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }
}
