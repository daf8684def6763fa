/*
 * Creates a single ScarAdConfig from a query-info service URL and shares it between the
 * signals.b_2 instance stored in the inherited a and every banner, interstitial and rewarded ad
 * made here. Each ad method builds a new ad object from the context, the shared config, the
 * request, the inherited d and the caller's listener. It then calls a(...) on that object inside a
 * Runnable passed to m_2.a. Interstitial and rewarded objects reach the inherited b only through
 * their onAdLoaded callback. Banners get a null listener and are never put into b.
 */
package com.unity3d.scar.adapter.v2100;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;
import com.unity3d.scar.adapter.common.n_2;
import com.unity3d.scar.adapter.v2100.scarads.c_2;
import com.unity3d.scar.adapter.v2100.scarads.e_2;

import scarcommon.ScarAdRequest;
import scarcommon.ScarLoadListener;
import scarsettings.ScarSettings;
import scarv2100.ScarAdConfig;

public class b_2 extends l_2 implements f_2 {

    /**
     * Built once in the constructor and never reassigned, so every ad and the signals object see
     * the same settings.
     */
    private ScarAdConfig scarAdConfig;

    public b_2(d_2<n_2> unityAdapter, String queryInfoServiceUrl) {
        super(unityAdapter);
        this.scarAdConfig = new ScarAdConfig(new ScarSettings(queryInfoServiceUrl));
        // The signals object is built on the same config instance as the ads, so both read one set
        // of settings.
        this.a = new com.unity3d.scar.adapter.v2100.signals.b_2(scarAdConfig);
    }


    @Override
    public void d(final Context context,
                  final RelativeLayout layout,
                  final ScarAdRequest adRequest,
                  final int width,
                  final int height,
                  final g_2 bannerAdListener) {

        // A new banner object is made on every call, and nothing in this class keeps it. Only the
        // Runnable below refers to it.
        final c_2 bannerAd = new c_2(context, layout, scarAdConfig, adRequest, width, height, d, bannerAdListener);
        m_2.a(new Runnable() {
            @Override
            public void run() {
                // Null is passed instead of a ScarLoadListener, so unlike the other two paths
                // nothing here records a banner under its ad key.
                bannerAd.a(null);
            }
        });
    }

    @Override
    public void e(final Context context,
                  final ScarAdRequest adRequest,
                  final i_2 interstitialAdListener) {
        // The ad object is created on the calling thread, while a(...) on it runs only inside the
        // Runnable handed to m_2.a.
        final com.unity3d.scar.adapter.v2100.scarads.g_2 interstitialAd =
                new com.unity3d.scar.adapter.v2100.scarads.g_2(context, scarAdConfig, adRequest, d, interstitialAdListener);
        m_2.a(new Runnable() {
            @Override
            public void run() {
                // Once loaded, the ad is stored under the request's key.
                interstitialAd.a(new ScarLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        b_2.this.b.put(adRequest.getAdKey(), interstitialAd);
                    }
                });
            }
        });
    }

    @Override
    public void f(final Context context,
                  final ScarAdRequest adRequest,
                  final h_2 rewardedAdListener) {
        // A new rewarded object is made on each call, following the same steps as the interstitial
        // path above.
        final e_2 rewardedAd = new e_2(context, scarAdConfig, adRequest, d, rewardedAdListener);
        m_2.a(new Runnable() {
            @Override
            public void run() {
                rewardedAd.a(new ScarLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // This only runs if onAdLoaded fires. Until then b has no entry for this
                        // request's ad key.
                        b_2.this.b.put(adRequest.getAdKey(), rewardedAd);
                    }
                });
            }
        });
    }
}
