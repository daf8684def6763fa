/*
 * Runs once at process start. It records the application and its context in AppContextHolder and
 * registers shared ZSystemInfo and Preferences instances there. It then starts tracking and
 * support services through ServiceInitializer and posts ApplicationCreateEvent on the default
 * EventBus.
 */
package com.zf;

import androidx.multidex.MultiDexApplication;

import app.config.ServiceInitializer;
import appcontext.AppContextHolder;
import events.ApplicationCreateEvent;
import com.zf.modules.device.ZSystemInfo;
import com.zf.utils.DebugLog;

import org.greenrobot.eventbus.EventBus;

public class ZApplication extends MultiDexApplication {
    protected String appName = "Application";

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.getInstance().setApplication(this);

        AppContextHolder.getInstance().setContext(getApplicationContext());
        AppContextHolder.getInstance().register(ZSystemInfo.class, new ZSystemInfo(this));
        AppContextHolder.getInstance().register(Preferences.class, new Preferences(this));

        ServiceInitializer.initTrackingAndSupport();

        EventBus.getDefault().post(new ApplicationCreateEvent());
    }

    @Override
    public void onLowMemory() {
        DebugLog.info("ZApplication", "WARNING: MEMORY IS LOW");
    }
}
