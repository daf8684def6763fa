package com.zf;

import android.app.Activity;

/** Created and registered for native code by ZView. */
public class ZVideoPlayer {
	private final Activity activity;

	public ZVideoPlayer(Activity activity) {
		this.activity = activity;
	}
}
