/*
 * Turns notification data bundles into posted system notifications and routes taps back into the
 * app. onReceive takes the bundle from an alarm broadcast, skips it while a GameReadyEvent is
 * active, and passes it to NotificationBuilder. NotificationBuilder fills one
 * NotificationCompat.Builder with content, tap intent, sound, action buttons and channel, then
 * posts it. Tapping the notification launches the app directly with the bundle and action id as
 * extras. Action buttons go through NotificationActionListener first, which cancels the
 * notification. postedId gives posting and cancelling the same id.
 */
package com.zf3.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.config.DrawableResources;

import com.zf3.core.ZLog;

import appcontext.AppContextHolder;
import core.GameReadyEvent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Notifications are shown only when no GameReadyEvent is held or the held one is inactive.
     */
    static boolean isNotificationsAllowed() {

        GameReadyEvent gameReadyEvent = AppContextHolder.getInstance().get(GameReadyEvent.class);

        return gameReadyEvent == null || !gameReadyEvent.isActive();
    }

    /** The id a notification is posted and cancelled under: its collapse id shifted, or else KEY_ID. */
    static int postedId(Bundle data) {
        // The collapse id may be a number or its string form; 0, a missing key or an unparsable
        // value all mean there is no collapse id.
        int collapseId = BundleParser.getIntOrDefault(data, NotificationKeys.KEY_COLLAPSE_ID, 0);
        // Collapse ids are shifted into the upper 16 bits, so collapse id 3 gives 3 << 16 =
        // 196608, while a plain KEY_ID of 42 stays 42. A KEY_ID below 65536 can therefore never
        // equal a shifted collapse id. A missing KEY_ID makes getInt return 0.
        return collapseId == 0 ? data.getInt(NotificationKeys.KEY_ID) : collapseId << 16;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!isNotificationsAllowed()) {
            return;
        }

        // The bundle sits under EXTRA_NOTIFICATION, where AlarmScheduler puts it; an intent
        // without it is ignored.
        Bundle data = intent.getExtras().getBundle(NotificationKeys.EXTRA_NOTIFICATION);
        if (data == null) {
            return;
        }

        (new NotificationBuilder(context, data)).show();
    }

    /**
     * Builds and posts a notification described by the notification data bundle.
     */
    private static class NotificationBuilder {

        /**
         * The default action id is reserved for tapping the notification itself, so addActions
         * never makes a button for it.
         */
        static final String DEFAULT_CHANNEL_ID = "default";
        static final String DEFAULT_ACTION_ID = "default";

        private Bundle notificationData;
        private Context context;

        NotificationCompat.Builder builder;

        public NotificationBuilder(Context context, Bundle data) {
            this.context = context;
            this.notificationData = data;
        }

        private void createChannel() {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // channel created on Oreo and newer
                return;
            }

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // optional channel settings
            Bundle channelInfo = notificationData.getBundle(NotificationKeys.KEY_CHANNEL_INFO);

            String channelId = getChannelId();
            String channelName = channelInfo != null ? channelInfo.getString(NotificationKeys.KEY_CHANNEL_NAME) : null;
            if (channelName == null) {
                // Falls back to a string resource named after the channel id, then to the channel
                // id itself; for example, channel "default" with no such resource is named
                // "default".
                int resId = getResourceId(channelId, "string");
                if (resId != 0) {
                    channelName = context.getResources().getString(resId);
                }

                if (channelName == null) {
                    channelName = channelId;
                }
            }

            // check channel does not exist or has an invalid name to be updated
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            // An existing channel whose name already matches is left alone; otherwise the channel
            // is created or re-registered so the new name applies. The importance and sound of an
            // existing channel keep the values the system first recorded.
            if (channel != null && channel.getName().toString().equals(channelName)) {
                return;
            }

            // level of interruption
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            if (channelInfo != null) {
                // Values 0 to 4 map to NONE, MIN, LOW, DEFAULT and HIGH; any other number, or no
                // value, keeps IMPORTANCE_DEFAULT.
                switch (BundleParser.getIntOrDefault(channelInfo, NotificationKeys.KEY_CHANNEL_IMPORTANCE, importance)) {
                    case 0: importance = NotificationManager.IMPORTANCE_NONE; break;
                    case 1: importance = NotificationManager.IMPORTANCE_MIN; break;
                    case 2: importance = NotificationManager.IMPORTANCE_LOW; break;
                    case 3: importance = NotificationManager.IMPORTANCE_DEFAULT; break;
                    case 4: importance = NotificationManager.IMPORTANCE_HIGH; break;
                }
            }

            // create the channel object
            channel = new NotificationChannel(channelId, channelName, importance);

            // set sound
            Uri uri = getSoundUri();
            if (uri != null) {
                channel.setSound(uri, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
            }

            // register the channel with the system
            manager.createNotificationChannel(channel);
        }

        private Intent createActionIntent(String actionId) {
            // Uses this app's own launch intent; its extras let AndroidNotificationManager read
            // the bundle and the action id after the tap.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.putExtra(NotificationKeys.EXTRA_NOTIFICATION, notificationData);
            intent.putExtra(NotificationKeys.EXTRA_ACTION_ID, actionId);

            return intent;
        }

        private String getAppLabel() {

            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();

            ApplicationInfo appInfo = null;
            try {
                appInfo = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                ZLog.writeWarningWithStack("Notifications", String.format("Couldn't get application info for \"%s\".", packageName), e);
            }

            // Falls back to "(unknown)" when the application info cannot be read.
            return (String) (appInfo != null ? packageManager.getApplicationLabel(appInfo) : "(unknown)");
        }

        private String getChannelId() {
            Bundle channelInfo = notificationData.getBundle(NotificationKeys.KEY_CHANNEL_INFO);

            // Without channel info or a channel id the "default" channel is used, and both show
            // and createChannel call this so they agree.
            String channelId = channelInfo != null ? channelInfo.getString(NotificationKeys.KEY_CHANNEL_ID) : null;
            if (channelId == null) {
                channelId = DEFAULT_CHANNEL_ID;
            }

            return channelId;
        }

        private int getResourceId(String name, String type) {
            // Returns 0 when no resource with that name and type exists.
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        }

        private Uri getSoundUri() {

            Bundle channelInfo = notificationData.getBundle(NotificationKeys.KEY_CHANNEL_INFO);
            if (channelInfo == null) {
                // no channel info specified
                return null;
            }

            // custom user sound
            String soundName = channelInfo.getString(NotificationKeys.KEY_SOUND);
            if (soundName == null || soundName.isEmpty() ) {
                // unspecified
                return null;
            }

            return Uri.parse(String.format(
                    "%s://%s/raw/%s",
                    ContentResolver.SCHEME_ANDROID_RESOURCE, context.getPackageName(), soundName
            ));
        }

        private void addActions() {

            int id = notificationData.getInt(NotificationKeys.KEY_ID);

            String categoryId = notificationData.getString(NotificationKeys.KEY_CATEGORY_ID);
            // Buttons are added only when the data has both a category id and an actions bundle,
            // which maps each action id to its title.
            if (categoryId == null) {
                return;
            }

            Bundle actions = notificationData.getBundle(NotificationKeys.KEY_ACTIONS);
            if (actions == null) {
                return;
            }

            for (String actionId: actions.keySet()) {

                if (actionId.equals(DEFAULT_ACTION_ID)) {
                    // reserved "default" action id is utilized for content intent
                    continue;
                }

                // create an intent which triggers an action.
                Intent intent = new Intent(context, NotificationActionListener.class);
                intent.putExtra(NotificationKeys.EXTRA_NOTIFICATION, notificationData);
                intent.putExtra(NotificationKeys.EXTRA_ACTION_ID, actionId);
                intent.putExtra(NotificationKeys.KEY_CATEGORY_ID, categoryId);
                // the action id as intent action keeps each button's PendingIntent apart
                intent.setAction(actionId);

                // if the PendingIntent already exists, its extras are replaced with the new ones.
                PendingIntent actionIntent = PendingIntent.getBroadcast(
                    context,
                    id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // drawable resource named after the action id
                int icon = getResourceId(actionId, "drawable");

                // title from the "actions" data, or the action id itself
                String actionTitle = actions.getString(actionId);
                if (actionTitle == null) {
                    actionTitle = actionId;
                }

                NotificationCompat.Action action =
                        new NotificationCompat.Action(icon, actionTitle, actionIntent);

                builder.addAction(action);
            }
        }

        private void applyContent() {

            String title = notificationData.getString(NotificationKeys.KEY_TITLE);
            String message = notificationData.getString(NotificationKeys.KEY_MESSAGE);

            // A missing or empty title is replaced by the app label; the message may stay null.
            if (title == null || title.isEmpty()) {
                title = getAppLabel();
            }

            builder.setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(DrawableResources.iconSmall)
                    .setLargeIcon(BitmapFactory.decodeResource(
                            context.getResources(),
                            DrawableResources.iconLarge));
        }

        private void applyContentIntent(int id) {

            Intent intent = createActionIntent(DEFAULT_ACTION_ID);

            // FLAG_UPDATE_CURRENT makes a later notification with the same id refresh this tap
            // intent's extras instead of keeping the old ones.
            PendingIntent clickIntent = PendingIntent.getActivity(
                context,
                id,
                intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            builder.setContentIntent(clickIntent);
        }

        private void applySoundDefaults() {

            // From Android O the channel sound applies, so the builder sound is only set on older
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // not required for channels
                return;
            }

            Uri uri = getSoundUri();

            if (uri != null) {
                // custom user sound
                builder.setSound(uri);
                // Only the lights use defaults here, so the default sound does not override the
                // custom one.
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
            } else {
                // device default sound
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            }
        }

        public void show() {

            int id = notificationData.getInt(NotificationKeys.KEY_ID);
            String channelId = getChannelId();

            // The builder is created before the apply and add steps, because each of them writes
            // into it.
            builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
            builder.setAutoCancel(true);

            applyContent();
            applyContentIntent(id);
            applySoundDefaults();
            addActions();
            // Runs before notify so that the channel named in the builder exists when the
            // notification is posted; below Android O it does nothing.
            createChannel();

            Notification notification = builder.build();

            // get app notification manager service
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // notifications sharing a collapse id replace each other
            int notificationId = postedId(notificationData);
            manager.notify(notificationId, notification);
        }
    }

    /**
     * Triggered by a notification action button.
     *
     * Cancels the notification and launches the app with the notification data and the action id attached as extras.
     */
    public static class NotificationActionListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            // This is the same bundle that show used, so postedId yields the id the notification
            // was posted under and cancel removes exactly that one.
            Bundle notification = extras.getBundle(NotificationKeys.EXTRA_NOTIFICATION);
            String actionId = extras.getString(NotificationKeys.EXTRA_ACTION_ID);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(postedId(notification));

            // Launches the app with the bundle and the tapped action id, where
            // getNotificationBundle and getNotificationActionId read them.
            context.startActivity(createLaunchIntent(notification, actionId, context));
        }

        private static Intent createLaunchIntent(Bundle notification, String actionId, Context context) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.putExtra(NotificationKeys.EXTRA_NOTIFICATION, notification);
            intent.putExtra(NotificationKeys.EXTRA_ACTION_ID, actionId);

            return intent;
        }
    }
}
