/*
 * Puts media on the device, launches whatever activity the package declares as its launcher, and
 * saves a render of its window as a PNG. The media are the matching files of the folder named by
 * the media property, or else one generated picture per Device.COLORS entry. Device.prepare runs
 * first, and the screen is drawn only after Device.idle.
 */
package mobi.rallerel.photo.video.photogallery.photography.hdgallery;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B test -Dtest=StartApp [-Dmedia=DIR]`. Puts the pictures and videos of DIR (or
 * three generated pictures) on the device, launches the launcher activity and writes a picture of
 * the home screen to target/start-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = Device.prepare();
        String media = System.getProperty("media");
        // listFiles gives null when the path is not a folder or cannot be read, so a bad media
        // value falls back to the generated pictures, as a missing one does.
        File[] files = media == null ? null : new File(media).listFiles();
        if (files == null) {
            for (int i = 0; i < Device.COLORS.length; i++)
                Device.addPicture("DCIM/Camera", "IMG_" + i + ".jpg", Device.COLORS[i]);
        } else {
            // Case-insensitive match on the extension: "Trip.JPG" and "clip.mp4" go in,
            // "notes.txt" is skipped.
            for (File file : files)
                if (file.getName().matches("(?i).*\\.(jpe?g|png|gif|webp|mp4|3gp|mkv|webm)"))
                    Device.addFile("DCIM/Camera", file);
        }
        // The launcher class comes from the manifest's launch intent, not from a name in this
        // test; asSubclass throws if it is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Device.idle();
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws for a width or height of 0, so the decor view must already be laid
        // out by setup().
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must exist, or the
        // stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/start-home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to target/start-home.png");
    }
}
