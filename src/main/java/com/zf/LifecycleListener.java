package com.zf;

/** Told of the game view's pause, resume and destroy. */
public interface LifecycleListener {
    void zOnPause();

    void zOnResume();

    void zOnDestroy();
}
