package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored media lists, each a JSON string; "" when nothing is stored.
 */
public class AlbumPrefs {
    private static final String PHOTOS = "photos";
    private static final String VIDEOS = "videos";
    private static final String HIDDEN = "hidden";
    private static final String ALBUM_FOLDERS = "album_folders";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("album_prefs", Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void set(Context context, String key, String json) {
        prefs(context).edit().putString(key, json).apply();
    }

    public static String getPhotoJson(Context context) {
        return get(context, PHOTOS);
    }

    public static void setPhotoJson(Context context, String json) {
        set(context, PHOTOS, json);
    }

    public static String getVideoListJson(Context context) {
        return get(context, VIDEOS);
    }

    public static void setVideoListJson(Context context, String json) {
        set(context, VIDEOS, json);
    }

    public static String getHiddenMedia(Context context) {
        return get(context, HIDDEN);
    }

    public static void setHiddenMedia(Context context, String json) {
        set(context, HIDDEN, json);
    }

    public static String getAlbumFolders(Context context) {
        return get(context, ALBUM_FOLDERS);
    }

    public static void setAlbumFolders(Context context, String json) {
        set(context, ALBUM_FOLDERS, json);
    }
}
