/*
 * Wraps one private SharedPreferences file. Every instance opens the same file, so values are
 * shared across instances.
 */
package com.telravo.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private key-value store (one SharedPreferences file).
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        this.prefs = context.getSharedPreferences("PreferenceStore", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following
        // getString already sees the value.
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
