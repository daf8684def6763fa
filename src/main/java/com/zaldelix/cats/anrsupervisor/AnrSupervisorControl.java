/*
 * Forwards trigger, start and stop calls to the shared AnrSupervisor instance.
 */
package com.zaldelix.cats.anrsupervisor;

public class AnrSupervisorControl {
    void triggerAnr() {
        AnrSupervisor.getInstance().generateAnrOnMainThread();
    }
    void start() {
        AnrSupervisor.getInstance().start();
    }
    void stop() {
        AnrSupervisor.getInstance().stop();
    }
}
