package com.ixvotix.core.interstitial;

import android.opengl.GLSurfaceView;

/**
 * One ad handed to native code. The ad bridges report what happens to it through the on* hooks;
 * each hook hands on to its notify* method (native in the subclasses) on the game thread.
 */
public abstract class AndroidInterstitial {
    private final GLSurfaceView m_view;

    protected AndroidInterstitial(GLSurfaceView view) {
        m_view = view;
    }

    protected void onInterstitialWillShow() {
        m_view.queueEvent(() -> notifyInterstitialWillBeShown());
    }

    protected void onInterstitialShowError() {
        m_view.queueEvent(() -> notifyInterstitialError());
    }

    protected void onInterstitialPressed() {
        m_view.queueEvent(() -> notifyInterstitialWasPressed());
    }

    /** The flag is handed on as the bridge gives it. */
    protected void onInterstitialClosed(final boolean completed) {
        m_view.queueEvent(() -> notifyInterstitialWasClosed(completed));
    }

    protected abstract void notifyInterstitialWillBeShown();

    protected abstract void notifyInterstitialWasPressed();

    protected abstract void notifyInterstitialError();

    protected abstract void notifyInterstitialWasClosed(boolean completed);
}
