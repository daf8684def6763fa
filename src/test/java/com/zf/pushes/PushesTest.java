package com.zf.pushes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zaldelix.thieves.google.R;
import com.zf.NativeLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.notifications.AndroidNotificationManager;
import com.zf3.notifications.FirebaseInstanceIdService;
import com.zf3.notifications.FirebaseMessagingService;

import appcontext.AppContextHolder;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushesTest {
    private Application app;
    private ShadowNotificationManager shown;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shown = shadowOf(app.getSystemService(NotificationManager.class));
        ComponentName launcher = new ComponentName(app, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @After
    public void tearDown() {
        new ZPushes().zOnPause();
        EventBus.getDefault().post(new GameActivityOnDestroyCalled());
    }

    private static Intent message(String title, String text) {
        return new Intent().putExtra("title", title).putExtra("message", text);
    }

    private <T extends Service> void start(Class<T> service, Intent intent) {
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent shownPushLaunchIntent() {
        Notification push = shown.getNotification(1);
        return shadowOf(push.contentIntent).getSavedIntent();
    }

    @Test
    public void firebaseMessageIsBroadcastAndShownAsARemotePush() {
        start(FirebaseMessagingService.class, message("Raid", "The vault is open"));

        assertEquals("com.zf3.notifications.REMOTE_MESSAGE_RECEIVED", shadowOf(app).getBroadcastIntents().get(0).getAction());
        Notification push = shown.getNotification(1);
        assertEquals("Raid", push.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.e, push.getSmallIcon().getResId());
        Intent launch = shownPushLaunchIntent();
        assertTrue(launch.getBooleanExtra("isPush", false));
        assertEquals(ZPushes.PushType.Remote.ordinal(), launch.getIntExtra("pushType", -1));
        assertEquals("The vault is open", launch.getCharSequenceExtra("message").toString());
    }

    @Test
    public void gcmMessageIsShownAsAPush() {
        start(GoogleCloudMessagingService.class, message("Raid", "Second wave").putExtra("from", "sender"));
        assertEquals("Second wave", shown.getNotification(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void noPushIsShownWhileTheAppIsResumed() {
        new ZPushes().zOnResume();
        start(FirebaseMessagingService.class, message("Raid", "Hidden"));
        assertEquals(0, shown.size());
    }

    @Test
    public void newAndRefreshedTokensReachNativeCode() {
        new AndroidNotificationManager(7);
        NativeLog log = NativeLog.start();

        start(FirebaseMessagingService.class, new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "abc"));
        start(FirebaseInstanceIdService.class, new Intent());

        assertEquals(Arrays.asList(
                "native AndroidNotificationManager.onInstanceIdTokenReceived(7)",
                "native AndroidNotificationManager.onInstanceIdTokenReceived(7)"), log.lines());
    }
}
