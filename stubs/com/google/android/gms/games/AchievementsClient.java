// Stand-in for Google Play Games services (no registry serves it): only the members this project calls.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

/** Keeps the unlocked achievements; their screen is an intent nobody may handle. */
public class AchievementsClient {
    private static final Set<String> UNLOCKED = new HashSet<>();

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public void unlock(String achievementId) {
        synchronized (UNLOCKED) {
            UNLOCKED.add(achievementId);
        }
    }
}
