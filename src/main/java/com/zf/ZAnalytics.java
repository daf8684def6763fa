/*
 * Receives analytics calls from the game and sends some of them to the AppEventsLogger. Each log
 * method takes a type bitmask, which is ANDed with the service bits that initEnum assigns. Only
 * the FACEBOOK and GOOGLE bits are tested; the other methods only write a debug line. initEnum
 * must run first: until then every service field is 0, so every bit test fails. The class also
 * holds app properties in a JSON object and reads install UTM parameters.
 */
package com.zf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.zf.analytics.ZInstallReceiver;
import com.zf.modules.device.ZSystemInfo;
import com.zf.utils.DebugLog;
import com.zf.utils.ExecutorFactory;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ZAnalytics implements LifecycleListener {
	
	protected String TAG = "Analytics";
	
	protected Activity activity;
	protected Context app;
	protected Preferences prefs;
	/**
	 * Filled in the constructor; if a JSONException occurs, it is printed and the object is left
	 * partly filled.
	 */
	protected JSONObject superprops = new JSONObject();
	
	/**
	 * Service bits set by initEnum. A call matches when type & bit is at least 1: with FACEBOOK =
	 * 4, type 6 matches and type 2 does not. A result from the sign bit is negative and so counts
	 * as no match.
	 */
	protected int FLURRY;
	protected int APPSFLYER;
    protected int PIXAPI;
    protected int FACEBOOK;
    protected int GOOGLE;
    
    private AppEventsLogger appEventsLogger;

    private ThreadPoolExecutor longFunctionsExecutor = ExecutorFactory.create(1, 1);

    private final AtomicReference<Map<String, Object>> conversionDataAtomic = new AtomicReference<>();

    private final AtomicReference<Map<String, String>> appOpenAttributionAtomic = new AtomicReference<>();

	
	/**
	 * Uses the activity's application context to create the logger; the system info supplies the
	 * package name and version stored in superprops.
	 */
	public ZAnalytics(Activity activity, ZSystemInfo system, Preferences prefs) {
		this.activity = activity;
		this.app = activity.getApplicationContext();
		this.prefs = prefs;

		try {
            superprops.put("app", "King of Thieves");
            superprops.put("package", system.getPackageName());
            superprops.put("version", system.getAppVersion());
            superprops.put("market", "google");
        } catch (JSONException e) {
            e.printStackTrace();
        }

		appEventsLogger = AppEventsLogger.newLogger(app);
	}

	/**
	 * Copies the UTM parameters found by ZInstallReceiver into a new map and returns an iterator
	 * over it. Returns null when there are none, whether the result is null or empty, so callers
	 * must check for null.
	 */
	public Iterator<Map.Entry<String, Object>> getConversionData() {
        Map<String, String> utms = new ZInstallReceiver().getUtmParams(activity);
        Map<String, Object> conversionData = null;

        if (utms != null && utms.size() > 0) {
            conversionData = new HashMap<String, Object>(utms);
        }

        return conversionData == null ? null : conversionData.entrySet().iterator();
    }

    /**
     * Reads a stored option through Preferences.getString.
     */
    String getOption(String key) {
        return prefs.getString(key);
    }

    // Incrementing properties
    public void incrementProperty(String key, int delta) {
        DebugLog.info(TAG, "Property incremented: " + key + " += " + delta);
    }

    public void initEnum(int flurry, int pix, int appsflyer, int facebook, int google) {
        FLURRY = flurry;
        PIXAPI = pix;
        APPSFLYER = appsflyer;
        FACEBOOK = facebook;
        GOOGLE = google;
    }

    // Log events
    public void logEvent(String eventName, int type) {
        DebugLog.info(TAG, "Event fired: " + eventName);

        // Only the FACEBOOK bit is checked, and the event is sent without parameters.
        if ((type & FACEBOOK) >= 1) {
            appEventsLogger.logEvent(eventName);
        }
    }

    public void logEvent(String key, Map<String, String> properties, int type) {
        DebugLog.info(TAG, "Event logged (with params): " + key);

        // For the GOOGLE bit only the key ecommerce is handled, and it needs id, price and
        // currency. If any of these is missing, a line is logged and nothing is passed on.
        if ((type & GOOGLE) >= 1) {
            if (key.equals("ecommerce")) {
                String productId = properties.get("id");
                String price = properties.get("price");
                String currencyCode = properties.get("currency");
                if (productId == null || price == null || currencyCode == null) {
                    DebugLog.info(TAG, "Wrong ecommerce event params");
                } else {
                    logEcommerceEvent(productId, price, currencyCode);
                    DebugLog.info(TAG, "Ecommerce event (" + productId + ", " + price + ", " +currencyCode + ")");
                }
            }
        }

        if ((type & FACEBOOK) >= 1) {
            try {
                // Every property is copied as a string into a Bundle; any exception while building
                // or sending it is printed and swallowed.
                Bundle params = new Bundle();
                for (Map.Entry<String, String> param : properties.entrySet()) {
                    params.putString(param.getKey(), param.getValue());
                }

                appEventsLogger.logEvent(key, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logTutorialCompleted(int type) {
        DebugLog.info(TAG, "Tutorial completed");
        if ((type & FACEBOOK) >= 1) {
            try {
                appEventsLogger.logEvent("fb_mobile_tutorial_completion");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logPurchase(double price, String currencyCode, String param, int type) {
        DebugLog.info(TAG, "Purchase logged: " + price + " " + currencyCode);
        if ((FACEBOOK & type) >= 1) {
            try {
                // An unknown currency code makes Currency.getInstance throw; the catch prints the
                // error, so no purchase is logged.
                appEventsLogger.logPurchase(new BigDecimal(price), Currency.getInstance(currencyCode));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logPurchaseWithVerification(double price, String currencyCode, String productId, String data, String signature, int type) {
        DebugLog.info(TAG, "Purchase with verification logged: " + price + " " + currencyCode);

    }

    public void logEvent(String eventName, String param, int type) {
        DebugLog.info(TAG, "Event logged: " + eventName + " " + param);
    }

    public void logEcommerceEvent(String productId, String price, String currencyCode) {

    }

	public void setCurrencyCode(String code, int type) {
		DebugLog.info(TAG, "Currency set: " + code);
	}

	// Set user property
	public void setProperty(String key, String value) {
		DebugLog.info(TAG, "Property set: " + key + " = " + value);
	}

	//
	// App status
	//

	public void onStart() {
	}

	public void onStop() {
	}

	public Iterator<Map.Entry<String, String>> getAppOpenAttribution() {
		return null;
	}
	
	public void trackPayment(Map<String, String> params, Map<String, String> eventValues) {
	}

	public String getAppsflyerDeviceId() {
		return "";
	}

	//
	// ZActivity lifecycle
	//

	@Override
	public void zOnPause() {
	}

	@Override
	public void zOnResume() {
	}

	@Override
	public void zOnDestroy() {
	}
}
