/*
 * Drives the album screen end to end under Robolectric. setUp writes four dated pictures into
 * Pictures/Trips and one into DCIM/Camera, then launches MainActivity. openAlbum taps a tile on
 * the Album tab, records the startActivityForResult call in opened, and builds
 * AlbumPhotoListActivity from that same intent, so the screen gets exactly what the tab sent. The
 * tests then act through menu items, dialogs and long presses. They check files on disk,
 * MediaStore rows via rows, the JSON lists in AlbumPrefs via stored, and the grid's count, calling
 * Device.idle after every action.
 */
package mobi.rallerel.photo.video.photogallery.photography.hdgallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.example.utils.AlbumPrefs;
import com.example.utils.AppConfig;
import com.example.utils.PreferenceUtils;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.hide.AlbumFragment;
import model.Album;
import model.MediaItem;

/**
 * Job 9: the album screen, opened from the Album tab as the tab opens it; and the rule that a viewer
 * return drops every item whose file has gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AlbumPhotoListActivityTest {
    /**
     * The images table, used both to set dates taken and to count rows by file path.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * The toast text expected whenever share or move is tried with nothing selected.
     */
    private static final String NONE = "Please select at least one photo/video first!..";
    private Application app;
    private MainActivity main;
    /**
     * Kept so the first test can hand the screen's result back to main with receiveResult.
     */
    private ShadowActivity.IntentForResult opened;
    private AlbumPhotoListActivity album;
    /**
     * The Trips files in creation order, so index 3 holds the newest date taken.
     */
    private final List<File> trips = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built: it registers the media provider, grants the
        // storage permissions and clears the static selection flags.
        app = Device.prepare();
        for (int i = 0; i < 4; i++) // 29 September to 2 October: the day numbers alone would sort wrong
            trips.add(picture("Pictures/Trips", "t" + i + ".jpg", i + 16));
        // Day 9 is older than every Trips photo, and a second folder gives the picker Camera to
        // move into.
        picture("DCIM/Camera", "c0.jpg", 9);
        // Built after the media exist, so its first load already lists both albums.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
    }

    @Test
    public void albumScreenSelectsSharesDeletesMovesHidesAndReturnsOk() throws Exception {
        // The pin lock flag and PIN are stored up front, so hiding runs at once instead of asking
        // for a lock first.
        PreferenceUtils.putBoolean(app, AppConfig.pinLockKey, true);
        PreferenceUtils.putString(app, "passwordpin", "1234");
        openAlbum("Trips");
        assertEquals(49, opened.requestCode);
        assertEquals("Trips(4)", album.getSupportActionBar().getTitle().toString());
        assertEquals(4, grid().getAdapter().getItemCount());
        List<String> shown = new ArrayList<>();
        for (MediaItem item : album.photos)
            shown.add(item.getPath());
        // t3, at day 19, leads, and t0, at day 16, ends the list.
        assertEquals(List.of(trips.get(3).getPath(), trips.get(2).getPath(), trips.get(1).getPath(),
                trips.get(0).getPath()), shown); // newest first
        Menu menu = ((Toolbar) album.findViewById(R.id.toolbar)).getMenu();
        for (int id : new int[]{R.id.menu_sort, R.id.action_add_folder, R.id.menu_setting})
            assertFalse(menu.findItem(id).isVisible()); // the screen does not handle them

        shadowOf(album).clickMenuItem(R.id.menu_share);
        assertEquals(NONE, ShadowToast.getTextOfLatestToast());
        // Select all marks all four photos, so share then carries four content URIs in one
        // ACTION_SEND_MULTIPLE.
        shadowOf(album).clickMenuItem(R.id.menu_selectall);
        Device.idle();
        shadowOf(album).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(4, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        shadowOf(album).clickMenuItem(R.id.menu_selectall); // unselects all
        Device.idle();
        // Clears the earlier NONE toast, so the next check proves that the move action showed its
        // own.
        ShadowToast.reset();
        shadowOf(album).clickMenuItem(R.id.menu_album);
        assertEquals(NONE, ShadowToast.getTextOfLatestToast());

        File gone = trips.get(0);
        // Deleting one photo removes its file, its MediaStore row and its stored JSON entry, and
        // shrinks the grid from 4 to 3.
        select(gone);
        shadowOf(album).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals("Photos/videos deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(gone.exists());
        assertEquals(0, rows(gone));
        assertFalse(stored(AlbumPrefs.getPhotoJson(app)).contains(gone.getPath()));
        assertEquals(3, grid().getAdapter().getItemCount());

        // Into an album whose folder is removed meanwhile: rename and copy fail, and the photo stays.
        File moving = trips.get(1);
        File empty = new File(Environment.getExternalStorageDirectory(), "PhotoGallery/Pictures/Empty");
        // The folder exists while the picker is built, so Empty appears among its albums.
        assertTrue(empty.mkdirs());
        select(moving);
        shadowOf(album).clickMenuItem(R.id.menu_album);
        pickAlbum("Empty");
        // Removed after it was picked but before Move is chosen, so the move finds no destination
        // folder.
        assertTrue(empty.delete());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Move
        Device.idle();
        assertEquals("Photos/videos not moved to Empty", ShadowToast.getTextOfLatestToast());
        assertTrue(moving.exists());
        assertEquals(1, rows(moving));
        assertTrue(stored(AlbumPrefs.getPhotoJson(app)).contains(moving.getPath()));
        assertEquals(3, grid().getAdapter().getItemCount());

        select(moving);
        shadowOf(album).clickMenuItem(R.id.menu_album);
        pickAlbum("Camera");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Move
        Device.idle();
        // A move keeps the file name, and the Camera path's row and stored JSON entry replace the
        // old ones.
        File moved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/t1.jpg");
        assertEquals("Photos/videos moved to Camera", ShadowToast.getTextOfLatestToast());
        assertFalse(moving.exists());
        assertTrue(moved.exists());
        assertEquals(1, rows(moved));
        List<String> stored = stored(AlbumPrefs.getPhotoJson(app));
        assertTrue(stored.contains(moved.getPath()));
        assertFalse(stored.contains(moving.getPath()));
        // The photo left Trips, so the grid drops from 3 to 2.
        assertEquals(2, grid().getAdapter().getItemCount());

        // Camera holds another t3.jpg: it is kept, and the copy takes a free numbered name.
        File other = Device.addPicture("DCIM/Camera", "t3.jpg", Device.COLORS[0]);
        // A snapshot of the existing file, to prove the copy did not overwrite it.
        byte[] otherBytes = Files.readAllBytes(other.toPath());
        select(trips.get(3));
        shadowOf(album).clickMenuItem(R.id.menu_album);
        pickAlbum("Camera");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Copy
        Device.idle();
        assertArrayEquals(otherBytes, Files.readAllBytes(other.toPath()));
        // The taken name t3.jpg becomes 1_t3.jpg in Camera.
        assertEquals(1, rows(new File(other.getParentFile(), "1_t3.jpg")));

        // A file where the hidden folder goes: rename and copy fail, and the photo stays visible.
        File hiding = trips.get(2);
        File hiddenDir = new File(AlbumPhotoListActivity.HIDDEN_DIR);
        // Anything already in the hidden folder is removed first, then the folder itself, so a
        // plain file can take its place.
        if (hiddenDir.isDirectory())
            for (File file : hiddenDir.listFiles())
                assertTrue(file.delete());
        hiddenDir.delete();
        hiddenDir.getParentFile().mkdirs();
        // createNewFile returns true only if nothing was at that path, so the folder really is
        // gone.
        assertTrue(hiddenDir.createNewFile());
        select(hiding);
        shadowOf(album).clickMenuItem(R.id.menu_hide);
        Device.idle();
        assertTrue(hiding.exists());
        assertTrue(stored(AlbumPrefs.getPhotoJson(app)).contains(hiding.getPath()));
        assertTrue(stored(AlbumPrefs.getHiddenMedia(app)).isEmpty());
        assertEquals(2, grid().getAdapter().getItemCount());
        assertTrue(hiddenDir.delete());

        // A photo of the same name hidden earlier from another folder is kept.
        assertTrue(hiddenDir.mkdirs());
        File earlier = new File(hiddenDir, "t2.jpg");
        // Three bytes is far fewer than any JPEG that Device.addPicture writes, so a length of 3
        // later shows that this file was not overwritten.
        Files.write(earlier.toPath(), new byte[]{1, 2, 3});
        select(hiding);
        shadowOf(album).clickMenuItem(R.id.menu_hide);
        Device.idle();
        // The screen's own name for the hidden folder (a static taken from the storage of the test that loaded it).
        assertEquals(3, earlier.length());
        assertTrue(new File(AlbumPhotoListActivity.HIDDEN_DIR, "1_t2.jpg").exists());
        assertFalse(hiding.exists());
        // The hidden list holds the original path, not the new 1_t2.jpg name.
        assertEquals(List.of(hiding.getPath()), stored(AlbumPrefs.getHiddenMedia(app)));
        assertFalse(stored(AlbumPrefs.getPhotoJson(app)).contains(hiding.getPath()));
        // Of the four Trips photos only t3 is left: t0 was deleted, t1 moved and t2 hidden, while
        // t3 was only copied to Camera.
        assertEquals(1, grid().getAdapter().getItemCount());

        ViewGroup toolbar = album.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick(); // the back arrow
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // Hands that result to main under the recorded intent, after which the Trips tile on the
        // Album tab shows one image.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
        Device.idle();
        assertEquals("1 Image", ((TextView) albumTile("Trips").findViewById(R.id.tvAlbumCount)).getText().toString());
    }

    /** Back from the viewer with no list: every item whose file is missing goes, also two in a row. */
    @Test
    public void viewerReturnDropsConsecutiveMissingFiles() {
        openAlbum("Trips");
        List<String> before = new ArrayList<>();
        for (MediaItem item : album.albumRecords)
            before.add(item.getPath());
        // Tapping the first tile starts ImageSlidingActivity for a result.
        grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lay_rel).performClick();
        ShadowActivity.IntentForResult viewer = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(ImageSlidingActivity.class.getName(), viewer.intent.getComponent().getClassName());
        // The viewer is given a list equal to the screen's photos through the static mediaList.
        assertEquals(album.photos, ImageSlidingActivity.mediaList);
        // While the viewer is open, the files of the second and third items go.
        assertTrue(new File(before.get(1)).delete());
        assertTrue(new File(before.get(2)).delete());
        // A null data intent means the viewer returns no list of its own.
        shadowOf(album).receiveResult(viewer.intent, Activity.RESULT_OK, null);
        Device.idle();
        List<String> after = new ArrayList<>();
        for (MediaItem item : album.albumRecords)
            after.add(item.getPath());
        // Items 1 and 2 sit side by side, and both must go, leaving only items 0 and 3.
        assertEquals(List.of(before.get(0), before.get(3)), after);
        assertEquals(2, grid().getAdapter().getItemCount());
    }

    /** Copying a video while no video list is stored yet leaves a list to read, not JSON null. */
    @Test
    public void videoCopyWithNoStoredVideoListLeavesAList() throws Exception {
        // Videos must be included, or Movies has no album to open.
        SettingsHelper.putInt(app, "param_valid_video_included", 1);
        File source = new File(app.getCacheDir(), "clip.mp4");
        // Writes a small byte file under the cache dir, then copies it into Movies, where register
        // files it as a video by its .mp4 name.
        Files.write(source.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        File clip = Device.addFile("Movies", source);
        // Cleared before launching, so the new MainActivity writes its own video list.
        AlbumPrefs.setVideoListJson(app, "");
        main = Robolectric.buildActivity(MainActivity.class).setup().get(); // stores the video list
        Device.idle();
        openAlbum("Movies");
        AlbumPrefs.setVideoListJson(app, ""); // nothing stored
        select(clip);
        shadowOf(album).clickMenuItem(R.id.menu_album);
        pickAlbum("Camera");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Copy
        Device.idle();
        assertTrue(clip.exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/clip.mp4").exists());
        // The exact text is checked, so an empty JSON array must be written.
        assertEquals("[]", AlbumPrefs.getVideoListJson(app));
    }

    // ---- helpers ----

    /** In the album picker, taps the album of that name. */
    private void pickAlbum(String name) {
        // Clicks every row whose Album name matches. No match clicks nothing and throws nothing,
        // and the looper is not run here.
        ListView albums = ShadowDialog.getLatestDialog().findViewById(R.id.listAlbum);
        for (int i = 0; i < albums.getAdapter().getCount(); i++)
            if (name.equals(((Album) albums.getAdapter().getItem(i)).getName()))
                albums.performItemClick(null, i, i);
    }

    private File picture(String folder, String name, int day) throws Exception {
        File file = Device.addPicture(folder, name, Device.COLORS[day % 3]);
        ContentValues values = new ContentValues();
        // day * 86,400,000 ms adds whole days to a fixed base; for example, day 16 adds
        // 1,382,400,000 ms. The colour is COLORS[day % 3].
        values.put(MediaStore.MediaColumns.DATE_TAKEN, 1_600_000_000_000L + day * 86_400_000L);
        app.getContentResolver().update(IMAGES, values, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
        return file;
    }

    private View albumTile(String name) {
        // instantiateItem on the pager's adapter hands back the fragment at index 1, the Album
        // tab.
        AlbumFragment tab = (AlbumFragment) main.tabsFragment.viewPager.getAdapter()
                .instantiateItem(main.tabsFragment.viewPager, 1);
        RecyclerView list = tab.getView().findViewById(R.id.listAlbum);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View tile = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) tile.findViewById(R.id.tvAlbum)).getText().toString()))
                return tile;
        }
        throw new AssertionError("no album " + name);
    }

    /** Taps the album on the Album tab and starts the screen with the intent the tab sent. */
    private void openAlbum(String name) {
        // Tab 1 is the Album tab; idling lets its albums load before a tile is looked up.
        main.tabsFragment.tabLayout.getTabAt(1).select();
        Device.idle();
        albumTile(name).findViewById(R.id.lout_main).performClick();
        opened = shadowOf(main).getNextStartedActivityForResult();
        // setup runs create, start and resume on the screen built from the tab's own intent.
        album = Robolectric.buildActivity(AlbumPhotoListActivity.class, opened.intent).setup().get();
        Device.idle();
    }

    private RecyclerView grid() {
        return album.findViewById(R.id.gridAlbum);
    }

    /** Long-presses the tile showing that file. */
    private void select(File file) {
        // Matches by path against photos, so positions follow the screen's current order; a file
        // that is not shown selects nothing.
        for (int i = 0; i < album.photos.size(); i++)
            if (album.photos.get(i).getPath().equals(file.getPath()))
                grid().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.lay_rel).performLongClick();
        Device.idle();
    }

    private int rows(File file) {
        try (Cursor cursor = app.getContentResolver().query(IMAGES, null, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getPath()}, null)) {
            return cursor.getCount();
        }
    }

    private static List<String> stored(String json) {
        List<String> paths = new ArrayList<>();
        // Gson gives null for an empty string, so that case yields an empty list rather than
        // failing.
        List<MediaItem> items = new Gson().fromJson(json, new TypeToken<List<MediaItem>>() {
        }.getType());
        if (items != null)
            for (MediaItem item : items)
                paths.add(item.getPath());
        return paths;
    }
}
