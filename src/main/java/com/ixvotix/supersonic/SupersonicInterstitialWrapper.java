package com.ixvotix.supersonic;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.zf3.core.ZLog;

/**
 * The one IronSource interstitial behind the providers, as ApplovinMaxInterstitialWrapper is for
 * AppLovin MAX. A request is answered at once when an interstitial is ready, otherwise it is held
 * weakly until the next load result. One show at a time; a closed or failed show loads the next
 * interstitial. It takes the SDK's interstitial listener whenever it loads or shows.
 */
public class SupersonicInterstitialWrapper extends SupersonicAdWrapper implements LevelPlayInterstitialListener {

    private static final String TAG = "SupersonicInterWrap";

    private static class LazyHolder {
        private static final SupersonicInterstitialWrapper s_instance = new SupersonicInterstitialWrapper();
    }

    private SupersonicInterstitialWrapper() {
        super("Interstitial");
    }

    public static SupersonicInterstitialWrapper getInstance() {
        return LazyHolder.s_instance;
    }

    @Override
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
        addRequestListener(listener);
        load();
    }

    public void showInterstitial(SupersonicShowListener listener) {
        if (listener == null || !beginShow(listener)) {
            return;
        }
        IronSource.setLevelPlayInterstitialListener(this);
        IronSource.showInterstitial();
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
        showOpened();
    }

    @Override
    public void onAdShowSucceeded(AdInfo adInfo) {
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
        ZLog.writeDebug(TAG, "Interstitial show failed: " + error);
        showEnded(error);
        load();
    }

    @Override
    public void onAdClicked(AdInfo adInfo) {
        showClicked();
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        ZLog.writeDebug(TAG, "Interstitial closed.");
        showEnded(null);
        load();
    }
}
