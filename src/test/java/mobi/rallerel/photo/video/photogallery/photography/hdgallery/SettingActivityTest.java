/*
 * Drives the settings screen through Robolectric and checks its effects on the other screens.
 * setUp puts two pictures and a video on the device with fixed taken dates, then builds
 * MainActivity. One test ticks all three boxes, enters a 2 s interval and hands the result back,
 * then checks album order, viewer brightness and slideshow pace. The other test checks the
 * defaults, checks that 0 is not stored, and checks the same three effects with default settings.
 * Each test tears the settings screen down before reading the stored value or delivering the
 * result.
 */
package mobi.rallerel.photo.video.photogallery.photography.hdgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.utils.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 16: the settings screen writes the param_valid_* settings and the screens read them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingActivityTest {
    /**
     * Built fresh in setUp for each test; albumTitles and openViewer read its views.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        // Camera is the oldest album, Trip the newest, the video's folder in between.
        taken(Device.addPicture("DCIM/Camera", "IMG_1.jpg", Color.RED), 1_000_000_000_000L);
        taken(Device.addPicture("Pictures/Trip", "trip.jpg", Color.BLUE), 1_600_000_000_000L);
        // createNewFile fails without the Movies folder, hence mkdirs first. The empty file is
        // then registered, so that taken has a row to update.
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        // The video's row is in the video table, so only that half of taken's update matches it.
        taken(Device.register(video), 1_300_000_000_000L);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
    }

    @Test
    public void settingsChangeTheAlbumsAndTheViewer() {
        ListView drawer = main.findViewById(R.id.list_navigation);
        // Position 3 of the drawer must start the settings screen, because the next started intent
        // is what builds SettingActivity.
        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        // The same intent is later passed to receiveResult, which uses it to find the request the
        // result answers.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        // Each box starts unchecked, as the second test asserts, so one click leaves all three
        // checked.
        for (int id : new int[]{R.id.cb_brightness, R.id.cb_video_included, R.id.cb_camera_first})
            settings.get().findViewById(id).performClick();
        ((EditText) settings.get().findViewById(R.id.et_interval)).setText("2");
        settings.pause().stop().destroy();
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        // With Camera lifted, the others stay newest-first: Trip at 1_600_000_000_000 ms comes
        // before Movies at 1_300_000_000_000 ms.
        Device.idle();
        // Include videos brings the Movies album in; Camera first lifts the oldest album to the top.
        assertEquals(Arrays.asList("Camera", "Trip", "Movies"), albumTitles());

        ActivityController<ImageSlidingActivity> viewer = openViewer();
        // 1f is full brightness on the window. The default test expects a negative value instead,
        // which leaves the system brightness in force.
        assertEquals(1f, viewer.get().getWindow().getAttributes().screenBrightness, 0f);
        startSlideshow(viewer.get());
        // Ticks every 2 s: the first re-shows page 0, the second moves on (with 3 s it would still be on 0).
        idleFor(4100);
        // 4100 ms takes in the ticks at 2000 and 4000 ms with 100 ms to spare.
        assertEquals(1, ((ViewPager) viewer.get().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void settingsStartOffWithAPositiveInterval() {
        // Opened from the options menu here instead of the drawer, so both ways in must start
        // SettingActivity.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        for (int id : new int[]{R.id.cb_brightness, R.id.cb_video_included, R.id.cb_camera_first})
            assertFalse(((CheckBox) settings.get().findViewById(id)).isChecked());
        EditText interval = settings.get().findViewById(R.id.et_interval);
        // The default is read off the field instead of being fixed in the test; it must parse as
        // an int and be above 0.
        int seconds = Integer.parseInt(interval.getText().toString());
        assertTrue(seconds > 0);
        // Zero is not an interval: leaving with it keeps the default.
        interval.setText("0");
        settings.pause().stop().destroy();
        // Read straight from the stored setting after teardown: the value is still the default,
        // not 0.
        assertEquals(seconds, SettingsHelper.getInterval(main, "param_valid_slideshow_interval"));
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        Device.idle();
        // With Camera first off and videos left out, the albums run newest-first and Movies is
        // absent.
        assertEquals(Arrays.asList("Trip", "Camera"), albumTitles());

        ActivityController<ImageSlidingActivity> viewer = openViewer();
        assertTrue(viewer.get().getWindow().getAttributes().screenBrightness < 0);
        startSlideshow(viewer.get());
        ViewPager pager = viewer.get().findViewById(R.id.pager);
        // The first check comes 100 ms before the second tick, and the next check 100 ms after the
        // third. With seconds = 3 that is page 0 at 5900 ms and page 1 at 12100 ms.
        idleFor(seconds * 1000L - 100);
        assertEquals(0, pager.getCurrentItem());
        idleFor(seconds * 1000L + 200);
        assertEquals(1, pager.getCurrentItem());
    }

    /** Sets the date MediaStore reports as taken, which orders the albums. */
    private static void taken(File file, long millis) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, millis);
        // Tries both tables by _data path, so one call serves a picture or a video; the table
        // without that path matches no row.
        for (Uri table : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI})
            RuntimeEnvironment.getApplication().getContentResolver().update(table, values,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
    }

    private List<String> albumTitles() {
        RecyclerView list = main.findViewById(R.id.listAlbum);
        List<String> titles = new ArrayList<>();
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // every album must fit on the w360dp-h640dp screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvAlbum))
                    .getText().toString());
        return titles;
    }

    /** Taps the first photo of the Photos tab and starts the viewer with the intent it sends. */
    private ActivityController<ImageSlidingActivity> openViewer() {
        RecyclerView grid = main.findViewById(R.id.grid);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lay_rel).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Idles after setup, before the caller reads the window or starts the slideshow.
        ActivityController<ImageSlidingActivity> viewer = Robolectric.buildActivity(ImageSlidingActivity.class, intent).setup();
        Device.idle();
        return viewer;
    }

    private static void startSlideshow(ImageSlidingActivity viewer) {
        viewer.findViewById(R.id.lout_setting).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with the start-slideshow item, as a tap on that item would;
        // the popup is the one the click above just opened.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_startslideshow));
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs every task that falls due, so slideshow
        // ticks come without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
