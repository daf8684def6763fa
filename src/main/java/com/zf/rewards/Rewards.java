/*
 * Holds the activity, view and a static Application for rewards and interstitial handling, and
 * declares the native callbacks for interstitial show and hide, content rewards, event results and
 * challenges. The lifecycle hooks and showInterstitial do nothing, and event and eventWithValue
 * only log. canShowInterstitial reports readyToShow, which starts false and is not set in this
 * class.
 */
package com.zf.rewards;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.zf.ZView;
import com.zf.LifecycleListener;
import com.zf.utils.DebugLog;

public class Rewards implements LifecycleListener
{
    final static String TAG = "REWARDS";
    protected FragmentActivity activity;
    protected ZView view;

    protected static Application app;
    protected boolean readyToShow = false;

    /**
     * Static, so one call serves every instance; a later call replaces the stored Application.
     */
    public static void onApplicationCreate(Application app) {
        Rewards.app = app;
    }

    public Rewards(FragmentActivity fragmentActivity, ZView view) {
        this.activity = fragmentActivity;
        this.view = view;
    }

    @Override
    public void zOnPause() {

    }

    @Override
    public void zOnResume() {

    }

    @Override
    public void zOnDestroy() {

    }

    protected native void nativeRewardsOnShowInterstitial();
    protected native void nativeRewardsOnHideInterstitial();
    protected native void nativeRewardsOnContent(String reward_id, int value);
    protected native void nativeRewardsEventFinished(String uid, boolean isMain);
    protected native void nativeRewardsEventFailed(String uid);
    protected native void nativeRewardsStartChallenge(String event_id, int duration, int lobby_type, int stakes);

    public void showInterstitial() { }
    public boolean canShowInterstitial() { return readyToShow; }

    public void event(String uid, boolean isMain) {
        DebugLog.info(TAG, "EVENT " + uid);
    }

    public void eventWithValue(String uid, int value, boolean isMain) {
        DebugLog.info(TAG, "EVENT " + uid + " VALUE " + value);
    }

}
