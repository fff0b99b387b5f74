/*
 * Part of the LINE SDK stand-in (sign-in services are not rebuilt here): the account signed in
 * on this device, set by a finished login and cleared by a logout.
 */
package com.linecorp.linesdk;

import java.util.UUID;

public class LineSession {
    private static LineAccessToken token;
    private static LineProfile profile;

    public static synchronized void signIn() {
        String userId = "U" + UUID.randomUUID().toString().replace("-", "");
        profile = new LineProfile(userId, "LINE " + userId.substring(1, 7), null, null);
        renew();
    }

    public static synchronized void renew() {
        token = new LineAccessToken(UUID.randomUUID().toString().replace("-", ""));
    }

    public static synchronized void signOut() {
        token = null;
        profile = null;
    }

    public static synchronized LineAccessToken getToken() {
        return token;
    }

    public static synchronized LineProfile getProfile() {
        return profile;
    }
}
