/*
 * Connects the IronSource offerwall to the native game. setup checks the user id, then on the UI
 * thread registers this object as the offerwall listener and sets mInitialized. isAvailable
 * reports false until that has run. When the offerwall closes or fails to show, resume posts
 * nativeOfferwallShown to the GL thread of the given view, and the other callbacks only log.
 */
package com.zf.ads.offerwall;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.zf.utils.Logger;

public class IronSourceOfferwall implements OfferwallListener {

	private final String TAG = "IronSourceOfferwall";

	private Activity mActivity;
	private GLSurfaceView mView;
	/**
	 * Set only on the UI thread by internalSetup, so isAvailable can still read false just after
	 * setup returns.
	 */
	private boolean mInitialized = false;
	
	public IronSourceOfferwall(Activity activity, GLSurfaceView view) {
		mActivity = activity;
		mView = view;
	}
	
	private void internalSetup(String userId) {
		IronSource.setOfferwallListener(this);
		mInitialized = true;
	}
	
	public boolean isAvailable() {
		return mInitialized && IronSource.isOfferwallAvailable();
	}
	
	public void setup(final String userId) {
		// A null id is rejected at once on the calling thread, before anything is posted.
		if (userId == null) {
			throw new IllegalArgumentException("IronSource setup requires userId parameter");
		}
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				internalSetup(userId);
			}
		});
	}
	
	/**
	 * Returns true whether or not an offerwall is shown; a failure arrives later through
	 * onOfferwallShowFailed.
	 */
	public boolean show(String placementName) {
		IronSource.showOfferwall(placementName);
		return true;
	}
	
	native void nativeOfferwallShown();
	
	void resume() {
		// Queued on the GL thread because nativeOfferwallShown is native; both the close and the
		// show-failure callbacks end here, so the game continues either way.
		mView.queueEvent(new Runnable() {
			public void run() {
				nativeOfferwallShown();
			}
		});
	}
	
	// IronSource callbacks
	
	@Override
	public void onGetOfferwallCreditsFailed(IronSourceError e) {
		Logger.e(TAG, "IronSource onGetOfferwallCreditsFail: " + e.getErrorMessage());
	}

	@Override
	public boolean onOfferwallAdCredited(int reward, int total, boolean totalCreditsFlag) { 
		Logger.e(TAG, "IronSource onOfferwallAdCredited: " + reward + " (total: " + total + ", flag: " + totalCreditsFlag + ")");
		return false;
	}
	
	@Override
	public void onOfferwallAvailable(boolean state) {
		Logger.e(TAG, "IronSource onOfferwallAvailable: " + state);
	}
	
	@Override
	public void onOfferwallClosed() {
		Logger.e(TAG, "IronSource onOfferwallClosed");
		resume();
	}
	
	@Override
	public void onOfferwallOpened() {
		Logger.e(TAG, "IronSource onOfferwallOpened");
	}

	@Override
	public void onOfferwallShowFailed(IronSourceError e) {
		Logger.e(TAG, "IronSource onOfferwallShowFail: " + e.getErrorMessage());
		resume();
	}

}
