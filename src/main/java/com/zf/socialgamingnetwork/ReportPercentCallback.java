/*
 * Decides how to apply a percentage report once the player's achievements have loaded. It finds
 * the achievement whose id matches the task, then chooses an action. A standard achievement is
 * unlocked only above 99.9 percent. An incremental one is incremented by the steps missing to
 * reach the target. If the achievement is already at or past the target, or already unlocked, only
 * the local cache in ZGooglePlayServices is updated. Server updates reuse the owner's
 * loadAchievementsCallback, so a success reloads the cache.
 */
package com.zf.socialgamingnetwork;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.zf.utils.Logger;

/**
 * Callback when achievements are loaded.
 */
class ReportPercentCallback implements
        ResultCallback<Achievements.LoadAchievementsResult> {

	/**
	 * Supplies the target id, name and percent, and the owner whose client and cache are used.
	 */
	final ReportPercentTask task;

    ReportPercentCallback(ReportPercentTask task) {
    	this.task = task;
    }

	@Override
	public void onResult(Achievements.LoadAchievementsResult result) {
		AbstractDataBuffer<Achievement> ach = null;
		try {
			// Check whether getting the achievements was successful.
			if (result.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
				// A failed load is ignored silently. Any exception in this method is caught and
				// only logged.
				return;
				}

			ach = result.getAchievements();
			for(Achievement achievement: ach) {
				// Update the found achievement.
				if (achievement.getAchievementId().equals(this.task.achievementId)) {
					if(achievement.getState() != Achievement.STATE_UNLOCKED) {// Achievement is not unlocked on G+ side
						if(achievement.getType() == Achievement.TYPE_STANDARD) {// Standard Achievement
							// A standard achievement is unlocked only when the percent is effectively complete
							if(this.task.percent > 99.9) {
								// Anything up to 99.9 leaves a standard achievement locked and is
								// only logged.
								Games.Achievements.unlockImmediate(this.task.owner.getApiClient(), task.achievementId).setResultCallback(task.owner.loadAchievementsCallback);
								Logger.debug(ZGooglePlayServices.TAG, "unlocking achievement " + task.achievementId);
							} else {
								Logger.debug(ZGooglePlayServices.TAG, "standard achievement " + task.achievementId +
										" can not be unlocked by " + Double.toString(task.percent) + " percent");
							
							}
						} else {// Incremental Achievement
							double currSteps = achievement.getCurrentSteps();
							// For example, 5 of 20 steps gives 25 percent. A target of 60 then
							// gives round(35 * 20 / 100) = 7 steps to add.
							double currPercent = 100 * currSteps / achievement.getTotalSteps();
							if(currPercent < this.task.percent) {// Only if the current percent is smaller than the entering one, we can update the achievement
								long diffSteps = Math.round((this.task.percent - currPercent) * achievement.getTotalSteps() / 100);
								// Rounding can give 0 for a tiny gap (for example, a 1 percent gap
								// on 20 total steps gives round(0.2) = 0), in which case nothing
								// is sent.
								if(diffSteps > 0) {
									Logger.debug(ZGooglePlayServices.TAG, "updating achievement " + task.achievementId + " (" + Double.toString(currSteps) + " steps) by " + Double.toString(diffSteps) + "steps");
									Games.Achievements.incrementImmediate(this.task.owner.getApiClient(), task.achievementId, (int)diffSteps).setResultCallback(task.owner.loadAchievementsCallback);
								}
							}else{
								// Update the local copy of the achievement directly
								ZAchievement newAchievement = new ZAchievement(this.task.achievementName, false, (int)currSteps);
								// No server call is needed here, so the cache is updated with the
								// server's current steps.
								this.task.owner.updateAchievement(newAchievement);
							}
						}
					}else {// The achievement is already unlocked
						// Update the local copy of the achievement directly
						ZAchievement newAchievement = new ZAchievement(this.task.achievementName, true, 1.0f);
                        this.task.owner.updateAchievement(newAchievement);
					}
					// Ids are unique, so the scan stops at the first match.
					break;
				}
					
			}
		} catch(Exception e) {
			Logger.warn(ZGooglePlayServices.TAG, "Failed to reportAchievementPercent");
		} finally {
			// The buffer must be closed to free its resources, also when the loop throws.
			if (ach != null) ach.close();
		}
	}
}
