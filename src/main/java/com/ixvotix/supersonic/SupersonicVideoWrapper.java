package com.ixvotix.supersonic;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.zf3.core.ZLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The IronSource rewarded video behind the providers, as ApplovinMaxVideoWrapper is for AppLovin
 * MAX. The SDK loads videos by itself and reports their availability: a request is answered at
 * once when a video is available, otherwise it is held weakly until the next availability change
 * (available: succeeded, unavailable: failed). One show at a time. It takes the SDK's rewarded
 * video listener whenever it is asked for a video.
 */
public class SupersonicVideoWrapper implements LevelPlayRewardedVideoListener {

    private static final String TAG = "SupersonicVideoWrap";

    private static class LazyHolder {
        private static final SupersonicVideoWrapper s_instance = new SupersonicVideoWrapper();
    }

    private final List<WeakReference<SupersonicRequestListener>> m_requestListeners = new ArrayList<>();
    private WeakReference<SupersonicShowListener> m_showListener = null;

    private SupersonicVideoWrapper() {
    }

    public static SupersonicVideoWrapper getInstance() {
        return LazyHolder.s_instance;
    }

    public boolean isReady() {
        return IronSource.isRewardedVideoAvailable();
    }

    public void requestInterstitial(SupersonicRequestListener listener) {
        if (listener == null) {
            return;
        }
        IronSource.setLevelPlayRewardedVideoListener(this);
        if (isReady()) {
            listener.onInterstitialRequestSucceeded();
            return;
        }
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

    public void showInterstitial(SupersonicShowListener listener) {
        if (listener == null) {
            return;
        }
        if (!isReady()) {
            listener.onInterstitialError(new IronSourceError(509, "Rewarded video is not available yet."));
            return;
        }
        if (m_showListener != null) {
            listener.onInterstitialError(new IronSourceError(509, "Rewarded video is already being displayed."));
            return;
        }
        m_showListener = new WeakReference<>(listener);
        IronSource.setLevelPlayRewardedVideoListener(this);
        IronSource.showRewardedVideo();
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
    public void onAdAvailable(AdInfo adInfo) {
        ZLog.writeDebug(TAG, "Rewarded video available.");
        notifyRequestListeners(null);
    }

    @Override
    public void onAdUnavailable() {
        ZLog.writeDebug(TAG, "Rewarded video unavailable.");
        notifyRequestListeners(new IronSourceError(509, "Rewarded video is not available."));
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        SupersonicShowListener listener = showListener();
        if (listener != null) {
            listener.onInterstitialStarted();
        }
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
        ZLog.writeDebug(TAG, "Rewarded video show failed: " + error);
        SupersonicShowListener listener = showListener();
        m_showListener = null;
        if (listener != null) {
            listener.onInterstitialError(error);
        }
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo) {
        SupersonicShowListener listener = showListener();
        if (listener != null) {
            listener.onInterstitialClicked();
        }
    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        ZLog.writeDebug(TAG, "Rewarded video rewarded: " + placement);
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        ZLog.writeDebug(TAG, "Rewarded video closed.");
        SupersonicShowListener listener = showListener();
        m_showListener = null;
        if (listener != null) {
            listener.onInterstitialEnded();
        }
    }
}
