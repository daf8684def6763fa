/*
 * Stand-in for the crash-reporting SDK's crash manager (net.hockeyapp.android.CrashManager), with
 * only the members that the HockeyApp bridge calls. No network: it records the registrations and
 * the native crash dumps it is handed.
 */
package net.hockeyapp.android;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CrashManager {
    /** One entry per registration: the app id, and the listener's class when one was given. */
    public static final List<String> registrations = new CopyOnWriteArrayList<>();
    /** One entry per dump handed over: its file name and size. */
    public static final List<String> dumps = new CopyOnWriteArrayList<>();

    private CrashManager() {
    }

    public static void register(Context context, String appIdentifier) {
        registrations.add(appIdentifier);
    }

    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
        registrations.add(appIdentifier + " with " + listener.getClass().getSimpleName());
    }

    /** Takes a native crash dump for the app. */
    public static void handDump(Context context, String appIdentifier, File dump) {
        dumps.add(dump.getName() + " (" + dump.length() + " bytes)");
    }
}
