/*
 * Turns an incoming push Bundle into a system notification that opens the app's launcher activity,
 * unless the app is in the foreground. showNotification calls the private helpers to read the
 * title, text, payload, request code, notification id and sound flag from the bundle, using
 * defaults for missing or malformed keys; title, text and payload keys are matched ignoring case.
 * The static inForeground flag is the only shared state: the lifecycle callbacks set and clear it,
 * and showNotification reads it across all instances.
 */
package com.zaldelix.zframework.pushes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.bl;

import com.zaldelix.zframework.ZLifecycle;
import com.zaldelix.zframework.log.ZLog;

import java.util.Iterator;
import java.util.Set;

public class ZPushes implements ZLifecycle {

    private static final String TAG = "ZPushes";
    
    public static final String PLAY_SOUNDS_KEY = "playSounds";
    
    private static final Integer MIN_PAYLOAD_LENGTH = 5;
    
    private static boolean inForeground = false;

    public static native void pushRegIdReceived(String regId);

    public static void showNotification(Context ctx, Bundle msg) {

        // Pushes that arrive between zOnResume and zOnPause or zOnDestroy are dropped, not shown.
        if (inForeground)
        {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        long when = System.currentTimeMillis();
        CharSequence title = getTitle(msg);
        // getTitle returns "" rather than null when no title is found, so this falls back to the
        // app label.
        if (title == null || title.length() == 0) {
            title = getAppLabel(ctx);
        }
        CharSequence text = getMessageText(msg);

        // getLaunchIntentForPackage gives the intent that starts this package's launcher activity.
        Intent launchIntent = getLaunchIntent(ctx);
        CharSequence payloadParam = getPayloadParam(msg);
        launchIntent.putExtra("p", payloadParam);
        // -1 when requestCode is absent or not an int.
        int appRequestCode = msg.getInt("requestCode", -1);
        launchIntent.putExtra("requestCode", appRequestCode);

        // make it reusable for different push notifications
        int uniqueId = getUniqueId(msg);

        // uniqueId is both the PendingIntent request code and the notification id. A repeat id
        // replaces the shown notification and, through FLAG_UPDATE_CURRENT, the earlier intent's
        // extras. Pushes without "uniqueID" all share id 1.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, uniqueId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        boolean playSound = shouldPlaySound(msg);
        
        bl builder = new bl(ctx.getApplicationContext());
        // drawable resource ids of the notification icons
        builder.a(2130837584);
        builder.a(BitmapFactory.decodeResource(ctx.getResources(), 2130837583));

        builder.a(pendingIntent);

        builder.e(text);
        builder.b(text);

        builder.a(title);
        builder.a(when);
        builder.d(true);
        builder.c( playSound ? Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS : Notification.DEFAULT_LIGHTS);

        Notification notification = builder.b();
        notificationManager.notify(uniqueId, notification);
    }

    /**
     * Keeps the value of a key equal to "p" ignoring case only if it is longer than
     * MIN_PAYLOAD_LENGTH, so "abcdef" (6) is kept and "abcde" (5) gives "". If several keys match,
     * the last one iterated wins. A matching key whose value is not a string makes getString
     * return null, and the caught exception resets the result to "".
     */
    private static CharSequence getPayloadParam(Bundle msg) {
        String payload = "";
        try
        {
            Set<String> keys = msg.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext())
            {
                String key = it.next();
                payload = (key.compareToIgnoreCase("p") == 0) && msg.getString(key).length() > MIN_PAYLOAD_LENGTH ? msg.getString(key) : payload;
            }
        }
        catch (NullPointerException e)
        {
            payload = "";
        }

        return payload;
    }

    /**
     * Defaults to true, and only a present playSounds key can turn sound off; getBoolean reads a
     * non-boolean value, such as the string "true", as false.
     */
    private static boolean shouldPlaySound(Bundle msg) {

        boolean playSound = true;

        try
        {
            if (msg.keySet().contains(PLAY_SOUNDS_KEY))
            {
                playSound = msg.getBoolean(PLAY_SOUNDS_KEY);
            }
        }
        catch (Exception e) {
        }
        
        return playSound;
    }

    /**
     * Returns the first usable value among payload, message and content keys in key-set order, not
     * in that priority order. A payload needs a non-empty string, while message or content return
     * even an empty one; a null bundle ends in the catch with "".
     */
    private static CharSequence getMessageText(Bundle msg) {
        String text = "";
        try {
            Set<String> keys = msg.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (key.compareToIgnoreCase("payload") == 0) {
                    text = msg.getString(key);
                    if (text != null && text.length() > 0)
                    {
                        ZLog.debug(TAG, String.format("onMessage: %s = %s", key, text));
                        return text;
                    }
                } else if (key.compareToIgnoreCase("message") == 0) {
                    text = msg.getString(key);
                    if (text != null)
                    {
                        return text;
                    }
                } else if (key.compareToIgnoreCase("content") == 0) {
                    text = msg.getString(key);
                    if (text != null)
                    {
                        return text;
                    }
                }
            }
            return "";
        }
        catch (NullPointerException e)
        {
            text = "";
        }
        return text;
    }

    /**
     * Returns the first non-empty value under a key equal to "title" ignoring case, else "".
     */
    private static CharSequence getTitle(Bundle msg) {
        try {
            Set<String> keys = msg.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (key.compareToIgnoreCase("title") == 0) {
                    String title = msg.getString(key);
                    if (title != null && title.length() > 0)
                    {
                        return title;
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return "";
    }

    /**
     * Falls back to "(unknown)" when the package info lookup throws NameNotFoundException.
     */
    private static String getAppLabel(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo ai = null;
        try
        {
            ai = pm.getApplicationInfo(ctx.getPackageName(), 0);
        }
        catch (final PackageManager.NameNotFoundException e)
        {
        }
        return (String) ((ai != null) ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    /**
     * A uniqueID that is present but not an int reads as 0.
     */
    private static int getUniqueId(Bundle msg) {
        return msg.containsKey("uniqueID") ? msg.getInt("uniqueID") : 1;
    }

    private static Intent getLaunchIntent(Context ctx) {
        return ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    }

    @Override
    public void zOnResume() {
        inForeground = true;
    }

    @Override
    public void zOnPause() {
        inForeground = false;
    }

    @Override
    public void zOnDestroy() {
        inForeground = false;
    }
}
