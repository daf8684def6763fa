package com.zf.display;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.WindowManager;

/** Display cutout settings of a window (API 28 and above). */
public class DisplayCutout {
	@TargetApi(Build.VERSION_CODES.P)
	public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams attributes, int mode) {
		attributes.layoutInDisplayCutoutMode = mode;
	}
}
