package com.ixvotix.supersonic;

import com.ironsource.mediationsdk.logger.IronSourceError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * What the IronSource interstitial and rewarded video wrappers share: the request listeners held
 * weakly until the next load result, and the one show listener while an ad is on screen.
 */
abstract class SupersonicAdWrapper {
    private final List<WeakReference<SupersonicRequestListener>> m_requestListeners = new ArrayList<>();
    private WeakReference<SupersonicShowListener> m_showListener = null;
    private final String m_adName;

    SupersonicAdWrapper(String adName) {
        m_adName = adName;
    }

    public abstract boolean isReady();

    void addRequestListener(SupersonicRequestListener listener) {
        synchronized (m_requestListeners) {
            m_requestListeners.add(new WeakReference<>(listener));
        }
    }

    /** Returns false if the listener was not waiting (never queued, already told, or collected). */
    public boolean removeRequestListener(SupersonicRequestListener listener) {
        synchronized (m_requestListeners) {
            return m_requestListeners.removeIf(ref -> ref.get() == listener);
        }
    }

    /** Each waiting listener is told once, outside the lock. */
    void notifyRequestListeners(IronSourceError error) {
        final List<WeakReference<SupersonicRequestListener>> listeners;
        synchronized (m_requestListeners) {
            listeners = new ArrayList<>(m_requestListeners);
            m_requestListeners.clear();
        }
        for (WeakReference<SupersonicRequestListener> ref : listeners) {
            SupersonicRequestListener listener = ref.get();
            if (listener == null) {
                continue;
            }
            if (error == null) {
                listener.onInterstitialRequestSucceeded();
            } else {
                listener.onInterstitialRequestFailed(error);
            }
        }
    }

    /** Takes the listener for a show, or tells it why there is none: not ready, or one on screen. */
    boolean beginShow(SupersonicShowListener listener) {
        if (!isReady()) {
            listener.onInterstitialError(new IronSourceError(509, m_adName + " is not available yet."));
            return false;
        }
        if (m_showListener != null) {
            listener.onInterstitialError(new IronSourceError(509, m_adName + " is already being displayed."));
            return false;
        }
        m_showListener = new WeakReference<>(listener);
        return true;
    }

    private SupersonicShowListener showListener() {
        return m_showListener != null ? m_showListener.get() : null;
    }

    void showOpened() {
        SupersonicShowListener listener = showListener();
        if (listener != null) {
            listener.onInterstitialStarted();
        }
    }

    void showClicked() {
        SupersonicShowListener listener = showListener();
        if (listener != null) {
            listener.onInterstitialClicked();
        }
    }

    /** Ends the show: the listener is told of the close, or of the error when error is set. */
    void showEnded(IronSourceError error) {
        SupersonicShowListener listener = showListener();
        m_showListener = null;
        if (listener == null) {
            return;
        }
        if (error == null) {
            listener.onInterstitialEnded();
        } else {
            listener.onInterstitialError(error);
        }
    }
}
