/*
 * Wraps one AppLovin MAX rewarded ad in a process-wide singleton. It loads the ad lazily, reports
 * load results to waiting request listeners, and forwards display events to one show listener at a
 * time. requestInterstitial registers weak request listeners and starts a load, and onAdLoaded or
 * onAdLoadFailed then notifies and clears them once. showInterstitial stores the show listener,
 * and the SDK callbacks arrive as displayed, optionally rewarded, then hidden, with the reward
 * carried through m_rewarded. Every hide or display failure reloads the ad, and a load failure
 * retries after a fixed delay.
 */
package com.ixvotix.applovinmax;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.zf3.core.ZLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import appcontext.AppContextHolder;

public class ApplovinMaxVideoWrapper implements
        MaxRewardedAdListener {

    private final static String TAG = "ApplovinMaxVideoWrap";

    /**
     * A load failure always reschedules, so while loads keep failing a retry runs every 5 s.
     */
    private final static long RETRY_DELAY_MS = 5000;

    /**
     * Guarded by synchronizing on the list itself. Entries are weak, so a listener nobody else
     * holds is dropped silently and never called back.
     */
    private final List<WeakReference<ApplovinMaxRequestListener>> m_requestListeners = new ArrayList<>();
    /**
     * Set by showInterstitial and cleared only in onAdHidden or onAdDisplayFailed. It stays
     * non-null even if its target is collected, so it doubles as the one-show-at-a-time guard.
     */
    private WeakReference<ApplovinMaxShowListener> m_showListener = null;
    private MaxRewardedAd m_rewardedAd;
    private boolean m_isReady = false;
    /**
     * Set by onUserRewarded between onAdDisplayed and onAdHidden, and reset at both ends so a
     * reward from one show never carries into the next.
     */
    private boolean m_rewarded = false;

    public static ApplovinMaxVideoWrapper getInstance() {
        return ApplovinMaxVideoWrapper.LazyHolder.s_instance;
    }

    /**
     * Copies and clears the list under the lock, then calls listeners outside it. Each
     * registration therefore gets at most one callback, and a listener may call
     * removeRequestListener from its callback without deadlocking or changing the list
     * mid-iteration. A null error is reported as "Unknown error".
     */
    private void notifyRequestListeners(final boolean succeeded, final String error) {
        final List<WeakReference<ApplovinMaxRequestListener>> listeners;
        synchronized (m_requestListeners) {
            listeners = new ArrayList<>(m_requestListeners);
            m_requestListeners.clear();
        }
        for (WeakReference<ApplovinMaxRequestListener> ref : listeners) {
            final ApplovinMaxRequestListener listener = ref.get();
            if (listener == null) {
                continue;
            }
            if (succeeded) {
                listener.onAdRequestSucceeded();
            }
            else {
                listener.onAdRequestFailed(error != null ? error : "Unknown error");
            }
        }
    }

    private void attachRevenueListener() {
        final ApplovinMaxImpressionDataListener listener = ApplovinMaxImpressionDataListener.getInstance();
        if (listener != null) {
            m_rewardedAd.setRevenueListener(listener);
        }
        else {
            ZLog.warning(TAG, "Impression data listener is not available - ad revenue will not be reported.");
        }
    }

    /**
     * Creates the ad only once an activity exists. Until then m_rewardedAd stays null, and isReady
     * and requestInterstitial treat the ad as unavailable.
     */
    private void ensureInitialized() {
        if (m_rewardedAd != null) {
            return;
        }

        final Activity activity = AppContextHolder.getInstance().getActivity();
        if (activity == null) {
            ZLog.warning(TAG, "Cannot initialize rewarded ad - activity is not available yet.");
            return;
        }

        initialize("YOUR_REWARDED_AD_UNIT_ID");
    }

    private void scheduleReload() {
        // Posting to the main looper makes the reload run on the UI thread, whichever thread
        // reported the failure.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m_rewardedAd != null) {
                    m_rewardedAd.loadAd();
                }
            }
        }, RETRY_DELAY_MS);
    }

    /**
     * Only the first call creates the ad, and later calls return at once whatever ad unit they
     * pass. The listener is set before loadAd so the first load result is not missed.
     */
    public void initialize(String adUnitId) {
        if (m_rewardedAd != null) {
            return;
        }

        final Activity activity = AppContextHolder.getInstance().getActivity();
        m_rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        m_rewardedAd.setListener(this);
        attachRevenueListener();
        m_rewardedAd.loadAd();
        ZLog.verbose(TAG, "Initialized rewarded ad with unit: " + adUnitId);
    }

    public boolean isReady() {
        ensureInitialized();
        return (m_rewardedAd != null && m_rewardedAd.isReady());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        ZLog.debug(TAG, "Rewarded ad clicked.");
        if (m_showListener != null) {
            ApplovinMaxShowListener listener = m_showListener.get();
            if (listener != null) {
                listener.onAdClicked();
            }
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        ZLog.debug(TAG, "Rewarded ad display failed: " + error.getMessage());
        if (m_showListener != null) {
            ApplovinMaxShowListener listener = m_showListener.get();
            if (listener != null) {
                listener.onAdError(error.getMessage());
            }
        }
        // Clearing the listener lets the next showInterstitial proceed, and the reload below gives
        // it an ad to show.
        m_showListener = null;
        if (m_rewardedAd != null) {
            m_rewardedAd.loadAd();
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        ZLog.debug(TAG, "Rewarded ad displayed.");
        m_rewarded = false;
        if (m_showListener != null) {
            ApplovinMaxShowListener listener = m_showListener.get();
            if (listener != null) {
                listener.onAdStarted();
            }
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        ZLog.debug(TAG, "Rewarded ad hidden, rewarded=" + m_rewarded);
        if (m_showListener != null) {
            ApplovinMaxShowListener listener = m_showListener.get();
            if (listener != null) {
                listener.onAdEnded(m_rewarded);
            }
        }
        m_showListener = null;
        m_rewarded = false;
        if (m_rewardedAd != null) {
            m_rewardedAd.loadAd();
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        ZLog.debug(TAG, "Rewarded ad load failed: " + error.getMessage());
        m_isReady = false;
        notifyRequestListeners(false, error.getMessage());
        // Waiting listeners were already told and removed above, so this retry only refreshes the
        // ad for later requests.
        scheduleReload();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        ZLog.debug(TAG, "Rewarded ad loaded from: " + ad.getNetworkName());
        m_isReady = true;
        notifyRequestListeners(true, null);
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        ZLog.debug(TAG, "User rewarded: " + reward.getLabel() + " amount: " + reward.getAmount());
        m_rewarded = true;
    }

    /**
     * Matches by identity and removes the first live match. Returns false if the listener was
     * never registered, was already notified, or has been collected.
     */
    public boolean removeRequestListener(ApplovinMaxRequestListener listener) {
        WeakReference<ApplovinMaxRequestListener> reference = null;
        synchronized (m_requestListeners) {
            for (WeakReference<ApplovinMaxRequestListener> ref : m_requestListeners) {
                ApplovinMaxRequestListener current = ref.get();
                if (current != null && current == listener) {
                    reference = ref;
                    break;
                }
            }
            return reference != null && m_requestListeners.remove(reference);
        }
    }

    public void requestInterstitial(ApplovinMaxRequestListener requestListener) {
        if (requestListener == null) {
            return;
        }

        ensureInitialized();

        // An already loaded ad is reported synchronously on the calling thread, without
        // registering the listener.
        if (m_rewardedAd != null && m_rewardedAd.isReady()) {
            requestListener.onAdRequestSucceeded();
        }
        else {
            if (m_rewardedAd != null) {
                synchronized (m_requestListeners) {
                    // Only the next onAdLoaded or onAdLoadFailed tells this listener, so the
                    // caller must keep a strong reference until then.
                    m_requestListeners.add(new WeakReference<>(requestListener));
                }
                m_rewardedAd.loadAd();
            }
            else {
                requestListener.onAdRequestFailed("Rewarded video is not initialized.");
            }
        }
    }

    public void showInterstitial(ApplovinMaxShowListener showListener) {
        if (showListener == null) {
            return;
        }

        if (m_rewardedAd == null || !m_rewardedAd.isReady()) {
            showListener.onAdError("Rewarded video is not available yet.");
        }
        else {
            // A second caller gets an error instead of replacing the listener of the show in
            // progress.
            if (m_showListener != null) {
                showListener.onAdError("Rewarded video is already being displayed.");
            }
            else {
                m_showListener = new WeakReference<>(showListener);
                m_rewardedAd.showAd();
            }
        }
    }

    private ApplovinMaxVideoWrapper() {
    }

    /**
     * The singleton is created when getInstance first touches this holder. JVM class
     * initialization makes that happen once, even with concurrent callers.
     */
    private static class LazyHolder {
        private static final ApplovinMaxVideoWrapper s_instance = new ApplovinMaxVideoWrapper();
    }
};
