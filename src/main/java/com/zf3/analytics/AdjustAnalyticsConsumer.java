/*
 * Connects the Adjust SDK to native code. init registers this consumer with the shared
 * AdjustAnalytics instance from AppContextHolder and asks Adjust for the current attribution.
 * handleAttribution turns that attribution into a string map and passes it to the native
 * attribution method. Ad revenue, events and purchases are built as Adjust objects and tracked
 * directly, and cleanup clears the consumer that init registered. The native methods are
 * implemented outside Java.
 */
package com.zf3.analytics;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.zf3.core.ZLog;

import appcontext.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class AdjustAnalyticsConsumer {
    private static final String TAG = "Adjust [J]";
    
    /**
     * Receives the result of Adjust.getAttribution from init; a null attribution is dropped
     * without being logged or forwarded.
     */
    private void handleAttribution(AdjustAttribution attribution) {
        if (attribution == null) {
            return;
        }
        
        Log.d(TAG, "attribution: " + attribution.toString());
        HashMap<String, String> dict = AdjustAnalytics.attributionToMap(attribution);
        attribution(dict);
    }

    /**
     * Sets the shared AdjustAnalytics consumer back to null, undoing the registration done by
     * init.
     */
    public void cleanup() {
        AdjustAnalytics analytics = AppContextHolder.getInstance().get(AdjustAnalytics.class);

        analytics.setConsumer(null);
    }

    public String getAnalyticsUserId() {
        AdjustAnalytics analytics = AppContextHolder.getInstance().get(AdjustAnalytics.class);
        return analytics.getAdid();
    }

    public void init() {
        AdjustAnalytics analytics = AppContextHolder.getInstance().get(AdjustAnalytics.class);
        analytics.setConsumer(this);

        Adjust.getAttribution(this::handleAttribution);
    }

    public void postAdRevenue(double amountUsd, HashMap<String, Object> params) {
        ZLog.writeDebug(TAG, "Tracking ad revenue of " + amountUsd + "$");

        // The revenue source is always ironsource_sdk and the currency always USD. Network, Unit
        // and Placement are optional and cast to String, so a non-String value throws
        // ClassCastException; params must not be null.
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("ironsource_sdk");
        adjustAdRevenue.setRevenue(amountUsd, "USD");

        if (!params.isEmpty()) {
            String network = (String) params.get("Network");
            if (network != null) {
                adjustAdRevenue.setAdRevenueNetwork(network);
            }


            String unit = (String) params.get("Unit");
            if (unit != null) {
                adjustAdRevenue.setAdRevenueUnit(unit);
            }

            String placement = (String) params.get("Placement");
            if (placement != null) {
                adjustAdRevenue.setAdRevenuePlacement(placement);
            }

        }

        Adjust.trackAdRevenue(adjustAdRevenue);
        ZLog.writeDebug(TAG, "Ad revenue tracked");
    }

    public void postEvent(String eventName, HashMap<String, Object> callbackDict,
                          HashMap<String, Object> globalCallbackDict, HashMap<String, Object> extras) {
        AdjustEvent event = new AdjustEvent(eventName);

        // Callback entries go on this event only, while global entries are registered on Adjust
        // itself rather than on the event; a null value throws NullPointerException at toString.
        for(Map.Entry<String, Object> param: callbackDict.entrySet()) {
            event.addCallbackParameter(param.getKey(), param.getValue().toString());
        }
        for(Map.Entry<String, Object> param: globalCallbackDict.entrySet()) {
            Adjust.addGlobalCallbackParameter(param.getKey(), param.getValue().toString());
        }

        // Revenue is set only when extras has entries. A missing Price is logged and sent as 0,
        // and a missing Currency or OrderId is passed as null; for example, {Price=1.99,
        // Currency=EUR} gives revenue 1.99 EUR with a null order id.
        if (!extras.isEmpty()) {
            Double price = (Double)extras.get("Price");
            if (price == null) {
                ZLog.writeError(TAG, "Price not found in event: " + eventName);
            }
            String currency = (String)extras.get("Currency");
            String orderId = (String)extras.get("OrderId");

            event.setRevenue(price != null ? price : 0, currency);
            event.setOrderId(orderId);
        }

        Adjust.trackEvent(event);
    }
    
    public void postPurchase(String eventName, double amount, String currency) {
        AdjustEvent event = new AdjustEvent(eventName);
        event.setRevenue(amount, currency);
        Adjust.trackEvent(event);
    }

    public void setUserId(String userId) {
        AdjustAnalytics analytics = AppContextHolder.getInstance().get(AdjustAnalytics.class);
        analytics.saveExternalDeviceId(userId);
    }

    native void attribution(HashMap<String, String> attr);
    native void attributionChanged(HashMap<String, String> attr);
    native void deeplinkResponse(String deeplink);
    native void eventTrackingFailed(String eventToken);
    native void eventTrackingSucceeded(String eventToken);
    native void sessionTrackingFailed(String message);
    native void sessionTrackingSucceeded(String message);
}
