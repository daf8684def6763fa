/* Stand-in for Play Games' Achievements API (Games.Achievements holds the games stand-in's one). */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;

public interface Achievements {
    interface LoadAchievementsResult extends Releasable, Result {
        AchievementBuffer getAchievements();
    }

    /**
     * Declares no member, unlike Play Games, whose UpdateAchievementResult also gives
     * getAchievementId.
     */
    interface UpdateAchievementResult extends Result {
    }

    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

    PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id);

    PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps);

    Intent getAchievementsIntent(GoogleApiClient client);
}
