/*
 * Feeds push messages and token events through the app's messaging services under Robolectric. It
 * checks the notifications posted, the broadcasts sent, and the push data the game picks up when
 * launched from a notification. It also checks the token callbacks that reach native code. setUp
 * calls ZPushes.zOnPause so the app counts as backgrounded, because a notification is expected
 * only while the game is not resumed.
 */
package com.zf.pushes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zaldelix.thieves.google.R;
import com.zf.NativeLog;
import com.zf.TestGame;
import com.zf3.notifications.AndroidNotificationManager;
import com.zf3.notifications.FirebaseInstanceIdService;
import com.zf3.notifications.FirebaseMessagingService;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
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
        // The shadow collects the notifications that the services post, by id.
        shown = shadowOf(app.getSystemService(NotificationManager.class));
        // the app is in the background (a game left resumed by an earlier test set it running)
        new ZPushes().zOnPause();
    }

    /**
     * Message intent with the "title" and "message" extras that the services read.
     */
    private static Intent message(String title, String text) {
        return new Intent().putExtra("title", title).putExtra("message", text);
    }

    /**
     * Creates the service with the intent, runs onStartCommand with flags 0 and start id 1, then
     * idles the main looper so that posted work such as notifications and broadcasts is done
     * before assertions.
     */
    private <T extends Service> void start(Class<T> service, Intent intent) {
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firebaseMessageIsShownAsARemotePushThatLaunchesTheGame() {
        start(FirebaseMessagingService.class, message("Raid", "The vault is open"));

        assertEquals("com.zf3.notifications.REMOTE_MESSAGE_RECEIVED", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The push is expected under notification id 1, titled from the message and using
        // R.drawable.e as its small icon.
        Notification push = shown.getNotification(1);
        assertEquals("Raid", push.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.e, push.getSmallIcon().getResId());

        // Launching the game with the intent saved in the notification's PendingIntent must fill
        // ZPushes' static fields: type Remote, plus the message's title and text.
        TestGame.start(shadowOf(push.contentIntent).getSavedIntent());
        assertEquals(ZPushes.PushType.Remote.ordinal(), ZPushes.pushType);
        assertEquals("Raid", ZPushes.pushTitle);
        assertEquals("The vault is open", ZPushes.pushMessage);
    }

    @Test
    public void gcmMessageIsShownAsAPushAndReachesNoOtherApp() {
        // A receiver in another installed package listens for the same REMOTE_MESSAGE_RECEIVED
        // action.
        ComponentName foreign = new ComponentName("com.other.app", "com.other.app.PushReceiver");
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = foreign.getPackageName();
        receiver.name = foreign.getClassName();
        PackageInfo other = new PackageInfo();
        other.packageName = foreign.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(other);
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(foreign,
                new IntentFilter("com.zf3.notifications.REMOTE_MESSAGE_RECEIVED"));

        start(GoogleCloudMessagingService.class, message("Raid", "Second wave").putExtra("from", "sender"));
        assertEquals("Second wave", shown.getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        // Every broadcast must name a component in this app's package, so the foreign receiver
        // can't be chosen for it.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertEquals(app.getPackageName(), sent.getComponent().getPackageName());
        }
    }

    @Test
    public void noPushIsShownWhileTheAppIsResumed() {
        // A game left resumed counts as foreground, so the message posts no notification.
        TestGame.start();
        start(FirebaseMessagingService.class, message("Raid", "Hidden"));
        assertEquals(0, shown.size());
    }

    @Test
    public void newAndRefreshedTokensReachNativeCode() {
        // The manager is built with 7, and its native callbacks carry that number; two such lines
        // show that both token events reached it.
        AndroidNotificationManager manager = new AndroidNotificationManager(7);
        NativeLog log = NativeLog.start();

        // The new-token action with token "abc", then the instance-id service with an empty
        // intent, each give one callback.
        start(FirebaseMessagingService.class, new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "abc"));
        start(FirebaseInstanceIdService.class, new Intent());

        assertEquals(Arrays.asList(
                "native AndroidNotificationManager.onInstanceIdTokenReceived(7)",
                "native AndroidNotificationManager.onInstanceIdTokenReceived(7)"),
                log.lines().stream().filter(line -> line.startsWith("native AndroidNotificationManager.")).collect(Collectors.toList()));
        // The manager stays registered on the default EventBus unless unregistered here, so later
        // tests' token events would otherwise reach it too.
        EventBus.getDefault().unregister(manager);
    }
}
