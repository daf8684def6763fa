/*
 * Logs each refreshed Firebase instance ID token and announces the refresh on the default
 * EventBus.
 */
package com.zf3.notifications;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zf3.notifications.events.InstanceIdTokenReceived;

import org.greenrobot.eventbus.EventBus;

public class FirebaseInstanceIdService extends com.google.firebase.iid.FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String log = "Refreshed token received: \"%s\".";
        Log.d("Notifications", String.format(log, FirebaseInstanceId.getInstance().getToken()));

        // The event carries no token, so subscribers must read it from FirebaseInstanceId
        // themselves.
        EventBus.getDefault().post(new InstanceIdTokenReceived());
    }
}
