/*
 * Exercises AndroidNotificationManager under Robolectric, one test per behaviour: alarm
 * scheduling, posting when an alarm fires, the buttons that relaunch the game, cancelling, the
 * notification permission request, token retrieval, waking the game from a notification intent and
 * unregistering on the game activity's destroy. Robolectric's shadow alarm and notification
 * managers replace the system services. Alarms are fired by hand, then the main looper is idled so
 * posted work runs. Callbacks are checked through lines a NativeLog captures, filtered by the
 * "native AndroidNotificationManager." prefix, each carrying the handle passed to the constructor.
 */
package com.zf3.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.zaldelix.thieves.ThievesActivity;
import com.zaldelix.thieves.google.R;
import com.zf.NativeLog;
import com.zf.TestGame;
import com.zf3.core.events.GameActivityOnDestroyCalled;

import appcontext.AppContextHolder;
import core.GameReadyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationManagerTest {
    /**
     * Passed to the manager's constructor; every expected callback line carries it as its first
     * argument, as in onRegisterForNotificationsFailed(42).
     */
    private static final long HANDLE = 42;
    private static final String NATIVE = "native AndroidNotificationManager.";

    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;
    private AndroidNotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a game left running by an earlier test would hold notifications back
        AppContextHolder.getInstance().register(GameReadyEvent.class, null);
        // The shadows let the test see the alarms the manager sets and the notifications it posts.
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        shown = shadowOf(app.getSystemService(NotificationManager.class));
        // Constructing the manager registers it with AppContextHolder;
        // theGameActivitysDestroyUnregistersTheManager checks that straight after setUp, with no
        // other step.
        manager = new AndroidNotificationManager(HANDLE);
    }

    @After
    public void tearDown() {
        // This is skipped when the destroy test has already taken the manager off the bus.
        if (EventBus.getDefault().isRegistered(manager)) {
            EventBus.getDefault().unregister(manager);
        }
        AppContextHolder.getInstance().shutdown();
    }

    /**
     * Builds the bundle the manager schedules: id, a 60 second delay, title, message, category and
     * two buttons keyed by action id with their labels. Passing AlarmScheduler.MISSING_INT leaves
     * the id out of the bundle entirely.
     */
    private static Bundle notification(int id) {
        Bundle actions = new Bundle();
        actions.putString("accept", "Accept");
        actions.putString("later", "Later");
        Bundle data = new Bundle();
        if (id != AlarmScheduler.MISSING_INT) {
            data.putInt(NotificationKeys.KEY_ID, id);
        }
        data.putInt(NotificationKeys.KEY_DELAY, 60);
        data.putString(NotificationKeys.KEY_TITLE, "Heist ready");
        data.putString(NotificationKeys.KEY_MESSAGE, "Your crew is back");
        data.putString(NotificationKeys.KEY_CATEGORY_ID, "crew");
        data.putBundle(NotificationKeys.KEY_ACTIONS, actions);
        return data;
    }

    /**
     * Fires the earliest scheduled alarm, then idles the main looper, so whatever the alarm's
     * delivery posts there has run before the assertions.
     */
    private void fireNextAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only the manager's callback lines, in the order they were logged, and drops anything
     * else the log recorded.
     */
    private static List<String> calls(NativeLog log) {
        List<String> calls = new ArrayList<>();
        for (String line : log.lines()) {
            if (line.startsWith(NATIVE)) {
                calls.add(line);
            }
        }
        return calls;
    }

    @Test
    public void scheduledNotificationShowsAndItsButtonLaunchesTheAppWithTheActionId() throws Exception {
        manager.schedule(notification(5));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The 60 second delay becomes an absolute trigger time. Requiring more than 50 seconds
        // ahead leaves room for time passing during the test.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 50_000);

        fireNextAlarm();

        // The notification is posted under the bundle's id, 5.
        Notification posted = shown.getNotification(5);
        assertEquals("Heist ready", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your crew is back", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.e, posted.getSmallIcon().getResId());
        assertEquals(2, posted.actions.length);
        // Posting also creates a channel with id and name "default".
        assertEquals("default", app.getSystemService(NotificationManager.class).getNotificationChannel("default").getName());

        Intent launch = null;
        // Each button sends its pending intent. The activity it starts gets that button's action
        // id: "accept" for Accept, "later" for Later.
        for (Notification.Action button : posted.actions) {
            button.actionIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            launch = shadowOf(app).getNextStartedActivity();
            assertEquals(button.title.equals("Accept") ? "accept" : "later", launch.getStringExtra(NotificationKeys.EXTRA_ACTION_ID));
        }
        // Pressing a button also removes the shown notification.
        assertNull("the button cancelled the notification", shown.getNotification(5));

        assertEquals(ThievesActivity.class.getName(), launch.getComponent().getClassName());
        // Starting the game with the last launch intent hands the notification to the manager. The
        // manager then reports that button's action id and the original bundle, id 5 included.
        TestGame.start(launch);
        assertEquals(launch.getStringExtra(NotificationKeys.EXTRA_ACTION_ID), manager.getNotificationActionId());
        assertEquals(5, manager.getNotificationBundle().getInt(NotificationKeys.KEY_ID));
    }

    @Test
    public void cancelRemovesTheScheduledAlarmAndClearShownTheShownOnes() {
        manager.schedule(notification(5));
        manager.schedule(notification(6));
        // Cancelling 99, which was never scheduled, changes nothing, so only the alarm for 6
        // remains.
        manager.cancel(5);
        manager.cancel(99);
        assertEquals(1, alarms.getScheduledAlarms().size());

        fireNextAlarm();
        // Only the remaining notification, 6, is shown; clearShown then removes every shown
        // notification.
        assertEquals(1, shown.size());
        manager.clearShown();
        assertEquals(0, shown.size());
    }

    @Test
    public void aBundleMissingItsIdIsScheduledUnderMinusOneAndPostedUnderZero() {
        // With no id in the bundle, the shown notification gets id 0. Cancelling by MISSING_INT
        // then removes the alarm scheduled this way.
        manager.schedule(notification(AlarmScheduler.MISSING_INT));
        fireNextAlarm();
        assertEquals("Heist ready", shown.getNotification(0).extras.getString(Notification.EXTRA_TITLE));

        manager.schedule(notification(AlarmScheduler.MISSING_INT));
        manager.cancel(AlarmScheduler.MISSING_INT);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void nothingIsPostedWhileTheGameIsResumed() {
        // Once TestGame.start has run, the alarm fires but nothing is posted.
        TestGame.start();
        manager.schedule(notification(5));
        fireNextAlarm();
        assertEquals(0, shown.size());
    }

    @Test
    public void permissionRequestReportsGrantedOrDenied() {
        ActivityController<ThievesActivity> game = TestGame.start();
        Activity activity = game.get();
        // Before any grant, the manager reports that it is not registered.
        assertFalse(manager.isRegisteredForNotifications());
        NativeLog log = NativeLog.start();

        manager.registerForNotifications();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] asked = {Manifest.permission.POST_NOTIFICATIONS};
        // A denied result under a different request code is ignored. Only the matching one gives
        // exactly one failure callback.
        game.get().onRequestPermissionsResult(requestCode + 1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        game.get().onRequestPermissionsResult(requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(NATIVE + "onRegisterForNotificationsFailed(42)"), calls(log));

        // Once the permission is granted, the manager reports registered, and registering again
        // ends in the success callback; await waits for that line.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(manager.isRegisteredForNotifications());
        manager.registerForNotifications();
        log.await(NATIVE + "onRegisterForNotificationsSucceeded(42)");
    }

    @Test
    public void requestTokenHandsTheTokenToNativeCode() {
        NativeLog log = NativeLog.start();
        manager.requestToken();
        // The token reaches native code through work posted to the main looper, so the looper is
        // idled first.
        shadowOf(Looper.getMainLooper()).idle();
        // await returns the matching line, and the token after the handle must be at least 16 word
        // characters.
        assertTrue(log.await(NATIVE + "onInstanceIdTokenRetrieved(42, ").matches(".*\\(42, \\w{16,}\\)"));
    }

    @Test
    public void aNewIntentFromANotificationWakesTheGame() {
        ActivityController<ThievesActivity> game = TestGame.start();
        NativeLog log = NativeLog.start();
        // A plain MAIN intent must not wake the game; only the one with a notification bundle
        // under EXTRA_NOTIFICATION gives the single callback.
        game.newIntent(new Intent(Intent.ACTION_MAIN));
        game.newIntent(new Intent(Intent.ACTION_MAIN).putExtra(NotificationKeys.EXTRA_NOTIFICATION, notification(5)));
        assertEquals(Arrays.asList(NATIVE + "onHasBeenWokenByNotification(42)"), calls(log));
    }

    @Test
    public void theGameActivitysDestroyUnregistersTheManager() {
        assertEquals(manager, AppContextHolder.getInstance().get(AndroidNotificationManager.class));
        // Posting the destroy event on the default EventBus makes the manager leave both the
        // holder and the bus.
        EventBus.getDefault().post(new GameActivityOnDestroyCalled());
        assertNull(AppContextHolder.getInstance().get(AndroidNotificationManager.class));
        assertFalse(EventBus.getDefault().isRegistered(manager));
    }
}
