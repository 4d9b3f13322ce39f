// Stand-in for Google Play services (not served here): a plain replacement that lets the plug-in run.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.Map;

/**
 * Keeps the player's best score for each leaderboard id in SharedPreferences.
 */
public class LeaderboardsClient {
    private final SharedPreferences scores;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        scores = context.getSharedPreferences("Leaderboards." + account.getId(), Context.MODE_PRIVATE);
    }

    public void submitScore(String leaderboardId, long score) {
        if (score > scores.getLong(leaderboardId, Long.MIN_VALUE)) {
            scores.edit().putLong(leaderboardId, score).commit();
        }
    }

    /**
     * The leaderboards screen; its extras map each leaderboard id to the best score.
     */
    public Task<Intent> getAllLeaderboardsIntent() {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        for (Map.Entry<String, ?> entry : scores.getAll().entrySet()) {
            intent.putExtra(entry.getKey(), (Long) entry.getValue());
        }
        return new Task<>(intent, null);
    }
}
