package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The int settings ("param_valid_*"), 0 when unset.
 */
public class SettingsHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * Seconds between slideshow pages, 3 when unset.
     */
    public static int getInterval(Context context, String key) {
        return prefs(context).getInt(key, 3);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
