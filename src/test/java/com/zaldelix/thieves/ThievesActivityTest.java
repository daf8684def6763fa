/*
 * Tests ThievesActivity under Robolectric. It checks how a start fills the AppContextHolder
 * registry and the view's JNI manager, sets window flags, and forwards lifecycle, touch, key,
 * inset, intent, saved-state and activity-result events to native code. Most tests start a
 * NativeLog, launch the game through TestGame.start and wait with log.await for the native call an
 * event should cause. The class also subscribes itself on the default EventBus to
 * GameActivityOnCreateCalled to count creation announcements, but only the first test registers
 * it. tearDown unregisters it and resets the default locale, which the dialog test switches to
 * German.
 */
package com.zaldelix.thieves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Insets;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.zf.ActivityResultListener;
import com.zf.LifecycleListener;
import com.zf.NativeLog;
import com.zf.Preferences;
import com.zf.TestGame;
import com.zf.ZView;
import com.zf.modules.device.ZSystemInfo;
import com.zf.pushes.ZPushes;
import com.zf3.core.events.GameActivityOnCreateCalled;
import com.zf3.threads.ThreadManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import appcontext.AppContextHolder;
import core.GameReadyEvent;

@RunWith(RobolectricTestRunner.class)
public class ThievesActivityTest {
    /**
     * Filled by onEvent; a single start in the first test must leave exactly one entry.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(GameActivityOnCreateCalled event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        Locale.setDefault(Locale.US);
    }

    @Test
    public void theStartBuildsTheGameAndRunsItsLifecycleThroughNative() {
        // Registered before the start so that the creation event raised during the start is
        // caught.
        EventBus.getDefault().register(this);
        NativeLog log = NativeLog.start();
        ActivityController<ThievesActivity> game = TestGame.start();
        ThievesActivity activity = game.get();
        ZView view = activity.gameView;

        assertTrue(RuntimeEnvironment.getApplication() instanceof ThievesApplication);
        AppContextHolder registry = AppContextHolder.getInstance();
        assertNotNull(registry.get(ZSystemInfo.class));
        assertNotNull(registry.get(Preferences.class));
        assertEquals(activity, registry.getActivity());
        assertEquals(view, registry.get(GLSurfaceView.class));
        assertNotNull(registry.get(ThreadManager.class));
        assertNotNull(registry.get(GameReadyEvent.class));
        assertEquals(1, events.size());
        // Each listed key must have an entry in the view's JNI manager once the activity is up;
        // "renderer" is checked as a literal key.
        for (String key : new String[] {ZView.eventDispatcherKey, ZView.soundPlayerKey, ZView.videoPlayerKey,
                ZView.activitiesKey, ZView.saveManagerKey, ZView.facebookKey, ZView.analyticsKey,
                ZView.fontGeneratorFactoryKey, ZView.gameNetworkKey, ZView.reviewRequestKey,
                ZView.pushLocalSchedulerKey, ZView.keyboardManagerKey, "renderer"}) {
            assertNotNull(key, view.getJNIManager().get(key));
        }
        assertNull("billing is registered only when a billing service is set", view.getJNIManager().get(ZView.billingKey));
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue("the fullscreen theme", (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(activity.getActionBar());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & 0x00001000) != 0);

        // Awaited by prefix, since the printed argument goes on past the class name.
        log.await("native ThievesView.nativePrivonorOfferwallCreated(com.zf.ads.offerwall.PrivonorOfferwall");
        log.await("native ZRenderer.nativeOnResume(");

        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        // The coordinates 10 and 20 given to MotionEvent.obtain must arrive as the last two
        // arguments of the native touch call.
        log.await("native ZRenderer.nativeTouch(0, 0, 10.0, 20.0)");

        // A full down-and-up pair of the menu key is sent, the same pattern used for the back key
        // elsewhere.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        log.await("native ZRenderer.nativeMenuPressed(");

        WindowInsets insets = new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null)).build();
        view.onApplyWindowInsets(insets);
        log.await("native ThievesRenderer.nativeSurfaceViewDisplayCutoutApplied(1, 2, 3, 4)");

        // Pause is checked for its native call; the stop that follows only takes the activity
        // further through its lifecycle.
        game.pause();
        log.await("native ZRenderer.nativeOnPause(");
        game.stop();
    }

    @Test
    public void aSecondInstanceFinishesAtOnceAndBuildsNothing() {
        ThievesActivity first = TestGame.start().get();
        // Built while the first activity is alive, the second must finish during setup without
        // creating a view, and the first must keep running.
        ThievesActivity second = org.robolectric.Robolectric.buildActivity(ThievesActivity.class).setup().get();
        assertTrue(second.isFinishing());
        assertNull(second.gameView);
        assertFalse(first.isFinishing());
    }

    @Test
    public void theDoNotKeepActivitiesWarningIsShownInTheDeviceLanguageOnlyWhenTheSettingIsOn() {
        // With the always-finish setting off no dialog appears; after turning it on under a German
        // locale, the next start must show the warning with German title and text.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        TestGame.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Locale.setDefault(Locale.GERMANY);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
        TestGame.start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warnung", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Bitte deaktivieren"));
    }

    @Test
    public void theBackKeyFinishesTheActivityWhenNativeCodeDeclinesIt() throws InterruptedException {
        NativeLog log = NativeLog.start();
        ThievesActivity activity = TestGame.start().get();
        // A lone key up with no down before it must not reach native code; the 200 ms sleep gives
        // any such call time to show up in the log.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Thread.sleep(200);
        assertTrue("a key up without its down is not a press", log.lines().stream()
                .noneMatch(line -> line.startsWith("native ZRenderer.nativeBackPressed(")));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        log.await("native ZRenderer.nativeBackPressed(");
        // The finish may come after the key dispatch returns, so this polls for up to 5 seconds
        // before asserting.
        long end = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }

    private static Intent push(int type, int requestCode, String title, String message) {
        // Carries the extras this test expects the activity to read for a push; requestCode is
        // later checked as ZPushes.pushId.
        return new Intent(Intent.ACTION_MAIN).putExtra("isPush", true).putExtra("pushType", type)
                .putExtra("requestCode", requestCode).putExtra("title", title).putExtra("message", message);
    }

    @Test
    public void pushExtrasOfTheLaunchAndOfANewIntentReachZPushes() {
        ActivityController<ThievesActivity> game = TestGame.start(push(2, 7, "Raid", "Your gold is under attack"));
        assertEquals(2, ZPushes.pushType);
        assertEquals(7, ZPushes.pushId);
        assertEquals("Raid", ZPushes.pushTitle);
        assertEquals("Your gold is under attack", ZPushes.pushMessage);

        // A new intent must replace the values taken from the launch intent.
        game.newIntent(push(1, 9, "Chest", "Ready"));
        assertEquals(1, ZPushes.pushType);
        assertEquals(9, ZPushes.pushId);
        assertEquals("Chest", ZPushes.pushTitle);

        // An intent without push extras must reset the fields: type None, id -1 and an empty
        // title.
        game.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(ZPushes.PushType.None.ordinal(), ZPushes.pushType);
        assertEquals(-1, ZPushes.pushId);
        assertEquals("", ZPushes.pushTitle);
    }

    @Test
    public void savedStateGoesToNativeCodeAndANonEmptyOneComesBack() throws InterruptedException {
        NativeLog log = NativeLog.start();
        ActivityController<ThievesActivity> game = TestGame.start();
        Bundle saved = new Bundle();
        game.saveInstanceState(saved);
        log.await("native ZRenderer.nativeSaveState(Bundle");

        // Three restores follow: a direct one with the saved bundle, one with an empty bundle and
        // one with the bundle after "castle" is added. The empty bundle gives no native call, so
        // two restore lines are expected and the second must carry "castle".
        game.get().gameView.restoreNativeState(saved);
        Bundle empty = new Bundle();
        game.restoreInstanceState(empty);
        saved.putString("level", "castle");
        game.restoreInstanceState(saved);
        List<String> restored = new ArrayList<>();
        for (String line : log.lines()) {
            if (line.startsWith("native ZRenderer.nativeRestoreState(")) {
                restored.add(line);
            }
        }
        assertEquals("the empty bundle is skipped", 2, restored.size());
        assertTrue(restored.get(1).contains("castle"));
    }

    @Test
    public void activityResultsStopAtTheFirstListenerThatTakesThem() {
        NativeLog log = NativeLog.start();
        ActivityController<ThievesActivity> game = TestGame.start();
        ThievesView view = (ThievesView) game.get().gameView;
        List<String> seen = new ArrayList<>();
        // This handler always answers true, so dispatch must stop here and never reach the handler
        // added next.
        view.addInputHandler((requestCode, resultCode, data) -> seen.add("taker") || true);
        view.addInputHandler((requestCode, resultCode, data) -> seen.add("later"));

        Intent video = new Intent("play");
        game.get().startActivityForResult(video, 0);
        // Delivers a result for request code 0; besides the handlers it must also lead to the
        // playback-finished native call awaited below.
        shadowOf(game.get()).receiveResult(video, 0, new Intent());
        assertEquals(List.of("taker"), seen);
        log.await("native ZVideoActivity.nativePlaybackFinished(");
    }

    @Test
    public void destroyingTheViewTellsNativeCodeAndTheListenersThenEmptiesTheRegistry() {
        NativeLog log = NativeLog.start();
        ThievesView view = (ThievesView) TestGame.start().get().gameView;
        List<String> seen = new ArrayList<>();
        // Only the destroy callback is recorded, so the list shows that destroyView calls this
        // plugin's zOnDestroy once.
        view.addPlugin(new LifecycleListener() {
            public void zOnPause() {}
            public void zOnResume() {}
            public void zOnDestroy() { seen.add("destroyed"); }
        });

        view.destroyView();
        // The log is read without waiting, so the destroy call must already be logged by the time
        // destroyView returns.
        assertTrue(log.lines().contains("native ZRenderer.nativeOnDestroy()"));
        assertEquals(List.of("destroyed"), seen);
        assertNull(AppContextHolder.getInstance().getActivity());
        // Runs whatever the destroy posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
