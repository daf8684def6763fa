/*
 * Represents one loaded IronSource interstitial that SupersonicInterstitialProvider hands to
 * native code. show checks connectivity, then this object's validity flag together with the shared
 * wrapper's readiness, then the presence of a ThreadManager. It then posts the real display to the
 * UI thread. An inner listener is passed to the wrapper and turns its show callbacks into the
 * AndroidInterstitial hooks. The native notify* methods are the base class's outlets to native
 * code.
 */
package com.ixvotix.supersonic.interstitial;

import android.opengl.GLSurfaceView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.core.interstitial.AndroidInterstitial;
import com.ixvotix.supersonic.SupersonicInterstitialWrapper;
import com.ixvotix.supersonic.SupersonicShowListener;
import com.zf3.core.ZLog;
import com.zf3.threads.ThreadManager;

import appcontext.AppContextHolder;

public class SupersonicInterstitial extends AndroidInterstitial
{
    private static final String TAG = "SupersonicInterstitial";

    private boolean m_isValid;
    private final SupersonicInternalListener m_listener;
    private final ZAdContext m_zadContext;

    //...Construction

    SupersonicInterstitial(ZAdContext zadContext)
    {
        // The base class receives the GLSurfaceView registered in the app context at construction
        // time.
        super(AppContextHolder.getInstance().get(GLSurfaceView.class));

        // Starts valid; only invalidate clears the flag, and nothing sets it back to true.
        m_isValid = true;
        // One listener per instance, reused by every show call.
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
        // Both conditions must hold. An instance goes invalid as soon as the shared wrapper is no
        // longer ready, even if invalidate was never called.
        return m_isValid && SupersonicInterstitialWrapper.getInstance().isReady();
    }

    //...Internal overrides

    protected boolean show()
    {
        // Checks run in order: connectivity, validity, then thread manager. Each failure returns
        // false before anything is posted.
        if (!m_zadContext.hasInternetConnection()) {
            ZLog.writeWarning(TAG, "Tried to show interstitial, but there is no internet connection.");
            return false;
        }
        if (!isValid()) {
            ZLog.writeWarning(TAG, "Tried to show interstitial, but it is no longer valid.");
            return false;
        }
        final ThreadManager threadManager = AppContextHolder.getInstance().get(ThreadManager.class);
        if (threadManager == null) {
            ZLog.writeErrorAlt(TAG, "Thread manager is not set.");
            return false;
        }
        ZLog.writeInfo(TAG, "Showing interstitial...");
        // Returning true only means the show was queued. Failures after this point reach native
        // code through onInterstitialShowError, not through the return value.
        threadManager.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SupersonicInterstitialWrapper.getInstance().showInterstitial(m_listener);
                    // Reached only if showInterstitial returns without throwing; an exception
                    // reports a show error instead.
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
     * Implemented in native code; the completed flag is always true when it comes from the
     * listener below.
     */
    @Override protected native void notifyInterstitialWasClosed(boolean completed);
    @Override protected native void notifyInterstitialWasPressed();
    @Override protected native void notifyInterstitialWillBeShown();

    //...Classes

    private class SupersonicInternalListener implements SupersonicShowListener
    {
        /**
         * The start callback is ignored, because onInterstitialWillShow already fires right after
         * the show call succeeds.
         */
        @Override
        public void onInterstitialClicked() {
            onInterstitialPressed();
        }

        @Override
        public void onInterstitialEnded() {
            // An ended ad is always reported as completed.
            onInterstitialClosed(true);
        }

        @Override
        public void onInterstitialError(IronSourceError error) {
            // The error details are dropped; only the fact that showing failed is forwarded.
            onInterstitialShowError();
        }

        @Override
        public void onInterstitialStarted() {}
    }
}
