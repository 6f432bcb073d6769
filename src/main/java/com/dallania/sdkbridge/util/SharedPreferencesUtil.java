/*
 * Saves and reads one string per key in a named private SharedPreferences file; saves use apply,
 * which updates memory at once and writes to disk in the background, and a read of a missing key
 * gives null.
 */
package com.dallania.sdkbridge.util;

import android.content.Context;

public class SharedPreferencesUtil {

    public static void saveSharedPreferences(Context context, String filename,String key, String value) {
        context.getSharedPreferences(filename, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }
    public static String getSharedPreferences(Context context, String filename,String key) {
        return context.getSharedPreferences(filename, Context.MODE_PRIVATE)
                .getString(key, null);
    }
}
