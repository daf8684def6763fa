// Stand-in for what AppLovin MAX's interstitial and rewarded ads share (an ad service, not
// rebuilt). Callbacks arrive on the main looper: loadAd -> loaded; showAd -> displayed, then the
// revenue event, then hidden (the rewarded ad gives its reward before hidden). No network.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    protected final MaxAd ad;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile boolean ready;

    FullscreenAd(String adUnitId) {
        ad = new MaxAd(adUnitId);
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        main.post(() -> {
            ready = true;
            listener.onAdLoaded(ad);
        });
    }

    public void showAd() {
        if (!ready) {
            main.post(() -> listener.onAdDisplayFailed(ad, new MaxError("The ad is not ready.")));
            return;
        }
        ready = false;
        main.post(() -> {
            listener.onAdDisplayed(ad);
            onShown();
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            listener.onAdHidden(ad);
        });
    }

    /** Runs between displayed and hidden. */
    void onShown() {
    }
}
