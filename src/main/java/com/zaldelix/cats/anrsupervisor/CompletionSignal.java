/*
 * A Runnable that sets a done flag under its lock when run, then wakes every thread waiting on it.
 */
package com.zaldelix.cats.anrsupervisor;

class CompletionSignal implements Runnable {
    private boolean done;
    public CompletionSignal() {}

    synchronized boolean isDone() {
        return done;
    }

    @Override
    public synchronized void run() {
        done = true;
        notifyAll();
    }
}
