package com.ixvotix.supersonic;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.zf3.core.ZLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The one IronSource interstitial behind the providers, as ApplovinMaxInterstitialWrapper is for
 * AppLovin MAX. A request is answered at once when an interstitial is ready, otherwise it is held
 * weakly until the next load result. One show at a time; a closed or failed show loads the next
 * interstitial. It takes the SDK's interstitial listener whenever it loads or shows.
 */
public class SupersonicInterstitialWrapper implements LevelPlayInterstitialListener {

    private static final String TAG = "SupersonicInterWrap";

    private static class LazyHolder {
        private static final SupersonicInterstitialWrapper s_instance = new SupersonicInterstitialWrapper();
    }

    private final List<WeakReference<SupersonicRequestListener>> m_requestListeners = new ArrayList<>();
    private WeakReference<SupersonicShowListener> m_showListener = null;

    private SupersonicInterstitialWrapper() {
    }

    public static SupersonicInterstitialWrapper getInstance() {
        return LazyHolder.s_instance;
    }

    public boolean isReady() {
        return IronSource.isInterstitialReady();
    }

    private void load() {
        IronSource.setLevelPlayInterstitialListener(this);
        IronSource.loadInterstitial();
    }

    public void requestInterstitial(SupersonicRequestListener listener) {
        if (listener == null) {
            return;
        }
        if (isReady()) {
            listener.onInterstitialRequestSucceeded();
            return;
        }
        synchronized (m_requestListeners) {
            m_requestListeners.add(new WeakReference<>(listener));
        }
        load();
    }

    /** Returns false if the listener was not waiting (never queued, already told, or collected). */
    public boolean removeRequestListener(SupersonicRequestListener listener) {
        synchronized (m_requestListeners) {
            return m_requestListeners.removeIf(ref -> ref.get() == listener);
        }
    }

    public void showInterstitial(SupersonicShowListener listener) {
        if (listener == null) {
            return;
        }
        if (!isReady()) {
            listener.onInterstitialError(new IronSourceError(509, "Interstitial is not available yet."));
            return;
        }
        if (m_showListener != null) {
            listener.onInterstitialError(new IronSourceError(509, "Interstitial is already being displayed."));
            return;
        }
        m_showListener = new WeakReference<>(listener);
        IronSource.setLevelPlayInterstitialListener(this);
        IronSource.showInterstitial();
    }

    /** Each waiting listener is told once, outside the lock. */
    private void notifyRequestListeners(IronSourceError error) {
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

    private SupersonicShowListener showListener() {
        return m_showListener != null ? m_showListener.get() : null;
    }

    @Override
    public void onAdReady(AdInfo adInfo) {
        ZLog.writeDebug(TAG, "Interstitial ready.");
        notifyRequestListeners(null);
    }

    @Override
    public void onAdLoadFailed(IronSourceError error) {
        ZLog.writeDebug(TAG, "Interstitial load failed: " + error);
        notifyRequestListeners(error);
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        SupersonicShowListener listener = showListener();
        if (listener != null) {
            listener.onInterstitialStarted();
        }
    }

    @Override
    public void onAdShowSucceeded(AdInfo adInfo) {
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
        ZLog.writeDebug(TAG, "Interstitial show failed: " + error);
        SupersonicShowListener listener = showListener();
        m_showListener = null;
        if (listener != null) {
            listener.onInterstitialError(error);
        }
        load();
    }

    @Override
    public void onAdClicked(AdInfo adInfo) {
        SupersonicShowListener listener = showListener();
        if (listener != null) {
            listener.onInterstitialClicked();
        }
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        ZLog.writeDebug(TAG, "Interstitial closed.");
        SupersonicShowListener listener = showListener();
        m_showListener = null;
        if (listener != null) {
            listener.onInterstitialEnded();
        }
        load();
    }
}
