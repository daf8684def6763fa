/*
 * Handles the loaded achievement list for one report task: it finds the entry whose id matches the
 * task and acts on it. An unlocked entry is recorded on the owner as complete. A standard entry is
 * unlocked only for a requested percent above 99.9. An incremental entry is raised by the step gap
 * between its current and requested percent. Unlock and increment results go to the owner's
 * loadAchievementsCallback, and errors are only logged.
 */
package com.zf.socialgamingnetwork;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.zf.utils.DebugLog;

class AchievementPercentCallback implements ResultCallback<Achievements.LoadAchievementsResult> {
    final ReportAchievementPercentTask task;

    AchievementPercentCallback(ReportAchievementPercentTask task) {
		this.task = task;
	}
    
    @Override
    public void onResult(final Achievements.LoadAchievementsResult result) {
        AbstractDataBuffer<Achievement> buff = null;
        try {
            // A failed load returns before buff is set, so finally has nothing to close.
            if (result.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
            	return;
            }
        	buff = result.getAchievements();
            for (Achievement achievement : buff) {
            	if (!achievement.getAchievementId().equals(task.achievementId))
            		continue;
            	if (achievement.getState() == Achievement.STATE_UNLOCKED) {
            		task.owner.updateAchievement(new ZAchievement(task.achievementName, true, 1.0f));
            	} else {
                	if (achievement.getType() == Achievement.TYPE_STANDARD) {
                		// Standard achievements have no partial progress, so any smaller request
                		// is only logged.
                		if (task.percent > 99.9) {
        					Games.Achievements.unlockImmediate(task.owner.getApiClient(), task.achievementId).setResultCallback(task.owner.loadAchievementsCallback);
        					DebugLog.info(ZGooglePlayServices.TAG, "unlocking achievement " + task.achievementId);
        				} else {
        					DebugLog.info(ZGooglePlayServices.TAG, "standard achievement " + task.achievementId + " can not be unlocked by " + Double.toString(task.percent) + " percent");
        				}
                	} else {
                		// TYPE_INCREMENTAL
                		final double steps = achievement.getCurrentSteps();
                		double currentPercent = steps * 100.0 / achievement.getTotalSteps();
                		if (currentPercent < task.percent) {
                			// Example: 3 of 10 steps is 30 percent; a request of 55 gives round(25
                			// * 10 / 100) = round(2.5) = 3 steps.
                			long deltaSteps = Math.round((task.percent - currentPercent) * achievement.getTotalSteps() / 100);
                			// A gap under half a step rounds to zero, and then no increment is
                			// sent.
                			if (deltaSteps > 0L) {
                				DebugLog.info(ZGooglePlayServices.TAG, "updating achievement " + task.achievementId + " (" + Double.toString(steps) + " steps) by "
                						+ Double.toString(deltaSteps) + "steps");
                				Games.Achievements.incrementImmediate(task.owner.getApiClient(), task.achievementId, (int) deltaSteps).setResultCallback(task.owner.loadAchievementsCallback);
                			}
                		} else {
                    		// The request is not ahead of the stored progress, so only the current
                    		// steps are reported to the owner.
                    		task.owner.updateAchievement(new ZAchievement(task.achievementName, false, (int) steps));
                		}
                	}
            	}
            	// Only the first entry with a matching id is handled.
            	break;
            }
        } catch (Exception exception) {
    		DebugLog.error(ZGooglePlayServices.TAG, "Failed to reportAchievementPercent");
        } finally {
            // Closing here releases the buffer on early return and on error too.
            if (buff != null) buff.close();
        }
	}
}
