package com.zf.modules.device;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/** Facts about the device and the installed app. */
public class ZSystemInfo {
    private final Context context;

    public ZSystemInfo(Context context) {
        this.context = context;
    }

    /** The device language as the game names it: a two-letter code, "br" for Portuguese. */
    public static String getLocaleStatic() {
        String language = Locale.getDefault().toLanguageTag().split("-")[0];
        return language.equals("pt") ? "br" : language;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
