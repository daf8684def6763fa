/* Stand-in for the crash-reporting SDK's constants (net.hockeyapp.android.Constants). */
package net.hockeyapp.android;

import android.content.Context;

public final class Constants {
    /** The app's files directory, where crash files are kept; set by loadFromContext. */
    public static String FILES_PATH;

    private Constants() {
    }

    public static void loadFromContext(Context context) {
        FILES_PATH = context.getFilesDir().getAbsolutePath();
    }
}
