/*
 * Represents one available IronSource rewarded video that SupersonicVideoProvider hands to native
 * code, and mirrors SupersonicInterstitial against SupersonicVideoWrapper. show checks
 * connectivity, then the validity flag together with the wrapper's readiness, then the
 * ThreadManager. It then posts the actual display to the UI thread. An inner listener maps wrapper
 * callbacks onto the AndroidInterstitial hooks, which reach native code through the notify*
 * methods.
 */
package com.ixvotix.supersonic.interstitial;

import android.opengl.GLSurfaceView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.core.interstitial.AndroidInterstitial;
import com.ixvotix.supersonic.SupersonicShowListener;
import com.ixvotix.supersonic.SupersonicVideoWrapper;
import com.zf3.core.ZLog;
import com.zf3.threads.ThreadManager;

import appcontext.AppContextHolder;

public class SupersonicVideo extends AndroidInterstitial
{
    private static final String TAG = "SupersonicVideo";

    private boolean m_isValid;
    private final SupersonicInternalListener m_listener;
    private final ZAdContext m_zadContext;

    //...Construction

    SupersonicVideo(ZAdContext zadContext)
    {
        // The GLSurfaceView for the base class is looked up in the app context at construction
        // time.
        super(AppContextHolder.getInstance().get(GLSurfaceView.class));

        // Only invalidate clears this flag; it is never set back to true.
        m_isValid = true;
        m_listener = new SupersonicInternalListener();
        m_zadContext = zadContext;
    }

    //...Interface

    public void invalidate()
    {
        m_isValid = false;
    }

    public boolean isValid()
    {
        // Becomes false once the shared video wrapper is no longer ready, even without a call to
        // invalidate.
        return m_isValid && SupersonicVideoWrapper.getInstance().isReady();
    }

    //...Internal overrides

    protected boolean show()
    {
        // Each failed check returns false before anything is posted to the UI thread.
        if (!m_zadContext.hasInternetConnection()) {
            ZLog.writeWarning(TAG, "Tried to show video, but there is no internet connection.");
            return false;
        }
        if (!isValid()) {
            ZLog.writeWarning(TAG, "Tried to show video, but it is no longer valid.");
            return false;
        }
        final ThreadManager threadManager = AppContextHolder.getInstance().get(ThreadManager.class);
        if (threadManager == null) {
            ZLog.writeErrorAlt(TAG, "Thread manager is not set.");
            return false;
        }
        ZLog.writeInfo(TAG, "Showing video...");
        // Returning true only means the show was queued; later failures go to native code through
        // onInterstitialShowError.
        threadManager.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SupersonicVideoWrapper.getInstance().showInterstitial(m_listener);
                    // Fires only if the wrapper's show call returned without throwing.
                    onInterstitialWillShow();
                } catch (Exception e) {
                    onInterstitialShowError();
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    //...Native interface

    @Override protected native void notifyInterstitialError();
    /**
     * Native implementation; the completed flag from the listener below is always true.
     */
    @Override protected native void notifyInterstitialWasClosed(boolean completed);
    @Override protected native void notifyInterstitialWasPressed();
    @Override protected native void notifyInterstitialWillBeShown();

    //...Classes

    private class SupersonicInternalListener implements SupersonicShowListener
    {
        /**
         * The start callback is ignored because onInterstitialWillShow is already raised after the
         * show call.
         */
        @Override
        public void onInterstitialClicked() {
            onInterstitialPressed();
        }
        @Override
        public void onInterstitialEnded() {
            onInterstitialClosed(true);
        }
        @Override
        public void onInterstitialError(IronSourceError error) {
            // Error details are dropped; native code learns only that showing failed.
            onInterstitialShowError();
        }
        @Override
        public void onInterstitialStarted() {}
    }
}
