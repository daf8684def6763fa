/*
 * Tracks online state across connectivity broadcasts and starts the service when the device goes
 * from offline to online.
 */
package sdk.wappier.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import sdk.wappier.com.WappierSdk;
import sdk.wappier.com.services.WappierService;

import unnamed.SettingsStore;
import unnamed.ConnectivityUtils;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("wappier SDK","ConnectivityChangeReceiver");
        WappierSdk.getInstance().setContext(context);
        final SettingsStore settings = WappierSdk.settings;
        // Defaults to false, so the first broadcast received while connected starts the service.
        final boolean isOnlineLast = settings.getBoolean("is online", false);
        final boolean isOnlineNow = ConnectivityUtils.isConnected(context);
        // Restart the service only when connectivity has just come back
        if (isOnlineNow && !isOnlineLast){
            context.startService(new Intent(context, WappierService.class));
        }
        // Stored on every broadcast, so two online broadcasts in a row start the service once.
        settings.putBoolean("is online", isOnlineNow);
    }
}
