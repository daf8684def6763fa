package com.ixvotix.supersonic;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.zf3.core.ZLog;

/**
 * The IronSource rewarded video behind the providers, as ApplovinMaxVideoWrapper is for AppLovin
 * MAX. The SDK loads videos by itself and reports their availability: a request is answered at
 * once when a video is available, otherwise it is held weakly until the next availability change
 * (available: succeeded, unavailable: failed). One show at a time. It takes the SDK's rewarded
 * video listener whenever it is asked for a video.
 */
public class SupersonicVideoWrapper extends SupersonicAdWrapper implements LevelPlayRewardedVideoListener {

    private static final String TAG = "SupersonicVideoWrap";

    private static class LazyHolder {
        private static final SupersonicVideoWrapper s_instance = new SupersonicVideoWrapper();
    }

    private SupersonicVideoWrapper() {
        super("Rewarded video");
    }

    public static SupersonicVideoWrapper getInstance() {
        return LazyHolder.s_instance;
    }

    @Override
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
        addRequestListener(listener);
    }

    public void showInterstitial(SupersonicShowListener listener) {
        if (listener == null || !beginShow(listener)) {
            return;
        }
        IronSource.setLevelPlayRewardedVideoListener(this);
        IronSource.showRewardedVideo();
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
        showOpened();
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
        ZLog.writeDebug(TAG, "Rewarded video show failed: " + error);
        showEnded(error);
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo) {
        showClicked();
    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        ZLog.writeDebug(TAG, "Rewarded video rewarded: " + placement);
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        ZLog.writeDebug(TAG, "Rewarded video closed.");
        showEnded(null);
    }
}
