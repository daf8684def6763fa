package com.zf.zbuild;

import android.content.pm.ApplicationInfo;

import com.zf.utils.DebugLog;

import appcontext.AppContextHolder;

/** Build-dependent settings: debug logging is on in debuggable builds. */
public class ZBuildConfig {
	public static void init() {
		ApplicationInfo info = AppContextHolder.getInstance().getContext().getApplicationInfo();
		DebugLog.setEnabled((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}
}
