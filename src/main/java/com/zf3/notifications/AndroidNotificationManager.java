/*
 * Connects notification features to native code identified by nativeHandle: permission requests,
 * Firebase token retrieval, scheduling and cancelling local notifications, and reporting launches
 * from a notification. Native code calls in through the public methods, and results go back
 * through the native callbacks. Permission results, token refreshes and new intents arrive later
 * as EventBus events. The instance registers with EventBus and AppContextHolder on construction
 * and unregisters when the game activity is destroyed, after which those events no longer reach
 * it.
 */
package com.zf3.notifications;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zf3.core.ZLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.NewIntentReceived;
import com.zf3.core.events.PermissionsResultReceived;
import com.zf3.notifications.events.InstanceIdTokenReceived;

import appcontext.AppContextHolder;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AndroidNotificationManager {

    /**
     * Tags this class's permission request so that onPermissionsResultReceived ignores results
     * from other requests.
     */
    private final int requestCode = 12001;

    /**
     * POST_NOTIFICATIONS exists only from API 33 (TIRAMISU), and each method that checks it
     * returns early below that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private final String notificationPermission = Manifest.permission.POST_NOTIFICATIONS;
    /**
     * Passed back on every native callback so that native code can find its own object.
     */
    private final long nativeHandle;

    public AndroidNotificationManager(long nativeHandle) {

        this.nativeHandle = nativeHandle;
        EventBus.getDefault().register(this);

        AppContextHolder.getInstance().register(AndroidNotificationManager.class, this);
    }

    @Subscribe
    public void onApplicationWillTerminate(GameActivityOnDestroyCalled event) {
        EventBus.getDefault().unregister(this);

        AppContextHolder.getInstance().register(AndroidNotificationManager.class, null);
    }

    /**
     * Called on permission request results.
     *
     * Calls onRegisterForNotificationsSucceeded if requestCode and requested permission are processed, and permission is granted.
     * Calls onRegisterForNotificationsFailed if permission is denied.
     */
    @Subscribe
    public void onPermissionsResultReceived(PermissionsResultReceived permissionsResultReceived) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        if (permissionsResultReceived.requestCode != requestCode) {
            // different request code
            return;
        }

        // Loops only up to the shorter of the two arrays, so mismatched lengths cannot index past
        // either one. Each entry for the notification permission triggers one callback, whether
        // granted or not.
        for (int i = 0; i < Math.min(permissionsResultReceived.permissions.length, permissionsResultReceived.grantResults.length); i++) {
            if (!Objects.equals(permissionsResultReceived.permissions[i], notificationPermission)) {
                continue;
            }

            int grantResult = permissionsResultReceived.grantResults[i];
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                onRegisterForNotificationsSucceeded(nativeHandle);
            } else {
                onRegisterForNotificationsFailed(nativeHandle);
            }
        }
    }

    @Subscribe
    public void onInstanceIdTokenReceived(InstanceIdTokenReceived event) {
        // Only tells native code that a new token exists; the token itself is not passed, and
        // requestToken retrieves it.
        onInstanceIdTokenReceived(nativeHandle);
    }

    @Subscribe
    public void onNewIntent(NewIntentReceived event) {

        // Only launches whose activity intent carries a notification bundle count as woken by a
        // notification.
        if (getNotificationBundle() == null) {
            return;
        }

        onHasBeenWokenByNotification(nativeHandle);
    }

    private native void onHasBeenWokenByNotification(long nativeHandle);

    private native void onInstanceIdTokenReceived(long nativeHandle);

    private native void onInstanceIdTokenRetrieved(long nativeHandle, String token);

    private native void onRegisterForNotificationsSucceeded(long nativeHandle);

    private native void onRegisterForNotificationsFailed(long nativeHandle);

    public void cancel(int id) {

        Context applicationContext = AppContextHolder.getInstance().getContext();

        Intent alarmIntent = new Intent(applicationContext, NotificationBroadcastReceiver.class);
        // FLAG_NO_CREATE returns the existing PendingIntent, or null, instead of making a new one.
        // It matches the one from AlarmScheduler because the component and the request code id are
        // the same, and extras are ignored in the match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext,
                id,
                alarmIntent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        if (pendingIntent == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
    }

    public void clearShown() {

        Context context = AppContextHolder.getInstance().getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes notifications this app has already shown; alarms still pending are untouched,
        // and cancel handles those.
        manager.cancelAll();
    }

    public String getNotificationActionId() {
        // Reads the extras that the launch intent carries when the app was opened from a
        // notification or from one of its action buttons.
        Bundle extras = AppContextHolder.getInstance().getActivity().getIntent().getExtras();

        return extras != null ? extras.getString(NotificationKeys.EXTRA_ACTION_ID) : null;
    }

    public Bundle getNotificationBundle() {
        Bundle extras = AppContextHolder.getInstance().getActivity().getIntent().getExtras();

        return extras != null ? extras.getBundle(NotificationKeys.EXTRA_NOTIFICATION) : null;
    }

    public boolean isRegisteredForNotifications() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below API 33 there is no runtime permission, so notifications count as allowed.
            return true;
        }

        Activity activity = AppContextHolder.getInstance().getActivity();
        return ContextCompat.checkSelfPermission(
                activity, notificationPermission
        ) == PackageManager.PERMISSION_GRANTED;
    }

    public void registerForNotifications() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            onRegisterForNotificationsSucceeded(nativeHandle);
            return;
        }

        Activity activity = AppContextHolder.getInstance().getActivity();
        boolean granted = ContextCompat.checkSelfPermission(activity, notificationPermission)
                == PackageManager.PERMISSION_GRANTED;

        if (granted) {
            onRegisterForNotificationsSucceeded(nativeHandle);
        } else {
            // The answer arrives later as a PermissionsResultReceived event, handled by
            // onPermissionsResultReceived.
            activity.requestPermissions(new String[]{notificationPermission}, requestCode);
        }
    }

    public void requestToken() {

        // Runs asynchronously: on success the token goes to native code, while a failure is only
        // logged and native code gets no callback.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        ZLog.info("Notifications", "Token retrieved: " + token);

                        onInstanceIdTokenRetrieved(nativeHandle, token);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        ZLog.writeErrorWithStack("Notifications", "Token retrieval failed: ", exception);
                    }
                });
    }

    public void schedule(Bundle data) {

        // A bundle without an id is scheduled under -1, and a bundle without a delay fires after
        // one second.
        int id = data.getInt(NotificationKeys.KEY_ID, AlarmScheduler.MISSING_INT);
        int delay = data.getInt(NotificationKeys.KEY_DELAY, AlarmScheduler.DEFAULT_DELAY_SECONDS);

        AlarmScheduler.scheduleNotification(AppContextHolder.getInstance().getContext(), id, delay, data);
    }

}
