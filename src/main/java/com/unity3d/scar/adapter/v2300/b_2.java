/*
 * Holds one ScarAdConfig built from a query-info service URL, used by the signals.b_2 in the
 * inherited a and by every ad this adapter creates. Banner, interstitial and rewarded requests
 * each construct a fresh ad object from context, shared config, request, the inherited d and the
 * caller's listener. Each then invokes that object's a(...) from a Runnable given to m_2.a. Only
 * interstitial and rewarded objects are kept: their ScarLoadListener puts them into the inherited
 * b under the request's ad key. Banners are started with a null listener and never stored.
 */
package com.unity3d.scar.adapter.v2300;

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
import com.unity3d.scar.adapter.v2300.scarads.c_2;
import com.unity3d.scar.adapter.v2300.scarads.e_2;

import scarcommon.ScarAdRequest;
import scarcommon.ScarLoadListener;
import scarsettings.ScarSettings;
import scarv2300.ScarAdConfig;

public class b_2 extends l_2 implements f_2 {

    /**
     * Created once in the constructor and shared, unchanged, by the signals object and every ad
     * built below.
     */
    private ScarAdConfig scarAdConfig;

    public b_2(d_2<n_2> unityAdapter, String queryInfoServiceUrl) {
        super(unityAdapter);
        this.scarAdConfig = new ScarAdConfig(new ScarSettings(queryInfoServiceUrl));
        // The signals object gets the same config instance the ads use, keeping both on identical
        // settings.
        this.a = new com.unity3d.scar.adapter.v2300.signals.b_2(scarAdConfig);
    }


    @Override
    public void d(final Context context,
                  final RelativeLayout layout,
                  final ScarAdRequest adRequest,
                  final int width,
                  final int height,
                  final g_2 bannerAdListener) {

        // Each call builds a separate banner object that this class does not retain beyond the
        // Runnable below.
        final c_2 bannerAd = new c_2(context, layout, scarAdConfig, adRequest, width, height, d, bannerAdListener);
        m_2.a(new Runnable() {
            @Override
            public void run() {
                // Passing null rather than a ScarLoadListener means a banner is never written into
                // b.
                bannerAd.a(null);
            }
        });
    }

    @Override
    public void e(final Context context,
                  final ScarAdRequest adRequest,
                  final i_2 interstitialAdListener) {
        // Construction happens on the caller's thread; only the a(...) call is deferred into the
        // Runnable given to m_2.a.
        final com.unity3d.scar.adapter.v2300.scarads.g_2 interstitialAd =
                new com.unity3d.scar.adapter.v2300.scarads.g_2(context, scarAdConfig, adRequest, d, interstitialAdListener);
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
        // A fresh rewarded object is made per call and handled exactly like the interstitial
        // above.
        final e_2 rewardedAd = new e_2(context, scarAdConfig, adRequest, d, rewardedAdListener);
        m_2.a(new Runnable() {
            @Override
            public void run() {
                rewardedAd.a(new ScarLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // Reached only from onAdLoaded, so a request whose ad never reports loaded
                        // leaves no entry in b.
                        b_2.this.b.put(adRequest.getAdKey(), rewardedAd);
                    }
                });
            }
        });
    }
}
