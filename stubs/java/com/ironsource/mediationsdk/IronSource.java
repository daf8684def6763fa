// Stand-in for the IronSource (LevelPlay) mediation SDK's entry point (an ad service, not
// rebuilt). It initialises at once and uses no network. Callbacks arrive on the main looper:
// loadInterstitial -> ready; a shown interstitial reports opened, show succeeded, closed. A
// rewarded video is available from the start; a shown one reports opened, rewarded, closed, then
// it is unavailable until the next one has loaded. The offerwall is available; showing it reports
// opened, then closed. Showing what is not ready reports a show failure.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    public interface LogListener {
        void onLog(Object tag, String message, int logLevel);
    }

    public interface SegmentListener {
        void onSegmentReceived(String segmentName);
    }

    private static final AdInfo interstitialInfo = new AdInfo("interstitial");
    private static final AdInfo rewardedInfo = new AdInfo("rewarded_video");

    private static volatile String userId;
    private static volatile boolean consent;
    private static volatile SegmentListener segmentListener;
    private static volatile LevelPlayInterstitialListener interstitialListener;
    private static volatile LevelPlayRewardedVideoListener rewardedListener;
    private static volatile OfferwallListener offerwallListener;
    private static volatile boolean interstitialReady;
    private static volatile boolean rewardedAvailable = true;

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The app key and ad units are ignored and nothing is set up; unlike the real SDK, loading and
     * showing here work whether or not this was called.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    /** The SDK tells the segment listener which segment it got. */
    public static void setSegment(IronSourceSegment segment) {
        SegmentListener listener = segmentListener;
        if (listener != null) {
            listener.onSegmentReceived(segment.getSegmentName());
        }
    }

    public static void setSegmentListener(SegmentListener listener) {
        segmentListener = listener;
    }

    /**
     * The listener is dropped, so onLog is never called, unlike the real SDK, which passes its log
     * messages to it.
     */
    public static void setLogListener(LogListener listener) {
    }

    /**
     * Ignored here; in the real SDK this turns on debug logging for the mediation adapters.
     */
    public static void setAdaptersDebug(boolean enabled) {
    }

    /**
     * Does nothing here, unlike the real SDK, which uses these lifecycle calls for its ad work.
     */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    /**
     * Opens nothing, unlike the real SDK, which shows its integration test suite screen.
     */
    public static void launchTestSuite(Activity activity) {
    }

    // Interstitials

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void loadInterstitial() {
        post(() -> {
            interstitialReady = true;
            LevelPlayInterstitialListener listener = interstitialListener;
            if (listener != null) {
                listener.onAdReady(interstitialInfo);
            }
        });
    }

    public static void showInterstitial() {
        showInterstitial("DefaultInterstitial");
    }

    public static void showInterstitial(String placementName) {
        final LevelPlayInterstitialListener listener = interstitialListener;
        if (listener == null) {
            return;
        }
        if (!interstitialReady) {
            post(() -> listener.onAdShowFailed(new IronSourceError(509, "No interstitial to show"), interstitialInfo));
            return;
        }
        interstitialReady = false;
        post(() -> {
            listener.onAdOpened(interstitialInfo);
            listener.onAdShowSucceeded(interstitialInfo);
            listener.onAdClosed(interstitialInfo);
        });
    }

    // Rewarded videos

    /** A new listener is told at once (on the main looper) when a video is available. */
    public static void setLevelPlayRewardedVideoListener(final LevelPlayRewardedVideoListener listener) {
        rewardedListener = listener;
        if (listener != null && rewardedAvailable) {
            post(() -> listener.onAdAvailable(rewardedInfo));
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAvailable;
    }

    public static void showRewardedVideo() {
        showRewardedVideo("DefaultRewardedVideo");
    }

    public static void showRewardedVideo(final String placementName) {
        final LevelPlayRewardedVideoListener listener = rewardedListener;
        if (listener == null) {
            return;
        }
        if (!rewardedAvailable) {
            post(() -> listener.onAdShowFailed(new IronSourceError(509, "No rewarded video to show"), rewardedInfo));
            return;
        }
        rewardedAvailable = false;
        post(() -> {
            listener.onAdOpened(rewardedInfo);
            listener.onAdRewarded(new Placement(placementName), rewardedInfo);
            listener.onAdClosed(rewardedInfo);
            listener.onAdUnavailable();
        });
        post(() -> {
            rewardedAvailable = true;
            LevelPlayRewardedVideoListener current = rewardedListener;
            if (current != null) {
                current.onAdAvailable(rewardedInfo);
            }
        });
    }

    // Offerwall

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static boolean isOfferwallAvailable() {
        // A fixed true here, whether or not init ran or an offerwall listener is set.
        return true;
    }

    public static void showOfferwall(String placementName) {
        final OfferwallListener listener = offerwallListener;
        if (listener != null) {
            post(() -> {
                listener.onOfferwallOpened();
                listener.onOfferwallClosed();
            });
        }
    }
}
