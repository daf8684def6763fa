/*
 * Checks that constructing HockeyApp hands the native dump files in the activity's files directory
 * to CrashManager with their sizes, deletes them, sets up breakpad with that directory and
 * registers once with a crash listener, and that zOnResume registers again. CrashManager's static
 * registrations and dumps lists are cleared after each test so that entries cannot carry over.
 */
package com.zaldelix.zframework.crashes.hockeyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.zf.NativeLog;
import com.zf.TestGame;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.hockeyapp.android.CrashManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HockeyAppTest {
    @After
    public void tearDown() {
        CrashManager.registrations.clear();
        CrashManager.dumps.clear();
    }

    @Test
    public void nativeDumpsAreHandedOverAndRemoved() throws Exception {
        Activity activity = TestGame.start().get();
        File first = new File(activity.getFilesDir(), "first.dmp");
        File second = new File(activity.getFilesDir(), "second.dmp");
        // Dumps of 12 and 34 bytes, so each recorded entry can be matched by both name and size.
        Files.write(first.toPath(), new byte[12]);
        Files.write(second.toPath(), new byte[34]);
        NativeLog log = NativeLog.start();

        HockeyApp hockeyApp = new HockeyApp(activity);

        log.await("native HockeyApp.setUpBreakpad(" + activity.getFilesDir().getAbsolutePath() + ")");
        List<String> dumps = new ArrayList<>(CrashManager.dumps);
        // Sorted because the order in which a directory is listed is not specified.
        Collections.sort(dumps);
        assertEquals(Arrays.asList("first.dmp (12 bytes)", "second.dmp (34 bytes)"), dumps);
        assertFalse(first.exists() || second.exists());
        assertEquals(Collections.singletonList("YOUR_HOCKEYAPP_RELEASE_APP_ID with CrashListener"), CrashManager.registrations);

        hockeyApp.zOnResume();
        // The resume registration is the second entry, after the one made by the constructor.
        assertEquals("YOUR_HOCKEYAPP_RELEASE_APP_ID", CrashManager.registrations.get(1));
    }
}
