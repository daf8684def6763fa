package com.ixvotix.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zf.TestGame;

import appcontext.AppContextHolder;

/** The started game, with the ad settings and context that native code creates once it runs. */
public final class AdHost {
    private AdHost() {
    }

    public static ZAdContext start() {
        TestGame.start();
        new AndroidAdSettings();
        return new ZAdContext(false);
    }

    public static void stop() {
        AppContextHolder.getInstance().shutdown();
    }

    /** Runs what was posted to the (paused) main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
