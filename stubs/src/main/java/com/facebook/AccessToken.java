/*
 * Stand-in for the Facebook SDK's access token (sign-in services are not rebuilt here). The
 * current token is made by a login and forgotten by a logout; a refresh renews it.
 */
package com.facebook;

import java.util.UUID;

public class AccessToken {
    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current;

    private final String token;
    private final long expires;

    public AccessToken() {
        token = UUID.randomUUID().toString().replace("-", "");
        expires = System.currentTimeMillis() + LIFETIME_MILLIS;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Kept only in memory here; the SDK also caches and broadcasts it.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public static synchronized boolean isCurrentAccessTokenActive() {
        return current != null && !current.isExpired();
    }

    /**
     * Renews at once here, with no server request as the SDK makes.
     */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken refreshed;
        synchronized (AccessToken.class) {
            refreshed = current == null ? null : (current = new AccessToken());
        }
        if (refreshed == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
        } else {
            callback.OnTokenRefreshed(refreshed);
        }
    }
}
