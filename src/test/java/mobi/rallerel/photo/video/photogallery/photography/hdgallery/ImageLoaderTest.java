/*
 * Checks that the image loader runs bitmap transformations on a picture loaded from storage, first
 * one brightness change alone and then two in both orders. Each test loads the same grey picture
 * through the private load helper, which starts a request, runs the main looper until the target
 * receives a bitmap, and returns it. The red channel of the centre pixel is then compared with the
 * expected level.
 */
package mobi.rallerel.photo.video.photogallery.photography.hdgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.example.utils.BrightnessTransformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import imageloader.ImageRequestManager;
import target.ImageTarget;
import transform.Transformation;
import transition.ImageTransition;

/**
 * The image loader applies the brightness transformation, and several transformations in order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    /**
     * Set fresh before each test; load reads both for the context and the file path.
     */
    Application app;
    File picture;

    @Before
    public void setUp() throws Exception {
        app = Device.prepare();
        picture = Device.addPicture("DCIM/Camera", "grey.jpg", Color.rgb(200, 200, 200));
    }

    @Test
    public void brightnessTransformationBrightensTheLoadedBitmap() {
        // The undecorated file, decoded directly, gives the baseline level to compare against.
        int plain = Color.red(BitmapFactory.decodeFile(picture.getPath()).getPixel(32, 24));
        int bright = Color.red(load(new BrightnessTransformation(app, 0.1f)).getPixel(32, 24));
        // A 0.1 brightness step is expected to add about 0.1 of the 0–255 channel range, that is
        // 25, within 3 either way.
        assertEquals(plain + 25, bright, 3);
    }

    @Test
    public void transformationsApplyInTheOrderGiven() {
        // Brightening first clips at white, so darkening then ends near 128; the other way round the grey comes back.
        Bitmap upThenDown = load(new BrightnessTransformation(app, 0.5f), new BrightnessTransformation(app, -0.5f));
        Bitmap downThenUp = load(new BrightnessTransformation(app, -0.5f), new BrightnessTransformation(app, 0.5f));
        assertEquals(128, Color.red(upThenDown.getPixel(32, 24)), 3);
        assertEquals(200, Color.red(downThenUp.getPixel(32, 24)), 4);
    }

    @SafeVarargs
    private final Bitmap load(Transformation<Bitmap>... transformations) {
        // The anonymous target cannot assign a local variable, so the delivered bitmap is handed
        // out through this one-element array.
        final Bitmap[] result = new Bitmap[1];
        ImageRequestManager.with(app).load("file://" + picture.getPath()).asBitmap().bitmapTransform(transformations)
                .into(new ImageTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, ImageTransition<? super Bitmap> transition) {
                        result[0] = resource;
                    }
                });
        // Delivery is asynchronous, so the looper is idled at most ten times and the loop stops as
        // soon as a bitmap has arrived.
        for (int i = 0; i < 10 && result[0] == null; i++)
            Device.idle();
        // Fails the test if the target was never called within those ten rounds.
        assertNotNull(result[0]);
        return result[0];
    }
}
