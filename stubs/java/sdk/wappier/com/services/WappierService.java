/* Stand-in for the loyalty SDK's background service (sdk.wappier.com.services): it has no work, so it stops. */
package sdk.wappier.com.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WappierService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
