/*
 * Stores every value as its toString() text in the sp_data file, which is separate from
 * PreferenceStore's file.
 */
package com.telravo.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Text values in the app's shared preferences. */
public class SpUtil {
    private static final String FILE_NAME = "sp_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        prefs(context).edit().putString(key, value == null ? null : value.toString()).apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        // Always returns a String or null despite the Object type. For example, put(ctx, k, 5)
        // followed by get gives "5", not an Integer.
        return prefs(context).getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
