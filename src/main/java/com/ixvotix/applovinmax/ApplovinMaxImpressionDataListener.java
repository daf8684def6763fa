/*
 * Forwards every AppLovin MAX revenue callback to native code as the raw MaxAd. The newest
 * constructed instance is published through a static field that ad wrappers read when attaching a
 * revenue listener.
 */
package com.ixvotix.applovinmax;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.zf3.core.ZLog;

public class ApplovinMaxImpressionDataListener implements MaxAdRevenueListener {

    private static final String TAG = "ApplovinMaxImpression";
    // The most recently created listener, shared by the ad wrappers.
    private static volatile ApplovinMaxImpressionDataListener s_instance = null;

    public ApplovinMaxImpressionDataListener() {
        // Each construction replaces the shared instance. Ads already given an older listener keep
        // using it.
        s_instance = this;
        ZLog.info(TAG, "Registering AppLovin MAX impression data listener.");
    }

    public static ApplovinMaxImpressionDataListener getInstance() {
        return s_instance;
    }

    public void cleanup() {
        ZLog.info(TAG, "Cleaning up AppLovin MAX impression data listener.");
        // Only the static reference is cleared, so ads that already hold this listener still call
        // it.
        s_instance = null;
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        ZLog.debug(TAG, "AppLovin MAX impression data received for ad unit: " + ad.getAdUnitId());
        // The unit id is read before forwarding, so a null ad would fail here.
        onImpressionDataNative(ad);
    }

    protected native void onImpressionDataNative(MaxAd ad);
}
