/*
 * Stand-in for Google Play Games' Invitations (Games.Invitations): the invitations waiting for the
 * signed-in player, from play-games.txt beside the stand-ins. A registered listener hears of each
 * once. The inbox is an activity started for result that offers them, each under its id; the
 * person answers with the one picked under Multiplayer.EXTRA_INVITATION. An invitation accepted
 * or declined is gone (kept in the app's "play_games" preferences).
 */
package com.google.android.gms.games.multiplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;

import java.util.ArrayList;
import java.util.List;

public final class Invitations {
    /**
     * Reports each waiting invitation once, at registration only, and never calls
     * onInvitationRemoved; Play Games services also reports invitations that arrive or are
     * withdrawn later.
     */
    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        for (Invitation i : pending(client)) {
            if (!saved(client).getBoolean("heard/" + i.getInvitationId(), false)) {
                saved(client).edit().putBoolean("heard/" + i.getInvitationId(), true).apply();
                new Handler(Looper.getMainLooper()).post(() -> listener.onInvitationReceived(i));
            }
        }
    }

    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
        for (Invitation i : pending(client)) {
            intent.putExtra(i.getInvitationId(), i);
        }
        return intent;
    }

    /** Takes a waiting invitation away (accepted or declined); null when there is none of that id. */
    public Invitation remove(GoogleApiClient client, String invitationId) {
        for (Invitation i : pending(client)) {
            if (i.getInvitationId().equals(invitationId)) {
                saved(client).edit().putBoolean("gone/" + invitationId, true).apply();
                return i;
            }
        }
        return null;
    }

    private List<Invitation> pending(GoogleApiClient client) {
        Games.Players.getCurrentPlayer(client);
        List<Invitation> out = new ArrayList<Invitation>();
        for (String[] w : Players.data("invitation")) {
            Player from = Games.Players.find(w[2]);
            if (!saved(client).getBoolean("gone/" + w[1], false)) {
                out.add(new Invitation(w[1], new Participant("p_1", from.getPlayerId(), from.getDisplayName(), Participant.STATUS_JOINED)));
            }
        }
        return out;
    }

    private static SharedPreferences saved(GoogleApiClient client) {
        return client.getContext().getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }
}
