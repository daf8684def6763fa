/*
 * Keeps the activity, game view and root layout passed to its constructor in final fields, set
 * once and never replaced.
 */
package com.zf;

import android.app.Activity;
import android.widget.RelativeLayout;

/** Created and registered for native code by ZView. */
public class ZKeyboardManager {
	private final Activity activity;
	private final ZView view;
	private final RelativeLayout rootLayout;

	public ZKeyboardManager(Activity activity, ZView view, RelativeLayout rootLayout) {
		this.activity = activity;
		this.view = view;
		this.rootLayout = rootLayout;
	}
}
