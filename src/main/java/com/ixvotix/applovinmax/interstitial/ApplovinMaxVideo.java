/*
 * Represents one rewarded video handed to native code, backed by ApplovinMaxVideoWrapper. show
 * checks connectivity, validity and the thread manager, then queues the wrapper's showInterstitial
 * on the UI thread. InternalShowListener maps the wrapper's events onto the AndroidInterstitial
 * callbacks and passes the reward flag along when the video closes. The notify methods are
 * supplied through JNI.
 */
package com.ixvotix.applovinmax.interstitial;

import android.opengl.GLSurfaceView;

import com.ixvotix.applovinmax.ApplovinMaxShowListener;
import com.ixvotix.applovinmax.ApplovinMaxVideoWrapper;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.core.interstitial.AndroidInterstitial;
import com.zf3.core.ZLog;
import com.zf3.threads.ThreadManager;

import appcontext.AppContextHolder;

public class ApplovinMaxVideo extends AndroidInterstitial {

    private static final String TAG = "ApplovinMaxVideo";

    private final ZAdContext m_zadContext;
    private final InternalShowListener m_listener;
    /**
     * Cleared only by invalidate, and isValid also requires the wrapper's ad to be ready.
     */
    private boolean m_isValid;

    ApplovinMaxVideo(ZAdContext zadContext) {
        super(AppContextHolder.getInstance().get(GLSurfaceView.class));

        m_isValid = true;
        m_listener = new InternalShowListener();

        m_zadContext = zadContext;
    }

    public void invalidate() {
        m_isValid = false;
    }

    /**
     * The wrapper's isReady may create the shared ad and start loading it if it does not exist
     * yet.
     */
    public boolean isValid() {
        return m_isValid && ApplovinMaxVideoWrapper.getInstance().isReady();
    }

    /**
     * Returning true means only that the show was queued. If the wrapper rejects the show, its
     * onAdError callback arrives before onInterstitialWillShow runs.
     */
    protected boolean show() {
        if (!m_zadContext.hasInternetConnection()) {
            ZLog.warning(TAG, "Tried to show video, but there is no internet connection.");
            return false;
        }

        if (!isValid()) {
            ZLog.warning(TAG, "Tried to show video, but it is no longer valid.");
            return false;
        }

        final ThreadManager threadManager = AppContextHolder.getInstance().get(ThreadManager.class);
        if (threadManager == null) {
            ZLog.error(TAG, "Thread manager is not set.");
            return false;
        }

        ZLog.info(TAG, "Showing video...");
        threadManager.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The wrapper holds this listener only weakly, so the m_listener field is what
                    // keeps it alive until the video is hidden.
                    ApplovinMaxVideoWrapper.getInstance().showInterstitial(m_listener);
                    onInterstitialWillShow();
                }
                catch (Exception e) {
                    onInterstitialShowError();
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    private class InternalShowListener implements ApplovinMaxShowListener {

        @Override
        public void onAdClicked() {
            onInterstitialPressed();
        }

        @Override
        public void onAdEnded(boolean rewarded) {
            // rewarded is true only if onUserRewarded fired between the display and the hide of
            // this show.
            onInterstitialClosed(rewarded);
        }

        @Override
        public void onAdError(String error) {
            onInterstitialShowError();
        }

        @Override
        public void onAdStarted() {
        }
    }

    @Override
    protected native void notifyInterstitialWillBeShown();

    @Override
    protected native void notifyInterstitialWasPressed();

    @Override
    protected native void notifyInterstitialError();

    @Override
    protected native void notifyInterstitialWasClosed(boolean completed);
}
