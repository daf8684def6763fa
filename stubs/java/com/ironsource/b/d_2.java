// Stand-in for the older IronSource SDK's entry point, under the obfuscated names its caller
// (com.zf.ads.interstitial.IronSourceInterstitial) uses: a(listener), a(userId),
// a(activity, appKey, units) = init, d() = show the rewarded video, b(activity) = pause,
// a(activity) = resume. An ad service, not rebuilt: init makes a rewarded video available; a shown
// video reports opened, started, ended, rewarded, closed on the main looper, and the next video is
// available after it. Showing with no video available reports a show failure. No network.
package com.ironsource.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.b.d.b_2;
import com.ironsource.b.e.i;
import com.ironsource.b.f.v;

public class d_2 {
    /** The ad units. */
    public enum a_2 { OFFERWALL, REWARDED_VIDEO }

    private static volatile v listener;
    private static volatile String userId;
    private static volatile boolean available;

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void setAvailable(boolean value) {
        available = value;
        v current = listener;
        if (current != null) {
            current.onRewardedVideoAvailabilityChanged(value);
        }
    }

    public static void a(v rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void a(String id) {
        userId = id;
    }

    public static void a(Activity activity, String appKey, a_2... adUnits) {
        post(() -> setAvailable(true));
    }

    public static void d() {
        final v current = listener;
        if (current == null) {
            return;
        }
        if (!available) {
            post(() -> current.onRewardedVideoAdShowFailed(new b_2(509, "No rewarded video to show")));
            return;
        }
        available = false;
        post(() -> {
            current.onRewardedVideoAvailabilityChanged(false);
            current.onRewardedVideoAdOpened();
            current.onRewardedVideoAdStarted();
            current.onRewardedVideoAdEnded();
            current.onRewardedVideoAdRewarded(new i("DefaultRewardedVideo"));
            current.onRewardedVideoAdClosed();
            setAvailable(true);
        });
    }

    public static void b(Activity activity) {
    }

    public static void a(Activity activity) {
    }
}
