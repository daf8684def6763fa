package com.zf.socialgamingnetwork;

/**
 * One achievement as native code is told of it: its name, whether it is unlocked, and its
 * progress as the caller gives it (the steps done, or 1 for one already unlocked). Native code
 * reads the fields.
 */
public class ZAchievement {
	private final String name;
	private final boolean unlocked;
	private final float progress;

	public ZAchievement(String name, boolean unlocked, float progress) {
		this.name = name;
		this.unlocked = unlocked;
		this.progress = progress;
	}

	public String getName() {
		return name;
	}

	public boolean isUnlocked() {
		return unlocked;
	}
}
