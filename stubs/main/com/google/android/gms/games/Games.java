package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play games (the service can't be had here): scores and unlocked
 * achievements are recorded in memory, the views are intents for the activity to start, and saved
 * games are kept in memory by {@link Snapshots}.
 */
public final class Games {
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final Snapshots Snapshots = new Snapshots();

    private Games() {
    }

    public static final class Leaderboards {
        /** The best score submitted to each leaderboard. */
        public final Map<String, Long> scores = new LinkedHashMap<>();

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            if (client.isConnected()) {
                scores.merge(leaderboardId, score, Math::max);
            }
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboard", leaderboardId);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }
    }

    public static final class Achievements {
        /** The achievements unlocked, in order. */
        public final Set<String> unlocked = new LinkedHashSet<>();

        public void unlock(GoogleApiClient client, String id) {
            if (client.isConnected()) {
                unlocked.add(id);
            }
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
