package com.ixvotix.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.zf.GlTestView;
import com.zf3.threads.ThreadManager;

import org.robolectric.Robolectric;

import appcontext.AppContextHolder;

/**
 * What the ad bridges find in the registry once the game runs (a started activity, the game view
 * with its GL thread, the thread manager), with the ad settings and context that native code
 * creates.
 */
public final class AdHost {
    private AdHost() {
    }

    public static ZAdContext start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder holder = AppContextHolder.getInstance();
        holder.setContext(activity.getApplicationContext());
        holder.setActivity(activity);
        GLSurfaceView view = GlTestView.create(activity);
        holder.register(GLSurfaceView.class, view);
        holder.register(ThreadManager.class, new ThreadManager(view));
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
