/*
 * Requests an interstitial from ApplovinMaxInterstitialWrapper for native code and reports one
 * outcome per request. request marks the request active and registers this provider as the
 * listener. The first success or failure clears the flag, unregisters, and posts the result to the
 * game thread, where a success wraps the ad in a new ApplovinMaxInterstitial. Callbacks that
 * arrive while no request is active are logged and dropped.
 */
package com.ixvotix.applovinmax.interstitial;

import com.ixvotix.applovinmax.ApplovinMaxInterstitialWrapper;
import com.ixvotix.applovinmax.ApplovinMaxRequestListener;
import com.ixvotix.core.ZAdContext;
import com.zf3.core.ZLog;
import com.zf3.threads.ThreadManager;

import appcontext.AppContextHolder;

public class ApplovinMaxInterstitialProvider implements ApplovinMaxRequestListener {

    protected final static String TAG = "ApplovinMaxStaticPrv";

    protected final ZAdContext m_zadContext;
    protected boolean m_requestIsActive = false;

    private ApplovinMaxInterstitialProvider(ZAdContext zadContext) {
        m_zadContext = zadContext;
    }

    /**
     * Returns null when no ZAdContext is registered, so callers must check the result.
     */
    public static ApplovinMaxInterstitialProvider create() {
        final ZAdContext zadContext = AppContextHolder.getInstance().get(ZAdContext.class);
        if (zadContext != null) {
            return new ApplovinMaxInterstitialProvider(zadContext);
        }
        return null;
    }

    /**
     * Ends an active request through the normal failure path, so native code still receives
     * notifyInterstitialRequestFailed. The cleanUp that follows only repeats the reset.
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
        ApplovinMaxInterstitialWrapper.getInstance().removeRequestListener(this);
    }

    @Override
    public void onAdRequestFailed(String error) {
        if (m_requestIsActive == false) {
            ZLog.warning(TAG, "Received failure from AppLovin MAX, but wasn't waiting for it.");
            return;
        }

        // Clearing the flag first makes any duplicate callback for this request hit the guard
        // above. If the thread manager is missing, the request ends with no notification at all.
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

        // Same ordering as the failure path. Unregistering before the post keeps the wrapper from
        // calling this provider again for the finished request.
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
                    // The interstitial is built on the game thread, and if its construction
                    // throws, the request is reported as failed instead.
                    notifyInterstitialRequestSucceeded(new ApplovinMaxInterstitial(m_zadContext));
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
            ZLog.warning(TAG, "Tried to request new interstitial, but it already being requested.");
            return;
        }

        // Set before calling the wrapper so that a result delivered during that call passes the
        // guard in the callbacks.
        m_requestIsActive = true;

        ApplovinMaxInterstitialWrapper.getInstance().requestInterstitial(this);
    }

    protected native void notifyInterstitialRequestSucceeded(final ApplovinMaxInterstitial interstitial);
    protected native void notifyInterstitialRequestFailed();
}
