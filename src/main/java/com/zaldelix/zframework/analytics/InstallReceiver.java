/*
 * Captures the install referrer broadcast and splits its query string into key/value pairs. It
 * saves them in the "thieves" preferences file, then passes the intent on to Google Analytics'
 * CampaignTrackingReceiver. getUtmParams reads four utm_ keys back from that file, so it returns
 * an empty map until a referrer has been stored.
 */
package com.zaldelix.zframework.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.zf3.core.ZLog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class InstallReceiver extends BroadcastReceiver {

    /**
     * Drops everything up to the first '?', then splits on '&' and '='; "x?utm_source=ads&k" gives
     * {utm_source=ads}. Pairs without a value are skipped, "a=b=c" keeps "b", a repeated key keeps
     * its last value, and nothing is URL-decoded.
     */
    private static HashMap<String, String> parseReferrer(String referrer) {
        HashMap<String, String> res = new HashMap<String, String>();

        int questionMarkPos = referrer.indexOf("?");
        if (questionMarkPos != -1) {
            referrer = referrer.substring(questionMarkPos + 1);
        }

        for (String pair : referrer.split("&")) {
            String[] el = pair.split("=");
            if (el.length >= 2) {
                res.put(el[0], el[1]);
            }
        }
        return res;
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("thieves", Context.MODE_PRIVATE);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Bundle extras = intent.getExtras();
        String referrerStr = extras != null ? extras.getString("referrer") : null;
        if (referrerStr != null) {
            HashMap<String, String> referrer = parseReferrer(referrerStr);
            SharedPreferences prefs = getPrefs(ctx);
            SharedPreferences.Editor edit = prefs.edit();
            // Stores every parsed key, not only the utm_ ones.
            for (Map.Entry<String, String> entry: referrer.entrySet()) {
                edit.putString(entry.getKey(), entry.getValue());
                ZLog.info("InstallReceiver", "UTM Tag: " + entry.getKey() + " -> " + entry.getValue());
            }
            edit.commit();
        }
        // Forwarded even when no referrer extra was present.
        new CampaignTrackingReceiver().onReceive(ctx, intent);
    }

    private void putUtmValue(SharedPreferences prefs, String key, Map<String, String> req) {
        String utm = prefs.getString(key, "");
        if (!utm.isEmpty()) {
            req.put(key, utm);
        }
    }

    public Map<String, String> getUtmParams(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        // Keys come back sorted, and absent or empty values are left out.
        Map<String, String> res = new TreeMap<String, String>();
        putUtmValue(prefs, "utm_source", res);
        putUtmValue(prefs, "utm_campaign", res);
        putUtmValue(prefs, "utm_medium", res);
        putUtmValue(prefs, "utm_content", res);
        return res;
    }

}
