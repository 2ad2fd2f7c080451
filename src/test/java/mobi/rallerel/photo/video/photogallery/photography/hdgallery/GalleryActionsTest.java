/*
 * Drives MainActivity's move, copy, hide, album and video actions under Robolectric. Each test
 * adds media through Device or the local picture and video helpers, then starts with launch. It
 * acts through menu items, long presses and dialogs using the helpers at the bottom, calling
 * Device.idle after each step. Results are checked in four places: files on disk, MediaStore rows
 * via rows, the JSON lists in AlbumPrefs via paths and items, and the grids or album tiles. setUp
 * runs Device.prepare first, which registers the provider and clears the static selection flags.
 */
package mobi.rallerel.photo.video.photogallery.photography.hdgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.securityquestion.SecurityQuestion;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.hide.AlbumFragment;
import app.hide.PhotosFragment;
import app.hide.VideoFragment;
import model.Album;
import model.MediaItem;

/**
 * Jobs 6 (move/copy into an album), 7 (hide), 8 (Album tab) and 11 (Videos screen), all from MainActivity,
 * and the rules they rest on: album grouping and order, move/copy bookkeeping, the add-album dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GalleryActionsTest {
    /**
     * Images and videos are separate MediaStore tables, so rows takes the table to count in.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private Application app;
    /**
     * The external storage root; album folders are created under its PhotoGallery/Pictures.
     */
    private File storage;
    private MainActivity activity;
    /**
     * Kept so a test can pause and resume the activity, as if returning from another screen.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = Device.prepare();
        storage = Environment.getExternalStorageDirectory();
    }

    // ---- job 6 ----

    @Test
    public void moveSelectedPhotoIntoNewAlbum() throws Exception {
        // Two photos, so the stored list holds an entry that must stay untouched.
        File photo = Device.addPicture("DCIM/Camera", "IMG_0.jpg", Device.COLORS[0]);
        Device.addPicture("DCIM/Camera", "IMG_1.jpg", Device.COLORS[1]);
        launch();
        // The long press starts a selection holding IMG_0.jpg, the photo at position 0.
        selectPhoto(0);
        shadowOf(activity).clickMenuItem(R.id.menu_album);
        // Kept because addAlbum opens a second dialog, after which getLatestDialog no longer
        // returns the picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        addAlbum("Trips");
        File album = new File(storage, "PhotoGallery/Pictures/Trips");
        assertTrue(album.isDirectory());
        // The new album is already listed in the open picker; otherwise pickAlbum would throw.
        pickAlbum(picker, "Trips");
        chooseItem(0); // Move
        Device.idle();

        File moved = new File(album, "IMG_0.jpg");
        assertEquals("Photos moved to Trips", ShadowToast.getTextOfLatestToast());
        assertTrue(moved.exists());
        assertFalse(photo.exists());
        assertEquals(1, rows(IMAGES, moved));
        assertEquals(0, rows(IMAGES, photo));
        List<String> stored = paths(AlbumPrefs.getPhotoJson(app));
        assertTrue(stored.contains(moved.getPath()));
        assertFalse(stored.contains(photo.getPath()));
        // Still two entries, because the moved one replaced the old path instead of being added.
        assertEquals(2, stored.size());
        assertEquals("Photos", activity.getTitle().toString());
    }

    // ---- job 7 ----

    @Test
    public void hideAsksForLockThenHidesSelectedPhoto() throws Exception {
        File photo = Device.addPicture("DCIM/Camera", "IMG_0.jpg", Device.COLORS[0]);
        // Same file name as photo, in another folder, to check that both survive in the one hidden
        // folder.
        File twin = Device.addPicture("Download", "IMG_0.jpg", Device.COLORS[2]);
        File kept = Device.addPicture("DCIM/Camera", "IMG_1.jpg", Device.COLORS[1]);
        launch();
        selectPhoto(0);
        askToHide();

        // Back from the lock screens without a lock: nothing waits for one any more, so a sort reloads the grid.
        controller.pause().resume();
        photoGrid().findViewHolderForAdapterPosition(0).itemView.performClick(); // unselect
        shadowOf(activity).clickMenuItem(R.id.menu_sort);
        chooseItem(1); // Name (Z-A)
        // Z to A puts IMG_1.jpg before both IMG_0.jpg entries.
        assertEquals(kept.getPath(), activity.photosFragment().displayedPhotos.get(0).getPath());

        selectPhoto(1);
        photoGrid().findViewHolderForAdapterPosition(2).itemView.performClick(); // both IMG_0.jpg
        askToHide();
        // Still waiting: the file has not moved without a lock.
        assertTrue(photo.exists());
        String[] before = new File(AppConfig.hiddenPath).list();
        // Counted beforehand, since the folder may already hold files; list() gives null when the
        // folder does not exist.
        int hiddenBefore = before == null ? 0 : before.length;

        // The lock screens store the flag and the PIN; the waiting hide then goes on by itself.
        PreferenceUtils.putBoolean(app, AppConfig.pinLockKey, true);
        PreferenceUtils.putString(app, "passwordpin", "1234");
        Device.idle();

        // The first IMG_0.jpg keeps its name in the hidden folder.
        assertTrue(new File(AppConfig.hiddenPath, "IMG_0.jpg").exists());
        assertEquals(hiddenBefore + 2, new File(AppConfig.hiddenPath).list().length); // same names, both kept
        assertFalse(photo.exists() || twin.exists());
        assertEquals(0, rows(IMAGES, photo));
        assertEquals(1, rows(IMAGES, kept));
        // Only kept is left in the stored photo list, and both hidden paths moved to the hidden
        // list.
        assertEquals(List.of(kept.getPath()), paths(AlbumPrefs.getPhotoJson(app)));
        assertEquals(2, paths(AlbumPrefs.getHiddenMedia(app)).size());
        assertTrue(paths(AlbumPrefs.getHiddenMedia(app)).containsAll(List.of(photo.getPath(), twin.getPath())));
        assertEquals(1, photoGrid().getAdapter().getItemCount());
    }

    /** Hide with no lock set: asks, Yes opens SecurityQuestion. */
    private void askToHide() {
        shadowOf(activity).clickMenuItem(R.id.menu_hide);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message view uses the framework id android.R.id.message.
        assertEquals("Set your security lock for hide photos !",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Positive is the Yes button.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(SecurityQuestion.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- job 8 ----

    @Test
    public void albumTabHidesAndDeletesAlbums() throws Exception {
        // Days 1, 3 and 2 give the order Pets (3), Download (2), Camera (1): albums sort by date
        // taken, newest first, while camera-first is not set.
        File camera = picture("DCIM/Camera", "c1.jpg", 1);
        File pet = picture("Pictures/Pets", "p1.jpg", 3);
        File download = picture("Download", "d1.jpg", 2);
        // The lock is set up front, so hiding an album starts at once.
        PreferenceUtils.putBoolean(app, AppConfig.pinLockKey, true);
        PreferenceUtils.putString(app, "passwordpin", "1234");
        launch();
        openAlbumTab();
        assertEquals(List.of("Pets 1 Image", "Download 1 Image", "Camera 1 Image"), albumRows());

        // Index 1 is Download. The long press opens a list dialog whose item 0 is Hide and item 1
        // is Delete Album.
        longPressAlbum(1);
        chooseItem(0); // Hide
        Device.idle();
        assertEquals(List.of("Pets 1 Image", "Camera 1 Image"), albumRows());
        assertEquals(1, albumGrid().getItemDecorationCount()); // the reload keeps one spacing
        // The album's file moved into the hidden folder under its own name and lost its MediaStore
        // row.
        assertTrue(new File(AppConfig.hiddenPath, "d1.jpg").exists());
        assertFalse(download.exists());
        assertEquals(0, rows(IMAGES, download));
        assertEquals(List.of(download.getPath()), paths(AlbumPrefs.getHiddenMedia(app)));

        // After the hide, index 0 is Pets.
        longPressAlbum(0);
        chooseItem(1); // Delete Album
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals("Album deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Camera 1 Image"), albumRows());
        assertEquals(0, rows(IMAGES, pet));
        assertFalse(pet.exists()); // the album's files go with it
        // Only Camera's photo is left in the stored photo list.
        assertEquals(List.of(camera.getPath()), paths(AlbumPrefs.getPhotoJson(app)));
    }

    @Test
    public void albumHideWaitsForTheLockKeepsSameNamesAndLeavesWhatItCannotMove() throws Exception {
        File pet = picture("Pictures/Pets", "p1.jpg", 3);
        // Same name as the Pets photo and one day older, so the two hides must keep both files.
        File download = picture("Download", "p1.jpg", 2);
        File gone = picture("Download", "gone.jpg", 2);
        File goneVideo = video("Download", "gone.mp4");
        File camera = picture("DCIM/Camera", "c1.jpg", 1);
        // Snapshots of both p1.jpg files, used to tell which one ended up under which name.
        byte[] petBytes = java.nio.file.Files.readAllBytes(pet.toPath());
        byte[] downloadBytes = java.nio.file.Files.readAllBytes(download.toPath());
        // removed outside the app: their rows are still listed, so moving them fails
        assertTrue(gone.delete() && goneVideo.delete());
        launch();
        openAlbumTab();
        // gone.jpg still counts in Download, because its row is listed though the file is gone.
        assertEquals(List.of("Pets 1 Image", "Download 2 Images", "Camera 1 Image"), albumRows());

        longPressAlbum(1);
        chooseItem(0); // Hide, with no lock yet
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // Without a lock, confirming starts the lock setup, and the hide waits.
        assertEquals(SecurityQuestion.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // while the hide waits for the lock, other album tasks still run
        longPressAlbum(2);
        chooseItem(1); // Delete Album
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals("Album deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(camera.exists());

        PreferenceUtils.putBoolean(app, AppConfig.pinLockKey, true);
        PreferenceUtils.putString(app, "passwordpin", "1234");
        // Two idle rounds run before the checks, each at least 500 ms of looper polling.
        Device.idle();
        Device.idle();
        File hidden = new File(AppConfig.hiddenPath);
        assertFalse(download.exists());
        // The vanished files could not be moved, so their rows stay in both tables.
        assertEquals(1, rows(IMAGES, gone));
        assertEquals(1, rows(VIDEOS, goneVideo));
        // Only the real Download photo reached the hidden list.
        assertEquals(List.of(download.getPath()), paths(AlbumPrefs.getHiddenMedia(app)));

        longPressAlbum(0);
        chooseItem(0); // Hide Pets: its p1.jpg takes a numbered name
        Device.idle();
        assertFalse(pet.exists());
        // The Download photo, hidden first, kept p1.jpg, and the Pets photo got 1_p1.jpg.
        org.junit.Assert.assertArrayEquals(downloadBytes, java.nio.file.Files.readAllBytes(new File(hidden, "p1.jpg").toPath()));
        org.junit.Assert.assertArrayEquals(petBytes, java.nio.file.Files.readAllBytes(new File(hidden, "1_p1.jpg").toPath()));
        // The hidden list keeps the order of hiding: Download's path, then Pets'.
        assertEquals(List.of(download.getPath(), pet.getPath()), paths(AlbumPrefs.getHiddenMedia(app)));
    }

    // ---- job 11 ----

    @Test
    public void videosScreenShowsDurationsSharesAndDeletes() throws Exception {
        File first = video("Movies", "clip_a.mp4");
        File second = video("Movies", "clip_b.mp4");
        ContentValues taken = new ContentValues();
        // The update has no selection argument, so every video row gets day 0 as its date taken.
        taken.put(MediaStore.MediaColumns.DATE_TAKEN, day(0));
        app.getContentResolver().update(VIDEOS, taken, null, null);
        launch();
        ListView drawer = activity.findViewById(R.id.list_navigation);
        // Drawer row 1 opens the Videos screen.
        drawer.performItemClick(null, 1, 1);
        Device.idle();
        assertEquals("Videos", activity.getTitle().toString());
        RecyclerView grid = activity.videoFragment.getView().findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getItemCount());
        // register gave each video 65,000 ms, shown as hours, minutes and seconds without padding:
        // 0:1:5.
        for (int i = 0; i < 2; i++)
            assertEquals("0:1:5", ((TextView) grid.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.tvDuration)).getText().toString());

        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Device.idle();
        // With one of two videos selected, the toolbar shows selected/total.
        assertEquals("1/2", activity.toolbar.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertTrue(streams.get(0).toString().endsWith("clip_a.mp4"));

        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals("Video deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(first.exists());
        assertEquals(0, rows(VIDEOS, first));
        // The stored video list lost only the deleted entry.
        assertEquals(List.of(second.getPath()), paths(AlbumPrefs.getVideoListJson(app)));
        grid = activity.videoFragment.getView().findViewById(R.id.grid);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Videos", activity.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_sort);
        chooseItem(2); // date modified: the date taken, in ms, shows as it is
        assertTrue(activity.videoFragment.videoList.get(0).getDateTaken().contains(" September 2020 "));
    }

    /**
     * Where a move or hide cannot write its destination (the album's folder was removed, a plain file stands where
     * the hidden folder goes), photos and videos stay where they were and the toast says so; two videos of one
     * name from two folders are both hidden.
     */
    @Test
    public void movesAndHidesThatCannotWriteKeepTheFiles() throws Exception {
        File photo = Device.addPicture("DCIM/Camera", "IMG_0.jpg", Device.COLORS[0]);
        File gone = Device.addPicture("Pictures/Gone", "g.jpg", Device.COLORS[1]);
        File clip = video("Movies", "clip.mp4");
        // Same name as clip, in another folder, for the final two-video hide.
        File twin = video("DCIM", "clip.mp4");
        // The lock is set, so hides run without asking.
        PreferenceUtils.putBoolean(app, AppConfig.pinLockKey, true);
        PreferenceUtils.putString(app, "passwordpin", "1234");
        launch();
        // Deleted after launch, so the Gone album is still offered though its folder is gone.
        assertTrue(gone.delete() && gone.getParentFile().delete());
        // Plain files block both hidden folders: photos use AppConfig.hiddenPath and videos use
        // VideoFragment.hiddenPhotosDir.
        File[] blocks = {block(AppConfig.hiddenPath), block(VideoFragment.hiddenPhotosDir)};

        moveOrCopy(photo, "Gone", 0);
        assertEquals("Photos not moved to Gone", ShadowToast.getTextOfLatestToast());
        // indexOf works with a probe that has only the path, since MediaItem equality is by path.
        selectPhoto(activity.photosFragment().displayedPhotos.indexOf(item(photo)));
        shadowOf(activity).clickMenuItem(R.id.menu_hide);
        Device.idle();
        assertTrue(photo.exists());
        assertEquals(1, rows(IMAGES, photo));
        assertTrue(paths(AlbumPrefs.getPhotoJson(app)).contains(photo.getPath()));
        assertEquals(List.of(), paths(AlbumPrefs.getHiddenMedia(app)));

        ((ListView) activity.findViewById(R.id.list_navigation)).performItemClick(null, 1, 1);
        Device.idle();
        VideoFragment videos = activity.videoFragment;
        selectVideo(videos.videoList.indexOf(item(clip)));
        shadowOf(activity).clickMenuItem(R.id.menu_album);
        pickAlbum(ShadowDialog.getLatestDialog(), "Gone");
        chooseItem(0); // Move
        // The same failure on the Videos screen gives the wording for videos.
        assertEquals("Videos not moved to Gone", ShadowToast.getTextOfLatestToast());
        selectVideo(videos.videoList.indexOf(item(clip)));
        shadowOf(activity).clickMenuItem(R.id.menu_hide);
        Device.idle();
        assertTrue(clip.exists());
        assertEquals(1, rows(VIDEOS, clip));
        // Both videos remain in the stored video list.
        assertEquals(2, paths(AlbumPrefs.getVideoListJson(app)).size());
        assertEquals(List.of(), paths(AlbumPrefs.getHiddenMedia(app)));

        // With the blocks removed, both hidden folders can now be made.
        for (File block : blocks)
            block.delete();
        selectVideo(0);
        // A tap on position 1 during selection adds the second clip.mp4 to the selection.
        videos.getView().<RecyclerView>findViewById(R.id.grid).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_hide);
        Device.idle();
        assertFalse(clip.exists() || twin.exists());
        assertTrue(new File(VideoFragment.hiddenPhotosDir, "clip.mp4").exists());
        // The second clip.mp4 takes the numbered name 1_clip.mp4.
        assertTrue(new File(VideoFragment.hiddenPhotosDir, "1_clip.mp4").exists());
        assertEquals(2, paths(AlbumPrefs.getHiddenMedia(app)).size());
    }

    /** Puts a plain file where a folder goes (any folder there is moved aside), so the folder cannot be made. */
    private static File block(String folder) throws Exception {
        File file = new File(folder);
        // Parents are made so that createNewFile can succeed.
        file.getParentFile().mkdirs();
        // nanoTime gives each moved folder a fresh name; if nothing is at the path, renameTo just
        // returns false.
        file.renameTo(new File(file.getParentFile(), "aside" + System.nanoTime()));
        // Fails the test if anything still stands at the path.
        assertTrue(file.createNewFile());
        return file;
    }

    private void selectVideo(int position) {
        activity.videoFragment.getView().<RecyclerView>findViewById(R.id.grid)
                .findViewHolderForAdapterPosition(position).itemView.performLongClick();
        Device.idle();
    }

    private static MediaItem item(File file) {
        // A probe with only a path, which is enough for indexOf and equals on MediaItem.
        MediaItem item = new MediaItem();
        item.setPath(file.getPath());
        return item;
    }

    // ---- rules ----

    /** Albums group by folder, newest first; Camera leads and videos join only when the settings say so. */
    @Test
    public void albumsGroupByFolderNewestFirstWithCameraAndVideoSettings() throws Exception {
        // Camera has days 1 and 2, Pets day 5 and Download day 3; the video gets day 4 below.
        picture("DCIM/Camera", "c1.jpg", 1);
        picture("DCIM/Camera", "c2.jpg", 2);
        picture("Pictures/Pets", "p1.jpg", 5);
        picture("Download", "d1.jpg", 3);
        File clip = video("Movies", "m1.mp4");
        ContentValues taken = new ContentValues();
        taken.put(MediaStore.MediaColumns.DATE_TAKEN, day(4));
        app.getContentResolver().update(VIDEOS, taken, null, null);
        launch();
        openAlbumTab();
        // Pets (5), Download (3), then Camera (at most 2). Movies is absent while videos are off.
        assertEquals(List.of("Pets 1 Image", "Download 1 Image", "Camera 2 Images"), albumRows());

        SettingsHelper.putInt(app, "param_valid_camera_first", 1);
        // Both settings are written directly, as SettingActivity's checkboxes would, before
        // Settings is opened.
        SettingsHelper.putInt(app, "param_valid_video_included", 1);
        ListView drawer = activity.findViewById(R.id.list_navigation);
        drawer.performItemClick(null, 3, 3); // Settings, and back
        // Returns RESULT_OK for the started Settings intent, after which main shows the albums in
        // the new order.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        Device.idle();
        // Camera now leads, and the rest stay newest first: Pets 5, Movies 4, Download 3.
        assertEquals(List.of("Camera 2 Images", "Pets 1 Image", "Movies 1 Image", "Download 1 Image"), albumRows());
        assertTrue(clip.exists());
    }

    /** A move replaces the stored entry in place; a copy appends one and keeps the source; both keep rotation. */
    @Test
    public void moveReplacesAndCopyAddsStoredEntries() throws Exception {
        File a = Device.addPicture("DCIM/Camera", "a.jpg", Device.COLORS[0]);
        File b = Device.addPicture("DCIM/Camera", "b.jpg", Device.COLORS[1]);
        File c = Device.addPicture("DCIM/Camera", "c.jpg", Device.COLORS[2]);
        ContentValues turned = new ContentValues();
        // Orientation 90 goes to a and then, with the same values reused, 180 goes to c; b is left
        // as inserted.
        turned.put(MediaStore.Images.Media.ORIENTATION, 90);
        app.getContentResolver().update(IMAGES, turned, MediaStore.MediaColumns.DATA + "=?", new String[]{a.getPath()});
        turned.put(MediaStore.Images.Media.ORIENTATION, 180);
        app.getContentResolver().update(IMAGES, turned, MediaStore.MediaColumns.DATA + "=?", new String[]{c.getPath()});
        File trips = new File(storage, "PhotoGallery/Pictures/Trips");
        // Made before launch, so Trips appears in the picker though it is empty.
        assertTrue(trips.mkdirs());
        launch();
        // The stored order before any action: three Camera photos.
        List<String> before = paths(AlbumPrefs.getPhotoJson(app));

        moveOrCopy(a, "Trips", 1); // copy
        assertEquals("Photos Copied to Trips", ShadowToast.getTextOfLatestToast());
        File aCopy = new File(trips, "a.jpg");
        assertTrue(a.exists() && aCopy.exists());
        assertEquals(1, rows(IMAGES, a));
        assertEquals(1, rows(IMAGES, aCopy));
        List<MediaItem> stored = items(AlbumPrefs.getPhotoJson(app));
        assertEquals(4, stored.size());
        // The copy is appended at index 3, and the first three entries are untouched.
        assertEquals(before, paths(AlbumPrefs.getPhotoJson(app)).subList(0, 3));
        assertEquals(aCopy.getPath(), stored.get(3).getPath());
        assertEquals(90, stored.get(3).getRotation());
        // Both the copy and its source carry rotation 90.
        assertEquals(90, stored.get(before.indexOf(a.getPath())).getRotation());

        moveOrCopy(b, "Camera", 1); // copy onto itself: nothing changes
        assertEquals(4, items(AlbumPrefs.getPhotoJson(app)).size());
        assertEquals(1, rows(IMAGES, b));

        moveOrCopy(c, "Trips", 0); // move
        assertEquals("Photos moved to Trips", ShadowToast.getTextOfLatestToast());
        File cMoved = new File(trips, "c.jpg");
        assertFalse(c.exists());
        assertTrue(cMoved.exists());
        assertEquals(0, rows(IMAGES, c));
        assertEquals(1, rows(IMAGES, cMoved));
        stored = items(AlbumPrefs.getPhotoJson(app));
        assertEquals(4, stored.size());
        int at = before.indexOf(c.getPath());
        // The moved entry sits where c's entry was, with c's rotation of 180.
        assertEquals(cMoved.getPath(), stored.get(at).getPath());
        assertEquals(180, stored.get(at).getRotation());
        assertFalse(paths(AlbumPrefs.getPhotoJson(app)).contains(c.getPath()));
        // The grid shows a, its copy, b and the moved c.
        assertEquals(4, photoGrid().getAdapter().getItemCount());

        // the album holds another b.jpg: it is kept, and the moved one takes a free numbered name
        File other = Device.addPicture("PhotoGallery/Pictures/Trips", "b.jpg", Device.COLORS[2]);
        byte[] otherBytes = java.nio.file.Files.readAllBytes(other.toPath());
        moveOrCopy(b, "Trips", 0);
        assertFalse(b.exists());
        org.junit.Assert.assertArrayEquals(otherBytes, java.nio.file.Files.readAllBytes(other.toPath()));
        // The moved b takes 1_b.jpg in Trips.
        assertEquals(1, rows(IMAGES, new File(trips, "1_b.jpg")));
    }

    /** Saving the add-album dialog with no name creates nothing and leaves the picker as it was. */
    @Test
    public void addAlbumWithEmptyNameCreatesNothing() throws Exception {
        Device.addPicture("DCIM/Camera", "IMG_0.jpg", Device.COLORS[0]);
        launch();
        // The add-folder menu item opens the album picker.
        shadowOf(activity).clickMenuItem(R.id.action_add_folder);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.listAlbum);
        // Only Camera is listed.
        assertEquals(1, list.getAdapter().getCount());
        addAlbum("");
        // Not even the parent folder was made.
        assertFalse(new File(storage, "PhotoGallery/Pictures").exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The add dialog closed, and the picker stayed open with the same single row.
        assertTrue(picker.isShowing());
        assertEquals(1, list.getAdapter().getCount());
    }

    // ---- helpers ----

    private static long day(int n) {
        // A fixed base plus n whole days in ms; for example, day(2) - day(0) = 172,800,000.
        return 1_600_000_000_000L + n * 86_400_000L;
    }

    /** A picture taken on day n. */
    private File picture(String folder, String name, int n) throws Exception {
        // n % 3 picks the colour, and the row's DATE_TAKEN is set to day(n) by matching the path.
        File file = Device.addPicture(folder, name, Device.COLORS[n % 3]);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATE_TAKEN, day(n));
        app.getContentResolver().update(IMAGES, values, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
        return file;
    }

    private File video(String folder, String name) throws Exception {
        // Writes a small byte file into the cache under the given name, then copies it into the
        // folder, where register files it as a video by its extension. The cache file is
        // overwritten on each call.
        File source = new File(app.getCacheDir(), name);
        java.nio.file.Files.write(source.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        return Device.addFile(folder, source);
    }

    private void openAlbumTab() {
        // Tab 1 is the Album tab; idling lets its albums load.
        activity.tabsFragment.tabLayout.getTabAt(1).select();
        Device.idle();
    }

    private RecyclerView albumGrid() {
        // instantiateItem returns the Album tab's fragment at index 1 of the pager.
        AlbumFragment albums = (AlbumFragment) activity.tabsFragment.viewPager.getAdapter()
                .instantiateItem(activity.tabsFragment.viewPager, 1);
        return albums.getView().findViewById(R.id.listAlbum);
    }

    /** Each album tile as "title count". */
    private List<String> albumRows() {
        RecyclerView grid = albumGrid();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View tile = grid.findViewHolderForAdapterPosition(i).itemView;
            // Name and count joined by one space, for example "Pets 1 Image".
            rows.add(((TextView) tile.findViewById(R.id.tvAlbum)).getText() + " "
                    + ((TextView) tile.findViewById(R.id.tvAlbumCount)).getText());
        }
        return rows;
    }

    private void longPressAlbum(int position) {
        // The long press targets the tile's lout_main view, which opens the Hide and Delete Album
        // list.
        albumGrid().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lout_main).performLongClick();
        Device.idle();
    }

    /** Selects the photo of that file on the Photos grid, opens the album picker and moves (0) or copies (1). */
    private void moveOrCopy(File photo, String album, int which) {
        PhotosFragment photos = activity.photosFragment();
        int position = -1;
        // The last match wins; a file that is not shown leaves position at -1.
        for (int i = 0; i < photos.displayedPhotos.size(); i++)
            if (photos.displayedPhotos.get(i).getPath().equals(photo.getPath()))
                position = i;
        selectPhoto(position);
        shadowOf(activity).clickMenuItem(R.id.menu_album);
        pickAlbum(ShadowDialog.getLatestDialog(), album);
        chooseItem(which);
        Device.idle();
    }

    private void launch() {
        // setup runs create, start and resume, and controller is kept for pausing and resuming
        // later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Device.idle();
    }

    private RecyclerView photoGrid() {
        return activity.photosFragment().getView().findViewById(R.id.grid);
    }

    private void selectPhoto(int position) {
        RecyclerView grid = photoGrid();
        grid.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        Device.idle();
    }

    /** Taps the picker's "add album" row, types the name and saves. */
    private void addAlbum(String name) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // tvAddAlbum opens the add dialog, which then becomes the latest dialog.
        picker.findViewById(R.id.tvAddAlbum).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.etAlbumName)).setText(name);
        add.findViewById(R.id.tvSave).performClick();
        Device.idle();
    }

    private void pickAlbum(Dialog picker, String name) {
        // A missing name fails the test with an AssertionError; the first match is clicked, then
        // the looper idles.
        ListView list = picker.findViewById(R.id.listAlbum);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Album) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                Device.idle();
                return;
            }
        }
        throw new AssertionError("no album " + name);
    }

    /** Picks an entry of the latest item-list dialog. */
    private void chooseItem(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positions count from 0 in the dialog's own list; for example, 0 is Move and 1 is Copy in
        // the move/copy list.
        dialog.getListView().performItemClick(null, which, which);
        Device.idle();
    }

    private int rows(Uri table, File file) {
        try (Cursor cursor = app.getContentResolver().query(table, null, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getPath()}, null)) {
            // Counts the rows of the given table whose DATA equals this path.
            return cursor.getCount();
        }
    }

    private static List<MediaItem> items(String json) {
        List<MediaItem> list = new Gson().fromJson(json, new TypeToken<List<MediaItem>>() {
        }.getType());
        // Gson returns null for empty JSON, so that case gives an empty list.
        return list == null ? new ArrayList<>() : list;
    }

    private static List<String> paths(String json) {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : items(json))
            paths.add(item.getPath());
        return paths;
    }
}
