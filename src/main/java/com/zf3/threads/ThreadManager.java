package com.zf3.threads;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/** Runs work on the game's GL thread (the registered game view's queue) or on the UI thread. */
public class ThreadManager {
    private final GLSurfaceView view;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public ThreadManager(GLSurfaceView view) {
        this.view = view;
    }

    public void runOnGameThread(Runnable runnable) {
        view.queueEvent(runnable);
    }

    public void runOnUIThread(Runnable runnable) {
        uiHandler.post(runnable);
    }
}
