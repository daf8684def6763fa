/*
 * Bridges the IronSource LevelPlay rewarded-video SDK to the AndroidAbstractInterstitialAdSource
 * base class in the same way as the interstitial source. Unlike that source, readiness is kept in
 * an AtomicBoolean. The availability callbacks set it directly, and isReady also refreshes it from
 * the SDK on the UI thread. cache does nothing, because availability is pushed through
 * onAdAvailable and onAdUnavailable. Reward events are forwarded together with their placement.
 */
package com.ixvotix.supersonic.adsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ixvotix.core.adsource.AndroidAbstractInterstitialAdSource;
import com.zf3.core.ZLog;

import appcontext.AppContextHolder;

import java.util.concurrent.atomic.AtomicBoolean;

public class SupersonicVideoAdSource extends AndroidAbstractInterstitialAdSource implements LevelPlayRewardedVideoListener
{
    private static final String TAG = "SupersonicVideoAdSource";

    /**
     * AtomicBoolean because it is written by the posted UI-thread runnable and by SDK callbacks,
     * and read by whichever thread calls isReady.
     */
    private AtomicBoolean m_isReady = new AtomicBoolean(false);
    private String m_placement = null;

    SupersonicVideoAdSource()
    {
        IronSource.setLevelPlayRewardedVideoListener(this);
    }

    //...Overrides

    @Override
    public void cleanup()
    {
        IronSource.setLevelPlayRewardedVideoListener(null);
    }

    @Override
    public boolean isReady()
    {
        // Availability is refreshed asynchronously on the UI thread; the last known value is returned.
        AppContextHolder.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs later on the UI thread, so a change seen here shows up only on a later
                // isReady call. For example, if the SDK stopped reporting availability but no
                // onAdUnavailable arrived, one more call can still return true.
                m_isReady.set(IronSource.isRewardedVideoAvailable());
            }
        });
        return m_isReady.get();
    }

    @Override
    public void onAdAvailable(AdInfo adInfo)
    {
        ZLog.writeVerbose(TAG, "Supersonic video became available.");
        // Setting the flag here makes isReady return true right away, without waiting for the
        // UI-thread refresh.
        m_isReady.set(true);
        onLoaded(adInfo);
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo)
    {
        ZLog.writeVerbose(TAG, "Supersonic video has been clicked.");
        onWasPressed(adInfo);
    }

    @Override
    public void onAdClosed(AdInfo adInfo)
    {
        ZLog.writeVerbose(TAG, "Supersonic video has been closed.");
        // Closing is always reported as completed (true).
        onWasClosed(true, adInfo);
    }

    @Override
    public void onAdOpened(AdInfo adInfo)
    {
        ZLog.writeVerbose(TAG, "Supersonic video has been opened.");
        // For video, the opened event, not a show-success event, is what tells the base class the
        // ad is being shown.
        onWillBeShown(adInfo);
    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo)
    {
        ZLog.writeVerbose(TAG, "Supersonic video has a reward, but we don't use it.");
        // The SDK placement object is passed to the base-class reward hook together with adInfo.
        onRewarded(adInfo, placement);
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo)
    {
        ZLog.writeErrorAlt(TAG, "There was an error while showing Supersonic video : " + error);
        // The error's toString text becomes the error reason passed to the base class.
        onError(error.toString(), adInfo);
    }

    @Override
    public void onAdUnavailable()
    {
        ZLog.writeVerbose(TAG, "Supersonic video is no longer available.");
        m_isReady.set(false);
        // Losing availability is reported to the base class as a load failure with a fixed
        // message.
        onLoadFailed("Supersonic video is no longer available.");
    }

    /**
     * Left empty; load state arrives only through onAdAvailable and onAdUnavailable.
     */
    @Override
    public void cache()
    {
    }

    //...Public API

    public void setPlacement(String placement)
    {
        // Null and empty strings both become null, so show falls back to showRewardedVideo() with
        // no argument.
        m_placement = (placement == null || placement.isEmpty()) ? null : placement;
    }

    @Override
    public void show()
    {
        ZLog.writeDebug(TAG, "Show rewarded video with placement: " + m_placement);
        if (m_placement != null) {
            IronSource.showRewardedVideo(m_placement);
        } else {
            IronSource.showRewardedVideo();
        }
    }
}
