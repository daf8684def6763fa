/*
 * Manages one AppLovin MAX interstitial behind a lazily created singleton. The ad object is built
 * with a fixed unit id the first time isReady() or requestInterstitial() runs while an activity
 * exists, and it starts loading at once. After a hide or a display failure it reloads immediately;
 * after a load failure it reloads after a delay. Requests are answered immediately or queued as
 * weak references, then notified once by the next load result. Shows are limited to one at a time,
 * tracked by a weakly held show listener that receives the display callbacks.
 */
package com.ixvotix.applovinmax;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.zf3.core.ZLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import appcontext.AppContextHolder;

public class ApplovinMaxInterstitialWrapper implements MaxAdListener {

    private static final String TAG = "ApplovinMaxInterWrap";
    /**
     * Load failures retry after 5000 ms. Each retry that fails schedules another, so a persistent
     * failure means one attempt every 5 seconds.
     */
    private static final long RETRY_DELAY_MS = 5000;

    /**
     * The holder class is initialized on the first getInstance() call, so the JVM creates the
     * instance exactly once without explicit locking.
     */
    private static class LazyHolder {
        private static final ApplovinMaxInterstitialWrapper s_instance = new ApplovinMaxInterstitialWrapper();
    }

    private MaxInterstitialAd m_interstitialAd;
    /**
     * Weak references keep the wrapper from holding callers alive; a listener collected before the
     * load result is skipped. Access is synchronized on the list itself.
     */
    private final List<WeakReference<ApplovinMaxRequestListener>> m_requestListeners = new ArrayList<>();
    /**
     * Non-null means a show is in progress and blocks another show. It stays set even if its
     * referent is collected, until hide or display failure clears it.
     */
    private WeakReference<ApplovinMaxShowListener> m_showListener = null;
    private boolean m_isReady = false;

    /**
     * Called only from initialize(), which runs once per ad object. If the impression listener
     * appears later, this ad never receives it.
     */
    private void attachRevenueListener() {
        ApplovinMaxImpressionDataListener listener = ApplovinMaxImpressionDataListener.getInstance();
        if (listener != null) {
            m_interstitialAd.setRevenueListener(listener);
        } else {
            ZLog.warn(TAG, "Impression data listener is not available - ad revenue will not be reported.");
        }
    }

    private void ensureInitialized() {
        if (m_interstitialAd != null) {
            return;
        }

        // initialize() passes the current activity to the MaxInterstitialAd constructor, so
        // creation waits for the next isReady() or requestInterstitial() call.
        if (AppContextHolder.getInstance().getActivity() == null) {
            ZLog.warn(TAG, "Cannot initialize interstitial ad - activity is not available yet.");
            return;
        }

        initialize("YOUR_INTERSTITIAL_AD_UNIT_ID");
    }

    public static ApplovinMaxInterstitialWrapper getInstance() {
        return LazyHolder.s_instance;
    }

    /**
     * The list is copied and cleared under the lock, and callbacks run outside it. Each queued
     * listener is therefore notified at most once and can call back into this class without
     * deadlock. A null error message becomes "Unknown error".
     */
    private void notifyRequestListeners(boolean success, String errorMessage) {
        List<WeakReference<ApplovinMaxRequestListener>> listenersCopy;
        synchronized (m_requestListeners) {
            listenersCopy = new ArrayList<>(m_requestListeners);
            m_requestListeners.clear();
        }
        for (WeakReference<ApplovinMaxRequestListener> listenerRef : listenersCopy) {
            ApplovinMaxRequestListener listener = listenerRef.get();
            if (listener != null) {
                if (success) {
                    listener.onAdRequestSucceeded();
                } else {
                    listener.onAdRequestFailed(errorMessage != null ? errorMessage : "Unknown error");
                }
            }
        }
    }
    /**
     * The first unit id wins: once the ad exists, later calls with another id return without
     * effect. The listener is set before loadAd so the first load result reaches this wrapper.
     */
    public void initialize(String adUnitId) {
        if (m_interstitialAd != null) {
            return;
        }
        m_interstitialAd = new MaxInterstitialAd(adUnitId, AppContextHolder.getInstance().getActivity());
        m_interstitialAd.setListener(this);
        attachRevenueListener();
        m_interstitialAd.loadAd();
        ZLog.info(TAG, "Initialized interstitial ad with unit: " + adUnitId);
    }

    /**
     * May create and start loading the ad as a side effect. It returns false while no activity
     * exists.
     */
    public boolean isReady() {
        ensureInitialized();
        return m_interstitialAd != null && m_interstitialAd.isReady();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        ZLog.debug(TAG, "Interstitial ad clicked.");
        if (m_showListener != null) {
            ApplovinMaxShowListener listener = m_showListener.get();
            if (listener != null) {
                listener.onAdClicked();
            }
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        ZLog.debug(TAG, "Interstitial ad display failed: " + error.getMessage());

        if (m_showListener != null) {
            ApplovinMaxShowListener listener = m_showListener.get();
            if (listener != null) {
                listener.onAdError(error.getMessage());
            }
        }

        // Cleared after notifying so a new show can start. The reload prepares the next ad.
        m_showListener = null;
        if (m_interstitialAd != null) {
            m_interstitialAd.loadAd();
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        ZLog.debug(TAG, "Interstitial ad displayed.");
        if (m_showListener != null) {
            ApplovinMaxShowListener listener = m_showListener.get();
            if (listener != null) {
                listener.onAdStarted();
            }
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        ZLog.debug(TAG, "Interstitial ad hidden.");
        if (m_showListener != null) {
            ApplovinMaxShowListener listener = m_showListener.get();
            if (listener != null) {
                // Always reports completion, since this callback does not distinguish a skipped
                // interstitial from a finished one.
                listener.onAdEnded(true);
            }
        }

        m_showListener = null;
        if (m_interstitialAd != null) {
            m_interstitialAd.loadAd();
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        ZLog.debug(TAG, "Interstitial ad load failed: " + error.getMessage());
        m_isReady = false;
        notifyRequestListeners(false, error.getMessage());

        // Posted to the main looper. The null check lets the retry proceed only if the ad object
        // exists when it runs.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m_interstitialAd != null) {
                    m_interstitialAd.loadAd();
                }
            }
        }, RETRY_DELAY_MS);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        ZLog.debug(TAG, "Interstitial ad loaded from: " + ad.getNetworkName());
        m_isReady = true;
        notifyRequestListeners(true, null);
    }

    /**
     * Matches by identity and removes only the first match. It returns false if the listener was
     * never queued, was already notified (the list is cleared then), or was collected.
     */
    public boolean removeRequestListener(ApplovinMaxRequestListener listener) {
        WeakReference<ApplovinMaxRequestListener> listenerRef = null;
        synchronized (m_requestListeners) {
            for (WeakReference<ApplovinMaxRequestListener> ref : m_requestListeners) {
                ApplovinMaxRequestListener registered = ref.get();
                if (registered != null && registered == listener) {
                    listenerRef = ref;
                    break;
                }
            }

            return listenerRef != null && m_requestListeners.remove(listenerRef);
        }
    }

    public void requestInterstitial(ApplovinMaxRequestListener listener) {
        if (listener == null) {
            return;
        }

        ensureInitialized();

        // A ready ad answers at once and the listener is not queued, so it gets no later load
        // callback.
        if (m_interstitialAd != null && m_interstitialAd.isReady()) {
            listener.onAdRequestSucceeded();
        } else if (m_interstitialAd == null) {
            // Reached only when ensureInitialized() could not build the ad because no activity was
            // available.
            listener.onAdRequestFailed("Interstitial is not initialized.");
        } else {
            // Queued listeners wait for the next onAdLoaded or onAdLoadFailed, whichever comes
            // first.
            synchronized (m_requestListeners) {
                m_requestListeners.add(new WeakReference<>(listener));
            }
            m_interstitialAd.loadAd();
        }
    }

    /**
     * ensureInitialized() is not called here, so before any request or isReady() the result is
     * always "not available yet".
     */
    public void showInterstitial(ApplovinMaxShowListener listener) {
        if (listener == null) {
            return;
        }

        if (m_interstitialAd == null || !m_interstitialAd.isReady()) {
            listener.onAdError("Interstitial is not available yet.");
            return;
        }

        // A second show request is rejected immediately while the first is still active.
        if (m_showListener != null) {
            listener.onAdError("Interstitial is already being displayed.");
            return;
        }

        // Held weakly, so if the caller is collected mid-show, callbacks are dropped but the slot
        // stays taken until hide or display failure.
        m_showListener = new WeakReference<>(listener);
        m_interstitialAd.showAd();
    }

    /**
     * Private so the LazyHolder instance is the only one.
     */
    private ApplovinMaxInterstitialWrapper() {

    }
}
