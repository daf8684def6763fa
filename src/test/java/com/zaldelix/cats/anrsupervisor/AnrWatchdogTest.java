/*
 * Tests the ANR watchdog against a real HandlerThread looper. A watchdog runs on a single-thread
 * executor while the test either blocks the watched looper or leaves it free, and error-level
 * ShadowLog entries under AnrSupervisor.TAG count as reports. setUp starts the watched thread and
 * clears the shadow log so no earlier entries count; tearDown interrupts the executor and quits
 * the looper. waitUntil polls every 10 ms and gives up silently after 5 seconds, so the assertions
 * that follow it decide pass or fail. The supervisor test reads its watchdog field directly to see
 * whether a run is alive.
 */
package com.zaldelix.cats.anrsupervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnrWatchdogTest {
    private HandlerThread watched;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        watched = new HandlerThread("watched-main");
        watched.start();
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
        watched.quit();
    }

    private static List<ShadowLog.LogItem> anrReports() {
        return ShadowLog.getLogsForTag(AnrSupervisor.TAG).stream()
                .filter(item -> item.type == Log.ERROR)
                .collect(Collectors.toList());
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void reportsALooperBlockedPastTheTimeoutOnce() throws InterruptedException {
        AnrWatchdog watchdog = new AnrWatchdog(watched.getLooper(), 150, 20);
        CountDownLatch release = new CountDownLatch(1);
        // Blocks the watched looper on the latch until the test counts it down; this latch wait is
        // also what the report's stack trace must show.
        new Handler(watched.getLooper()).post(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        executor.execute(watchdog);

        waitUntil(() -> !anrReports().isEmpty());
        // Keeps the looper blocked for another 400 ms after the first report, so any further
        // report for the same hang would make the count above one.
        Thread.sleep(400);
        release.countDown();
        watchdog.stop();
        waitUntil(watchdog::isStopped);

        List<ShadowLog.LogItem> reports = anrReports();
        assertEquals("one report for one hang", 1, reports.size());
        assertTrue(reports.get(0).msg.contains("watched-main"));
        assertTrue("the report carries the blocked thread's stack",
                Log.getStackTraceString(reports.get(0).throwable).contains("CountDownLatch.await"));
        assertTrue(watchdog.isStopped());
    }

    @Test
    public void staysQuietWhileTheLooperAnswers() throws InterruptedException {
        AnrWatchdog watchdog = new AnrWatchdog(watched.getLooper(), 150, 20);
        executor.execute(watchdog);
        // Waits until the run has started, so the quiet period below is really under watch.
        waitUntil(() -> !watchdog.isStopped());

        Thread.sleep(600);
        watchdog.stop();
        waitUntil(watchdog::isStopped);

        assertTrue(anrReports().isEmpty());
        assertTrue(watchdog.isStopped());
    }

    @Test
    public void startStopStartKeepsOneWatchdogRunning() throws InterruptedException {
        AnrSupervisor supervisor = AnrSupervisor.getInstance();
        supervisor.start();
        waitUntil(() -> !supervisor.watchdog.isStopped());
        supervisor.stop();
        // Stop and start come back to back, before the first run has had time to exit; the start
        // must still leave a watchdog running.
        supervisor.start();
        Thread.sleep(300);
        assertFalse("a start right after a stop goes on running", supervisor.watchdog.isStopped());

        supervisor.stop();
        waitUntil(supervisor.watchdog::isStopped);
        // A second 300 ms wait after the stop shows that no run starts later from a start that was
        // queued.
        Thread.sleep(300);
        assertTrue("no second run was queued behind the first", supervisor.watchdog.isStopped());
    }
}
