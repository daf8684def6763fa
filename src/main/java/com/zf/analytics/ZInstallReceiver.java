/*
 * Stores install-referrer parameters from a broadcast in the private "thieves" preferences and
 * reads UTM values back from them. onReceive parses the referrer extra with parseReferrer and
 * writes every key/value pair it finds. getUtmParams later returns only the four utm_ keys that
 * hold non-empty values.
 */
package com.zf.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zf.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ZInstallReceiver extends BroadcastReceiver {

    static final String TAG = "ZInstallReceiver";
    
    /**
     * Keys that were never stored, or were stored as an empty string, are left out of data.
     */
    private void putIfPresent(SharedPreferences preferences, String key, Map<String, String> data)
    {
        String value = preferences.getString(key, "");
        if (!value.isEmpty())
            data.put(key, value);
    }

    /**
     * Example: "details?utm_source=ads&x&utm_medium=cpc" becomes {utm_source=ads, utm_medium=cpc}.
     * "x" has no "=" and is dropped, and for "a=b=c" only "b" is kept. For a duplicate key the
     * last value wins.
     */
    private static HashMap<String, String> parseReferrer(String referrer)
    {
        HashMap<String, String> values = new HashMap<String, String>();
        // In case referrer is in url form, skip to the query part
        int i = referrer.indexOf("?");
        if (i != -1)
        {
            referrer = referrer.substring(i + 1);
        }
        String[] tags = referrer.split("&");
        for (String s : tags)
        {
            String[] parts = s.split("=");
            if (parts.length >= 2)
                values.put(parts[0], parts[1]);   
        }
        return values;
    }
    
    private static SharedPreferences getPrefs(Context context)
    {
        return context.getSharedPreferences("thieves", Context.MODE_PRIVATE);
    }

    /**
     * The TreeMap keeps the returned keys in alphabetical order. Other referrer keys that
     * onReceive stored are not returned.
     */
    public Map<String, String> getUtmParams(Context context)
    {
        SharedPreferences prefs = getPrefs(context);
        TreeMap<String, String> data = new TreeMap<String, String>();
        
        putIfPresent(prefs, "utm_source", data);
        putIfPresent(prefs, "utm_campaign", data);
        putIfPresent(prefs, "utm_medium", data);
        putIfPresent(prefs, "utm_content", data);
        
        return data;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
	    Bundle extras = intent.getExtras();
	    String referrer = null;
	    if (extras != null) {
	        referrer = extras.getString("referrer");
	    }
	    if (referrer != null)
	    {
	        DebugLog.info(TAG, "onReceive, " + referrer);
	        HashMap<String, String> values = parseReferrer(referrer);
	        SharedPreferences.Editor editor = getPrefs(context).edit();
	        for (Map.Entry<String, String> tag : values.entrySet())
            {
	            editor.putString(tag.getKey(), tag.getValue());
	            DebugLog.info(TAG, "UTM Tag: " + tag.getKey() + " -> " + tag.getValue());
            }
	        // commit writes synchronously, so the values are on disk before onReceive returns.
	        editor.commit();
	    }
        else
        {
            DebugLog.warn(TAG, "onReceive, referrer string is null");
        }
	}
}
