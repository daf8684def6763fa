package com.zf3.notifications;

import android.os.Bundle;
import android.util.Log;

public class BundleParser {

    /**
     * Returns def when the key is missing, null or not an int. For example, 7 and "7" give 7,
     * while "7.5" or a long above Integer.MAX_VALUE give def.
     */
    public static int getIntOrDefault(Bundle bundle, String key, int def) {

        int value = def;

        Object rawValue = bundle.get(key);
        if (rawValue != null) {
            // accepts both numeric values and their string forms, so values like 7 and "7" are the same.
            try {
                value = Integer.parseInt(rawValue.toString());
            }
            catch (NumberFormatException exception) {
                // falls back to the default value
                Log.e("Notifications", String.format(
                    "Notification data has an \"%s\" but it doesn't look like an integer value. " +
                    "Seems like someone misuses it.", key), exception
                );
            }
        }

        return value;
    }
}
