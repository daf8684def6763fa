/*
 * Requests a rewarded video from ApplovinMaxVideoWrapper for native code and reports one outcome
 * per request. request checks the thread manager, marks the request active, and makes the wrapper
 * call on the UI thread. The first success or failure clears the flag, unregisters, and posts the
 * result to the game thread, where a success wraps the ad in a new ApplovinMaxVideo. Stale
 * callbacks are logged and ignored.
 */
package com.ixvotix.applovinmax.interstitial;

import com.ixvotix.applovinmax.ApplovinMaxRequestListener;
import com.ixvotix.applovinmax.ApplovinMaxVideoWrapper;
import com.ixvotix.core.ZAdContext;
import com.zf3.core.ZLog;
import com.zf3.threads.ThreadManager;

import appcontext.AppContextHolder;

public class ApplovinMaxVideoProvider implements ApplovinMaxRequestListener {

    protected final static String TAG = "ApplovinMaxVideoPrv";

    protected final ZAdContext m_zadContext;
    protected boolean m_requestIsActive = false;

    private ApplovinMaxVideoProvider(ZAdContext zadContext) {
        m_zadContext = zadContext;
    }

    /**
     * Returns null when no ZAdContext is registered.
     */
    public static ApplovinMaxVideoProvider create() {
        final ZAdContext zadContext = AppContextHolder.getInstance().get(ZAdContext.class);
        if (zadContext != null) {
            return new ApplovinMaxVideoProvider(zadContext);
        }
        return null;
    }

    /**
     * Ends an active request through the failure path, so native code still receives
     * notifyInterstitialRequestFailed before the repeated cleanUp.
     */
    public void cancel() {
        if (m_requestIsActive) {
            onAdRequestFailed("Request cancelled.");
        }
        cleanUp();
    }

    protected void cleanUp() {
        m_requestIsActive = false;

        // Clean up those listeners from applovin's listeners
        ApplovinMaxVideoWrapper.getInstance().removeRequestListener(this);
    }

    @Override
    public void onAdRequestFailed(String error) {
        if (m_requestIsActive == false) {
            ZLog.warning(TAG, "Received failure from AppLovin MAX, but wasn't waiting for it.");
            return;
        }

        // Clearing the flag first turns any later callback for this request into a logged no-op.
        // If the thread manager is missing, the request ends with no notification.
        cleanUp();

        final ThreadManager threadManager = AppContextHolder.getInstance().get(ThreadManager.class);
        if (threadManager == null) {
            ZLog.error(TAG, "Thread manager is not set.");
            return;
        }

        threadManager.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                notifyInterstitialRequestFailed();
            }
        });
    }

    @Override
    public void onAdRequestSucceeded() {
        if (m_requestIsActive == false) {
            ZLog.warning(TAG, "Received successful response from AppLovin MAX, but wasn't waiting for it.");
            return;
        }

        cleanUp();

        final ThreadManager threadManager = AppContextHolder.getInstance().get(ThreadManager.class);
        if (threadManager == null) {
            ZLog.error(TAG, "Thread manager is not set.");
            return;
        }

        threadManager.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If constructing the video throws, the request is reported as failed instead.
                    notifyInterstitialRequestSucceeded(new ApplovinMaxVideo(m_zadContext));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    notifyInterstitialRequestFailed();
                }
            }
        });
    }

    public void request() {
        if (m_requestIsActive) {
            ZLog.warning(TAG, "Tried to request new video, but it already being requested.");
            return;
        }

        // Checking before setting the flag means a missing thread manager leaves no request stuck
        // active.
        final ThreadManager threadManager = AppContextHolder.getInstance().get(ThreadManager.class);
        if (threadManager == null) {
            ZLog.error(TAG, "Thread manager is not set.");
            return;
        }

        // Set before posting because the wrapper answers synchronously when an ad is already
        // loaded, and that answer must pass the guard.
        m_requestIsActive = true;

        final ApplovinMaxRequestListener listener = this;
        threadManager.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The wrapper keeps only a weak reference to this provider, so its owner must hold
                // it until a result arrives, or no callback ever comes.
                ApplovinMaxVideoWrapper.getInstance().requestInterstitial(listener);
            }
        });
    }

    protected native void notifyInterstitialRequestSucceeded(final ApplovinMaxVideo interstitial);
    protected native void notifyInterstitialRequestFailed();
}
