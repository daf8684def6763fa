/*
 * Runs at most one rewarded-video request at a time against the shared SupersonicVideoWrapper, in
 * the same way as SupersonicInterstitialProvider. Unlike that provider, request checks for a
 * ThreadManager before marking a request active, and it makes the wrapper call on the UI thread.
 * Results are checked against m_requestIsActive, cleared through cleanUp, and reported to native
 * code on the game thread. On success, a new SupersonicVideo is created there.
 */
package com.ixvotix.supersonic.interstitial;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.supersonic.SupersonicRequestListener;
import com.ixvotix.supersonic.SupersonicVideoWrapper;
import com.zf3.core.ZLog;
import com.zf3.threads.ThreadManager;

import appcontext.AppContextHolder;

public class SupersonicVideoProvider implements SupersonicRequestListener
{
    protected static final String TAG = "SupersonicVideoPrv";

    /**
     * Guards against overlapping requests; also makes callbacks arriving with no request pending
     * be ignored.
     */
    protected boolean m_requestIsActive;
    protected final ZAdContext m_zadContext;

    //...Construction

    private SupersonicVideoProvider(ZAdContext zadContext)
    {
        m_requestIsActive = false;
        m_zadContext = zadContext;
    }

    public static SupersonicVideoProvider create()
    {
        final ZAdContext zadContext = AppContextHolder.getInstance().get(ZAdContext.class);
        // Null when no ZAdContext is registered; callers must check.
        return (zadContext != null) ? new SupersonicVideoProvider(zadContext) : null;
    }

    //...Interface

    public void cancel()
    {
        if (m_requestIsActive) {
            // Cancellation goes through the normal failure path with a locally built error, so
            // native code is told the request failed.
            onInterstitialRequestFailed(new IronSourceError(510, "Request cancelled."));
        }
        cleanUp();
    }

    public void request()
    {
        if (m_requestIsActive) {
            ZLog.writeWarning(TAG, "Tried to request new video, but it already being requested.");
            return;
        }
        // Checked before the flag is set, so a missing thread manager leaves no request marked
        // active.
        final ThreadManager threadManager = AppContextHolder.getInstance().get(ThreadManager.class);
        if (threadManager == null) {
            ZLog.writeErrorAlt(TAG, "Thread manager is no set.");
            return;
        }
        // The flag is set now, while the wrapper call runs later on the UI thread; a second
        // request made in between is rejected by the check above.
        m_requestIsActive = true;
        // Captures the provider, because inside the anonymous Runnable, this would refer to the
        // Runnable.
        final SupersonicVideoProvider listener = this;
        threadManager.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SupersonicVideoWrapper.getInstance().requestInterstitial(listener);
            }
        });
    }

    //...Internal

    protected void cleanUp()
    {
        m_requestIsActive = false;
        SupersonicVideoWrapper.getInstance().removeRequestListener(this);
    }

    //...Overrides

    @Override
    public void onInterstitialRequestFailed(IronSourceError error)
    {
        // Skips the callback when no request is pending, for example after cancel has already
        // reported failure.
        if (!m_requestIsActive) {
            ZLog.writeWarning(TAG, "Received successful response from Supersonic, but wasn't waiting for it.");
            return;
        }
        // State is cleared before posting, so another request may begin while the notification is
        // queued.
        cleanUp();
        final ThreadManager threadManager = AppContextHolder.getInstance().get(ThreadManager.class);
        if (threadManager == null) {
            ZLog.writeErrorAlt(TAG, "Thread manager is no set.");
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
                    // Built on the game thread; if construction throws, native code gets a request
                    // failure instead.
                    notifyInterstitialRequestSucceeded(new SupersonicVideo(m_zadContext));
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyInterstitialRequestFailed();
                }
            }
        });
    }

    //...Native interface

    protected native void notifyInterstitialRequestFailed();
    protected native void notifyInterstitialRequestSucceeded(SupersonicVideo video);

}
