/*
 * Hosts the game on Android. onCreate builds a RelativeLayout and gets the ZView from the
 * subclass. It then copies any push data from the launch intent into static ZPushes fields and
 * sets the layout as content. Lifecycle, key, sensor, result and intent callbacks are passed to
 * that view, and most of them also post an event on the AppContextHolder event bus. The static
 * bloodActivityRunning flag and the per-instance gameCreated flag guard the create, start, stop,
 * pause, resume, restart and destroy handling. Immersive full-screen flags are kept in a Runnable
 * and reapplied on focus, on visibility changes and from scheduleUiHide.
 */
package com.zf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.zf.display.DisplayCutout;
import com.zf.modules.device.ZSystemInfo;
import com.zf.pushes.ZPushes;
import com.zf.utils.DebugLog;
import com.zf3.core.events.GameActivityOnCreateCalled;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnPauseCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;
import com.zf3.core.events.NewIntentReceived;
import com.zf3.core.events.PermissionsResultReceived;
import appcontext.AppContextHolder;
import core.GameReadyEvent;
import events.ActivityResultEvent;
import events.ActivityStartEvent;
import events.ActivityStopEvent;

import java.util.Map;
import java.util.TreeMap;

/**
 * Abstract host activity for the game. Subclasses supply the ZView. Only one instance at a time
 * owns the game. A second instance created while one is running finishes itself at once and never
 * builds a view.
 */
public abstract class ZActivity extends FragmentActivity implements SensorEventListener {

	private static final String TAG = "ZActivity";

	/**
	 * Built by createView in onCreate; stays null in an instance that finished itself as a
	 * duplicate.
	 */
	public ZView gameView;

	/**
	 * Shared by all instances: set true by the first instance to pass onCreate and cleared only in
	 * that instance's onDestroy, so an instance created in between sees true and finishes.
	 */
	protected static boolean bloodActivityRunning = false;
    /**
     * True only in the instance that passed the duplicate check; guards the lifecycle handlers and
     * decides whether onDestroy clears the static flag and ends the process.
     */
    protected boolean gameCreated = false;

	/**
	 * Set on back key down and consumed on key up, so a back release whose press was not seen here
	 * goes to the superclass instead of the game.
	 */
	private boolean backPressed = false;

	// re-applies the immersive UI flags; set in setupImmersiveMode
	private Runnable uiVisibilityRunnable = null;

    /**
     * Maps an Intent to an int action for the view; handlePushIntent uses it only when non-null.
     */
    private IntentInterpreter intentInterpreter;

    /**
     * Called once from onCreate with the root layout; onCreate then adds the returned view to that
     * layout itself.
     */
    abstract protected ZView createView(RelativeLayout relativeLayout);

    // may override in subclass
    protected void clearIntentInterpreter() {
        setIntentInterpreter(null);
    }

    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onSearchRequested() {
        return false;
	}

	/**
	 * Picks the intent that carries push data. The stored activity intent wins if it is a
	 * different object and still has hasUnhandledPush set; otherwise the given intent is used if
	 * it is marked isPush. Its extras fill the static ZPushes fields and hasUnhandledPush is set
	 * false on it, so the same push is not read twice. With no push, the fields reset to None, -1
	 * and empty strings. The interpreter, if set, then turns the given intent into an action for
	 * the view.
	 */
	private void handlePushIntent(Intent intent) {
        Intent startIntent = getIntent();
        Intent pushIntent;

        if (startIntent != intent && startIntent.getBooleanExtra("hasUnhandledPush", false)) {
            pushIntent = startIntent;
        } else if (intent.getBooleanExtra("isPush", false)) {
            pushIntent = intent;
        } else {
            pushIntent = null;
        }

        if (pushIntent != null) {
            ZPushes.pushType = pushIntent.getIntExtra("pushType", ZPushes.PushType.None.ordinal());
            ZPushes.pushId = pushIntent.getIntExtra("requestCode", -1);
            ZPushes.pushTitle = pushIntent.getStringExtra("title");
            ZPushes.pushMessage = pushIntent.getStringExtra("message");
            pushIntent.putExtra("hasUnhandledPush", false);
		}
		else {
            ZPushes.pushType = ZPushes.PushType.None.ordinal();
            ZPushes.pushId = -1;
            ZPushes.pushTitle = "";
            ZPushes.pushMessage = "";
		}

        if (intentInterpreter != null) {
            int interpretedIntentAction = intentInterpreter.interpret(intent);
            gameView.handleIntentAction(interpretedIntentAction);
        }
	}
	
	
	/**
	 * Same bit values as the View.SYSTEM_UI_FLAG_* constants they are named after;
	 * setupImmersiveMode ORs all six together.
	 */
	private static final int SYSTEM_UI_FLAG_LAYOUT_STABLE = 0x00000100;
    private static final int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 0x00000200;
    private static final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 0x00000400;
    private static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 0x00000002;
    private static final int SYSTEM_UI_FLAG_FULLSCREEN = 0x00000004;
    private static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 0x00001000;
    

    @SuppressLint({ "InlinedApi", "NewApi" })
	private void setupImmersiveMode() {
    	final Window window = getWindow();
    	final View mainView = window.getDecorView();
    	final int flags = 
    			mainView.getSystemUiVisibility() | 
    			SYSTEM_UI_FLAG_FULLSCREEN |
				SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
				SYSTEM_UI_FLAG_LAYOUT_STABLE |
				SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
							    	
		
		uiVisibilityRunnable = new Runnable() {
    		@Override
    		public void run() {
    			mainView.setSystemUiVisibility(flags);
    		}
    	};
    	uiVisibilityRunnable.run();
    	
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        	DisplayCutout.setLayoutInDisplayCutoutMode(
        			getWindow().getAttributes(), 
        			WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        
        final Runnable uiVisibilityRunnableFinal = uiVisibilityRunnable;
    	mainView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
    		@Override
    		public void onSystemUiVisibilityChange(int visibility) {
    			// system UI restored
    			if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && uiVisibilityRunnableFinal != null) {
    				uiVisibilityRunnableFinal.run();
    			}
    		}
    	});
    }
	
    
    /**
     * Reapplies the immersive flags 500 ms later through the decor view's queue; does nothing
     * before setupImmersiveMode has run, as in a duplicate instance.
     */
    public void scheduleUiHide() {
    	if (uiVisibilityRunnable != null) {
    		getWindow().getDecorView().postDelayed(uiVisibilityRunnable, 500);
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 0 ends video playback: the native notification goes through
    	// gameView.queueEvent, and the result is then dispatched to the view and the bus like any
    	// other code.
    	if (requestCode == 0) {
    		gameView.queueEvent(new Runnable() {
    			@Override
    			public void run() {
    				ZVideoActivity.nativePlaybackFinished();				
    			}
    		});
    	}
    	gameView.dispatchActivityResult(requestCode, resultCode, data);
    	AppContextHolder.getInstance().getEventBus().post(new ActivityResultEvent(requestCode, resultCode, data));
    }
    

    @SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		DebugLog.info(TAG,"blood-activity");

		// A duplicate finishes here before gameCreated is set, so all of its guarded callbacks
		// skip the game work.
		if (bloodActivityRunning) {
			DebugLog.info(TAG,"destroing half-blood-activity");
			finish();
			return;
		}
		
		setupImmersiveMode();
		showKeepActivitiesWarning();
		
		gameCreated = true;		
		bloodActivityRunning = true;
		
		
		final RelativeLayout relativeLayout = new RelativeLayout(this);

		gameView = createView(relativeLayout);
		// Runs after createView so that setIntentInterpreter also reaches the view.
		clearIntentInterpreter();

        relativeLayout.addView(gameView);

        // Inside handlePushIntent the launch intent is compared with itself, so only its isPush
        // extra decides.
        Intent intent = getIntent();
        handlePushIntent(intent);

		setContentView(relativeLayout);

		// set flag to keep screen turned on
		Window win = getWindow();
		if(win != null) {
			win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AppContextHolder.getInstance().onGameReady(new GameReadyEvent());

		AppContextHolder.getInstance().getEventBus().post(new GameActivityOnCreateCalled());
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
    private void showKeepActivitiesWarning() {
		// Check if user has enabled option in system settings for not keeping activities

        Map<String, String> titles = new TreeMap<>();
        titles.put("en","Warning"); // English
        titles.put("ru","Внимание"); // Russian
        titles.put("fr","Attention "); // French
        titles.put("de","Warnung"); // German
        titles.put("ko","경고"); // Korean
        titles.put("zh","警告"); // Chinese
        titles.put("ja","警告"); // Japanese
        titles.put("es","¡Advertencia!"); // Spanish
        titles.put("it","Attenzione"); // Italian
        titles.put("nl","Let op"); // Dutch
        titles.put("br","Aviso"); // Portuguese
        titles.put("tr","Uyarı"); // Turkish
        titles.put("he","אזהרה"); // Hebrew
        titles.put("ar","تحذير"); // Arabic

        Map<String, String> messages = new TreeMap<>();
        messages.put("en","Please disable the \"Do not keep activities\" option in the device settings (Settings -> Developer options -> Do not keep activities).");
        messages.put("ru","В настройках устройства выключите параметр «Не сохранять операции» (Настройки -> Параметры разработчика -> Не сохранять операции).");
        messages.put("fr","Désactivez l'option \"Ne pas garder les activités\" dans les paramètres de l'appareil (Paramètres -> Options pour les développeurs -> Ne pas conserver activités).");
        messages.put("de","Bitte deaktivieren Sie die \"Aktivitäten nicht beibehalten\"-Option in den Einstellungen des Geräts (Einstellungen -> Entwickleroptionen -> Aktionen nicht speichern).");
        messages.put("ko","장치 설정에서 “액티비티 유지 안함” 옵션을 비활성화시키세요 (설정 -> 개발자 옵션 -> 액티비티 유지 안함)");
        messages.put("zh","请在设备设置里取消“不要保存活动”选项 （设置－＞开发商选项－＞不要保存活动）。");
        messages.put("ja","端末の設定の「アクティビティを保持しない」オプションを無効にしてください (「設定」→「開発者向けオプション」→「アクティビティを保持しない」)。");
        messages.put("es","Deshabilita la opción \"No mantener actividades\" en los ajustes del dispositivo (Ajustes -> Opciones del desarrollo -> Destruir actividades).");
        messages.put("it","Disattiva l'opzione \"Non conservare le attività\" nelle impostazioni del dispositivo (Impostazioni -> Opzioni sviluppatore -> Non conservare attività).");
        messages.put("nl","Schakel de optie 'Activiteiten niet opslaan' uit in de apparaatinstellingen (Instellingen -> Opties voor ontwikkelaars -> Activiteiten niet opslaan).");
        messages.put("br","Desative a opção \"Não manter atividades\" nas configurações do dispositivo (Configurações -> Opções do desenvolvedor -> Não manter atividades).");
        messages.put("tr","Cihaz ayarlarından (Ayarlar -> Geliştirici seçenekleri -> Etkinlikleri saklama) \"Etkinlikleri saklama\" seçeneğini lütfen devre dışı bırakın.");
        messages.put("he","בטל את האפשרות \"אל תשמור פעילויות\" בהגדרות המכשיר (הגדרות > אפשרויות מפתח > אל תשמור פעילויות).");
        messages.put("ar","الرجاء تعطيل الخيار \"عدم الاحتفاظ بالأنشطة\" في إعدادات الجهاز (الإعدادات -> خيارات المطور -> عدم الاحتفاظ بالأنشطة).");

        String currentLocale = ZSystemInfo.getLocaleStatic();
        // Only titles is checked, but both maps hold the same fourteen keys, so the message lookup
        // also finds an entry.
        String locale = titles.containsKey(currentLocale) ? currentLocale : "en";

        // Defaults to 0 (off) when the setting is absent; any non-zero value shows the dialog.
        int alwaysFinishActivities = Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        if (alwaysFinishActivities != 0) {
            new AlertDialog.Builder(this)
		    .setTitle(titles.get(locale))
		    .setMessage(messages.get(locale))
		    .setNeutralButton("Ok", null).show();
        }
    }


	@Override
	protected void onDestroy() {
		if (gameCreated) {
			bloodActivityRunning = false;
			DebugLog.info(TAG,"blood-activity destroyed");
            AppContextHolder.getInstance().getEventBus().post(new GameActivityOnDestroyCalled());
			gameView.destroyView();
		}
		super.onDestroy();
		if (gameCreated) { 
            gameView.release();        
			
			System.runFinalization();
	    	System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPressed = true;
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;	// don't be last resort of the system
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {        
	    	if(backPressed) {
	    		backPressed = false;
	    		gameView.handleBackPress();
	    		return true;
	    	}
	    }
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
	    	gameView.onMenuPressed();
	    	return true;
	    }
		else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	    	return true;
	    }
	    return super.onKeyUp(keyCode, event);
	}	
	
	@Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
		handlePushIntent(intent);
    	gameView.onNewIntent(intent);
    	setIntent(intent);
        AppContextHolder.getInstance().getEventBus().post(new NewIntentReceived());
    }

    @Override
	public void onPause() {
		if (gameCreated) { 
			gameView.onPause();
            AppContextHolder.getInstance().getEventBus().post(new GameActivityOnPauseCalled());
		}
		super.onPause();
	}


    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
    	return super.onGenericMotionEvent(event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppContextHolder.getInstance().getEventBus().post(new PermissionsResultReceived(requestCode, permissions, grantResults));
    }

    @Override
	public void onRestart() {
        super.onRestart();
		if (gameCreated) { 
			gameView.onActivityRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle instanceState) {
		if (instanceState.isEmpty()) {
            return;
        }
		
		gameView.restoreNativeState(instanceState);
     }

	@Override
	public void onResume() {
		super.onResume();
		if (gameCreated) { 
			gameView.onResume();
            AppContextHolder.getInstance().getEventBus().post(new GameActivityOnResumeCalled());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {	
		gameView.saveNativeState(outState);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		gameView.forwardSensorEvent(event, getWindowManager().getDefaultDisplay().getRotation());
	}


	@Override
	public void onStart() {
		super.onStart();
		if (gameCreated) { 
			gameView.startListeners();
            AppContextHolder.getInstance().getEventBus().post(new ActivityStartEvent());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (gameCreated) {
			gameView.stopListeners();
            AppContextHolder.getInstance().getEventBus().post(new ActivityStopEvent());
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && uiVisibilityRunnable != null) {
			uiVisibilityRunnable.run();
		}
	}

    /**
     * Before the view exists only the field is set; afterwards the view receives the same
     * interpreter.
     */
    public void setIntentInterpreter(IntentInterpreter intentInterpreter) {
        this.intentInterpreter = intentInterpreter;
        if (gameView != null) {
            gameView.setIntentInterpreter(intentInterpreter);
        }
    }
}
