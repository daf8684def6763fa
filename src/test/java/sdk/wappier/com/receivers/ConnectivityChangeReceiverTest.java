/*
 * Checks that a connectivity broadcast starts WappierService only on going from offline to online.
 * broadcast sets Robolectric's active network to a connected Wi-Fi network or to none, sends
 * CONNECTIVITY_ACTION, then idles the main looper so the receiver has run before the
 * started-service queue is read.
 */
package sdk.wappier.com.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import sdk.wappier.com.services.WappierService;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void comingBackOnlineStartsTheServiceOnce() {
        broadcast(false);
        assertNull(shadowOf(app).getNextStartedService());

        broadcast(true);
        assertEquals(WappierService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        broadcast(true);
        // getNextStartedService removed the first start from the queue, so a null here means the
        // repeated online broadcast started nothing.
        assertNull("still online", shadowOf(app).getNextStartedService());
    }
}
