/*
 * Stand-in for Google Play services' client (not rebuilt here). It connects once an account has
 * been chosen by a sign-in; the player id is made at that sign-in.
 */
package com.google.android.gms.common.api;

import java.util.UUID;

public class GoogleApiClient {
    private boolean connected;
    private String playerId;

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        connected = playerId != null;
    }

    public void disconnect() {
        connected = false;
    }

    /** Called by the sign-in when the player has chosen an account. */
    public void signedIn() {
        if (playerId == null) {
            playerId = "p" + UUID.randomUUID().toString().replace("-", "");
        }
        connected = true;
    }

    public String getPlayerId() {
        return playerId;
    }
}
