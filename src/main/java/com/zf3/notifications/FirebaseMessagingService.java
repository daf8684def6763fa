/*
 * Receives Firebase Cloud Messaging callbacks and rebroadcasts them to this app's own broadcast
 * receivers as explicit intents. A data message becomes a REMOTE_MESSAGE_RECEIVED broadcast, with
 * each data entry as a string extra. A refreshed token is posted on EventBus, where
 * AndroidNotificationManager picks it up, and is also broadcast as FIREBASE_TOKEN_RECEIVED with a
 * "token" extra.
 */
package com.zf3.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.zf3.notifications.events.InstanceIdTokenReceived;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Copies each entry as a string extra; an empty map gives an empty bundle.
     */
    private static Bundle toBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        return bundle;
    }

    private static void broadcastToReceivers(Context context, Intent sourceIntent) {
        // sends an explicit copy of the intent to each receiver of this app that matches it

        sourceIntent.setPackage(context.getPackageName());

        // Because the package was set above, the query only finds receivers of this app.
        PackageManager packageManager = context.getPackageManager();
        final int flags = 0;
        List<ResolveInfo> receiveInfos = packageManager.queryBroadcastReceivers(sourceIntent, flags);
        for (ResolveInfo info : receiveInfos) {
            if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }

            // Makes one copy per receiver with its component set; explicit broadcasts reach
            // manifest-declared receivers, which implicit broadcasts do not on recent Android
            // versions.
            Intent explicitIntent = new Intent(sourceIntent);
            explicitIntent.setComponent(new ComponentName(
                    info.activityInfo.applicationInfo.packageName,
                    info.activityInfo.name
            ));

            context.sendBroadcast(explicitIntent);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with no data payload, such as notification-only ones, are not rebroadcast.
        if (remoteMessage.getData().size() > 0) {

            Map<String, String> data = remoteMessage.getData();
            Intent intent = new Intent();
            intent.setAction("com.zf3.notifications.REMOTE_MESSAGE_RECEIVED");
            intent.putExtras(toBundle(data));

            broadcastToReceivers(this, intent);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("Notifications", String.format("Refreshed token received: \"%s\".", token));

        EventBus.getDefault().post(new InstanceIdTokenReceived(token));

        Intent intent = new Intent();
        intent.setAction("com.zf3.notifications.FIREBASE_TOKEN_RECEIVED");

        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        intent.putExtras(bundle);

        broadcastToReceivers(this, intent);
    }
}
