package com.zaldelix.zframework.crashes.hockeyapp;

import net.hockeyapp.android.CrashManagerListener;

/**
 * The crash service's listener for one HockeyApp bridge, given with its first registration.
 */
public class CrashListener extends CrashManagerListener {

    private final HockeyApp hockeyApp;

    public CrashListener(HockeyApp hockeyApp) {
        this.hockeyApp = hockeyApp;
    }
}
