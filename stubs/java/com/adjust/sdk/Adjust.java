/*
 * Stand-in for the Adjust attribution SDK's entry point (a service that can't be had here). It
 * records what it is given in the Android log (tag "Adjust"), generates the adid once and keeps it
 * in the "adjust" preferences, and answers the config's listeners on the main thread: a session
 * success and an organic attribution after initSdk, an event success (its token) for each tracked
 * event. No network.
 */
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;
    private static String adid;
    private static AdjustAttribution attribution;

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        SharedPreferences prefs = config.context.getSharedPreferences("adjust", Context.MODE_PRIVATE);
        adid = prefs.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).apply();
        }
        attribution = new AdjustAttribution();
        attribution.trackerName = "Organic";
        attribution.network = "Organic";
        Log.d(TAG, "initSdk: " + config.appToken + ", " + config.environment + ", adid " + adid);

        final AdjustConfig started = config;
        post(() -> {
            if (started.onSessionTrackingSucceededListener != null) {
                AdjustSessionSuccess success = new AdjustSessionSuccess();
                success.message = "Session tracked";
                started.onSessionTrackingSucceededListener.onSessionTrackingSucceeded(success);
            }
            if (started.onAttributionChangedListener != null) {
                started.onAttributionChangedListener.onAttributionChanged(attribution);
            }
        });
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        Log.d(TAG, "processDeeplink: " + deeplink.uri);
    }

    public static void addGlobalCallbackParameter(String key, String value) {
        Log.d(TAG, "addGlobalCallbackParameter: " + key + "=" + value);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent: " + event);
        final AdjustConfig started = config;
        if (started == null) {
            return;
        }
        post(() -> {
            if (started.onEventTrackingSucceededListener != null) {
                AdjustEventSuccess success = new AdjustEventSuccess();
                success.eventToken = event.eventToken;
                started.onEventTrackingSucceededListener.onEventTrackingSucceeded(success);
            }
        });
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.d(TAG, "trackAdRevenue: " + adRevenue);
    }

    public static void getAdid(OnAdidReadListener listener) {
        post(() -> listener.onAdidRead(adid));
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        post(() -> listener.onAttributionRead(attribution));
    }

    public static void getSdkVersion(OnSdkVersionReadListener listener) {
        post(() -> listener.onSdkVersionRead("stand-in"));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
