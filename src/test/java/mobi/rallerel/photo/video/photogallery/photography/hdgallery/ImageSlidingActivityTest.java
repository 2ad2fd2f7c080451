/*
 * Drives the full-screen viewer through the real MainActivity grids, in a simulated device holding
 * four camera pictures and an empty Trips album folder. Each test launches the main screen, taps a
 * grid tile, and builds the viewer from the intent the grid started, because Robolectric only
 * records started activities. The tests then act through the viewer's bar buttons and popup menu
 * and check three things together: the activity's static mediaList, the rows of the MediaStore
 * image table, and the image list stored as JSON in AlbumPrefs. Helpers at the end read those
 * three stores.
 */
package mobi.rallerel.photo.video.photogallery.photography.hdgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.utils.AlbumPrefs;
import com.example.utils.SettingsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import model.Album;
import model.MediaItem;

/**
 * Job 10: the viewer, opened from the Photos and Videos grids as they open it; and the rules it rests
 * on: rename and rotate records, landing after a move or delete, the slideshow's end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ImageSlidingActivityTest {
    /**
     * rows() counts entries in this table by file path, which shows whether the media index
     * follows each copy, rename, move and delete.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private Application app;
    private MainActivity main;
    /**
     * Replaced by every call to open, together with pager.
     */
    private ImageSlidingActivity viewer;
    private ViewPager pager;
    private File trips;

    @Before
    public void setUp() throws Exception {
        app = Device.prepare();
        // Colours cycle through three entries, so the fourth picture repeats the first one's
        // colour.
        for (int i = 0; i < 4; i++)
            Device.addPicture("DCIM/Camera", "p" + i + ".jpg", Device.COLORS[i % 3]);
        trips = new File(Environment.getExternalStorageDirectory(), "PhotoGallery/Pictures/Trips");
        // mkdirs returns false if the folder already exists, so this also checks that each test
        // starts from an empty device.
        assertTrue(trips.mkdirs());
    }

    @Test
    public void viewerSwipesTogglesBarsSharesCopiesAndOpensVideos() throws Exception {
        File source = new File(app.getCacheDir(), "clip.mp4");
        java.nio.file.Files.write(source.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The clip lives under Movies, so the Videos screen lists it and not the Photos screen.
        File clip = Device.addFile("Movies", source);
        launch();
        open(grid(main.photosFragment().getView()), 1);
        assertEquals(name(1), text(R.id.tvPhotoName));
        swipe(2);
        assertEquals(name(2), text(R.id.tvPhotoName));

        // page() finds the page view by its ViewPager position, because the pager's child order is
        // not the page order.
        View image = page(2).findViewById(R.id.ivPhoto);
        // One tap on the image hides both bars and a second tap shows them again.
        image.performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.lout_back).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.loutBottom).getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.lout_back).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.loutBottom).getVisibility());

        viewer.findViewById(R.id.lout_share).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, so the assertions look inside
        // it.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + name(2)));

        popup(R.id.menu_details);
        // The details dialog titles itself with the current page's full path and hides the bottom
        // bar while it is open.
        assertEquals(path(2), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.loutBottom).getVisibility());

        popup(R.id.menu_setwallpaper);
        ShadowActivity.IntentForResult chooser = shadowOf(viewer).getNextStartedActivityForResult();
        Intent attach = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The wallpaper intent carries a content URI from the app's own ".provider" authority
        // rather than a file path.
        assertTrue(attach.getData().toString().startsWith("content://" + app.getPackageName() + ".provider/"));

        popup(R.id.menu_setting);
        ShadowActivity.IntentForResult settings = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(50, settings.requestCode);

        // The path is captured before the copy so that the source can still be checked afterwards.
        String copied = path(2);
        popup(R.id.menu_copy);
        // the tapped album's row shows the check and the dark overlay
        ListView albums = ShadowDialog.getLatestDialog().findViewById(R.id.listAlbum);
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            if ("Trips".equals(((Album) albums.getAdapter().getItem(i)).getName())) {
                albums.performItemClick(null, i, i);
                Device.idle();
                // ListView children cover only the visible rows, so the adapter index is shifted
                // by the first visible position.
                View row = albums.getChildAt(i - albums.getFirstVisiblePosition());
                assertEquals(View.VISIBLE, row.findViewById(R.id.ivDone).getVisibility());
                assertEquals(View.VISIBLE, row.findViewById(R.id.ivtransparent).getVisibility());
            }
        }
        pickAlbum("Trips");
        assertEquals("Photo/Video copied to Trips", ShadowToast.getTextOfLatestToast());
        File copy = new File(trips, name(2));
        assertTrue(copy.exists() && new File(copied).exists());
        // The copy gets its own MediaStore row, and the stored list grows from the four pictures
        // to five.
        assertEquals(1, rows(copy));
        assertEquals(5, stored().size());
        assertTrue(stored().contains(copy.getPath()));
        // another file of that name in the album is kept; a second copy takes a numbered name
        java.nio.file.Files.write(copy.toPath(), new byte[]{1, 2, 3});
        popup(R.id.menu_copy);
        pickAlbum("Trips");
        assertEquals(3, copy.length());
        assertTrue(new File(trips, "1_" + name(2)).exists());

        // A video opened from the Videos screen plays in an outside player.
        ListView drawer = main.findViewById(R.id.list_navigation);
        // Drawer item 1 switches MainActivity to the Videos screen, which lists only the clip.
        drawer.performItemClick(null, 1, 1);
        Device.idle();
        open(grid(main.videoFragment.getView()), 0);
        page(0).findViewById(R.id.ivPhoto).performClick();
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().toString().endsWith("/" + clip.getName()));

        // Moving it into an album whose folder is removed meanwhile: rename and copy fail, the video stays.
        moveIntoRemovedAlbum();
        assertTrue(clip.exists());
        // The viewer's list still holds the single video and the activity keeps running.
        assertEquals(1, ImageSlidingActivity.mediaList.size());
        assertFalse(viewer.isFinishing());

        // a renamed video stays a video
        popup(R.id.menu_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.etPhotoName)).setText("Trailer");
        // Renaming keeps the extension, so "Trailer" becomes Trailer.mp4 and is still opened as a
        // video.
        rename.findViewById(R.id.tvSave).performClick();
        Device.idle();
        page(0).findViewById(R.id.ivPhoto).performClick();
        play = shadowOf(viewer).getNextStartedActivity();
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().toString().endsWith("/Trailer.mp4"));
    }

    /** Rotate stores the page's next quarter turn; rename changes the stored path in place and keeps it. */
    @Test
    public void rotateAndRenameUpdateTheStoredEntry() throws Exception {
        launch();
        open(grid(main.photosFragment().getView()), 0);
        String first = path(0);
        // stored() keeps the stored order, so this index addresses the same entry through every
        // later change.
        int at = stored().indexOf(first);
        viewer.findViewById(R.id.lout_rotate).performClick();
        // Each tap adds 90 degrees to the current page's stored rotation.
        assertEquals(90, storedItem(at).getRotation());
        Device.idle(); // the turned page is drawn from a copy scaled to 512 wide (64x48 -> 384x512)
        Bitmap turned = ((BitmapDrawable) ((ImageView) page(0).findViewById(R.id.ivPhoto)).getDrawable()).getBitmap();
        assertEquals("384x512", turned.getWidth() + "x" + turned.getHeight());
        viewer.findViewById(R.id.lout_rotate).performClick();
        assertEquals(180, storedItem(at).getRotation());
        swipe(1);
        viewer.findViewById(R.id.lout_rotate).performClick(); // starts from this page's angle
        // The second page's entry starts from its own angle of 0, and the first page's 180 is
        // untouched.
        assertEquals(90, storedItem(stored().indexOf(path(1))).getRotation());
        assertEquals(180, storedItem(at).getRotation());

        swipe(0);
        popup(R.id.menu_rename); // a name another photo has is refused
        Dialog taken = ShadowDialog.getLatestDialog();
        ((EditText) taken.findViewById(R.id.etPhotoName)).setText(name(1).replace(".jpg", ""));
        taken.findViewById(R.id.tvSave).performClick();
        Device.idle();
        assertEquals("Failed to rename file", ShadowToast.getTextOfLatestToast());
        // The refused rename leaves both files in place.
        assertTrue(new File(first).exists() && new File(path(1)).exists());

        popup(R.id.menu_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText field = rename.findViewById(R.id.etPhotoName);
        // The dialog is prefilled with the current name without its extension.
        assertEquals(name(0).replace(".jpg", ""), field.getText().toString());
        field.setText("Beach");
        rename.findViewById(R.id.tvSave).performClick();
        Device.idle();
        File renamed = new File(new File(first).getParent(), "Beach.jpg");
        assertEquals("File successfully renamed", ShadowToast.getTextOfLatestToast());
        assertEquals("Beach.jpg", text(R.id.tvPhotoName));
        assertFalse(new File(first).exists());
        assertTrue(renamed.exists());
        // The MediaStore row moves from the old path to the new one instead of being duplicated.
        assertEquals(0, rows(new File(first)));
        assertEquals(1, rows(renamed));
        assertEquals(4, stored().size());
        // The stored entry is updated at the same index, keeps its rotation, and the list still
        // holds four entries.
        assertEquals(renamed.getPath(), storedItem(at).getPath());
        assertEquals(180, storedItem(at).getRotation());
    }

    /** After swiping, a move or delete shows the page that followed the removed one (or the one before, at the end). */
    @Test
    public void moveAndDeleteAfterSwipingLandOnTheNextPage() {
        launch();
        // The viewer opens on the last page and then swipes to page 1, so removing that page is
        // judged from a swiped position.
        open(grid(main.photosFragment().getView()), 3);
        swipe(1);
        String moving = path(1);
        String next = name(2);
        int at = stored().indexOf(moving);
        // Into an album whose folder is removed meanwhile: rename and copy fail, and nothing moves.
        moveIntoRemovedAlbum();
        assertTrue(new File(moving).exists());
        assertEquals(1, rows(new File(moving)));
        // The failed move keeps all four pages, the file, its row and its stored path.
        assertEquals(4, ImageSlidingActivity.mediaList.size());
        assertEquals(moving, storedItem(at).getPath());

        viewer.findViewById(R.id.lout_move).performClick();
        pickAlbum("Trips");
        File moved = new File(trips, new File(moving).getName());
        assertEquals("Photo/Video moved to Trips", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ImageSlidingActivity.mediaList.size());
        // The removed page's index now belongs to the picture that followed it, which was captured
        // before the move as next.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(next, text(R.id.tvPhotoName));
        assertFalse(new File(moving).exists());
        assertTrue(moved.exists());
        assertEquals(0, rows(new File(moving)));
        assertEquals(1, rows(moved));
        // A move updates the stored entry's path in place rather than dropping it.
        assertEquals(moved.getPath(), storedItem(at).getPath());

        // Page 2 is now the last of three, so deleting it falls back to the page before it.
        swipe(2);
        String deleted = path(2);
        String before = name(1);
        viewer.findViewById(R.id.lout_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals("photo/video deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(before, text(R.id.tvPhotoName));
        assertFalse(new File(deleted).exists());
        assertEquals(0, rows(new File(deleted)));
        // A delete, unlike a move, removes the entry from the stored list.
        assertFalse(stored().contains(deleted));
        assertEquals(3, stored().size());
    }

    /** The slideshow steps at the set interval and stops for good at the last page. */
    @Test
    public void slideshowStepsAtIntervalAndStopsAtLastPage() {
        // Sets the slideshow interval to 2 s, so the timings below tell it apart from the 3 s
        // default.
        SettingsHelper.putInt(app, "param_valid_slideshow_interval", 2);
        launch();
        open(grid(main.photosFragment().getView()), 1);
        long start = SystemClock.uptimeMillis();
        popup(R.id.menu_startslideshow);
        // Steps at about 2 s (the page it started on), 4 s and 6 s; the default 3 s would give 3, 6, 9.
        idleUntil(start + 3500);
        assertEquals(1, pager.getCurrentItem());
        idleUntil(start + 5000);
        assertEquals(2, pager.getCurrentItem());
        idleUntil(start + 6500);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(name(3), text(R.id.tvPhotoName));
        viewer.findViewById(R.id.lout_setting).performClick();
        // The menu offering "Start Slideshow" again shows that the slideshow stopped on its own at
        // the last page.
        assertEquals("Start Slideshow", ShadowPopupMenu.getLatestPopupMenu().getMenu()
                .findItem(R.id.menu_startslideshow).getTitle().toString());
        swipe(0);
        // Ten seconds after swiping back to the first page the pager has not moved, so the stopped
        // slideshow does not restart.
        idleUntil(SystemClock.uptimeMillis() + 10000);
        assertEquals(0, pager.getCurrentItem());
    }

    /** With no image list stored yet, rename, move and delete finish and leave a list, not JSON null. */
    @Test
    public void renameMoveAndDeleteWithNoStoredList() {
        launch();
        open(grid(main.photosFragment().getView()), 0);
        AlbumPrefs.setPhotoJson(app, ""); // nothing stored
        popup(R.id.menu_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.etPhotoName)).setText("Beach");
        rename.findViewById(R.id.tvSave).performClick();
        Device.idle();
        assertEquals("File successfully renamed", ShadowToast.getTextOfLatestToast());
        assertEquals("Beach.jpg", text(R.id.tvPhotoName));

        viewer.findViewById(R.id.lout_move).performClick();
        pickAlbum("Trips");
        assertEquals("Photo/Video moved to Trips", ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.lout_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals("photo/video deleted", ShadowToast.getTextOfLatestToast());
        // After the rename, the move and the delete, two of the four pictures remain in the
        // viewer's list.
        assertEquals(2, ImageSlidingActivity.mediaList.size());
        // Rebuilt from the stored list, which after the move and delete is empty, so the stored
        // JSON is an empty array.
        assertEquals("[]", AlbumPrefs.getPhotoJson(app));
    }

    /** An edit result without an intent, or one whose copy cannot be written, leaves the viewer as it was. */
    @Test
    public void editResultsWithoutIntentOrWritableCopyKeepTheViewer() throws Exception {
        String longName = "x".repeat(240) + ".jpg"; // its copy's name, with "_" + time + ".png", is too long
        Device.addPicture("DCIM/Camera", longName, Device.COLORS[0]);
        launch();
        open(grid(main.photosFragment().getView()), 0);
        // A result with no intent must be ignored without any change.
        viewer.onActivityResult(1, Activity.RESULT_OK, null);
        // The pictures' order in the list is not fixed, so the pager is moved to whichever page
        // shows the long-named picture.
        for (int i = 0; i < ImageSlidingActivity.mediaList.size(); i++)
            if (name(i).equals(longName))
                swipe(i);
        assertEquals(longName, text(R.id.tvPhotoName));
        // The edited picture comes back as a small bitmap in the "data" extra.
        Intent edited = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        viewer.onActivityResult(1, Activity.RESULT_OK, edited);
        Device.idle();
        assertEquals(longName, text(R.id.tvPhotoName));
        // No copy was added, and the viewer still lists the four pictures plus the long-named one.
        assertEquals(5, ImageSlidingActivity.mediaList.size());
    }

    // ---- helpers ----

    /** Move, into a new empty album whose folder is removed after it is picked. */
    private void moveIntoRemovedAlbum() {
        // Created next to Trips under the same parent, so the album picker lists it as "Empty".
        File empty = new File(trips.getParentFile(), "Empty");
        assertTrue(empty.mkdirs());
        viewer.findViewById(R.id.lout_move).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.listAlbum);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("Empty".equals(((Album) list.getAdapter().getItem(i)).getName()))
                list.performItemClick(null, i, i);
        // The folder is deleted after it is picked but before OK, so writing into it fails.
        assertTrue(empty.delete());
        picker.findViewById(R.id.tvOkay).performClick();
        Device.idle();
    }

    private void launch() {
        // setup() runs the activity's lifecycle up to resumed, and the idle lets its grids load.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
    }

    private static RecyclerView grid(View screen) {
        return screen.findViewById(R.id.grid);
    }

    /** Taps a tile of a grid and starts the viewer with the intent the grid sent. */
    private void open(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lay_rel).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 49 is the one the grid uses to start the viewer; the viewer is then built
        // from that same intent.
        assertEquals(49, started.requestCode);
        viewer = Robolectric.buildActivity(ImageSlidingActivity.class, started.intent).setup().get();
        Device.idle();
        pager = viewer.findViewById(R.id.pager);
        // The viewer must open on the tapped tile's position.
        assertEquals(position, pager.getCurrentItem());
    }

    private void swipe(int position) {
        pager.setCurrentItem(position);
        // The idle lets the viewer update its title and bars for the new page.
        Device.idle();
    }

    private void idleUntil(long uptime) {
        // Runs the main looper's clock forward to the given uptime, firing every delayed post due
        // on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    /** The page view ViewPager keeps for that position. */
    private View page(int position) throws Exception {
        // ViewPager keeps each page's index in a private LayoutParams field, read here by
        // reflection.
        Field field = ViewPager.LayoutParams.class.getDeclaredField("position");
        field.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Decor views such as title strips share the pager's children and are skipped.
            if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                    && field.getInt(child.getLayoutParams()) == position)
                return child;
        }
        // Only pages near the current one are kept as children, so a distant position ends up
        // here.
        throw new AssertionError("no page " + position);
    }

    /** Opens the bar's popup menu and picks an item. */
    private void popup(int itemId) {
        viewer.findViewById(R.id.lout_setting).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's click listener directly with the chosen item rather than clicking a
        // shown menu row.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        Device.idle();
    }

    /** In the move/copy picker: taps the album, then OK. */
    private void pickAlbum(String name) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.listAlbum);
        // If no album has that name, nothing is tapped and OK is still pressed.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(((Album) list.getAdapter().getItem(i)).getName()))
                list.performItemClick(null, i, i);
        picker.findViewById(R.id.tvOkay).performClick();
        Device.idle();
    }

    private String text(int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    private static String path(int position) {
        // Reads the viewer's static list, so it reflects the last opened viewer's current pages.
        return ImageSlidingActivity.mediaList.get(position).getPath();
    }

    private static String name(int position) {
        return new File(path(position)).getName();
    }

    private int rows(File file) {
        // Matches rows by their DATA column, which holds the file path.
        try (Cursor cursor = app.getContentResolver().query(IMAGES, null, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getPath()}, null)) {
            return cursor.getCount();
        }
    }

    private List<MediaItem> storedItems() {
        List<MediaItem> items = new Gson().fromJson(AlbumPrefs.getPhotoJson(app), new TypeToken<List<MediaItem>>() {
        }.getType());
        // When Gson yields null, an empty list is returned so callers can use size and indexOf
        // without null checks.
        return items == null ? new ArrayList<>() : items;
    }

    private MediaItem storedItem(int index) {
        return storedItems().get(index);
    }

    private List<String> stored() {
        // Paths are kept in stored order so that indexOf matches the index that storedItem takes.
        List<String> paths = new ArrayList<>();
        for (MediaItem item : storedItems())
            paths.add(item.getPath());
        return paths;
    }
}
