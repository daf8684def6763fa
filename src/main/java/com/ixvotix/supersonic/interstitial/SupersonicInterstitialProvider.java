/*
 * Runs at most one interstitial request at a time against the shared SupersonicInterstitialWrapper
 * and reports the result to native code on the game thread. request sets m_requestIsActive and
 * registers this object with the wrapper. The success and failure callbacks each check the flag,
 * then clear it and unregister through cleanUp before posting a native notification. On success, a
 * new SupersonicInterstitial is built on the game thread and passed to native code.
 */
package com.ixvotix.supersonic.interstitial;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.supersonic.SupersonicInterstitialWrapper;
import com.ixvotix.supersonic.SupersonicRequestListener;
import com.zf3.core.ZLog;
import com.zf3.threads.ThreadManager;

import appcontext.AppContextHolder;

public class SupersonicInterstitialProvider implements SupersonicRequestListener
{
    protected static final String TAG = "SupersonicStaticPrv";

    /**
     * True from request until the first result or cancel. It rejects overlapping requests and
     * makes late or repeated callbacks be ignored.
     */
    protected boolean m_requestIsActive;
    protected final ZAdContext m_zadContext;

    //...Construction

    private SupersonicInterstitialProvider(ZAdContext zadContext)
    {
        m_requestIsActive = false;
        m_zadContext = zadContext;
    }

    /**
     * Returns null when no ZAdContext is registered, so callers must check the result.
     */
    public static SupersonicInterstitialProvider create()
    {
        final ZAdContext zadContext = AppContextHolder.getInstance().get(ZAdContext.class);
        return (zadContext != null) ? new SupersonicInterstitialProvider(zadContext) : null;
    }

    //...Interface

    public void cancel()
    {
        if (m_requestIsActive) {
            // A locally built error sends cancellation through the normal failure path, so native
            // code receives a request-failed notification. That path already calls cleanUp, and
            // the cleanUp below runs even when no request was pending.
            onInterstitialRequestFailed(new IronSourceError(510, "Request cancelled."));
        }
        cleanUp();
    }

    public void request()
    {
        if (m_requestIsActive) {
            ZLog.writeWarning(TAG, "Tried to request new interstitial, but it already being requested.");
            return;
        }
        m_requestIsActive = true;
        // The wrapper call is made on the calling thread; the result arrives later through the two
        // callbacks below.
        SupersonicInterstitialWrapper.getInstance().requestInterstitial(this);
    }

    //...Internal

    protected void cleanUp()
    {
        m_requestIsActive = false;
        // Unregisters from the wrapper so no further results reach this provider.
        SupersonicInterstitialWrapper.getInstance().removeRequestListener(this);
    }

    //...Overrides

    @Override
    public void onInterstitialRequestFailed(IronSourceError error)
    {
        // Drops a callback when no request is pending, for example one arriving after cancel has
        // already reported failure.
        if (!m_requestIsActive) {
            ZLog.writeWarning(TAG, "Received successful response from Supersonic, but wasn't waiting for it.");
            return;
        }
        // State is cleared before posting, so a new request may start while the notification is
        // still queued.
        cleanUp();
        final ThreadManager threadManager = AppContextHolder.getInstance().get(ThreadManager.class);
        if (threadManager == null) {
            ZLog.writeErrorAlt(TAG, "Thread manager is no set.");
            // Without a thread manager the request is already cleared, but native code receives no
            // notification.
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
    public void onInterstitialRequestSucceeded()
    {
        if (!m_requestIsActive) {
            ZLog.writeWarning(TAG, "Received successful response from Supersonic, but wasn't waiting for it.");
            return;
        }
        cleanUp();
        final ThreadManager threadManager = AppContextHolder.getInstance().get(ThreadManager.class);
        if (threadManager == null) {
            ZLog.writeErrorAlt(TAG, "Thread manager is no set.");
            return;
        }
        threadManager.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The interstitial is constructed on the game thread; if construction throws,
                    // the request is reported as failed instead.
                    notifyInterstitialRequestSucceeded(new SupersonicInterstitial(m_zadContext));
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyInterstitialRequestFailed();
                }
            }
        });
    }

    //...Native interface

    protected native void notifyInterstitialRequestFailed();
    protected native void notifyInterstitialRequestSucceeded(SupersonicInterstitial interstitial);

}
