/*
 * Stand-in for the Facebook SDK's app events logger: records each event it is given as one line
 * in the log under the tag "AppEventsLogger": the event's name, then its parameters (sorted by
 * key) or the purchase's amount and currency.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

public class AppEventsLogger {
    public static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder line = new StringBuilder(eventName);
        for (String key : new TreeSet<>(parameters.keySet())) {
            line.append(' ').append(key).append('=').append(parameters.get(key));
        }
        Log.i(TAG, line.toString());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "fb_mobile_purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
