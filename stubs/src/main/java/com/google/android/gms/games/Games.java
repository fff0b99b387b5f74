/* Stand-in for Play Games services (not rebuilt here). */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;

public class Games {
    public static final Achievements Achievements = new Achievements();
    public static final Players Players = new Players();
}
