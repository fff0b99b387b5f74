/* Stand-in for the Facebook SDK (sign-in services are not rebuilt here): its one-time setup. */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static String applicationId;
    private static String clientToken;
    private static boolean initialized;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized void setClientToken(String token) {
        clientToken = token;
    }

    /**
     * Needs setApplicationId here; the SDK can also read the app id from the manifest.
     */
    public static synchronized void sdkInitialize(Context context) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set before the SDK is initialized.");
        }
        initialized = true;
    }
}
