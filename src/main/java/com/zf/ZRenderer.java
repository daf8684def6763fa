package com.zf;

import android.content.res.AssetManager;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import appcontext.AppContextHolder;

/**
 * The game's renderer: frames, lifecycle, input and state go to the native library on the GL
 * thread. Touches are copied into a queue on the UI thread and handed to native code, in order,
 * by an event queued on the game view; a pause drops the touches still waiting.
 */
public class ZRenderer implements GLSurfaceView.Renderer {
	public ZJNIManager jniManager;
	public AssetManager assetManager;

	private final ArrayList<MotionEvent> touchQueue = new ArrayList<MotionEvent>();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeSurfaceCreated(assetManager);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		flushTouchQueue();
		nativeDrawFrame();
	}

	public boolean onTouchEvent(MotionEvent event) {
		synchronized (touchQueue) {
			touchQueue.add(MotionEvent.obtain(event));
		}
		AppContextHolder.getInstance().get(GLSurfaceView.class).queueEvent(new Runnable() {
			@Override
			public void run() {
				flushTouchQueue();
			}
		});
		return true;
	}

	public void clearTouchQueue() {
		synchronized (touchQueue) {
			for (MotionEvent event : touchQueue) {
				event.recycle();
			}
			touchQueue.clear();
		}
	}

	/** Runs on the GL thread. A move reports every pointer; other actions their own pointer. */
	private void flushTouchQueue() {
		ArrayList<MotionEvent> events;
		synchronized (touchQueue) {
			events = new ArrayList<MotionEvent>(touchQueue);
			touchQueue.clear();
		}
		for (MotionEvent event : events) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_MOVE) {
				for (int i = 0; i < event.getPointerCount(); i++) {
					nativeTouch(action, event.getPointerId(i), event.getX(i), event.getY(i));
				}
			} else {
				int index = event.getActionIndex();
				nativeTouch(action, event.getPointerId(index), event.getX(index), event.getY(index));
			}
			event.recycle();
		}
	}

	/** Copies the values, which the sensor framework reuses, and hands them over on the GL thread. */
	public void onSensorChanged(SensorEvent event, final int rotation) {
		final int type = event.sensor != null ? event.sensor.getType() : 0;
		final float[] values = event.values.clone();
		AppContextHolder.getInstance().get(GLSurfaceView.class).queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeSensorChanged(type, values, rotation);
			}
		});
	}

	public native boolean nativeBackPressed();
	public native void nativeOnDestroy();
	public native void nativeMenuPressed();
	public native void nativeOnPause();
	public native void nativeOnResume();
	public native void nativeSaveState(Bundle state);
	public native void nativeRestoreState(Bundle state);
	public native void nativeSurfaceViewDisplayCutoutApplied(int left, int top, int right, int bottom);

	private native void nativeSurfaceCreated(AssetManager assetManager);
	private native void nativeSurfaceChanged(int width, int height);
	private native void nativeDrawFrame();
	private native void nativeTouch(int action, int pointerId, float x, float y);
	private native void nativeSensorChanged(int sensorType, float[] values, int rotation);
}
