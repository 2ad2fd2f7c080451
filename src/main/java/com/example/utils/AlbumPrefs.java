package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import model.MediaItem;

/**
 * The stored media lists, each a JSON string; "" when nothing is stored.
 */
public class AlbumPrefs {
    private static final String PHOTOS = "photos";
    private static final String VIDEOS = "videos";
    private static final String HIDDEN = "hidden";
    private static final String ALBUM_FOLDERS = "album_folders";
    private static final Type MEDIA_LIST = new TypeToken<ArrayList<MediaItem>>() {
    }.getType();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("album_prefs", Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void set(Context context, String key, String json) {
        prefs(context).edit().putString(key, json).apply();
    }

    // a stored media list, or an empty list when none is stored
    private static ArrayList<MediaItem> list(String json) {
        return json.equals("") ? new ArrayList<MediaItem>() : new Gson().<ArrayList<MediaItem>>fromJson(json, MEDIA_LIST);
    }

    public static ArrayList<MediaItem> getPhotoList(Context context) {
        return list(getPhotoJson(context));
    }

    public static ArrayList<MediaItem> getVideoList(Context context) {
        return list(getVideoListJson(context));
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
