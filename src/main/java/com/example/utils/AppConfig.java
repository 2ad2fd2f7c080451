package com.example.utils;

import android.os.Environment;

public class AppConfig {
    // the preference key of the flag set once a lock (question and PIN) exists
    public static final String pinLockKey = "pin_lock_set";
    // the folder hidden items are moved into; ends with "/" so a file name can be appended
    public static final String hiddenPath = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    // the gallery tabs reload when set
    public static boolean needsRefresh;
    // the hidden items list reloads when set
    public static boolean showHiddenPhotos;
    // the private tab locks again when set
    public static boolean isRefreshPrivate;
}
