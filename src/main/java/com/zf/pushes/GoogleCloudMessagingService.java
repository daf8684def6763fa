/*
 * Re-broadcasts each remote push's data bundle as an intent with a fixed action to the broadcast
 * receivers in this app's package, sending each receiver its own explicitly addressed copy. The
 * deleted-messages, message-sent and send-error callbacks do nothing.
 */
package com.zf.pushes;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.List;

public class GoogleCloudMessagingService extends GcmListenerService
{
    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        Intent intent = new Intent();
        intent.setAction("com.zf3.notifications.REMOTE_MESSAGE_RECEIVED");
        intent.putExtras(data);

        broadcastToReceivers(this, intent);
    }

    /**
     * Resolves the matching receivers once, then sets the component on each copy, so every
     * broadcast goes to exactly one receiver.
     */
    private static void broadcastToReceivers(Context context, Intent intent)
    {
        // Only this app's receivers are asked for, so no other app gets the message.
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo receiver : receivers)
        {
            // A fresh copy per receiver leaves the shared intent unchanged between iterations;
            // with no matching receivers nothing is sent.
            Intent intentClone = new Intent(intent);
            intentClone.setComponent(new ComponentName(receiver.activityInfo.applicationInfo.packageName, receiver.activityInfo.name));
            context.sendBroadcast(intentClone);
        }
    }

    @Override
    public void onDeletedMessages()
    {
    }

    @Override
    public void onMessageSent(String msgId)
    {
    }

    @Override
    public void onSendError(String msgId, String error)
    {
    }
}
