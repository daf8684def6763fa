package com.zf.ads.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.zf.utils.DebugLog;

import appcontext.AppContextHolder;

import io.privonor.sdk.Privonor;
import io.privonor.sdk.PrivonorException;
import io.privonor.sdk.PrivonorInitialisationListener;
import io.privonor.sdk.PrivonorOfferwallListener;
import io.privonor.sdk.PrivonorParams;

/**
 * Bridges the Privonor offerwall to native code. Close events are forwarded to the GL thread of
 * mView.
 */
public class PrivonorOfferwall implements PrivonorOfferwallListener {
	private final String TAG = "PrivonorOfferwall";
	private Activity mActivity;
	private GLSurfaceView mView;
	private boolean mInitialized;

	public static Activity sActivity;
	public static String   sUserID;
	
	public PrivonorOfferwall(Activity activity, GLSurfaceView view) {
		mInitialized = false;
		mActivity = activity;
		mView = view;
	}
	
    private static Context getContext() {
        Context context = AppContextHolder.getInstance().getContext();
        if (context != null) {
            return context.getApplicationContext();
        }
        return AppContextHolder.getInstance().getContext();
    }
	
	/**
	 * The static activity and user id are set before Privonor.init, so they hold these values even if
	 * init later reports an error.
	 */
	private void internalSetup(String sdkHash, String userId) {
        Privonor.Options options = new Privonor.Options().setUserId(userId);
        sActivity = mActivity;
        sUserID = userId;
        Privonor.init(mActivity, sdkHash, options, new PrivonorInitialisationListener() {
            @Override
            public void onInitialisationFinished() {
                mInitialized = true;
            }

            @Override
            public void onInitialisationError(Exception e) {
                mInitialized = false;
            }
        });
        // Registration lets onOfferwallClosed reach native code through resume().
        Privonor.setOfferwallListener(this);
        
        // Treated as initialized without waiting for the listener
        mInitialized = true;
	}

	/**
	 * False until setup has run. After that it depends on Privonor.canShowOfferwall for mActivity.
	 */
	public boolean isAvailable() {
		return (mInitialized && Privonor.canShowOfferwall(mActivity));
	}
	
	@Override
	public void onOfferwallClosed(String type) {
		DebugLog.info(TAG, "Offerwall of type '" + type + "' was closed");
		resume();
	}

	@Override
	public void onOfferwallOpened(String type) {
		DebugLog.info(TAG, "Offerwall of type '" + type + "' was opened");		
	}
 
	native void nativeOfferwallShown();

	/**
	 * The native call is queued to run on the GL thread, not on the thread that delivered the
	 * close event.
	 */
	void resume() {
		mView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOfferwallShown();
			}});
	}

	public void setup(String sdkHash, String userId) {
		// Only sdkHash is checked here; a null userId is passed through to Privonor.
		if (sdkHash == null) {
			throw new IllegalArgumentException("Privonor setup requires sdkHash parameter");
		}
		internalSetup(sdkHash, userId);
	}

	/**
	 * Returns false only when Privonor throws PrivonorException; other exceptions propagate. The intent
	 * is built with the application context but started from mActivity.
	 */
	public boolean show(String placement) {
		Context context = getContext();
        PrivonorParams params = new PrivonorParams.Builder()
                .setPlacement(placement)
                .build();

		try {
			final Intent offerwallIntent = Privonor.getOfferwallIntent(context, params);
			mActivity.startActivity(offerwallIntent);
			return true;
		} catch (PrivonorException e) {
			return false;
		}
	}
}
