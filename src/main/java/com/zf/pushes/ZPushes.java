/*
 * Builds and posts a system notification from a push data bundle, local or remote, but only while
 * the app is not in the foreground. The lifecycle callbacks keep the shared static flag
 * appIsRunning current: resume sets it, pause and destroy clear it, and sendNotification returns
 * early while it is set. Helper methods read the title, text, code, channel, sound choice and
 * unique id from the bundle, each with a fixed fallback. The launch intent carries these values
 * back into the app when the user taps the notification.
 */
package com.zf.pushes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.zaldelix.thieves.google.R;
import com.zf.LifecycleListener;
import com.zf.utils.DebugLog;

public class ZPushes implements LifecycleListener
{
    private static final String TAG = "ZPushes";

    // Channel for android pushes
    private static final String DEFAULT_CHANNEL_ID = "default";
    private static final String DEFAULT_CHANNEL_NAME = "default";

    /**
     * getCode keeps a p value only when it is longer than this, so a six-character value is kept
     * and a five-character one gives an empty code.
     */
    private static final Integer pCodeLength = 5;
    /**
     * Static and shared by all instances; it stays false until the first zOnResume, so
     * notifications are posted before any resume.
     */
    private static boolean appIsRunning = false;

    public static final String CHANNEL_ID_KEY = "channel";
    public static final String CHANNEL_NAME_KEY = "channelName";
    public static final String SOUNDS_KEY = "playSounds";

    /**
     * Of these public static fields, only pushCustomData is written in this class, by
     * sendNotification.
     */
    public static int pushType = PushType.None.ordinal();
    public static int pushId = 0;
    public static String pushTitle = "";
    public static String pushMessage = "";
    public static String pushCustomData = "";

    /**
     * Ordinals travel in intents: Remote (ordinal 2) is the pushType extra used when the bundle
     * has none.
     */
    public enum PushType
    {
        None, Local, Remote
    }

    public static native void remoteNotificationReceived(boolean launch);
    public static native void pushRegIdReceived(String regid);

    @Override
    public void zOnDestroy()
    {
        appIsRunning = false;
    }

    @Override
    public void zOnPause()
    {
        appIsRunning = false;
    }

    @Override
    public void zOnResume()
    {
        appIsRunning = true;
    }

    /**
     * Returns the bundle's channel value or "default"; any exception, such as one from a null
     * bundle, also yields "default".
     */
    private static String getChannelId(Bundle bundle)
    {
        String channelId = DEFAULT_CHANNEL_ID;
        try {
            String channelIdFromMessage = bundle.getString(CHANNEL_ID_KEY, DEFAULT_CHANNEL_ID);
            channelId = channelIdFromMessage != null ? channelIdFromMessage : channelId;
        } catch (Exception ignored) {}

        return channelId;
    }

    // Falls back to the channel id when no name is given or found in resources
    private static String getChannelName(Bundle bundle, Context context, String channelId)
    {
        String channelName = channelId;
        try {
            String channelNameFromMessage = bundle.getString(CHANNEL_NAME_KEY);
            if (channelNameFromMessage == null) {
                // Looks for a string resource named after the channel id; getIdentifier returns 0
                // when there is none, so channel "default" with no such resource keeps the name
                // "default".
                int nameResourceId = context.getResources().getIdentifier(channelId, "string", context.getPackageName());
                if (nameResourceId != 0) {
                    channelNameFromMessage = context.getResources().getString(nameResourceId);
                }
            }
            channelName = channelNameFromMessage != null ? channelNameFromMessage : channelName;
        } catch (Exception ignored) {}

        return channelName;
    }

    /**
     * Sound stays on unless the bundle holds the playSounds key; a stored value that is not a
     * boolean makes getBoolean return false.
     */
    private static boolean shouldPlaySounds(Bundle bundle)
    {
        boolean playSound = true;
        try {
            if (bundle.keySet().contains(SOUNDS_KEY))
                playSound = bundle.getBoolean(SOUNDS_KEY);
        } catch (Exception ignored) {}

        return playSound;
    }

    private static Intent getLaunchIntent(final Context context)
    {
        return context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * The result is both the PendingIntent request code and the notification id, so pushes without
     * uniqueID all use 1 and each replaces the one before.
     */
    private static int getUniqueId(Bundle bundle)
    {
        int requestId = 1;
        if (bundle.containsKey("uniqueID"))
            requestId = bundle.getInt("uniqueID");
        return requestId;
    }

    /**
     * Takes the first payload, message or content key, matched ignoring case, in the bundle's key
     * iteration order rather than by priority. A payload value must be non-empty, while message
     * and content may be empty strings; if none match, the result is "".
     */
    private static CharSequence getMessageText(Bundle bundle)
    {
        CharSequence messageText = "";
        try {
            for (String key : bundle.keySet()) {
                if (key.compareToIgnoreCase("payload") == 0) {
                    String m = bundle.getString(key);
                    if (m != null && m.length() > 0) {
                        DebugLog.debug(TAG, String.format("onMessage: %s = %s", key, m));
                        messageText = m;
                        break;
                    }
                }
                else if (key.compareToIgnoreCase("message") == 0) {
                    String m = bundle.getString(key);
                    if (m != null) {
                        messageText = m;
                        break;
                    }
                }
                else if (key.compareToIgnoreCase("content") == 0) {
                    String m = bundle.getString(key);
                    if (m != null) {
                        messageText = m;
                        break;
                    }
                }
            }
        } catch (NullPointerException ignored) {}

        return messageText;
    }

    /**
     * Scans every key, so a later key equal to p ignoring case overwrites an earlier one; a null
     * value throws, and the catch keeps whatever was found so far.
     */
    private static CharSequence getCode(Bundle bundle)
    {
        CharSequence code = "";
        try {
            for (String key : bundle.keySet()) {
                if (key.compareToIgnoreCase("p") == 0) {
                    if (bundle.getString(key).length() > pCodeLength) {
                        code = bundle.getString(key);
                    }
                }
            }
        } catch (NullPointerException ignored) {
        }

        return code;
    }

    /**
     * Returns "" rather than null when no non-empty match exists, so callers can call toString or
     * length on the result directly.
     */
    private static CharSequence lookForKey(Bundle bundle, String key)
    {
        CharSequence message = "";
        try {
            for (String k : bundle.keySet()) {
                if (k.compareToIgnoreCase(key) == 0) {
                    String m = bundle.getString(k);
                    if (m != null && m.length() > 0) {
                        message = m;
                        break;
                    }
                }
            }
        } catch (NullPointerException ignored) {}

        return message;
    }

    private static String getApplicationName(Context context)
    {
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException ignored) {}

        // Uses "(unknown)" when this package's info cannot be found.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
    }

    /**
     * The launch intent is filled before the PendingIntent is created. FLAG_UPDATE_CURRENT
     * replaces the extras of an existing PendingIntent with the same request id, so a tap carries
     * the latest push's data.
     */
    public static void sendNotification(Context context, Bundle bundle)
    {
        // While the app is in the foreground, nothing is posted and pushCustomData is left
        // unchanged.
        if (appIsRunning)
            return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        long timeStamp = System.currentTimeMillis();

        CharSequence title = lookForKey(bundle, "title");
        pushCustomData = lookForKey(bundle, "customData").toString();

        // lookForKey never returns null, so only the empty case leads to the app label.
        if (title == null ||
            title.length() == 0) {
            title = getApplicationName(context);
        }

        CharSequence messageText = getMessageText(bundle);

        Intent notificationIntent = getLaunchIntent(context);
        notificationIntent.putExtra("p", getCode(bundle));

        // These extras are read back when the app is launched from the notification. When the
        // bundle lacks them, requestCode defaults to -1, pushType to Remote's ordinal and isPush
        // to true.
        notificationIntent.putExtra("requestCode", bundle.getInt("requestCode", -1));
        notificationIntent.putExtra("pushType", bundle.getInt("pushType", PushType.Remote.ordinal()));
        notificationIntent.putExtra("isPush", bundle.getBoolean("isPush", true));

        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("message", messageText);

        int requestId = getUniqueId(bundle);

        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                requestId,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getChannelId(bundle);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                .setSmallIcon(R.drawable.e)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.a))
                .setContentIntent(contentIntent)
                .setTicker(messageText)
                .setContentText(messageText)
                .setContentTitle(title)
                .setWhen(timeStamp)
                .setAutoCancel(true)
                .setDefaults(shouldPlaySounds(bundle)
                        ? Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS
                        : Notification.DEFAULT_LIGHTS);

        // Channels exist only from Android 8.0 (O). Creating the channel on each push re-registers
        // the same id rather than adding a new channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getChannelName(bundle, context, channelId);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Posting under requestId replaces any shown notification that has the same id.
        notificationManager.notify(requestId, builder.build());
    }

}
