/*
 * Starts an asynchronous achievement load through the owner's API client and passes the result to
 * an AchievementPercentCallback. That callback reads this task's id, requested percent and name.
 */
package com.zf.socialgamingnetwork;

import com.google.android.gms.games.Games;
import com.zf.utils.DebugLog;

class ReportAchievementPercentTask implements Runnable {
	final ZGooglePlayServices owner;
	final String achievementId;
	final double percent;
	final String achievementName;
	ReportAchievementPercentTask(ZGooglePlayServices owner, String achievementId, double percent, String achievementName) {
		this.owner = owner;
		this.achievementId = achievementId;
		this.percent = percent;
		this.achievementName = achievementName;
	}
    @Override
    public void run() {
    	try {
        	AchievementPercentCallback callback = new AchievementPercentCallback(this);
			// Passing false does not force a reload, so cached achievement data may be returned.
			Games.Achievements.load(owner.getApiClient(), false).setResultCallback(callback);
    	} catch (Exception exception) {
    		DebugLog.error(ZGooglePlayServices.TAG, "Failed to reportAchievementPercent");
        }
	}
}
