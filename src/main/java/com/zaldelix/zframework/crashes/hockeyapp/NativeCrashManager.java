package com.zaldelix.zframework.crashes.hockeyapp;

import android.app.Activity;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Hands the crash dumps that native Breakpad left in Constants.FILES_PATH to the crash service,
 * then removes them.
 */
public class NativeCrashManager {

    public static void handleDumpFiles(Activity activity, String identifier) {
        File[] dumps = new File(Constants.FILES_PATH).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".dmp");
            }
        });
        if (dumps == null) {
            return;
        }
        for (File dump : dumps) {
            CrashManager.handDump(activity, identifier, dump);
            dump.delete();
        }
    }
}
