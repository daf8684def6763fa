/*
 * Holds one process-wide supervisor that owns a single-thread executor and an AnrWatchdog bound to
 * the main looper. start submits the watchdog to the executor when it reports stopped, or resumes
 * it otherwise. stop only delegates to the watchdog, so a later start picks the path from the
 * watchdog's own state. generateAnrOnMainThread deliberately blocks the main thread to exercise
 * the watchdog.
 */
package com.zaldelix.cats.anrsupervisor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnrSupervisor {

    static final int INTERVAL_MS = 200;

    static final String TAG = "anr-supervisor";

    static final int TIMEOUT_MS = 14800;
    private static AnrSupervisor instance;
    private boolean started;
    private ExecutorService executor;
    public final AnrWatchdog watchdog;

    private AnrSupervisor() {
        this.started = false;
        this.executor = Executors.newSingleThreadExecutor();
        this.watchdog = new AnrWatchdog(Looper.getMainLooper(), TIMEOUT_MS, INTERVAL_MS);
        Log.d(TAG, "ANR Supervisor created :).");
    }

    public static synchronized AnrSupervisor getInstance() {
        if (instance == null) {
            instance = new AnrSupervisor();
        }
        return instance;
    }

    public synchronized void generateAnrOnMainThread() {
        // The posted task sleeps the main looper for 60000 ms, far beyond the TIMEOUT_MS that the
        // watchdog waits. The method itself returns immediately after posting.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Sleeping for 60 seconds");
                try {
                    Thread.sleep(60000L);
                    Log.d(TAG, "Finished sleeping");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        Log.d(TAG, "End of generateANROnMainThreadTEST");
    }

    public synchronized void start() {
        // Holding the watchdog's monitor keeps the isStopped check and the following execute or
        // resume together. Any other thread locking the watchdog cannot act between them.
        synchronized (this.watchdog) {
            Log.d(TAG, "Starting Supervisor");
            if (this.watchdog.isStopped()) {
                Log.d(TAG, "Supervisor runnable is stopped, let's execute");
                // With a single-thread executor, at most one watchdog run executes at a time. A
                // second submission waits until the first returns.
                this.executor.execute(this.watchdog);
            } else {
                Log.d(TAG, "Supervisor runnable is not stopped, let's resume");
                this.watchdog.resume();
            }
        }
    }

    public synchronized void stop() {
        this.watchdog.stop();
    }
}
