/*
 * Hosts the OpenGL ES 2.0 surface that drives a native game library and connects Android services
 * to it. The constructor configures EGL, registers shared objects with AppContextHolder, builds
 * the platform helpers and stores them in a ZJNIManager under the key constants. It also adds some
 * of the helpers to two listener lists. Activity callbacks are passed on to those lists, and calls
 * into the renderer's native side go to the GL thread through queueEvent. The running and
 * windowFocused flags decide when native pause and resume are queued, and destroyView and onPause
 * block the caller until the GL thread has run the events queued before them.
 */
package com.zf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import billing.wrapper.BillingWrapper;

import com.zf.billing.BillingService;
import com.zf.cloudstorage.GoogleSavedGamesCloudStorage;
import com.zf.cloudstorage.CloudStorage;
import com.zf.cloudstorage.ZNativeCloudStorageDelegate;
import com.zf.font.ZFontGeneratorFactory;
import com.zf.modules.device.ZSystemInfo;
import com.zf.pushes.ZPushes;
import com.zf.pushes.ZPushesLocalScheduler;
import com.zf.socialgamingnetwork.GameNetwork;
import com.zf.socialgamingnetwork.ZFacebook;
import com.zf.socialgamingnetwork.ZGooglePlayServices;
import com.zf.zbuild.ZBuildConfig;
import com.zf3.threads.ThreadManager;
import appcontext.AppContextHolder;

import java.util.ArrayList;

// Wrapper for native library
public abstract class ZView extends GLSurfaceView {
	
	/**
	 * Mirrors the window focus reported to onWindowFocusChanged; native code is resumed only while
	 * this and running are both true.
	 */
	private boolean windowFocused = false;
	/**
	 * True from construction and after onResume, false after onPause; it gates the pause and
	 * resume paths so they are not queued while the view is paused.
	 */
	private boolean running = true;
	
	/**
	 * Receive zOnPause, zOnResume and zOnDestroy in the order they were added: ZPushes, Google
	 * Play services, then analytics.
	 */
	protected ArrayList<LifecycleListener> lifecycleListeners = new ArrayList<LifecycleListener>();
	/**
	 * Tried in order by dispatchActivityResult until one claims the result; Google Play services
	 * is tried before Facebook.
	 */
	protected ArrayList<ActivityResultListener> activityResultListeners = new ArrayList<ActivityResultListener>();

	protected ZRenderer renderer;
	protected RelativeLayout rootLayout;
	protected FragmentActivity activity;
	
	/**
	 * Holds the helper objects under the string keys below; other methods here read them back by
	 * the same key and cast the result, so a key and the type stored under it must stay in step.
	 */
	protected ZJNIManager jniManager;
	private CallStateListener phoneStateListener;

	private final Preferences preferences;
	private final ZGooglePlayServices googlePlayServices;
	protected GameNetwork gameNetwork;
	protected BillingService billingService;
	protected ZAnalytics analytics;
	
	protected ZFontGeneratorFactory fontGeneratorFactory;

	/**
	 * Keys for jniManager entries; each must match the string used when the entry is read back.
	 */
	public static final String eventDispatcherKey = "eventDispatcher";
	public static final String keyboardManagerKey = "keyboardManager";
	public static final String mygamezKey = "mygamez";
	public static final String soundPlayerKey = "soundPlayer";
	public static final String videoPlayerKey = "videoPlayer";
	public static final String webPlayerKey = "webPlayer";
	public static final String activitiesKey = "activities";
	public static final String saveManagerKey = "saveManager";
	public static final String analyticsKey = "analytics";
	public static final String fontGeneratorFactoryKey = "fontGeneratorFactory";

	public static final String gameNetworkKey = "gameNetwork";
	public static final String billingKey = "billing";
	public static final String pushesGcmKey = "pushesGCM";
	public static final String rewardsKey = "rewards";
	public static final String reviewRequestKey = "reviewRequest";
	public static final String youtubeServiceKey = "youtubeService";
	public static final String facebookKey = "facebook";
	public static final String widgetAccessorKey = "widgetAccessor";
	public static final String pushManagerKey = "pushManager";
	public static final String pushLocalSchedulerKey = "pushLocalScheduler";

    public void setDebugMenuEnabled(boolean enabled) { }

	public void onLoadComplete() {
	}
    
	static {
		// Loads the native library once, when the class is initialized, before any constructor
		// runs.
		System.loadLibrary("thieves");
	}
	
	@SuppressLint("NewApi")
	public ZView(final FragmentActivity activity, RelativeLayout rootLayout) {
		super(activity);
		this.activity = activity;
		this.rootLayout = rootLayout;
		
		getHolder().setFormat(PixelFormat.OPAQUE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Keeps the EGL context across onPause so GL resources need not be rebuilt; a
				// failure here is only printed and construction goes on.
				this.setPreserveEGLContextOnPause(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Requests an OpenGL ES 2.0 context with 8-bit red, green, blue and alpha channels, a
		// 16-bit depth buffer and an 8-bit stencil buffer.
		this.setEGLContextClientVersion(2);
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		
		// Replaces the process-wide handler for uncaught exceptions on every thread, not only on
		// this view's threads.
		Thread.setDefaultUncaughtExceptionHandler(new ZNativeUncaughtExceptionHandler());

		// Register the activity, the view and the layout with the core services
		AppContextHolder.getInstance().setActivity(activity);
		AppContextHolder.getInstance().register(GLSurfaceView.class, this);
		AppContextHolder.getInstance().register(RelativeLayout.class, this.rootLayout);
		AppContextHolder.getInstance().register(ThreadManager.class, new ThreadManager(this));
		
		ZBuildConfig.init();

		jniManager = new ZJNIManager();

		ZEventDispatcher eventDispatcher = new ZEventDispatcher(activity);
	    jniManager.put(eventDispatcherKey, eventDispatcher);
	    	    
	    ZSoundPlayer soundPlayer = new ZSoundPlayer(activity.getAssets());
	    
	    // Created even without the permission, because onPause and onResume query isCallActive on
	    // it regardless.
	    phoneStateListener = new CallStateListener(this, soundPlayer); 
	    // Call state is only listened to when the permission is granted.
	    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
	    	TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	    	telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	    }
	    
	    jniManager.put(soundPlayerKey, soundPlayer);
	    
	    ZVideoPlayer videoPlayer = new ZVideoPlayer(activity);
	    jniManager.put(videoPlayerKey, videoPlayer);
	    
	    ZActivities activities = new ZActivities(activity);
	    jniManager.put(activitiesKey, activities);
	    
	    // ZSystemInfo and Preferences are fetched, not created, so they must already be registered
	    // in AppContextHolder before this view is built.
	    ZSystemInfo systemInfo = AppContextHolder.getInstance().get(ZSystemInfo.class);
	    preferences = AppContextHolder.getInstance().get(Preferences.class);

		lifecycleListeners.add(new ZPushes());

		googlePlayServices = new ZGooglePlayServices(activity, 1, this);
		// Google Play services also serves as the game network, so the gameNetwork null check
		// below passes in this constructor.
		gameNetwork = googlePlayServices;

		lifecycleListeners.add(googlePlayServices);
		activityResultListeners.add(googlePlayServices);
		
	    // Takes its services helper from the Google Play services object, so it has to be built
	    // after that object.
	    GoogleSavedGamesCloudStorage saveManager = new GoogleSavedGamesCloudStorage(googlePlayServices.getServicesHelper(), this, new ZNativeCloudStorageDelegate());
	    jniManager.put(saveManagerKey, saveManager);
		
		ZFacebook facebook = new ZFacebook(activity, this);
		activityResultListeners.add(facebook);
		jniManager.put(facebookKey, facebook);

		analytics = new ZAnalytics(activity, systemInfo, preferences);
		jniManager.put(analyticsKey, analytics);
		lifecycleListeners.add(analytics);
		fontGeneratorFactory = new ZFontGeneratorFactory();
		jniManager.put(fontGeneratorFactoryKey, fontGeneratorFactory);

		if (gameNetwork != null) {
			jniManager.put(ZView.gameNetworkKey, gameNetwork);
		}
		
		if (billingService != null)
			jniManager.put(ZView.billingKey, new BillingWrapper(billingService));
		
		jniManager.put(reviewRequestKey, new ZReviewRequest(activity, this));
		
		jniManager.put(pushLocalSchedulerKey, new ZPushesLocalScheduler(activity));
		
	    ZKeyboardManager keyboardManager = new ZKeyboardManager(activity, this, rootLayout);
	    jniManager.put(keyboardManagerKey, keyboardManager);
	}

	/**
	 * Relies on the constructor having stored a ZEventDispatcher under eventDispatcherKey; the
	 * event type is handed to addEvent.
	 */
	public void sendEvent(int type) {
		((ZEventDispatcher)jniManager.get(eventDispatcherKey)).addEvent(type);
	}

	/**
	 * Lets callers outside the lifecycle methods resume or pause native code, but only between
	 * onResume and onPause.
	 */
	public void resumeIfRunning() {
		// Only resume native code while the view is not paused
		if (running) {
			resumeNative();
		}
	}
	public void pauseIfRunning() {
		// Only pause native code while the view is not paused
		if (running) {
			pauseNative();
		}
	}

	/**
	 * Flushes pending cloud saves when a save manager is stored under saveManagerKey, and does
	 * nothing otherwise.
	 */
	public void flushSaves() {
		CloudStorage saveManager = (CloudStorage)jniManager.get(saveManagerKey);
		
		if (saveManager != null) {
			saveManager.flush();
		}
	}

	public void dispatchActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The first listener that returns true consumes the result, and later listeners are not
		// called.
		for (final ActivityResultListener listener : activityResultListeners) {
			if (listener.onActivityResult(requestCode, resultCode, data)) {
				break;
			}
		}
	}
	
	/**
	 * Handles back button press on the android device. If native code does not
	 * handle it, it will exit the activity.
	 */
	public void handleBackPress() {
		// Runs on the GL thread because nativeBackPressed is native renderer code; a false return
		// means native code did not handle the press.
		queueEvent(new Runnable() {
			public void run() {
				if (!renderer.nativeBackPressed()) {
					activity.finish();
				}
			}});
    }

	public void onNewIntent(Intent intent) {
	}

	// Like onNewIntent, a hook for subclasses: called when the activity restarts after a stop.
	public void onActivityRestart() {
	}

	/**
	 * Hands an action that the activity's IntentInterpreter made of an intent to native code
	 * through the event dispatcher.
	 */
	public void handleIntentAction(int action) {
		sendEvent(action);
	}

	/** Drops the listeners once the view has been destroyed. */
	public void release() {
		lifecycleListeners.clear();
		activityResultListeners.clear();
	}
	
	/**
	 * Blocks until the GL thread has run nativeOnDestroy, and only then shuts AppContextHolder
	 * down, so native teardown finishes before the shared services are released.
	 */
	public void destroyView() {
		// First thing is to tear down the connection to the opengl thread
		final boolean[] done = new boolean[1];
        queueEvent(new Runnable() {
        	public void run() {

        		synchronized(done) {
                	renderer.nativeOnDestroy();
                	
            		done[0] = true;
            		done.notify();
            	}
        	}
        });

		// Runs on the calling thread while the GL thread may still be destroying native state.
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	    
        for (final LifecycleListener listener : lifecycleListeners) {
			listener.zOnDestroy();
        }
		
		// Waits without a timeout; an InterruptedException is swallowed and the loop keeps waiting
		// until done[0] is set.
		synchronized(done) {
			while (done[0] == false) {
				try {
					done.wait();
				} catch (InterruptedException ie) {
				}
			}
		}
        
		// Then we tear everything down in the libs, and we are ready.
		AppContextHolder.getInstance().shutdown();
	}
	
	public ZJNIManager getJNIManager() {
		return jniManager;
	}

	public Preferences getPreferences() {
		return preferences;
	}

	public void onMenuPressed () {
		queueEvent(new Runnable() {
            @Override
			public void run() {
                renderer.nativeMenuPressed();
            }});

	}

	/**
	 * Called directly on the caller's thread rather than queued to the GL thread.
	 */
	public void forwardSensorEvent(SensorEvent event, int rotation) {
		renderer.onSensorChanged(event, rotation);
	}
	
	/**
	 * Only analytics and Google Play services receive start and stop; the other lifecycle
	 * listeners get just pause, resume and destroy.
	 */
	public void startListeners() {
	    analytics.onStart();
		googlePlayServices.onStart();
	}

	public void stopListeners() {
		analytics.onStop();
		googlePlayServices.onStop();
	}
    
    public void pauseNative() {
    	// Queued so it runs on the GL thread after earlier events, and clears pending touches
    	// along with the native pause.
    	queueEvent(new Runnable() {
            @Override
			public void run() {
                renderer.nativeOnPause();
                renderer.clearTouchQueue();
            }});
    	
    }
    
    public void restoreNativeState(Bundle state) {
		renderer.nativeRestoreState(state);
    }

	@Override
	public WindowInsets onApplyWindowInsets(WindowInsets insets) {
		// Cutouts exist only from API 28 on; the safe insets are passed in left, top, right,
		// bottom order, which differs from the order in which they are read.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			DisplayCutout cutout = insets.getDisplayCutout();
			if (cutout != null){
				int safeTop = cutout.getSafeInsetTop();
				int safeBottom = cutout.getSafeInsetBottom();
				int safeLeft = cutout.getSafeInsetLeft();
				int safeRight = cutout.getSafeInsetRight();

				renderer.nativeSurfaceViewDisplayCutoutApplied(safeLeft, safeTop, safeRight, safeBottom);
			}
		}

		// Returns the insets unchanged so normal layout still applies them.
		return insets;
	}

	@Override
	public void onPause () {
		// Skips the native pause when focus was already lost, because onWindowFocusChanged has
		// then queued pauseNative, and also skips it while a call is active.
		if (running && !phoneStateListener.isCallActive() && windowFocused) {
			pauseNative();
		}
    	running = false;
    	
        for (final LifecycleListener listener : lifecycleListeners)
			listener.zOnPause();
        
        // Wait until the opengl thread has run the events queued so far
        // before pausing the surface.
		final boolean[] done = new boolean[1];
        queueEvent(new Runnable() {
        	public void run() {
        		synchronized(done) {
	        		done[0] = true;
	        		done.notify();
        		}
        	}
        });
        
        synchronized(done) {
			while (done[0] == false) {
				try {
					// The one-second timeout only rechecks the flag; the loop still waits until
					// the GL thread has run the marker runnable.
					done.wait(1000);
				} catch (InterruptedException ie) {
				}
			}
			// Called inside the lock once the marker has run, so the queued native pause is
			// carried out before the GL thread is paused.
			super.onPause();
        }
    }

    @Override
    public void onResume() {
        // Listeners resume before super.onResume restarts the GL thread, and the native resume is
        // queued after it.
        for (final LifecycleListener listener : lifecycleListeners)
			listener.zOnResume();
        
    	super.onResume();
    	
		// Mirrors onPause: resumes only if onPause stopped native code, no call is active and the
		// window has focus; otherwise a later focus gain resumes it.
		if (!running && !phoneStateListener.isCallActive() && windowFocused) {
			resumeNative();
		}
		running = true;    	
    }
	
	@Override
	public boolean onTouchEvent (MotionEvent event) {
        return renderer.onTouchEvent(event);
	}

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Example: with running true, losing focus queues pauseNative and regaining it queues
    	// resumeNative; while running is false neither is queued and onResume decides.
    	windowFocused = hasFocus;
    	
    	if (running && windowFocused) {
			resumeNative();
		}

		if (running && !windowFocused) {
			pauseNative();
		}
    }
    
    public void resumeNative() {
    	queueEvent(new Runnable() {
            @Override
			public void run() {
               renderer.nativeOnResume();
            }});
    }

    public void saveNativeState(Bundle state) {
		renderer.nativeSaveState(state);
    }
    
    public void setIntentInterpreter(IntentInterpreter interpreter) {
    	// Has effect only when a ZWidgetAccessor is stored under widgetAccessorKey; the
    	// constructor stores none under that key.
    	ZWidgetAccessor widgetAccessor = (ZWidgetAccessor)jniManager.get(ZView.widgetAccessorKey);
    	if (widgetAccessor != null) {
    		widgetAccessor.setIntentInterpreter(interpreter);
    	}
    }
    
    @Override
    public void setRenderer(Renderer renderer) {
    	((ZRenderer)renderer).assetManager = activity.getResources().getAssets();
    	super.setRenderer(renderer);
    }
}
