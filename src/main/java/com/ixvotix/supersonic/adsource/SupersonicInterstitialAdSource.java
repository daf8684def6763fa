/*
 * Bridges the IronSource LevelPlay interstitial SDK to the AndroidAbstractInterstitialAdSource
 * base class. The constructor registers the instance as the SDK's interstitial listener, and
 * cleanup removes it. cache starts an SDK load. The SDK then answers through the listener
 * callbacks, which log each event and forward it to a base-class hook such as onLoaded,
 * onLoadFailed, onWillBeShown, onWasPressed, onWasClosed or onError. show uses the placement
 * stored by setPlacement, or the SDK default when none is set.
 */
package com.ixvotix.supersonic.adsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ixvotix.core.adsource.AndroidAbstractInterstitialAdSource;
import com.zf3.core.ZLog;

public class SupersonicInterstitialAdSource extends AndroidAbstractInterstitialAdSource implements LevelPlayInterstitialListener
{
    private static final String TAG = "SupersonicVideoAdSource";

    private String m_placement = null;

    /**
     * Registering in the constructor means callbacks can arrive as soon as the object exists.
     */
    SupersonicInterstitialAdSource()
    {
        IronSource.setLevelPlayInterstitialListener(this);
    }

    //...Overrides

    @Override
    public void cleanup()
    {
        // Sets the SDK listener to null, so load and show results are no longer forwarded to the
        // base class until a new source registers.
        IronSource.setLevelPlayInterstitialListener(null);
    }

    @Override
    public boolean isReady()
    {
        // Queries the SDK on every call; no readiness state is kept in this class.
        return IronSource.isInterstitialReady();
    }

    @Override
    public void onAdClicked(AdInfo adInfo)
    {
        ZLog.writeVerbose(TAG, "Supersonic interstitial clicked.");
        onWasPressed(adInfo);
    }

    @Override
    public void onAdClosed(AdInfo adInfo)
    {
        ZLog.writeVerbose(TAG, "Supersonic interstitial close.");
        // Closing is always reported as completed (true), since interstitials carry no completion
        // state here.
        onWasClosed(true, adInfo);
    }

    @Override
    public void onAdLoadFailed(IronSourceError error)
    {
        ZLog.writeErrorAlt(TAG, "Supersonic interstitial failed to load: " + error);
        // The error's toString text becomes the failure reason passed to the base class.
        onLoadFailed(error.toString());
    }

    @Override
    public void onAdOpened(AdInfo adInfo)
    {
        // Opening is only logged; the base class learns the ad is on screen from onAdShowSucceeded
        // instead.
        ZLog.writeVerbose(TAG, "Supersonic interstitial open.");
    }

    @Override
    public void onAdReady(AdInfo adInfo)
    {
        ZLog.writeVerbose(TAG, "Supersonic interstitial ready.");
        onLoaded(adInfo);
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo)
    {
        ZLog.writeErrorAlt(TAG, "Supersonic interstitial failed to show: " + error);
        onError(error.toString(), adInfo);
    }

    @Override
    public void onAdShowSucceeded(AdInfo adInfo)
    {
        ZLog.writeVerbose(TAG, "Supersonic interstitial shown.");
        onWillBeShown(adInfo);
    }

    @Override
    public void cache()
    {
        // The load is asynchronous; its result comes back through onAdReady or onAdLoadFailed.
        IronSource.loadInterstitial();
    }

    //...Public API

    public void setPlacement(String placement)
    {
        // Null and an empty string both become null. For example, setPlacement("") followed by
        // show() calls showInterstitial() with no argument.
        m_placement = (placement == null || placement.isEmpty()) ? null : placement;
    }

    @Override
    public void show()
    {
        ZLog.writeDebug(TAG, "Show interstitial with placement: " + m_placement);
        // A non-null placement is passed through as given; otherwise the SDK's default placement
        // is shown.
        if (m_placement != null) {
            IronSource.showInterstitial(m_placement);
        } else {
            IronSource.showInterstitial();
        }
    }
}
