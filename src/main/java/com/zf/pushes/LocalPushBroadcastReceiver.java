/*
 * Handles a local-push broadcast by logging it and passing the intent's extras to
 * ZPushes.sendNotification, which builds and posts the notification.
 */
package com.zf.pushes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zf.utils.DebugLog;

public class LocalPushBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        DebugLog.info("LocalPushBroadcastReceiver", "Received LocalPush intent");
        ZPushes.sendNotification(context, intent.getExtras());
    }
}
