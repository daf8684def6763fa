/*
 * Sends analytics to Firebase Analytics through a single instance obtained from the app context
 * when the object is built. Generic events have their parameter maps converted to a Bundle by
 * toBundle. Ad revenue is mapped onto Firebase's standard ad parameter names, and the user id is
 * passed through unchanged.
 */
package com.zf3.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zf3.core.ZLog;

import appcontext.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalyticsConsumer {
    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseAnalyticsConsumer() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(AppContextHolder.getInstance().getContext());
    }

    /**
     * Copies entries whose values are String, Double, Float, Long, Integer or Boolean under their
     * own keys; other types and nulls are logged and skipped. For example, {level=3, tags=list}
     * yields an int level with no tags. Any exception returns null rather than a partial bundle,
     * so postEvent then logs the event without parameters.
     */
    private static Bundle toBundle(HashMap<String, Object> dict) {
        Bundle result = new Bundle();
        try {
            for (Map.Entry<String, Object> param : dict.entrySet()) {
                Object val = param.getValue();

                if (val instanceof String) {
                    result.putString(param.getKey(), (String)val);
                } else if (val instanceof Double) {
                    result.putDouble(param.getKey(), (Double)val);
                } else if (val instanceof Float) {
                    result.putFloat(param.getKey(), (Float)val);
                } else if (val instanceof Long) {
                    result.putLong(param.getKey(), (Long) val);
                } else if (val instanceof Integer) {
                    result.putInt(param.getKey(), (Integer)val);
                } else if (val instanceof Boolean) {
                    result.putBoolean(param.getKey(), (Boolean)val);
                }
                else {
                    ZLog.writeErrorAlt("Analytics", "Don't know how to convert type " + (val == null ? null : val.getClass().getName()));
                }
            }
            return result;
        } catch (Exception e) {
            ZLog.writeErrorAltWithStack("Analytics", "Analytics parameters could not be converted to Bundle", e);
            return null;
        }
    }

    /**
     * The value is always amountUsd, whatever Currency says, and Currency defaults to USD when
     * absent. Platform, Network, Unit and Instance become ad platform, ad source, ad format and ad
     * unit name, each only when present; a non-String value fails its cast.
     */
    public void postAdRevenue(String event, double amountUsd, HashMap<String, Object> params) {
        Bundle revenueParams = new Bundle();
        revenueParams.putDouble(FirebaseAnalytics.Param.VALUE, amountUsd);

        String platform =  (String)params.get("Platform");
        if (platform != null) {
            revenueParams.putString(FirebaseAnalytics.Param.AD_PLATFORM, platform);
        }

        String currency =  (String)params.get("Currency");
        if (currency != null) {
            revenueParams.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        } else {
            revenueParams.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        }


        String network =  (String)params.get("Network");
        if (network != null) {
            revenueParams.putString(FirebaseAnalytics.Param.AD_SOURCE, network);
        }

        String unit =  (String)params.get("Unit");
        if (unit != null) {
            revenueParams.putString(FirebaseAnalytics.Param.AD_FORMAT, unit);
        }

        String instance =  (String)params.get("Instance");
        if (instance != null) {
            revenueParams.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, instance);
        }

        // An empty event name falls back to Firebase's ad_impression event; a null name throws
        // NullPointerException here.
        if (event.isEmpty()) {
            event = "ad_impression";
        }
        firebaseAnalytics.logEvent(event, revenueParams);
    }

    public void postEvent(String eventName, HashMap<String, Object> params) {
        firebaseAnalytics.logEvent(eventName, toBundle(params));
    }

    public void setUserId(String userId) {
        firebaseAnalytics.setUserId(userId);
    }
}
