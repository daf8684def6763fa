package com.zf;

import android.app.Activity;

/** Created and registered for native code by ZView. */
public class ZActivities {
	private final Activity activity;

	public ZActivities(Activity activity) {
		this.activity = activity;
	}
}
