/*
 * Tests the launcher's Photos tab on a fixed 360x640 dp screen against four pictures whose
 * MediaStore dates are set so every sort order has a known result. setUp adds the files, then
 * rewrites their date columns by file path. launch builds MainActivity and idles, after which the
 * helpers read the grid through photosFragment, the stored list from AlbumPrefs as JSON through
 * Gson, and the toolbar title, which shows the selection count as n/total while selecting. Menu
 * actions are sent straight to onOptionsItemSelected with a RoboMenuItem, and dialogs are reached
 * through ShadowDialog.
 */
package mobi.rallerel.photo.video.photogallery.photography.hdgallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.securityquestion.PinLockActivity;
import com.example.utils.AlbumPrefs;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import model.MediaItem;

/** The launcher and its Photos tab: start, drawer, grid and sort, selection, share, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {
    /**
     * Toast expected when share is used with nothing selected.
     */
    private static final String NONE = "Please select at least one photo first!..";
    // name, date_added (s; newest = first in the stored list), date_modified (s), datetaken (ms)
    private static final Object[][] PICTURES = {
            {"b", 4L, 1500000000L, 1300000000000L},
            {"a", 3L, 1100000000L, 1500000000000L},
            {"D", 2L, 1600000000L, 1400000000000L},
            {"c", 1L, 1200000000L, 1600000000000L}};

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = Device.prepare();
        for (Object[] p : PICTURES) {
            File file = Device.addPicture("DCIM/Camera", p[0] + ".jpg", Color.BLUE);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATE_ADDED, (Long) p[1]);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, (Long) p[2]);
            values.put(MediaStore.Images.Media.DATE_TAKEN, (Long) p[3]);
            // The update matches the row by its DATA path, so the three date columns land on that
            // file's row only.
            app.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
        }
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
    }

    private static File picture(String name) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name + ".jpg");
    }

    private RecyclerView grid() {
        return activity.photosFragment().rootView.findViewById(R.id.grid);
    }

    private View cell(int position) {
        // The fixed screen size lets all four cells be laid out; a position that is not laid out
        // has no view holder and this call would throw.
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Titles in the order the grid shows them. */
    private String[] shown() {
        // Titles come from displayedPhotos but only up to the adapter's count, so the two must
        // agree for the comparison to pass.
        ArrayList<MediaItem> items = activity.photosFragment().displayedPhotos;
        String[] titles = new String[grid().getAdapter().getItemCount()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = items.get(i).getTitle();
        return titles;
    }

    private String title() {
        return String.valueOf(activity.toolbar.getTitle());
    }

    private void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        Device.idle();
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Device.idle();
    }

    private ArrayList<MediaItem> stored() {
        // The TypeToken subclass keeps the generic element type, so Gson builds MediaItem objects
        // rather than maps.
        return new Gson().fromJson(AlbumPrefs.getPhotoJson(app),
                new com.google.gson.reflect.TypeToken<ArrayList<MediaItem>>() {}.getType());
    }

    private void sortBy(int which) {
        menu(R.id.menu_sort);
        clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), which);
    }

    @Test
    public void startFillsTheStoredListsAndTheDrawerOpensEachScreen() throws Exception {
        // A small file under Movies, registered so the stored video list should contain its path.
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        Device.register(video);
        launch();

        assertEquals(4, stored().size());
        // contains compares with MediaItem.equals against an item that holds only the path.
        assertTrue(stored().contains(item(picture("a").getPath())));
        assertTrue(AlbumPrefs.getVideoListJson(app).contains(video.getPath()));
        assertEquals("Photos", title());
        assertEquals(4, grid().getAdapter().getItemCount());

        ListView drawer = activity.findViewById(R.id.list_navigation);
        // Rows: 0 Photos, 1 Videos, 2 change password, 3 settings.
        assertEquals(4, drawer.getAdapter().getCount());
        clickRow(drawer, 1);
        assertTrue(activity.videoFragment.isVisible());
        assertFalse(activity.tabsFragment.isVisible());
        assertEquals("Videos", title());
        clickRow(drawer, 0);
        assertTrue(activity.tabsFragment.isVisible());
        assertFalse(activity.videoFragment.isVisible());
        assertEquals("Photos", title());
        clickRow(drawer, 2);
        Intent pin = shadowOf(activity).getNextStartedActivity();
        assertEquals(PinLockActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("changepassword", pin.getStringExtra("type"));
        clickRow(drawer, 3);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static MediaItem item(String path) {
        MediaItem item = new MediaItem();
        item.setPath(path);
        return item;
    }

    @Test
    public void photosTabShowsTheStoredImagesSortedAndSortChangesTheOrder() {
        launch();
        // Default order is title A-Z with case ignored, so "D" comes after "c".
        assertArrayEquals(new String[]{"a", "b", "c", "D"}, shown());
        assertEquals(4, grid().getChildCount());

        sortBy(1);
        assertArrayEquals(new String[]{"D", "c", "b", "a"}, shown());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        sortBy(2); // date modified: D first, whose date taken (ms) shows as it is
        assertTrue(activity.photosFragment().displayedPhotos.get(0).getDateTaken().contains(" May 2014 "));
    }

    @Test
    public void longPressSelectsTapsToggleAndSelectAllToggles() {
        launch();
        // A long press starts selection with cell 0: the title shows 1/4, share is shown and sort
        // is hidden.
        assertTrue(cell(0).performLongClick());
        Device.idle();
        assertEquals("1/4", title());
        assertTrue(activity.toolbar.getMenu().findItem(R.id.menu_share).isVisible());
        assertFalse(activity.toolbar.getMenu().findItem(R.id.menu_sort).isVisible());

        cell(1).performClick();
        Device.idle();
        assertEquals("2/4", title());
        // A selected cell's checkbox has a background; deselecting sets it back to null.
        assertNotNull(cell(1).findViewById(R.id.rememberMeCheckBox).getBackground());
        cell(0).performClick();
        Device.idle();
        assertEquals("1/4", title());
        assertNull(cell(0).findViewById(R.id.rememberMeCheckBox).getBackground());

        // Select all toggles: with 1 of 4 selected it selects all four, and a second press clears
        // them.
        menu(R.id.menu_selectall);
        assertEquals("4/4", title());
        for (int i = 0; i < 4; i++)
            assertNotNull(cell(i).findViewById(R.id.rememberMeCheckBox).getBackground());
        menu(R.id.menu_selectall);
        assertEquals("0/4", title());
        for (int i = 0; i < 4; i++)
            assertNull(cell(i).findViewById(R.id.rememberMeCheckBox).getBackground());
        // with nothing selected a tap opens the viewer again instead of selecting
        cell(2).performClick();
        Device.idle();
        assertEquals(ImageSlidingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsTheSelectedPhotosAsContentUris() throws Exception {
        launch();
        menu(R.id.menu_share);
        assertEquals(NONE, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Cells 0 and 2 in the default order are "a" and "c", matching names below.
        cell(0).performLongClick();
        cell(2).performClick();
        Device.idle();
        menu(R.id.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/jpeg", share.getType());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        String[] names = {"a", "c"};
        assertEquals(2, uris.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("content", uris.get(i).getScheme());
            // Each URI must use the app's provider authority and open to the same bytes as the
            // source file.
            assertEquals(app.getPackageName() + ".provider", uris.get(i).getAuthority());
            try (InputStream in = app.getContentResolver().openInputStream(uris.get(i))) {
                assertArrayEquals(Files.readAllBytes(picture(names[i]).toPath()), in.readAllBytes());
            }
        }
    }

    @Test
    public void deleteAfterYesRemovesFileMediaStoreRowAndStoredEntry() {
        launch();
        // Cell 1 in the default order is "b".
        cell(1).performLongClick();
        Device.idle();
        menu(R.id.menu_delete);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling keeps the file and the selection, so the next delete asks again.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertTrue(picture("b").exists());

        menu(R.id.menu_delete);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();

        assertFalse(picture("b").exists());
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{picture("b").getPath()}, null)) {
            assertEquals(0, rows.getCount());
        }
        // The stored list drops from 4 to 3 and no longer holds b's path.
        assertEquals(3, stored().size());
        assertFalse(stored().contains(item(picture("b").getPath())));
        assertArrayEquals(new String[]{"a", "c", "D"}, shown());
        assertEquals("Photos deleted", ShadowToast.getTextOfLatestToast());
        // After the delete the selection ends and the title goes back to Photos.
        assertEquals("Photos", title());
    }

    @Test
    public void eachSortOrderArrangesTheGridAndTheDialogMarksTheCurrentOne() {
        launch();
        String[][] expected = {
                {"a", "b", "c", "D"}, // 0 title A-Z, case ignored
                {"D", "c", "b", "a"}, // 1 title Z-A
                {"D", "b", "c", "a"}, // 2 date modified, newest first
                {"a", "c", "b", "D"}, // 3 date modified, oldest first
                {"b", "a", "D", "c"}, // 4 stored order (MediaStore's newest added first)
                {"b", "D", "a", "c"}}; // 5 date taken, oldest first
        // Order 0 is the default, so it is the checked row the first time the dialog opens.
        int previous = 0;
        // Walking from 5 down to 0 makes each opening check the order chosen just before and ends
        // back on the default; e.g. order 2 by date_modified gives D 1600000000, b 1500000000, c
        // 1200000000, a 1100000000.
        for (int order = expected.length - 1; order >= 0; order--) {
            menu(R.id.menu_sort);
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // The sort dialog always lists six orders.
            assertEquals(6, list.getAdapter().getCount());
            assertEquals(previous, list.getCheckedItemPosition());
            clickRow(list, order);
            assertArrayEquals("order " + order, expected[order], shown());
            previous = order;
        }
    }
}
