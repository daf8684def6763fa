package com.zf;

import android.app.Activity;

/** Created and registered for native code by ZView. */
public class ZReviewRequest {
	private final Activity activity;
	private final ZView view;

	public ZReviewRequest(Activity activity, ZView view) {
		this.activity = activity;
		this.view = view;
	}
}
