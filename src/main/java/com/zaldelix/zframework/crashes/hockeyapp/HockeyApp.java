/*
 * Registers HockeyApp crash reporting with a CrashListener when constructed, passes the HockeyApp
 * files path to native setup and calls NativeCrashManager.handleDumpFiles. On each resume it
 * registers the crash manager again, this time without a listener.
 */
package com.zaldelix.zframework.crashes.hockeyapp;

import android.app.Activity;
import android.content.Context;

import com.zf.LifecycleListener;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;

public class HockeyApp implements LifecycleListener {
    
    private final Context context;

    private static final String appId = "release".equals("release") ?
        "YOUR_HOCKEYAPP_RELEASE_APP_ID" : "YOUR_HOCKEYAPP_DEBUG_APP_ID";
    
    public HockeyApp(Activity context) {
        this.context = context;
        
        CrashManager.register(context, appId, new CrashListener(this));
        // Must run before FILES_PATH is read on the next line, since it loads that path from the
        // context.
        Constants.loadFromContext(context);
        setUpBreakpad(Constants.FILES_PATH);
        NativeCrashManager.handleDumpFiles(context, appId);
    }

    private native void setUpBreakpad(String path);
    
    @Override
    public void zOnResume() {
        CrashManager.register(context, appId);
    }

    @Override
    public void zOnPause() {
    }

    @Override
    public void zOnDestroy() {
    }

}
