/*
 * Checks that the Supersonic SDK starts once, and only when native code's gate allows it, with a
 * segment definition stored in the "thieves" preferences. The test seeds the preferences, counts
 * initialised events with a subscriber and calls initialize with and without an activity. It then
 * opens the gate and checks the start, the segment name and custom fields logged, and the test
 * suite's refusals before and after the start.
 */
package com.ixvotix.supersonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ixvotix.core.AdHost;
import com.ixvotix.core.ZAdContext;
import com.zf.NativeLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;

import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appcontext.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class SupersonicInitializerTest {
    /** Native code's gate, opened by the test. */
    static class Gate extends AndroidDelayedInit {
        /**
         * Volatile so the value set on the test thread is seen by whichever thread calls
         * nativeCanInit.
         */
        volatile boolean canInit;

        @Override
        public boolean nativeCanInit() {
            return canInit;
        }
    }

    public static class Started {
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void on(OnSupersonicInitialised event) {
            count.incrementAndGet();
        }
    }

    @After
    public void tearDown() {
        AdHost.stop();
    }

    @Test
    public void theSdkStartsOnceTheGateAllowsItWithTheStoredSegment() throws Exception {
        NativeLog log = NativeLog.start();
        AdHost.start();
        ZAdContext adContext = new ZAdContext(true);
        // Seeded before initializing; its name and custom map reappear in the log checks below as
        // "stored" and [level:7].
        AppContextHolder.getInstance().getContext().getSharedPreferences("thieves", Context.MODE_PRIVATE).edit()
                .putString("ironsource::segment_definition", "{\"name\":\"stored\",\"age\":30,\"unknown\":[1],\"custom\":{\"level\":\"7\"}}")
                .commit();
        Started started = new Started();
        EventBus.getDefault().register(started);
        AndroidLevelPlayTestSuite testSuite = new AndroidLevelPlayTestSuite();
        Gate gate = new Gate();
        Activity activity = AppContextHolder.getInstance().getActivity();
        try {
            // Set before the SDK exists; the start must still succeed with no user id.
            SupersonicInitializer.setUserId("too-early");
            AppContextHolder.getInstance().setActivity(null);
            SupersonicInitializer.initialize();
            AppContextHolder.getInstance().setActivity(activity);
            SupersonicInitializer.initialize();
            log.await("native AndroidAdSettings.nativeIsConsentGiven()");
            adContext.setAdvertisingId("advertising-id");
            // Consent was queried and an advertising id given, yet the closed gate keeps the SDK
            // from starting.
            assertFalse("the gate holds the start", SupersonicInitializer.isInitialized());
            testSuite.launch();
            log.await("native ZLog.logWarning(AndroidLevelPlayTestSuite, Trying to launch Test Suite, but Supersonic SDK is not initialized yet)");

            gate.canInit = true;
            // Two notifications after the gate opens still give one start, as the count of 1
            // checks.
            gate.notifyTryInit();
            gate.notifyTryInit();
            assertTrue("the advertising id serves without a user id", SupersonicInitializer.isInitialized());
            SupersonicInitializer.setUserId("user-1");
            assertEquals(1, started.count.get());
            log.await("native ZLog.logDebug(Supersonic, onSegmentReceived: stored)");
            assertTrue(log.lines().contains("native ZLog.logDebug(SupersonicInitializer, Segment definition setup: [level:7])"));

            // A segment set after the start is passed on, and the test suite is then refused
            // because the build config has not enabled it.
            new Supersonic().setSegment("whales");
            log.await("native ZLog.logDebug(Supersonic, onSegmentReceived: whales)");
            testSuite.launch();
            log.await("native ZLog.logWarning(AndroidLevelPlayTestSuite, Trying to launch Test Suite, but it's not enabled in the ZBuildConfig)");
        } finally {
            // Runs even on failure: ends the activity, unregisters the subscriber and cleans up
            // the gate.
            EventBus.getDefault().post(new GameActivityOnDestroyCalled());
            EventBus.getDefault().unregister(started);
            gate.cleanup();
        }
    }
}
