/*
 * Schedules a one-shot alarm that delivers a notification data bundle to
 * NotificationBroadcastReceiver after a delay given in seconds.
 */
package com.zf3.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

public class AlarmScheduler {

    public static final int MISSING_INT = -1;
    public static final int DEFAULT_DELAY_SECONDS = 1;

    public static void scheduleNotification(Context context, int id, int delay, Bundle notification) {

        Intent alarmIntent = new Intent(context, NotificationBroadcastReceiver.class);
        alarmIntent.putExtra(NotificationKeys.EXTRA_NOTIFICATION, notification);

        // The id is the request code, so scheduling the same id again updates the existing
        // PendingIntent's extras and replaces its alarm; cancel finds it by the same id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                id,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar timeIn = Calendar.getInstance();
        // For example, a delay of 1 fires about one second from now.
        timeIn.add(Calendar.SECOND, delay);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeIn.getTimeInMillis(), pendingIntent);
    }
}
