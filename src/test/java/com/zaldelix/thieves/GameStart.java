package com.zaldelix.thieves;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zf.NativeLog;
import com.zf.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: launches ThievesActivity under Robolectric and takes it through
 * create, resume, a touch, the back key (the native stand-in declines it, so the activity
 * finishes) and destroy, which ends the process as ZActivity.onDestroy does. Every call that
 * reaches the native stand-in is printed as "native Class.method(args)".
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void run() throws InterruptedException {
        NativeLog log = NativeLog.start();
        ActivityController<ThievesActivity> game = TestGame.start();
        ThievesActivity activity = game.get();
        log.await("native ZRenderer.nativeOnResume(");

        long now = SystemClock.uptimeMillis();
        activity.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120f, 340f, 0));
        activity.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 120f, 340f, 0));
        log.await("native ZRenderer.nativeTouch(1,");

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        log.await("native ZRenderer.nativeBackPressed(");
        while (!activity.isFinishing()) {
            Thread.sleep(10);
        }
        System.err.println("start: the back key was declined by native code; the activity is finishing");

        System.err.println("start: destroying the activity; ZActivity.onDestroy ends the process");
        game.pause().stop().destroy();
    }
}
