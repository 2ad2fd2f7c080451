/*
 * Prepares the Robolectric environment the tests need. prepare registers MediaStoreProvider,
 * grants permissions and resets static state, and it must run before any activity is built.
 * addPicture and addFile put files under the external storage root and call register, which
 * inserts a row into the Images or Video table by file extension. idle is called after each action
 * so that background work can post its results.
 */
package mobi.rallerel.photo.video.photogallery.photography.hdgallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import androidx.core.content.FileProvider;

import app.hide.PhotosFragment;
import app.hide.VideoFragment;
import media.MediaStoreProvider;

import org.robolectric.Robolectric;

/**
 * Plays the device's part for the start and the tests: the MediaStore stand-in, media files in the
 * emulated external storage, granted permissions, and waiting for the app's background work.
 */
public final class Device {
    private Device() {
    }

    public static Application prepare() {
        // "media" is the authority that MediaStore content URIs use, so the app's queries reach
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // What a new process would start with: FileProvider's roots are cached per storage folder,
        // and the grids keep their selection mode in static fields.
        try {
            // Clears FileProvider's private static sCache by reflection; a missing field or an
            // access failure fails the test as an AssertionError.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        PhotosFragment.selectMode = false;
        VideoFragment.selectionMode = false;
        return app;
    }

    /** Writes a solid-colour JPEG into folder and adds it to MediaStore. */
    public static File addPicture(String folder, String name, int color) throws IOException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
        file.getParentFile().mkdirs();
        // A 64 by 48 bitmap filled with one colour and written as a JPEG at quality 90; missing
        // folders are made first.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return register(file);
    }

    /** Copies a picture or video into folder and adds it to MediaStore. */
    public static File addFile(String folder, File source) throws IOException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), source.getName());
        file.getParentFile().mkdirs();
        // Files.copy throws if the target already exists, so a given name can be added to a folder
        // only once.
        Files.copy(source.toPath(), file.toPath());
        return register(file);
    }

    static File register(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // A case-insensitive match on the whole name: "CLIP.MP4" and "a.webm" count as video, and
        // "a.jpg" does not.
        boolean video = file.getName().matches("(?i).*\\.(mp4|3gp|mkv|webm)");
        // Videos get a duration of 65,000 ms, which is 1 min 5 s.
        if (video)
            values.put(MediaStore.Video.Media.DURATION, 65000L);
        else // the first decode sets up Robolectric's native codec on this thread; on a background thread it aborts
            BitmapFactory.decodeFile(file.getPath());
        // Inserts into the Video or Images table; only DATA, plus DURATION for videos, is set
        // here.
        RuntimeEnvironment.getApplication().getContentResolver().insert(video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Runs the main looper until the app's AsyncTasks and posted work have settled. */
    public static void idle() {
        // Twenty rounds of idle plus a 25 ms sleep, at least 500 ms in all, give worker threads
        // time to post their results; the final idle runs whatever the last sleep let in.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and carries on with the remaining rounds.
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tests pick from these by index, often day % 3.
     */
    public static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
}
