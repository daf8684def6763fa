/*
 * Looks up keys in the app's private "thieves" preferences, the same file the Supersonic
 * initializer test seeds with a stored segment; getString returns defaultValue when the key is
 * absent.
 */
package com.zf3.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import appcontext.AppContextHolder;

/** Reads the game's settings, kept in the app's "thieves" shared preferences. */
public class AndroidPreferences {
    /**
     * Opened at construction, so AppContextHolder must already hold a context by then.
     */
    private final SharedPreferences m_preferences = AppContextHolder.getInstance().getContext()
            .getSharedPreferences("thieves", Context.MODE_PRIVATE);

    public boolean hasKey(String key) {
        return m_preferences.contains(key);
    }

    public String getString(String key, String defaultValue) {
        return m_preferences.getString(key, defaultValue);
    }
}
