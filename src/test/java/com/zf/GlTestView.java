package com.zf;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** A GLSurfaceView with an empty renderer, so that the events queued on it run on its GL thread. */
public final class GlTestView {
    private GlTestView() {
    }

    public static GLSurfaceView create(Context context) {
        GLSurfaceView view = new GLSurfaceView(context);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        return view;
    }
}
