package com.zf;

import android.content.Context;
import android.content.SharedPreferences;

/** The game's own settings, kept in the app's "thieves" shared preferences. */
public class Preferences {
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("thieves", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /** Writes at once when commitNow is set, otherwise in the background. */
    public void putBoolean(String key, boolean value, boolean commitNow) {
        SharedPreferences.Editor editor = preferences.edit().putBoolean(key, value);
        if (commitNow) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
