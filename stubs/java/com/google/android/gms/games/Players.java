/*
 * Stand-in for Google Play Games' Players (Games.Players): the signed-in player, who is the Google
 * account signed in on the device (GoogleSignIn), and the other players the service knows
 * (play-games.txt beside the stand-ins). Called while the client is not connected, the service's
 * calls throw the SecurityException it throws when nobody is signed in.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Players {
    public String getCurrentPlayerId(GoogleApiClient client) {
        return getCurrentPlayer(client).getPlayerId();
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        GoogleSignInAccount a = account(client);
        return new Player(a.getId(), a.getDisplayName());
    }

    GoogleSignInAccount account(GoogleApiClient client) {
        // A client that is not connected also throws SecurityException here; Play Games services
        // throws IllegalStateException for an unconnected client.
        GoogleSignInAccount a = client.isConnected() ? GoogleSignIn.getLastSignedInAccount(client.getContext()) : null;
        if (a == null) {
            throw new SecurityException("Not signed in when calling API");
        }
        return a;
    }

    /** The other players the service knows, in the data file's order. */
    public List<Player> known() {
        List<Player> out = new ArrayList<Player>();
        for (String[] p : data("player")) {
            out.add(new Player(p[1], p[2]));
        }
        return out;
    }

    /** A player the service knows, or null. */
    public Player find(String playerId) {
        for (Player p : known()) {
            if (p.getPlayerId().equals(playerId)) {
                return p;
            }
        }
        return null;
    }

    /** The data file's lines of one kind ("player", "invitation"), split at spaces. */
    public static List<String[]> data(String kind) {
        List<String[]> out = new ArrayList<String[]>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                Players.class.getResourceAsStream("/play-games.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                String[] w = line.trim().split(" +", 3);
                if (w[0].equals(kind)) {
                    out.add(w);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
