package com.zf;

import android.content.Intent;

import com.zaldelix.thieves.ThievesActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android does (create, start, resume, visible, window focus), as the only
 * running game of the test JVM: an earlier test's activity is never destroyed, because
 * ZActivity.onDestroy ends the process.
 */
public final class TestGame {
    private TestGame() {
    }

    public static ActivityController<ThievesActivity> start(Intent intent) {
        ZActivity.bloodActivityRunning = false;
        ActivityController<ThievesActivity> game = Robolectric.buildActivity(ThievesActivity.class, intent);
        return game.setup().windowFocusChanged(true);
    }

    public static ActivityController<ThievesActivity> start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }
}
