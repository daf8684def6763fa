/*
 * Keeps one static Activity reference shared by all callers, and declares registration-id methods
 * that ignore their arguments plus a native callback.
 */
package com.zaldelix.thieves.china;

import android.app.Activity;

public class UmengManager {

	protected static String TAG = "UmengManager";
	protected static Activity activity = null;
	public static void setActivity(Activity activity) { UmengManager.activity = activity; }

	public static void setRegId( String regId ) {}
	public static String getRegId() {return "";}
	public static String getRegIdFor( String key ) {return "";}
	/**
	 * Bound through JNI, so a call fails with UnsatisfiedLinkError unless its native library is
	 * loaded first.
	 */
	public static native void nativepushRegIdReceivedCallBack( String id );
}
