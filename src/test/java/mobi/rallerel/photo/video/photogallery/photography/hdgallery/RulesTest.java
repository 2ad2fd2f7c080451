/*
 * Parses one JSON list of three media items with Gson and checks, through plain List calls, the
 * equality the stored lists depend on. It checks the type each item reads back, lookups and
 * removals by probes that carry only a path, and matches between MediaItem and HiddenVideo in both
 * directions. It then groups the items into albums with the same contains-then-add loop the app
 * uses. The JSON is parsed a second time because the first half removes two of the three items.
 */
package mobi.rallerel.photo.video.photogallery.photography.hdgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Album;
import model.HiddenVideo;
import model.MediaItem;

/**
 * The model rules the stored lists rest on: items equal by path, albums by bucket, type "0" by default.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void storedListsMatchItemsByPathAndAlbumsByBucket() {
        // Stored JSON as the lists keep it, without "type" on the first item.
        String json = "[{\"path\":\"/sdcard/DCIM/Camera/a.jpg\",\"bucketId\":\"1\",\"bucketName\":\"Camera\"},"
                + "{\"path\":\"/sdcard/Movies/b.mp4\",\"bucketId\":\"2\",\"bucketName\":\"Movies\",\"type\":\"1\"},"
                + "{\"path\":\"/sdcard/DCIM/Camera/c.jpg\",\"bucketId\":\"1\",\"bucketName\":\"DCIM Camera\"}]";
        ArrayList<MediaItem> items = new Gson().fromJson(json, new TypeToken<List<MediaItem>>() {
        }.getType());
        // The first and third items have no "type" key yet read "0"; only the second item's "1"
        // comes from the data.
        assertEquals(Arrays.asList("0", "1", "0"), Arrays.asList(items.get(0).getType(), items.get(1).getType(),
                items.get(2).getType()));

        // A probe carrying only the path finds the stored item, and so does a hidden entry of the same file.
        MediaItem probe = new MediaItem();
        probe.setPath("/sdcard/Movies/b.mp4");
        HiddenVideo hidden = new HiddenVideo();
        hidden.setPath("/sdcard/DCIM/Camera/c.jpg");
        hidden.setTitle("other title");
        // The probe has nothing but a path, so the match at index 1 rests on the path alone.
        assertTrue(items.contains(probe));
        assertEquals(1, items.indexOf(probe));
        // indexOf calls hidden.equals on each item, and it matches the third item although it is
        // another class and carries a title the stored item lacks.
        assertEquals(2, items.indexOf(hidden));
        ArrayList<HiddenVideo> hiddenList = new ArrayList<>(Arrays.asList(hidden));
        // Here the call runs the other way, items.get(2).equals(hidden), so the path match has to
        // hold from both sides.
        assertTrue(hiddenList.contains(items.get(2)));
        // remove(Object) drops the first equal element; after both removals only a.jpg is left, so
        // the probe no longer matches anything.
        assertTrue(items.remove(probe));
        assertTrue(items.remove(hidden));
        assertEquals(1, items.size());
        assertFalse(items.contains(probe));

        // Albums built per item as AlbumFragment does: one per bucket, whatever the name says.
        items = new Gson().fromJson(json, new TypeToken<List<MediaItem>>() {
        }.getType());
        ArrayList<Album> albums = new ArrayList<>();
        for (MediaItem item : items) {
            Album album = new Album();
            album.setBucketId(item.getBucketId());
            album.setName(item.getBucketName());
            // The third item's bucket name "DCIM Camera" differs from "Camera", but its bucketId
            // "1" lands it in the first album, so the names play no part in the match.
            if (albums.contains(album)) {
                albums.get(albums.indexOf(album)).getItems().add(item);
            } else {
                album.getItems().add(item);
                albums.add(album);
            }
        }
        // Two albums, for buckets 1 and 2; the first keeps the name of the first item added, and
        // its cover is expected to be that item, a.jpg.
        assertEquals(2, albums.size());
        assertEquals("Camera", albums.get(0).getName());
        assertEquals(2, albums.get(0).getItems().size());
        assertEquals("/sdcard/DCIM/Camera/a.jpg", albums.get(0).getCoverPath());
    }
}
