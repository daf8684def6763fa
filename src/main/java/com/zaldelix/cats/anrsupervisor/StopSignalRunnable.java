/*
 * A runnable that, once run, latches a stopped flag and wakes threads waiting on its monitor;
 * isStopped reads the flag.
 */
package com.zaldelix.cats.anrsupervisor;

class StopSignalRunnable implements Runnable {
    private boolean stopped = false;

    public StopSignalRunnable() {
    }

    synchronized boolean isStopped() {
        return this.stopped;
    }

    @Override
    public synchronized void run() {
        // Mark the signal as delivered and wake up waiting threads
        this.stopped = true;

        notifyAll();
    }
}
