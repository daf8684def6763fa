/*
 * Represents one interstitial handed to native code, backed by the shared
 * ApplovinMaxInterstitialWrapper. show checks connectivity, validity and the thread manager, then
 * queues the actual show on the UI thread. Results come back through InternalShowListener, which
 * maps wrapper events onto the AndroidInterstitial callbacks. The notify methods are declared
 * native, so their bodies are supplied through JNI.
 */
package com.ixvotix.applovinmax.interstitial;

import android.opengl.GLSurfaceView;

import com.ixvotix.applovinmax.ApplovinMaxInterstitialWrapper;
import com.ixvotix.applovinmax.ApplovinMaxShowListener;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.core.interstitial.AndroidInterstitial;
import com.zf3.core.ZLog;
import com.zf3.threads.ThreadManager;

import appcontext.AppContextHolder;

public class ApplovinMaxInterstitial extends AndroidInterstitial {

    private static final String TAG = "ApplovinMaxInterstitial";

    private final ZAdContext m_zadContext;
    private final InternalShowListener m_listener;
    /**
     * Cleared only by invalidate. isValid also needs the wrapper to report ready, so a true flag
     * alone does not make this object showable.
     */
    private boolean m_isValid;

    ApplovinMaxInterstitial(ZAdContext zadContext) {
        super(AppContextHolder.getInstance().get(GLSurfaceView.class));

        m_isValid = true;
        m_listener = new InternalShowListener();

        m_zadContext = zadContext;
    }

    public void invalidate() {
        m_isValid = false;
    }

    public boolean isValid() {
        return m_isValid && ApplovinMaxInterstitialWrapper.getInstance().isReady();
    }

    /**
     * Returns true as soon as the show is queued, not when the ad appears. Later failures reach
     * the caller only through onInterstitialShowError.
     */
    protected boolean show() {
        if (!m_zadContext.hasInternetConnection()) {
            ZLog.warning(TAG, "Tried to show interstitial, but there is no internet connection.");
            return false;
        }

        if (!isValid()) {
            ZLog.warning(TAG, "Tried to show interstitial, but it is no longer valid.");
            return false;
        }

        final ThreadManager threadManager = AppContextHolder.getInstance().get(ThreadManager.class);
        if (threadManager == null) {
            ZLog.error(TAG, "Thread manager is not set.");
            return false;
        }

        ZLog.info(TAG, "Showing interstitial...");
        threadManager.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passes the m_listener field rather than a new object, so the listener stays
                    // reachable for as long as this interstitial is.
                    ApplovinMaxInterstitialWrapper.getInstance().showInterstitial(m_listener);
                    // Runs whenever showInterstitial returns without throwing, including when the
                    // wrapper has already reported an error through the listener.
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
        public void onAdEnded(boolean completed) {
            // The close is always reported as completed, whatever the ad reports
            onInterstitialClosed(true);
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
