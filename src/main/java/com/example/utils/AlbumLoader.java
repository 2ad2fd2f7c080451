package com.example.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import model.Album;

public class AlbumLoader {

    public int countImages(String bucketId, Activity activity) {
        return count(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketId);
    }

    public int countVideos(String bucketId, Activity activity) {
        return count(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, bucketId);
    }

    private int count(Context context, Uri uri, String bucketId) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{bucketId}, null);
        if (cursor == null)
            return 0;
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The albums to move or copy into: one per image bucket (its newest image as cover), then every
     * folder under the stored album roots not listed yet. An empty folder is its own cover, so the
     * picker resolves a cover file to its parent and an empty folder to itself.
     */
    public ArrayList<Album> loadAlbums(Context context) {
        ArrayList<Album> albums = new ArrayList<>();
        HashMap<String, Album> buckets = new HashMap<>();
        List<String> folders = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Album album = buckets.get(cursor.getString(1));
                if (album == null) {
                    album = new Album();
                    album.setBucketId(cursor.getString(1));
                    album.setName(cursor.getString(2));
                    album.setCoverPath(cursor.getString(0));
                    album.setFolderPath(new File(cursor.getString(0)).getParent());
                    album.setRotation(cursor.getInt(3));
                    buckets.put(album.getBucketId(), album);
                    albums.add(album);
                    folders.add(album.getFolderPath());
                }
                album.setCount(album.getCount() + 1);
            }
            cursor.close();
        }

        String json = AlbumPrefs.getAlbumFolders(context);
        List<String> roots;
        if (json.equals("")) {
            roots = Collections.singletonList(Environment.getExternalStorageDirectory() + "/PhotoGallery/Pictures");
        } else {
            roots = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        }
        for (String root : roots) {
            File[] dirs = new File(root).listFiles();
            if (dirs == null)
                continue;
            for (File dir : dirs) {
                if (!dir.isDirectory() || folders.contains(dir.getPath()))
                    continue;
                File[] files = dir.listFiles();
                int count = files == null ? 0 : files.length;
                Album album = new Album();
                album.setName(dir.getName());
                album.setFolderPath(dir.getPath());
                album.setCoverPath(count == 0 ? dir.getPath() : files[0].getPath());
                album.setCount(count);
                folders.add(dir.getPath());
                albums.add(album);
            }
        }
        return albums;
    }

    /**
     * The readable volumes under /storage other than the primary (emulated) one, e.g.
     * "/storage/1234-5678".
     */
    public static List<String> getExternalStoragePaths() {
        List<String> paths = new ArrayList<>();
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                if (volume.isDirectory() && volume.canRead()
                        && !volume.getName().equals("emulated") && !volume.getName().equals("self"))
                    paths.add(volume.getPath());
            }
        }
        return paths;
    }
}
