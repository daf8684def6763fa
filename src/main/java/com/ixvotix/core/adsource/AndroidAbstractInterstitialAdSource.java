/*
 * Forwards interstitial ad events from a concrete subclass to native code. Each protected onX hook
 * wraps its arguments in a lambda that calls the matching private native method, and sendCallback
 * queues that lambda on the game thread through the ThreadManager from AppContextHolder. As a
 * result, native handlers always run on the game thread and never on the thread that raised the
 * event. Subclasses implement isReady, show, cache and cleanup, and report what happens through
 * these hooks.
 */
package com.ixvotix.core.adsource;

import com.zf3.core.ZLog;
import com.zf3.threads.ThreadManager;

import appcontext.AppContextHolder;

public abstract class AndroidAbstractInterstitialAdSource {
    private static final String TAG = "AndroidAdSource";

    /**
     * Looks up the ThreadManager on every call rather than caching it. If it is missing, the event
     * is logged and dropped, so no native callback fires at all for that event.
     */
    private void sendCallback(Runnable runnable) {
        ThreadManager threadManager = AppContextHolder.getInstance().get(ThreadManager.class);
        if (threadManager == null) {
            ZLog.warning(TAG, "Thread manager is absent! Can't send callbacks.");
            return;
        }
        threadManager.runOnGameThread(runnable);
    }

    public abstract boolean isReady();

    public abstract void show();

    public abstract void cache();

    public abstract void cleanup();

    protected void onError(final String error, final Object info) {
        // The arguments are final and captured by the lambda, so the native call gets the values
        // as they were when the hook ran, even though it runs later on the game thread.
        sendCallback(() -> onErrorNative(error, info));
    }

    protected void onLoadFailed(final String error) {
        sendCallback(() -> onLoadFailedNative(error));
    }

    protected void onLoaded(final Object info) {
        sendCallback(() -> onLoadedNative(info));
    }

    protected void onRewarded(final Object info, final Object reward) {
        sendCallback(() -> onRewardedNative(info, reward));
    }

    protected void onWasClosed(final boolean completed, final Object info) {
        sendCallback(() -> onWasClosedNative(completed, info));
    }

    protected void onWasPressed(final Object info) {
        sendCallback(() -> onWasPressedNative(info));
    }

    protected void onWillBeShown(final Object info) {
        sendCallback(() -> onWillBeShownNative(info));
    }

    private native void onErrorNative(String error, Object info);

    private native void onLoadFailedNative(String error);

    private native void onLoadedNative(Object info);

    private native void onRewardedNative(Object info, Object reward);

    private native void onWasClosedNative(boolean completed, Object info);

    private native void onWasPressedNative(Object info);

    private native void onWillBeShownNative(Object info);
}
