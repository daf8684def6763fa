/*
 * Runs on an AsyncTask executor and loads the player's achievements. It hands the result to
 * ReportPercentCallback, which compares the server progress with the requested percent.
 */
package com.zf.socialgamingnetwork;

import com.google.android.gms.games.Games;
import com.zf.utils.Logger;

class ReportPercentTask implements Runnable {
	final ZGooglePlayServices owner;

	// Achievements parameters
	final String achievementId;
	final double percent;
	final String achievementName;

    ReportPercentTask(ZGooglePlayServices owner, final String achievementId, final double percent, final String achievementName){
		this.owner = owner;
		this.achievementId = achievementId;
		this.percent = percent;
		this.achievementName = achievementName;
	}

	@Override
	public void run() {
		try {
			ReportPercentCallback cb = new ReportPercentCallback(this);

			// If starting the load throws, the report is dropped and only a warning is logged.
			Games.Achievements.load(this.owner.getApiClient(), false).setResultCallback(cb);
			
		} catch(Exception e) {
			Logger.warn(ZGooglePlayServices.TAG, "Failed to reportAchievementPercent");
		}
	}
}
