package com.zf.socialgamingnetwork;

/**
 * A social gaming network (sign-in, achievements, leaderboards) as native code calls it through
 * ZView's "gameNetwork" entry.
 */
public interface GameNetwork {
	void signInButtonPressed();
	boolean isSignInButtonNeeded();
	boolean isPlayerLoggedIn();
	String playerId();

	int getLockedAchievementsCount();
	boolean reportAchievementUnlock(String achievementId);
	boolean reportAchievementValue(String achievementId, int steps);
	boolean reportAchievementPercent(String achievementId, double percent);
	void resetAchievements();
	void reportScoreForCategory(int score, String leaderboardId);

	void showAchievementsView();
	void showLeaderboardsView();

	boolean isIncremental();
	boolean isPercentTypeAvailable();
	boolean isSyncModeAvailable();
	void disableAchievementNotifications();
	boolean areAchievementNotificationsDisabled();
}
