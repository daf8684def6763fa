/*
 * Watches a looper for hangs. While running it posts a CompletionSignal to the looper every
 * interval; a signal that is not done within the timeout means the looper's thread is not
 * responding, which is logged once per hang with that thread's stack. stop() ends the run through
 * a StopSignalRunnable; resume() drops a stop that the run has not acted on yet.
 */
package com.zaldelix.cats.anrsupervisor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AnrWatchdog implements Runnable {
    private final Handler handler;
    private final Thread looperThread;
    private final int timeoutMs;
    private final int intervalMs;
    private StopSignalRunnable stopSignal = new StopSignalRunnable();
    private boolean running = false;

    public AnrWatchdog(Looper looper, int timeoutMs, int intervalMs) {
        this.handler = new Handler(looper);
        this.looperThread = looper.getThread();
        this.timeoutMs = timeoutMs;
        this.intervalMs = intervalMs;
    }

    public synchronized boolean isStopped() {
        return !running;
    }

    public synchronized void stop() {
        stopSignal.run();
    }

    public synchronized void resume() {
        if (stopSignal.isStopped()) {
            stopSignal = new StopSignalRunnable();
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            running = true;
            stopSignal = new StopSignalRunnable();
        }
        Log.d(AnrSupervisor.TAG, "Watchdog started");
        try {
            while (true) {
                StopSignalRunnable signal;
                synchronized (this) {
                    if (stopSignal.isStopped()) {
                        running = false;
                        break;
                    }
                    signal = stopSignal;
                }

                CompletionSignal completion = new CompletionSignal();
                handler.post(completion);
                if (!awaitDone(completion, signal, timeoutMs) && !signal.isStopped()) {
                    reportNotResponding();
                    // One report per hang: wait until the looper answers or the run is stopped.
                    awaitDone(completion, signal, Long.MAX_VALUE);
                }

                synchronized (signal) {
                    if (!signal.isStopped()) {
                        signal.wait(intervalMs);
                    }
                }
            }
        } catch (InterruptedException e) {
            synchronized (this) {
                running = false;
            }
        }
        Log.d(AnrSupervisor.TAG, "Watchdog stopped");
    }

    /** Waits up to waitMs for the signal to be done, waking every interval to see a stop. */
    private boolean awaitDone(CompletionSignal completion, StopSignalRunnable signal, long waitMs)
            throws InterruptedException {
        long start = System.currentTimeMillis();
        synchronized (completion) {
            while (!completion.isDone() && !signal.isStopped()) {
                long left = waitMs - (System.currentTimeMillis() - start);
                if (left <= 0) {
                    break;
                }
                completion.wait(Math.min(left, intervalMs));
            }
            return completion.isDone();
        }
    }

    private void reportNotResponding() {
        Throwable stack = new Throwable("Stack of " + looperThread.getName());
        stack.setStackTrace(looperThread.getStackTrace());
        Log.e(AnrSupervisor.TAG, "ANR: " + looperThread.getName() + " has not responded for "
                + timeoutMs + " ms", stack);
    }
}
