package com.zf;

/** The video playback screen's link to native code. */
public class ZVideoActivity {
	public static native void nativePlaybackFinished();
}
