/*
 * Stand-in for Play Games services' achievements (not rebuilt here). It keeps the achievements
 * this player has unlocked; each call needs a connected client.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    private final Map<String, Integer> states = new LinkedHashMap<String, Integer>();

    public static class UpdateAchievementResult {
        private final Status status;
        private final String achievementId;

        UpdateAchievementResult(Status status, String achievementId) {
            this.status = status;
            this.achievementId = achievementId;
        }

        public Status getStatus() {
            return status;
        }

        public String getAchievementId() {
            return achievementId;
        }
    }

    public static class LoadAchievementsResult {
        private final Status status;
        private final AchievementBuffer achievements;

        LoadAchievementsResult(Status status, AchievementBuffer achievements) {
            this.status = status;
            this.achievements = achievements;
        }

        public Status getStatus() {
            return status;
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_VIEW_ACHIEVEMENTS);
    }

    public void unlock(GoogleApiClient client, String id) {
        unlockImmediate(client, id);
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        if (!client.isConnected()) {
            return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(new Status(Status.SIGN_IN_REQUIRED), id));
        }
        // Held in memory only, so unlocks vanish with the process, while the service stores them
        // on the player's account.
        states.put(id, Achievement.STATE_UNLOCKED);
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(new Status(Status.SUCCESS), id));
    }

    /**
     * Lists only achievements unlocked through this object, in unlock order, and ignores
     * forceReload, while the real service returns every achievement the game defines.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        List<Achievement> list = new ArrayList<Achievement>();
        if (!client.isConnected()) {
            return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new Status(Status.SIGN_IN_REQUIRED), new AchievementBuffer(list)));
        }
        for (Map.Entry<String, Integer> e : states.entrySet()) {
            list.add(new Achievement(e.getKey(), e.getValue()));
        }
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new Status(Status.SUCCESS), new AchievementBuffer(list)));
    }
}
