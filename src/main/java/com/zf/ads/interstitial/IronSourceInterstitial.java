/*
 * Bridges rewarded-video callbacks to native code. Availability changes are cached for
 * isAvailable, and the reward callback sets mCompletedView. A close or a failed show then hands
 * that flag to nativeVideoShown on the GLSurfaceView's thread. setup must run with a non-null user
 * id before show, and a close with no reward yet waits REWARD_TIMEOUT before reporting.
 */
package com.zf.ads.interstitial;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.ironsource.b.d_2;
import com.ironsource.b.e.i;
import com.ironsource.b.f.v;
import com.zf.LifecycleListener;
import com.zf.utils.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class IronSourceInterstitial implements v, LifecycleListener {

	private final String TAG = "IronSourceInterstitial";
	/**
	 * Grace period in milliseconds, 2 * 1000 = 2000, between an unrewarded close and the report to
	 * native code.
	 */
	private static final long REWARD_TIMEOUT = 2 * 1000; 

	private Activity mActivity;
	private GLSurfaceView mView;

	private boolean mVideoAvailable = false;
	/**
	 * Written by the reward and failure callbacks and read inside the runnable queued on the GL
	 * thread, so volatile makes each write visible across those threads.
	 */
	private volatile boolean mCompletedView = false;
	
	public IronSourceInterstitial(Activity activity, GLSurfaceView view) {
		mActivity = activity;
		mView = view;
	}
	
	private void internalSetup(String userId) {
		d_2.a(this);
		d_2.a(userId);
		d_2.a(mActivity, "YOUR_IRONSOURCE_APP_KEY", d_2.a_2.OFFERWALL, d_2.a_2.REWARDED_VIDEO);
	}

	public boolean isAvailable() {
		return mVideoAvailable;
	}

	native void nativeVideoShown(boolean completedView);
	
	@Override
	public void onRewardedVideoAdClosed() {		
		DebugLog.log(TAG, "IronSource onRewardedVideoAdClosed");

		if (mCompletedView) {
			DebugLog.log(TAG, "Reward immediately");
			rewardAndResume();			
		} else {
			// The rewarded callback may still arrive after the close, so wait before reporting
			final Timer timer = new Timer();
			timer.schedule(
					new TimerTask() {					
						@Override
						public void run() {
							DebugLog.log(TAG, "Delayed reward");
							rewardAndResume();							
							// Cancelling after its single run ends this Timer's background thread;
							// each unrewarded close creates its own Timer.
							timer.cancel();
						}
					}, REWARD_TIMEOUT);
		}
	}

	@Override
	public void onRewardedVideoAdEnded() {
		DebugLog.log(TAG, "IronSource onVideoEnd");		
	}

	@Override
	public void onRewardedVideoAdOpened() {
		DebugLog.log(TAG, "IronSource onRewardedVideoAdOpened");		
	}

	@Override
	public void onRewardedVideoAdRewarded(i placement) {
		DebugLog.log(TAG, "IronSource onRewardedVideoAdRewarded");
		mCompletedView = true;
	}

	@Override
	public void onRewardedVideoAdShowFailed(com.ironsource.b.d.b_2 error) {		
		DebugLog.log(TAG, "IronSource onRewardedVideoShowFail " + error);
		// A failed show is always reported as not completed.
		mCompletedView = false;
		rewardAndResume();
	}

	@Override
	public void onRewardedVideoAdStarted() {
		DebugLog.log(TAG, "IronSource onVideoStart");
	}

	@Override
	public void onRewardedVideoAvailabilityChanged(boolean available) {
		DebugLog.log(TAG, "IronSource onVideoAvailabilityChanged " + available);
		mVideoAvailable = available;		
	}

	/**
	 * The flag is read when the runnable runs on the GL thread, not when it is queued, so a reward
	 * that arrives during the delay still counts. It is then reset so the next show starts from
	 * false.
	 */
	void rewardAndResume() {
		mView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeVideoShown(mCompletedView);
				mCompletedView = false;
			}				
		});
	}
	
	public void setup(final String userId) {
		
		if (userId == null) {
			// The null check throws on the caller's thread, before anything is posted to the UI
			// thread.
			throw new IllegalArgumentException("IronSource setup requires userId parameter");
		}
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				internalSetup(userId);
			}
		});
	}

	public boolean show() {
		d_2.d();
		return true;
	}

	@Override
	public void zOnDestroy() {}

	@Override
	public void zOnPause() {
		d_2.b(mActivity);
	}

	@Override
	public void zOnResume() {
		d_2.a(mActivity);		
	}
}
