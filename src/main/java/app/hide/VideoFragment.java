/*
 * Shows the videos listed in a Gson-serialized list kept through AlbumPrefs as a three-column
 * grid, and lets the user select them to hide, delete, move, copy or share. LoadVideosTask reads
 * that JSON list, sorts it by the param_valid_sort setting and formats dates and durations into
 * new MediaItem objects in videoList. It then installs a VideoAdapter whose checked state lives in
 * selectedItems. A long press enters selection mode, and the menu actions collect checked items
 * through getCheckedVideos and hand them to DeleteVideosTask, HideVideosTask or MoveVideosTask,
 * each of which changes files, MediaStore rows and the stored JSON before calling reloadVideos.
 * Thumbnails are produced by ThumbnailTask and kept in a weak, synchronized cache keyed by path.
 */
package app.hide;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AlbumAdapter2;

import com.example.utils.AlbumLoader;
import com.example.utils.AlbumPrefs;
import com.example.utils.FileNames;
import com.example.utils.GridSpacingDecoration;
import com.example.utils.SettingsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import mobi.rallerel.photo.video.photogallery.photography.hdgallery.ImageSlidingActivity;
import mobi.rallerel.photo.video.photogallery.photography.hdgallery.MainActivity;
import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;
import model.Album;
import model.HiddenVideo;
import model.MediaItem;

/**
 * Several fields are shared between the UI thread and AsyncTask worker threads: videoList is
 * rebuilt in LoadVideosTask.doInBackground and shown by the adapter created in onPostExecute, and
 * progressDialog is reassigned by the onPreExecute of each file task.
 */
public class VideoFragment extends Fragment {
    ListView albumList;
    AlbumAdapter2 albumAdapter;
    public ArrayList<Album> albums;
    /**
     * Destination directory for move and copy, set by showMoveCopyDialog or by the add-album save
     * button and read for every item in MoveVideosTask.doInBackground. When the chosen path is a
     * non-empty directory neither setter assigns it, so it keeps whatever value it held before.
     */
    String targetFolder;
    /**
     * Shared by the delete, hide and move tasks; each onPreExecute replaces it with a new dialog
     * and each onPostExecute dismisses the instance the field holds at that moment.
     */
    ProgressDialog progressDialog = null;
    /**
     * Hidden videos are moved here. The trailing slash lets HideVideosTask append a bare file
     * name, and being static the path is computed once when the class loads.
     */
    public static final String hiddenPhotosDir = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11; the formatters add 1 to get the month
     * number and subtract 1 again when indexing, so index 0 is January.
     */
    String[] monthNames = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    /**
     * Copies sourceFile byte for byte into destFile through a 1 KB buffer, creating or truncating
     * destFile. When both resolve to the same absolute path it returns false before opening any
     * stream, so a copy onto itself cannot truncate the source; otherwise it returns true after
     * the last chunk is written. Read and write errors propagate to the caller as IOException.
     */
    private boolean copyFile(File sourceFile, File destFile) throws IOException {
        if (sourceFile.getAbsolutePath().equals(destFile.getAbsolutePath())) {
            return false;
        }
        FileInputStream fin = new FileInputStream(sourceFile);
        FileOutputStream fOut = new FileOutputStream(destFile);
        byte[] buffer = new byte[1024];
        int read = 0;
        // read returns -1 at end of file, which ends the loop; each pass writes exactly the number
        // of bytes just read, so a short final chunk is not padded.
        while ((read = fin.read(buffer)) > 0) {
            fOut.write(buffer, 0, read);
        }
        fin.close();
        fOut.close();
        return true;
    }

    GridLayoutManager layoutManager;
    /**
     * Formatted list built by LoadVideosTask; it is also handed to ImageSlidingActivity when a
     * cell is tapped outside selection mode, so the viewer position matches the grid position.
     */
    public ArrayList<MediaItem> videoList;
    /**
     * Assigned by the VideoAdapter constructor. Adapter positions, checkedItems keys,
     * getCheckedVideos indices and the totals passed to updateSelectionCount all refer to this
     * list.
     */
    ArrayList<MediaItem> displayedVideos;
    RecyclerView recyclerView;
    public ProgressBar progressBar;
    private VideoAdapter adapter;
    /**
     * Checked state keyed by adapter position. A new empty array is made on each load and by
     * toggleSelectionMode, and saveSelection hands it to the adapter, which then mutates the same
     * object on clicks.
     */
    SparseBooleanArray selectedItems;
    /**
     * Maps a video path to its thumbnail. A null value marks a thumbnail still being generated, so
     * onBindViewHolder does not start a second task for it; the synchronized wrapper is needed
     * because ThumbnailTask writes from worker threads, and weak keys let entries go once the path
     * string is no longer referenced elsewhere.
     */
    Map<String, Bitmap> thumbnailCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
    Gson jsonHelper = new Gson();
    /**
     * Gson needs this captured generic type to deserialize the stored JSON into a List of
     * MediaItem rather than a list of maps.
     */
    Type videoListType = new TypeToken<List<MediaItem>>() {
    }.getType();
    View rootView;
    /**
     * Drives toggleSelectionMode: true after a select-all, so the next call clears the selection
     * instead of selecting again.
     */
    boolean selectAllFlag = false;
    /**
     * Static so other classes can read it. While true, a tap toggles a cell's check instead of
     * opening the viewer, and onPrepareOptionsMenu combines it with PhotosFragment.selectMode to
     * choose the menu items.
     */
    public static boolean selectionMode;
    /**
     * True only for the load started by initVideoList; reloadVideos clears it, so reloads after an
     * action keep the progress bar hidden.
     */
    boolean showProgress = false;
    public LoadVideosTask loadTask;

    /**
     * Cancels a load still in progress when the fragment is destroyed; cancel(true) also
     * interrupts the worker thread, and a cancelled AsyncTask calls onCancelled instead of
     * onPostExecute, so no adapter is installed on the dead view.
     */
    @Override
    public void onDestroy() {
        if (loadTask != null)
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED)
                loadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before the permission check because initVideoList looks up the
        // grid and progress bar inside rootView.
        rootView = inflater.inflate(R.layout.fragment_photos, container, false);
        // Loading starts here only when checkStoragePermission reports the permission as already
        // granted; otherwise the request is sent and the grid is left without an adapter.
        if (checkStoragePermission()) {
            initVideoList();
        }
        setHasOptionsMenu(true);
        // invalidateOptionsMenu makes the host call onPrepareOptionsMenu again, so the menu
        // matches selectionMode, which initVideoList has just reset to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().invalidateOptionsMenu();
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is inspected, matching the single permission requested by
        // checkStoragePermission; the method logs the grant and starts no loading.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("result", "Permission: " + permissions[0] + "was " + grantResults[0]);
        }
    }

    /**
     * Moves one video file and rewrites its MediaStore row. A rename is tried first; when it
     * fails, for example across storage volumes, the bytes are copied, the row is replaced and the
     * source is deleted. Either way replaceVideoInAlbum then swaps the stored list entry for
     * oldLocation with one built from the new row. Nothing happens when the two File objects are
     * equal.
     */
    public void moveVideo(File oldLocation, File newLocation, long duration, int mode) {
        if (!oldLocation.equals(newLocation)) {
            if (oldLocation.renameTo(newLocation)) {
                // The old row is deleted before the new one is inserted, so one MediaStore entry
                // exists per video; DATE_TAKEN comes from the new file's lastModified and the
                // duration from the caller, because the inserted row is built by hand rather than
                // by a scan.
                getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{oldLocation.getPath()});
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, newLocation.getPath());
                values.put(MediaStore.Video.Media.DATE_TAKEN, newLocation.lastModified());
                values.put(MediaStore.Video.Media.DURATION, duration);
                getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // Notifies observers registered on the new file URI that its content changed.
                getActivity().getContentResolver().notifyChange(Uri.parse("file://" + newLocation.getPath()), null);
            } else {
                // When the copy throws, the method returns before touching MediaStore or the
                // stored list, so the source file and its row stay as they were.
                try {
                    copyFile(oldLocation, newLocation);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, newLocation.getPath());
                values.put(MediaStore.Video.Media.DATE_TAKEN, newLocation.lastModified());
                values.put(MediaStore.Video.Media.DURATION, duration);
                getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{oldLocation.getPath()});
                getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                getActivity().getContentResolver().notifyChange(Uri.parse("file://" + newLocation.getPath()), null);
                // The source file is removed only after the copy and the new MediaStore row exist.
                oldLocation.delete();
            }
            // Runs after either branch. replaceVideoInAlbum queries MediaStore by the new path, so
            // it depends on the row inserted just above.
            replaceVideoInAlbum(newLocation.getPath(), oldLocation.getPath());
        }

    }

    /**
     * After a copy, queries MediaStore for the row at path and appends a MediaItem built from it
     * to the stored JSON list, so the copy appears in the grid on reload. The item is appended
     * only when the stored list already holds an entry for oldPath, the copy's source; that lookup
     * uses a probe carrying only oldPath, so it depends on MediaItem.equals matching on path.
     */
    public void addVideoToAlbum(String path, String oldPath) {
        // The column constants are taken from MediaStore.Images.Media while the query below runs
        // against the video table.
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DURATION,
                MediaStore.Images.Media.RESOLUTION,
        };
        Cursor cur = getActivity().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{path},
                null);
        // Fallback list: when the stored JSON string is empty it is written back unchanged and no
        // item is appended.
        ArrayList<MediaItem> videoList = AlbumPrefs.getVideoList(getActivity());
        if (cur != null) {
            int bucket = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketId = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int title = cur.getColumnIndex(MediaStore.Images.Media.TITLE);
            int duration = cur.getColumnIndex(MediaStore.Images.Media.DURATION);
            int resolution = cur.getColumnIndex(MediaStore.Images.Media.RESOLUTION);


            // Each matching row builds one MediaItem from its columns; the cursor is positioned
            // explicitly for every index.
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                String datetaken = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String dateTimeModifiedInSecs = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String videoTitle = cur.getString(title);
                String videoPath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                try {
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.setPath(videoPath);
                        mediaItem.setTitle(videoTitle);
                        mediaItem.setDateTaken(datetaken);
                        mediaItem.setDateModified(dateTimeModifiedInSecs);
                        mediaItem.setBucketName(cur.getString(bucket));
                        mediaItem.setBucketId(cur.getString(bucketId));
                        // Type "1" and state 0 are the same values replaceVideoInAlbum gives every
                        // item it builds from a video row.
                        mediaItem.setType("1");
                        mediaItem.setState(0);
                        mediaItem.setResolution(cur.getString(resolution));
                        mediaItem.setDuration(cur.getLong(duration));
                    if (!AlbumPrefs.getVideoListJson(getActivity()).equals("")) {
                        // The stored JSON is parsed again here, so the list written at the end is
                        // the stored one plus the appended item, not the fallback from
                        // getVideoList.
                        videoList = jsonHelper.fromJson(AlbumPrefs.getVideoListJson(getActivity()), videoListType);
                        MediaItem probe = new MediaItem();
                        probe.setPath(oldPath);
                        if(videoList.contains(probe)) {
                            if (videoList.indexOf(probe) != -1) {
                                int pos = videoList.indexOf(probe);
                                // The new item goes at the end rather than next to oldPath's
                                // entry; LoadVideosTask re-sorts on display except in sort mode 4,
                                // where this stored order is what the grid shows.
                                videoList.add(mediaItem);
                            }
                        }
                    }


                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Saved once after the loop; the cursor is closed on this same non-null path.
            AlbumPrefs.setVideoListJson(getActivity(), jsonHelper.toJson(videoList));
            cur.close();
        }


    }

    /**
     * Extracts a MICRO_KIND frame from the video at path and scales it to 80 by 80 pixels. An
     * exception during extraction returns null. createVideoThumbnail may also return null for an
     * unreadable file; the scaling block then yields null or throws and is ignored, so null is
     * returned in that case too.
     */
    public Bitmap createThumbnail(String path) {
        Bitmap thumbnail;
        try {
            thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                return null;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        // Errors while scaling are swallowed, and the method returns whatever thumbnail holds at
        // that point.
        try {
            // Scale down to an 80x80 grid thumbnail and compress it
            thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 20, new ByteArrayOutputStream());
        } catch (Exception e) {
        }
        return thumbnail;
    }

    /**
     * Generates one thumbnail off the UI thread and caches it, even when the result is null. On
     * completion it sets the bitmap only when the ImageView's tag still equals the path, because a
     * recycled view holder may by then be showing another video.
     */
    private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        String path;
        private ImageView imageView;

        public ThumbnailTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            // Kept in a field so onPostExecute, which runs later on the UI thread, can compare it
            // with the view's tag.
            path = params[0];

            Bitmap bit = createThumbnail(params[0]);
            // Overwrites the null placeholder put by onBindViewHolder. A null result leaves the
            // entry present, so that cell is not retried while the entry lasts.
            thumbnailCache.put(path, bit);
            return bit;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            // The tag check drops results for views that were rebound to another path while the
            // task ran.
            if (imageView != null && bitmap != null && path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Deletes each given video file and its MediaStore row in the background, removes its entry
     * from the stored JSON list and reports progress as "done/total" in the shared progressDialog.
     * After the loop it saves the list and broadcasts a media scan of the external storage root;
     * onPostExecute closes the dialog, leaves selection mode and reloads the grid.
     */
    public class DeleteVideosTask extends AsyncTask<Void, String, Void> {
        ArrayList<MediaItem> videos, remaining;

        public DeleteVideosTask(ArrayList<MediaItem> videos) {
            this.videos = videos;
        }

        @Override
        public Void doInBackground(Void... params) {
            // total feeds the progress text; with 5 videos the third iteration publishes "3/5".
            int total = videos.size();

            // remaining receives the stored list only when stored JSON exists; entries for deleted
            // paths are removed from it and it is written back after the loop.
            if (!AlbumPrefs.getVideoListJson(getActivity()).equals(""))
                remaining = jsonHelper.fromJson(AlbumPrefs.getVideoListJson(getActivity()), videoListType);
            for (int i = 0; i < videos.size(); i++) {
                Log.e("old path", "" + String.valueOf(videos.get(i)));
                File sourceFile = new File(videos.get(i).getPath());

                try {
                    // Row, file and list entry are removed in that order. An exception at any step
                    // is printed and the loop continues with the next video, still counting it in
                    // the progress.
                    getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{sourceFile.getPath()});
                    sourceFile.delete();
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setPath(videos.get(i).getPath());
                    // The probe carries only the path, so the match relies on MediaItem.equals
                    // comparing paths.
                    if (remaining.contains(mediaItem)) {
                        if (remaining.indexOf(mediaItem) != -1) {
                            int pos = remaining.indexOf(mediaItem);
                            remaining.remove(pos);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                publishProgress((i + 1) + "/" + total);
            }
            AlbumPrefs.setVideoListJson(getActivity(), jsonHelper.toJson(remaining));
            // From KitKat on, ACTION_MEDIA_SCANNER_SCAN_FILE is sent for the storage root; older
            // versions get ACTION_MEDIA_MOUNTED on the same URI to prompt a rescan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                getActivity().sendBroadcast(intent);
            } else {
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dismiss is wrapped so a dialog that was never shown, or whose window is gone,
            // does not stop the reload steps below.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e2) {

            }

            // The menu is refreshed and MainActivity leaves selection mode before reloadVideos,
            // which also clears selectionMode and rebuilds the adapter with an empty selection.
            getActivity().invalidateOptionsMenu();
            ((MainActivity) getActivity()).exitSelectionMode();
            reloadVideos();
            Toast.makeText(getActivity(), "Video deleted", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread for each publishProgress call; values[0] is the "done/total"
            // text.
            progressDialog.setMessage(values[0] + "  Delete Video... ");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Delete Videos... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e2) {

            }

        }
    }

    /**
     * Moves each selected video into hiddenPhotosDir under a non-clashing name, removes its
     * MediaStore row and transfers its metadata from the stored video list into the stored
     * hidden-media list as a HiddenVideo. Both JSON lists are written after each transferred item
     * rather than once at the end.
     */
    public class HideVideosTask extends AsyncTask<Void, String, Void> {
        ArrayList<MediaItem> videos;

        public HideVideosTask(ArrayList<MediaItem> videos) {
            this.videos = videos;
        }

        @Override
        public Void doInBackground(Void... params) {
            int total = videos.size();
            // When no stored JSON exists, remaining stays this empty list, so no HiddenVideo is
            // recorded for the items, while the files are still moved.
            ArrayList<MediaItem> remaining = new ArrayList<>();
            ArrayList<HiddenVideo> hiddenVideos;
            if (!AlbumPrefs.getVideoListJson(getActivity()).equals("")) {
                remaining = jsonHelper.fromJson(AlbumPrefs.getVideoListJson(getActivity()), videoListType);
            }
            // Gson type for the hidden-media list, kept separate from videoListType because its
            // elements are HiddenVideo.
            Type hiddenListType = new TypeToken<List<HiddenVideo>>() {
            }.getType();

            // An empty stored string starts a new hidden list; otherwise new entries are appended
            // to the existing ones.
            if (AlbumPrefs.getHiddenMedia(getActivity()).equals("")) {
                hiddenVideos = new ArrayList<>();
            } else {
                hiddenVideos = jsonHelper.fromJson(AlbumPrefs.getHiddenMedia(getActivity()), hiddenListType);
            }
            int hiddenCount = 0;
            for (int i = 0; i < videos.size(); i++) {
                Log.e("old path", "" + String.valueOf(videos.get(i)));
                File sourceFile = new File(videos.get(i).getPath());
                // freeFile returns the destination actually used; the rename, copy and checks
                // below use that adjusted destFile, while the log line prints the unadjusted name.
                File destFile = new File(hiddenPhotosDir + sourceFile.getName());
                destFile = FileNames.freeFile(destFile, null);
                Log.e("new path", "" + hiddenPhotosDir + sourceFile.getName());
                // A rename is tried first; when it fails, the copy branch below repeats the same
                // bookkeeping and then deletes the source.
                if (sourceFile.renameTo(destFile)) {
                    try {
                        getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{sourceFile.getPath()});
                        MediaItem probe = new MediaItem();
                        probe.setPath(videos.get(i).getPath());
                        if(remaining.contains(probe)) {
                            if (remaining.indexOf(probe) != -1) {
                                int position = remaining.indexOf(probe);
                                HiddenVideo hiddenVideo = new HiddenVideo();
                                // The HiddenVideo records the original path, not the hidden
                                // location, and the file name as its title; the remaining fields
                                // are copied from the stored entry, which is why the lookup must
                                // find it.
                                hiddenVideo.setPath(sourceFile.getPath());
                                hiddenVideo.setTitle(sourceFile.getName());
                                hiddenVideo.setDurationText(remaining.get(position).getDurationText());
                                hiddenVideo.setType(remaining.get(position).getType());
                                hiddenVideo.setState(remaining.get(position).getState());
                                hiddenVideo.setDateModified(remaining.get(position).getDateModified());
                                hiddenVideo.setDateTaken(remaining.get(position).getDateTaken());
                                // HiddenVideo takes the duration as text, so the long from
                                // MediaItem is converted with String.valueOf.
                                hiddenVideo.setDuration(String.valueOf(remaining.get(position).getDuration()));
                                hiddenVideo.setBucketId(remaining.get(position).getBucketId());
                                hiddenVideo.setBucketName(remaining.get(position).getBucketName());
                                hiddenVideo.setResolution(remaining.get(position).getResolution());
                                hiddenVideos.add(hiddenVideo);
                                // Saving inside the loop persists each hidden item before the next
                                // file is touched; the entry is removed from remaining only after
                                // the hidden list is written.
                                AlbumPrefs.setHiddenMedia(getActivity(), jsonHelper.toJson(hiddenVideos));
                                remaining.remove(position);
                            }
                            AlbumPrefs.setVideoListJson(getActivity(), jsonHelper.toJson(remaining));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // hiddenCount is raised only in the rename branch, so progress text is
                    // published only for renamed items.
                    hiddenCount++;
                    publishProgress(hiddenCount + "/" + total);
                } else {
                    try {
                        // When the copy throws, continue skips the MediaStore, list and delete
                        // steps for this video, leaving the original in place.
                        copyFile(sourceFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }
                    getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{sourceFile.getPath()});
                    MediaItem probe = new MediaItem();
                    probe.setPath(videos.get(i).getPath());
                    if(remaining.contains(probe)) {
                        if (remaining.indexOf(probe) != -1) {
                            int position = remaining.indexOf(probe);
                            HiddenVideo hiddenVideo = new HiddenVideo();
                            hiddenVideo.setPath(sourceFile.getPath());
                            hiddenVideo.setTitle(sourceFile.getName());
                            hiddenVideo.setDurationText(remaining.get(position).getDurationText());
                            hiddenVideo.setType(remaining.get(position).getType());
                            hiddenVideo.setState(remaining.get(position).getState());
                            hiddenVideo.setDateModified(remaining.get(position).getDateModified());
                            hiddenVideo.setDateTaken(remaining.get(position).getDateTaken());
                            hiddenVideo.setDuration(String.valueOf(remaining.get(position).getDuration()));
                            hiddenVideo.setBucketId(remaining.get(position).getBucketId());
                            hiddenVideo.setBucketName(remaining.get(position).getBucketName());
                            hiddenVideo.setResolution(remaining.get(position).getResolution());
                            hiddenVideos.add(hiddenVideo);
                            AlbumPrefs.setHiddenMedia(getActivity(), jsonHelper.toJson(hiddenVideos));
                            remaining.remove(position);
                        }
                        AlbumPrefs.setVideoListJson(getActivity(), jsonHelper.toJson(remaining));
                    }

                    // The original is deleted only after the copy succeeded and the bookkeeping
                    // ran.
                    sourceFile.delete();
                }


            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
            // Here the media-scan broadcast is sent from onPostExecute on the UI thread, after the
            // dialog closes, whereas DeleteVideosTask sends it from the worker thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                getActivity().sendBroadcast(intent);
            } else {
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            // Same closing order as DeleteVideosTask: menu, selection mode, then reload from the
            // updated stored list.
            getActivity().invalidateOptionsMenu();
            ((MainActivity) getActivity()).exitSelectionMode();
            reloadVideos();
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the "hidden/total" text published in the rename branch.
            progressDialog.setMessage(values[0] + "  Hide Videos... ");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(getActivity());
                // The dialog is created before doInBackground, so onProgressUpdate can use it.
                progressDialog.setMessage("Hide Videos...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {

            }


        }
    }

    /**
     * Moves or copies the given videos into targetFolder. execute expects four arguments in this
     * order: the video list, a destination string, a Boolean flag that is true for move and false
     * for copy, and the album name used in the toast. failed becomes true when a move leaves the
     * source in place or a copy throws, and onPostExecute then shows a not-moved or not-copied
     * message.
     */
    public class MoveVideosTask extends AsyncTask<Object, Void, String> {
        ArrayList<MediaItem> videos;
        boolean move, failed;
        String albumName, destination;

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String s) {

            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }

            // refreshMediaScanner runs before reloading, but the reload reads the stored JSON
            // list, not MediaStore.
            refreshMediaScanner();
            getActivity().invalidateOptionsMenu();
            ((MainActivity) getActivity()).exitSelectionMode();
            reloadVideos();
            // Message choice: any failure wins; otherwise move and copy each get their own success
            // text naming the album.
            if (failed) {
                Toast.makeText(getActivity(), (move ? "Videos not moved to " : "Videos not copied to ") + albumName, Toast.LENGTH_SHORT).show();
            } else if (move) {
                Toast.makeText(getActivity(), "Videos moved to " + albumName, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Videos Copied to " + albumName, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public String doInBackground(Object... params) {
            // The arguments arrive as an Object array from showMoveCopyDialog; each cast must
            // match the position described for the class.
            this.videos = (ArrayList<MediaItem>) params[0];

            // params[1] is stored here, but the loop overwrites destination for every item from
            // targetFolder and the file name.
            destination = (String) params[1];

            move = (boolean) params[2];
            albumName = (String) params[3];
            for (int i = 0; i < videos.size(); i++) {
                File sourceFile = new File(videos.get(i).getPath());
                // Example: targetFolder "/x/Album" and source "/y/clip.mp4" give
                // "/x/Album/clip.mp4" before freeFile adjusts it.
                destination = targetFolder.toString() + "/" + sourceFile.getName();
                File destFile = new File(destination);
                // another file of that name in the album is kept: this one takes a free numbered name
                destFile = FileNames.freeFile(destFile, sourceFile);
                if (move) {
                    // moveVideo returns nothing, so success is judged afterwards: a source that
                    // still exists and differs from the destination counts as a failure, and |=
                    // keeps failed true once any video fails.
                    moveVideo(sourceFile, destFile, videos.get(i).getDuration(), 0);
                    failed |= sourceFile.exists() && !sourceFile.equals(destFile);
                } else {
                    boolean result = false;
                    try {
                        // copyFile returns false when source and destination are the same path;
                        // that case neither marks a failure nor adds a row.
                        result = copyFile(sourceFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                    if (result) {
                        // The copy gets its own hand-built MediaStore row, then addVideoToAlbum
                        // appends a stored list entry for it only if the source path is in that
                        // list.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.DATA, destFile.getPath());
                        values.put(MediaStore.Video.Media.DATE_TAKEN, destFile.lastModified());
                        values.put(MediaStore.Video.Media.DURATION, videos.get(i).getDuration());
                        getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        getActivity().getContentResolver().notifyChange(Uri.parse("file://" + destFile.getPath()), null);
                        addVideoToAlbum(destFile.getPath(), sourceFile.getPath());
                    }
                }
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Move Videos... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {

            }


        }
    }

    /**
     * Creates the album directory under storage with mkdirs when it is not already a directory.
     * The outcome is only printed; showAddAlbumDialog checks the directory itself afterwards.
     */
    public void createAlbumFolder(String storage, String albumName) {
        File photoDirectory = new File(storage + "/PhotoGallery/Pictures/" + albumName);
        if (photoDirectory.exists() && photoDirectory.isDirectory()) {

        } else {
            try {
                if (photoDirectory.mkdirs()) {
                    System.out.println("Album created");
                } else {
                    System.out.println("Album is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows a dialog listing albums from AlbumLoader. Tapping an entry opens showMoveCopyDialog
     * for the given videos and closes the picker; the add-album text opens showAddAlbumDialog,
     * which reloads the same list. showMoveCopyDialog indexes the albums field with the tapped
     * position, so that field must match what the list shows.
     */
    public void showAlbumPicker(final ArrayList<MediaItem> videos) {
        albums = new ArrayList<>();
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View mView = mInflater.inflate(R.layout.lout_photomove_dialogue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(mView);
        final AlertDialog dialog = builder.create();
        TextView tv_AddAlbum = mView.findViewById(R.id.tvAddAlbum);
        TextView tv_Cancel = mView.findViewById(R.id.tvCancel);
        TextView tv_Okay = mView.findViewById(R.id.tvOkay);
        albumList = mView.findViewById(R.id.listAlbum);
        albumAdapter = new AlbumAdapter2(getActivity());
        albumList.setAdapter(albumAdapter);
        // The layout's left action is blanked and the right action is relabelled as Cancel, which
        // cancels the picker.
        tv_Cancel.setText("");
        tv_Okay.setText("Cancel");
        tv_Okay.setTextColor(getResources().getColor(R.color.tabsScrollColor));
        AlbumLoader albumLoader = new AlbumLoader();
        albums = albumLoader.loadAlbums(getActivity());
        albumAdapter.setItems(albums, "");
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                showMoveCopyDialog(videos, pos);
                dialog.dismiss();
            }
        });
        tv_AddAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddAlbumDialog();

            }
        });
        tv_Okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();

            }
        });
        // The transparent background lets the layout's own shape show; the size is applied after
        // show().
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double width = displayMetrics.widthPixels;
        double height = displayMetrics.heightPixels;
        // 80% of screen width and 70% of height; on a 1080 by 1920 pixel display that is 864 by
        // 1344.
        dialog.getWindow().setLayout((int) (width * .8), (int) (height * .7));
    }

    /**
     * Lets the user name a new album and pick a storage root, creates the folder, points
     * targetFolder at it and refreshes the picker's list. The spinner's first entry is internal
     * storage; later entries are the last path segments of AlbumLoader.getExternalStoragePaths,
     * and on save a non-zero choice is rebuilt as "/storage/" plus that segment. The list of album
     * root folders is saved to AlbumPrefs each time the dialog opens.
     */
    public void showAddAlbumDialog() {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View mView = mInflater.inflate(R.layout.lout_add_album, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(mView);
        final AlertDialog dialog = builder.create();
        final EditText et_AlbumName = mView.findViewById(R.id.etAlbumName);
        TextView tv_Cancel = mView.findViewById(R.id.tvCancel);
        TextView tv_Save = mView.findViewById(R.id.tvSave);
        final Spinner sp_Storage = mView.findViewById(R.id.storage);
        Gson jsonConverter = new Gson();
        ArrayList<String> storageArray;
        List<String> storage;
        if (AlbumPrefs.getAlbumFolders(getActivity()).equals("")) {
            storageArray = new ArrayList<String>();
        } else {
            storageArray = new ArrayList<>();
        }
        ArrayList<String> listSpinner = new ArrayList<>();
        listSpinner.add("Internal Storage");
        // From Lollipop the primary root is getExternalStorageDirectory; earlier versions choose
        // between it and the EMULATED_STORAGE_TARGET environment variable depending on emulation
        // and mount state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            storageArray.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        } else {
            final String state = Environment.getExternalStorageState();
            final Boolean onPrimary = Environment.MEDIA_MOUNTED.equals(state);
            boolean emulated = Environment.isExternalStorageEmulated();
            if (emulated) {
                storageArray.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            } else if (onPrimary) {
                storageArray.add(System.getenv("EMULATED_STORAGE_TARGET") + "/PhotoGallery/Pictures");
            } else {
                storageArray.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            }

        }

        AlbumLoader storageLoader = new AlbumLoader();
        storage = storageLoader.getExternalStoragePaths();
        for (String str : storage) {
            // Example: "/storage/ABCD-1234" gives the spinner label "ABCD-1234" and an album root
            // built from "/storage/ABCD-1234".
            String name = str.substring(str.lastIndexOf('/') + 1);
            listSpinner.add(name);
            storageArray.add("/storage/" + name + "/PhotoGallery/Pictures");
        }
        // The root folder list is serialized with Gson and stored, replacing any earlier value.
        String json = jsonConverter.toJson(storageArray);
        AlbumPrefs.setAlbumFolders(getActivity(), json);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listSpinner);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_Storage.setAdapter(dataAdapter);
        sp_Storage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name skips creation and just closes the dialog.
                if (et_AlbumName.getText().length() > 0) {
                    String root_path;
                    // Position 0 maps to the primary external storage path. Other positions rely
                    // on listSpinner holding the storage entries in the same order as the loop
                    // above added them, one place after internal storage.
                    if (sp_Storage.getSelectedItemPosition() == 0) {
                        root_path = Environment.getExternalStorageDirectory().getPath();
                    } else {
                        root_path = "/storage/" + sp_Storage.getSelectedItem().toString();
                    }
                    createAlbumFolder(root_path, et_AlbumName.getText().toString());
                    String str = et_AlbumName.getText().toString();
                    File photoDirectory = new File(root_path + "/PhotoGallery/Pictures/" + str);
                    // targetFolder gets the parent when the new path is not a directory, or the
                    // path itself when it is an empty directory; an existing album that already
                    // holds files leaves targetFolder unchanged.
                    if (!photoDirectory.isDirectory()) {
                        targetFolder = photoDirectory.getParent().toString();
                    } else {
                        if (photoDirectory.listFiles().length == 0) {
                            targetFolder = photoDirectory.getPath();
                        }
                    }
                    AlbumLoader albumLoader = new AlbumLoader();
                    // The album list is reloaded so the picker shows the new folder; the albums
                    // field is replaced, which keeps later clicks on the picker in step with what
                    // it shows.
                    albums = albumLoader.loadAlbums(getActivity());
                    albumAdapter.setItems(albums, targetFolder);
                }
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Derives targetFolder from the chosen album's cover path, then offers Move, Copy or Cancel.
     * Move and Copy start a MoveVideosTask with the flag set to true or false. The albums field
     * must still hold the list the picker showed, because pos indexes it here and again in the
     * click handler.
     */
    public void showMoveCopyDialog(final ArrayList<MediaItem> videos, final int pos) {
        File photoDirectory = new File(albums.get(pos).getCoverPath());
        // A cover path that is a file gives its parent folder; e.g. "/x/Album/a.jpg" sets
        // targetFolder to "/x/Album". An empty directory is used as it is.
        if (!photoDirectory.isDirectory()) {
            targetFolder = photoDirectory.getParent().toString();
        } else {
            if (photoDirectory.listFiles().length == 0) {
                targetFolder = photoDirectory.getPath();
            }
        }
        List<String> theList = new ArrayList<>();
        theList.add("Move");
        theList.add("Copy");
        theList.add("Cancel");
        CharSequence[] cs = theList.toArray(new String[theList.size()]);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which follows the order of theList: 0 Move, 1 Copy, 2 Cancel.
                switch (which) {
                    case 0:
                        Object[] moveArgs = new Object[]{videos, albums.get(pos).getCoverPath(), true, albums.get(pos).getName()};
                        // An empty selection shows a toast instead of starting a task.
                        if (videos.size() > 0) {
                            new MoveVideosTask().execute(moveArgs);
                        } else {
                            Toast.makeText(getActivity(), "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        Object[] copyArgs = new Object[]{videos, albums.get(pos).getCoverPath(), false, albums.get(pos).getName()};
                        if (videos.size() > 0) {
                            new MoveVideosTask().execute(copyArgs);
                        } else {
                            Toast.makeText(getActivity(), "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Cancel returns early and so skips the dismiss after the switch.
                    case 2:
                        dialog.cancel();
                        return;
                }
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Deletion starts only from the Yes button; No or back dismisses without changing anything.
     */
    public void showDeleteConfirm(final ArrayList<MediaItem> videos) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage("Do you want to Delete it?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new DeleteVideosTask(videos).execute();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });

        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * First-time setup: finds the progress bar and grid, sets three columns, adds spacing and
     * starts LoadVideosTask with the progress bar enabled. The spacing decoration is added only
     * here; reloadVideos reuses the same RecyclerView, and adding a decoration on each reload
     * would stack the spacing.
     */
    public void initVideoList() {
        showProgress = true;
        selectionMode = false;

        progressBar = rootView.findViewById(R.id.pb_loading);
        SettingsHelper.getInt(getActivity(), "param_valid_column");
        recyclerView = rootView.findViewById(R.id.grid);
        layoutManager = new GridLayoutManager(getActivity(), 3);

        recyclerView.addItemDecoration(new GridSpacingDecoration(getActivity(), getResources().getDimensionPixelSize(R.dimen._1sdp)));
        recyclerView.setLayoutManager(layoutManager);
        loadTask = new LoadVideosTask();
        loadTask.execute();

    }

    /**
     * Restarts loading after an action without the progress bar. It reuses recyclerView, so
     * initVideoList must have run first.
     */
    public void reloadVideos() {
        showProgress = false;
        selectionMode = false;
        progressBar = rootView.findViewById(R.id.pb_loading);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        loadTask = new LoadVideosTask();
        loadTask.execute();
    }

    // Selection actions are shown only while items are selected here or in the photos tab
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both flags are checked because the photo and video tabs share one options menu; the two
        // branches give the same eight items opposite visibility.
        if (!PhotosFragment.selectMode && !selectionMode) {
            menu.findItem(R.id.menu_hide).setVisible(false);
            menu.findItem(R.id.menu_delete).setVisible(false);
            menu.findItem(R.id.menu_album).setVisible(false);
            menu.findItem(R.id.menu_selectall).setVisible(false);
            menu.findItem(R.id.menu_share).setVisible(false);
            menu.findItem(R.id.menu_sort).setVisible(true);
            menu.findItem(R.id.menu_setting).setVisible(true);
            menu.findItem(R.id.action_add_folder).setVisible(true);

        } else {
            menu.findItem(R.id.menu_hide).setVisible(true);
            menu.findItem(R.id.menu_delete).setVisible(true);
            menu.findItem(R.id.menu_album).setVisible(true);
            menu.findItem(R.id.menu_selectall).setVisible(true);
            menu.findItem(R.id.menu_share).setVisible(true);
            menu.findItem(R.id.menu_sort).setVisible(false);
            menu.findItem(R.id.menu_setting).setVisible(false);
            menu.findItem(R.id.action_add_folder).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is granted, or on versions before Marshmallow where
     * it is granted at install. Otherwise it requests the permission with request code 1 and
     * returns false at once; because the request goes through the activity, the answer arrives in
     * the activity's callback.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");
                return true;
            } else {
                Log.v("sdcard", "Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            Log.v("sdcard", "Permission is granted");
            return true;
        }
    }

    /**
     * Binds displayedVideos to grid cells and keeps per-position check state in checkedItems.
     * While selectionMode is true a tap toggles a check; otherwise it opens ImageSlidingActivity.
     * A long press turns selectionMode on and toggles the pressed cell. The constructor assigns
     * the fragment's displayedVideos field, so counts elsewhere in the fragment read the same
     * list.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
        Context context;
        SparseBooleanArray checkedItems;

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbView;
            ImageButton checkBox;
            ImageView pictureView;
            RelativeLayout container;
            TextView durationView;


            public VideoViewHolder(View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(R.id.ivPhoto);
                checkBox = itemView.findViewById(R.id.rememberMeCheckBox);
                pictureView = itemView.findViewById(R.id.picture);
                durationView = itemView.findViewById(R.id.tvDuration);
                container = itemView.findViewById(R.id.lay_rel);
            }
        }

        public VideoAdapter(Activity context, ArrayList<MediaItem> videos, SparseBooleanArray checkedItems) {
            displayedVideos = videos;
            this.checkedItems = checkedItems;
            this.context = context;
        }

        /**
         * Swaps in a new selection array and rebinds every cell so checkbox and tint match it.
         */
        public void updateChecked(SparseBooleanArray checked) {
            this.checkedItems = checked;
            notifyDataSetChanged();
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_video, parent, false));
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, final int position) {

            try {
                // Visual state is set from checkedItems on every bind because holders are
                // recycled; SparseBooleanArray.get returns false for positions never stored.
                if (checkedItems.get(position)) {
                    holder.checkBox.setBackgroundResource(R.drawable.iv_photo_checked);
                    holder.pictureView.setBackgroundColor(Color.parseColor("#55000000"));
                } else {
                    holder.checkBox.setBackgroundResource(0);
                    holder.pictureView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }

                holder.durationView.setText(displayedVideos.get(position).getDurationText());
                String path = displayedVideos.get(position).getPath();
                // The tag records which path this view should show; ThumbnailTask compares it
                // before setting its result.
                holder.thumbView.setTag(path);
                if (path != null && !path.equals("")) {
                    // containsKey is true both for finished thumbnails and for null placeholders,
                    // so a path whose entry remains does not start another task and shows a null
                    // bitmap until its task finishes.
                    if (thumbnailCache.containsKey(path)) {
                        holder.thumbView.setImageBitmap(thumbnailCache.get(path));
                    } else {

                        new ThumbnailTask(holder.thumbView).execute(path);
                        thumbnailCache.put(path, null);
                    }
                    Log.e("imagepath", "" + path);
                }

                // position is captured when the cell is bound; the listener uses it both for the
                // check toggle and as the viewer's start position.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onClick(View view) {

                        if (selectionMode) {
                            // The stored check is flipped and the cell's views are updated to
                            // match; once the count reaches zero, selection mode ends and
                            // MainActivity is told to leave it.
                            boolean newState = !checkedItems.get(position);
                            ImageButton imgButton = view.findViewById(R.id.rememberMeCheckBox);
                            ImageView imgView = view.findViewById(R.id.picture);
                            if (newState == false) {
                                imgButton.setBackgroundResource(0);
                                imgView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            }

                            if (newState == true) {
                                imgButton.setBackgroundResource(R.drawable.iv_photo_checked);
                                imgView.setBackgroundColor(Color.parseColor("#55000000"));
                            }
                            checkedItems.put(position, newState);
                            Integer checked = countChecked();
                            ((MainActivity) getActivity()).updateSelectionCount("" + checked, displayedVideos.size());
                            if (checked == 0) {
                                selectionMode = false;
                                getActivity().invalidateOptionsMenu();
                                ((MainActivity) getActivity()).exitSelectionMode();
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), ImageSlidingActivity.class);
                            Log.e("position", "" + position);
                            intent.putExtra("position", position);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // The viewer receives the whole formatted videoList and the tapped
                            // position and is started for a result with request code 49 through
                            // the activity.
                            ImageSlidingActivity.setMediaList(videoList);
                            getActivity().startActivityForResult(intent, 49);
                            ((MainActivity) getContext()).onViewerOpened();
                        }

                    }
                });

                holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // selectionMode is set before the toggle, so the check below passes and
                        // the pressed cell is toggled. Long-pressing an already checked cell
                        // unchecks it, and if none remain checked, selection mode ends again.
                        selectionMode = true;
                        getActivity().invalidateOptionsMenu();
                        MainActivity main = ((MainActivity) getActivity());
                        main.enterSelectionMode();
                        if (selectionMode) {
                            {
                                boolean newState = !checkedItems.get(position);
                                ImageButton imgButton = view.findViewById(R.id.rememberMeCheckBox);
                                ImageView imgView = view.findViewById(R.id.picture);
                                if (newState == false) {
                                    imgButton.setBackgroundResource(0);
                                    imgView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                }

                                if (newState == true) {
                                    imgButton.setBackgroundResource(R.drawable.iv_photo_checked);
                                    imgView.setBackgroundColor(Color.parseColor("#55000000"));
                                }
                                checkedItems.put(position, newState);
                                Integer checked = countChecked();
                                main.updateSelectionCount("" + checked, displayedVideos.size());
                                if (checked == 0) {
                                    selectionMode = false;
                                    getActivity().invalidateOptionsMenu();
                                    ((MainActivity) getActivity()).exitSelectionMode();
                                }

                            }
                        }
                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return displayedVideos.size();
        }

        /**
         * Returns new MediaItem objects carrying only path and duration for checked positions, in
         * grid order. HideVideosTask looks up the other fields in the stored list by path.
         */
        public ArrayList<MediaItem> getCheckedVideos() {

            ArrayList<MediaItem> temp = new ArrayList<>();
            for (int i = 0; i < displayedVideos.size(); i++) {
                if (checkedItems.get(i)) {
                    MediaItem item = new MediaItem();
                    item.setPath(displayedVideos.get(i).getPath());
                    item.setDuration(displayedVideos.get(i).getDuration());
                    temp.add(item);
                }
            }
            Log.e("array", "" + temp.size());
            return temp;
        }

        /**
         * Marks every current position; for 12 videos the result holds keys 0 to 11, all true, and
         * its size() of 12 is the count toggleSelectionMode reports.
         */
        public SparseBooleanArray createAllChecked() {

            SparseBooleanArray temp = new SparseBooleanArray();
            for (int i = 0; i < displayedVideos.size(); i++) {
                temp.put(i, true);
            }
            return temp;
        }

        /**
         * Counts true entries over displayedVideos positions only, so keys at or beyond the list
         * size are not counted.
         */
        public Integer countChecked() {
            Integer checked = 0;
            for (int i = 0; i < displayedVideos.size(); i++) {
                if (checkedItems.get(i)) {
                    checked++;
                }
            }
            return checked;
        }

    }

    /**
     * Requires an adapter from a finished load. selectedItems is passed by reference, so checks
     * later toggled through the adapter also change selectedItems.
     */
    public void saveSelection() {
        adapter.updateChecked(selectedItems);
    }

    /**
     * Same broadcast as in the delete and hide tasks: a scan of the storage root from KitKat on,
     * ACTION_MEDIA_MOUNTED before that.
     */
    public void refreshMediaScanner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            getActivity().sendBroadcast(intent);
        } else {
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Takes milliseconds (DATE_TAKEN), used as they are. Empty, null or non-numeric input makes
     * parseLong throw, and the current time is used.
     */
    public String formatTime(String millis) {
        Calendar calendar = Calendar.getInstance();
        try {
            long mill = Long.parseLong(millis);
            calendar.setTimeInMillis(mill);
        } catch (NumberFormatException ex) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        int iYear = calendar.get(Calendar.YEAR);
        int iMonth = calendar.get(Calendar.MONTH) + 1;
        int iDay = calendar.get(Calendar.DAY_OF_MONTH);
        int iHr = calendar.get(Calendar.HOUR_OF_DAY);
        int iMin = calendar.get(Calendar.MINUTE);
        int iSec = calendar.get(Calendar.SECOND);

        // Fields are not zero-padded: day 5, hour 9, minute 7 and second 3 come out as "5 <month>
        // <year> 9 :7 :3".
        String time = iDay + " " + monthNames[iMonth - 1] + " " + iYear + " " + iHr + " :" + iMin + " :" + iSec;
        return time;
    }

    /**
     * Same text format as formatTime, but the input is seconds (DATE_MODIFIED) and is multiplied
     * by 1000, so "90" becomes 90000 ms. An empty or non-numeric string gives the current time;
     * null is not accepted, since equals would throw NullPointerException.
     */
    public String formatTimeOrNow(String millis) {
        Calendar calendar = Calendar.getInstance();
        try {
            if (millis.equals("")) {
                calendar.setTimeInMillis(System.currentTimeMillis());
            } else {
                long mill = Long.parseLong(millis);
                calendar.setTimeInMillis(mill * 1000);
            }
        } catch (NumberFormatException ex) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        int iYear = calendar.get(Calendar.YEAR);
        int iMonth = calendar.get(Calendar.MONTH) + 1;
        int iDay = calendar.get(Calendar.DAY_OF_MONTH);
        int iHr = calendar.get(Calendar.HOUR_OF_DAY);
        int iMin = calendar.get(Calendar.MINUTE);
        int iSec = calendar.get(Calendar.SECOND);

        String time = iDay + " " + monthNames[iMonth - 1] + " " + iYear + " " + iHr + " :" + iMin + " :" + iSec;
        return time;
    }

    /**
     * Like addVideoToAlbum, but replaces the stored entry for oldPath in place with the item built
     * from the MediaStore row at path, so a moved video keeps its place in the stored order.
     * moveVideo calls it after the file and row have moved.
     */
    public void replaceVideoInAlbum(String path, String oldPath) {
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DURATION,
                MediaStore.Images.Media.RESOLUTION,
        };
        Cursor cur = getActivity().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{path},
                null);
        // Fallback written back unchanged when the stored JSON string is empty.
        ArrayList<MediaItem> videoList = AlbumPrefs.getVideoList(getActivity());
        if (cur != null) {
            int bucket = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketId = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int title = cur.getColumnIndex(MediaStore.Images.Media.TITLE);
            int duration = cur.getColumnIndex(MediaStore.Images.Media.DURATION);
            int resolution = cur.getColumnIndex(MediaStore.Images.Media.RESOLUTION);

            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                String datetaken = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String dateTimeModifiedInSecs = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String videoTitle = cur.getString(title);
                String videoPath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                try {
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.setPath(videoPath);
                        mediaItem.setTitle(videoTitle);
                        mediaItem.setDateTaken(datetaken);
                        mediaItem.setDateModified(dateTimeModifiedInSecs);
                        mediaItem.setBucketName(cur.getString(bucket));
                        mediaItem.setBucketId(cur.getString(bucketId));
                        mediaItem.setType("1");
                        mediaItem.setState(0);
                        mediaItem.setResolution(cur.getString(resolution));
                        mediaItem.setDuration(cur.getLong(duration));
                    // The stored list is parsed again for the row; the entry is replaced only when
                    // oldPath is found.
                    if (!AlbumPrefs.getVideoListJson(getActivity()).equals("")) {
                        videoList = jsonHelper.fromJson(AlbumPrefs.getVideoListJson(getActivity()), videoListType);
                        MediaItem probe = new MediaItem();
                        probe.setPath(oldPath);
                        if (videoList.contains(probe)) {
                            if (videoList.indexOf(probe) != -1) {
                                int pos = videoList.indexOf(probe);
                                // remove followed by add at the same index keeps the position; an
                                // entry at index 4 of 10 stays at index 4 and the size stays 10.
                                videoList.remove(pos);
                                videoList.add(pos, mediaItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Saved once after the loop, then the cursor is closed.
            AlbumPrefs.setVideoListJson(getActivity(), jsonHelper.toJson(videoList));
            cur.close();
        }

    }

    /**
     * Makes hiddenPhotosDir with mkdirs when it is missing; HideVideosTask relies on this
     * directory for its renames and copies.
     */
    public void createHiddenDirectory() {
        File photoDirectory = new File(hiddenPhotosDir);
        if (photoDirectory.exists() && photoDirectory.isDirectory()) {
            System.out.println("Directory exist");
        } else {
            try {
                photoDirectory.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("WrongConstant")
    public void moveSelectedVideos() {
        // The checked items are read at call time; the picker and the tasks work on this snapshot
        // list.
        ArrayList<MediaItem> videos = adapter.getCheckedVideos();
        if (videos.size() > 0) {
            showAlbumPicker(videos);
        } else {
            Toast.makeText(getActivity(), "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();
        }
    }

    public void hideSelectedVideos() {
        ArrayList<MediaItem> videos = adapter.getCheckedVideos();
        // The hidden directory is created before the selection is checked, so it is made even for
        // an empty selection.
        createHiddenDirectory();
        if (videos.size() > 0) {
            new HideVideosTask(videos).execute();
        } else {
            Toast.makeText(getActivity(), "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();
        }
    }

    public void deleteSelectedVideos() {
        ArrayList<MediaItem> videos = adapter.getCheckedVideos();
        if (videos.size() > 0) {
            showDeleteConfirm(videos);
        } else {
            Toast.makeText(getActivity(), "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareVideos(ArrayList<MediaItem> shareVideos) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        intent.setType("video/*");
        ArrayList<Uri> files = new ArrayList<>();
        for (int i = 0; i < shareVideos.size(); i++) {
            File file = new File(shareVideos.get(i).getPath());
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            files.add(uri);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(intent);
    }

    public void shareSelected() {
        ArrayList<MediaItem> shareVideos = adapter.getCheckedVideos();
        if (shareVideos.size() > 0) {
            shareVideos(shareVideos);
        } else {
            Toast.makeText(getActivity(), "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Alternates between selecting every item and clearing the selection, driven by selectAllFlag
     * rather than the current check count. With 8 videos the first call reports "8" of 8 and the
     * next reports "0" of 8.
     */
    public void toggleSelectionMode() {
        if (selectAllFlag) {
            selectAllFlag = false;
            selectionMode = false;
            selectedItems = new SparseBooleanArray();
            saveSelection();
            ((MainActivity) getActivity()).updateSelectionCount("" + selectedItems.size(), displayedVideos.size());

        } else {
            selectAllFlag = true;
            selectionMode = true;
            // createAllChecked covers the positions displayed now, so the count shown equals
            // displayedVideos.size().
            selectedItems = adapter.createAllChecked();
            ((MainActivity) getActivity()).updateSelectionCount("" + selectedItems.size(), displayedVideos.size());
            saveSelection();

        }
    }

    /**
     * Builds videoList in the background from the stored JSON list and installs a new adapter on
     * the UI thread. param_valid_sort chooses the order: 0 and 1 sort titles A to Z and Z to A
     * ignoring case, 2 and 3 sort DATE_MODIFIED strings descending and ascending, 4 keeps the
     * stored order, and any other value sorts DATE_TAKEN strings ascending. Each output item is a
     * copy whose date fields hold display text plus a duration text.
     */
    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            // A new list is built here; the current adapter keeps the list it already holds until
            // onPostExecute installs a new adapter.
            videoList = new ArrayList<>();
            if (SettingsHelper.getInt(getActivity(), "param_valid_sort") == 0
                    || SettingsHelper.getInt(getActivity(), "param_valid_sort") == 1) {
                ArrayList<MediaItem> medialists;
                if (AlbumPrefs.getVideoListJson(getActivity()).equals("")) {
                    medialists = new ArrayList<>();
                } else {
                    medialists = jsonHelper.fromJson(AlbumPrefs.getVideoListJson(getActivity()), videoListType);
                }
                // An empty stored list produces an empty grid without sorting.
                if (medialists.size() > 0) {
                    Comparator<MediaItem> comparator = null;
                    if (SettingsHelper.getInt(getActivity(), "param_valid_sort") == 0) {
                        comparator = new Comparator<MediaItem>() {
                            public int compare(MediaItem o1, MediaItem o2) {
                                Log.e("objext", "" + o2.getTitle());
                                String e1 = o1.getTitle();
                                String e2 = o2.getTitle();
                                return e1.compareToIgnoreCase(e2);
                            }
                        };
                    } else {
                        comparator = new Comparator<MediaItem>() {
                            public int compare(MediaItem o1, MediaItem o2) {
                                String e1 = o2.getTitle();
                                String e2 = o1.getTitle();
                                return e1.compareToIgnoreCase(e2);
                            }
                        };
                    }

                    // Collections.sort is stable, so titles equal ignoring case keep their stored
                    // relative order.
                    Collections.sort(medialists, comparator);

                    for (int i = 0; i < medialists.size(); i++) {

                        Calendar calendarTime = Calendar.getInstance();
                        long millis;
                        // DATE_TAKEN is stored in milliseconds and used as-is; an empty value
                        // shows the current time.
                        if (medialists.get(i).getDateTaken().equals("")) {
                            millis = System.currentTimeMillis();

                        } else {
                            millis = Long.parseLong(medialists.get(i).getDateTaken());
                        }
                        calendarTime.setTimeInMillis(millis);

                        int iYear = calendarTime.get(Calendar.YEAR);
                        int iMonth = calendarTime.get(Calendar.MONTH) + 1;
                        int iDay = calendarTime.get(Calendar.DAY_OF_MONTH);
                        int iHr = calendarTime.get(Calendar.HOUR_OF_DAY);
                        int iMin = calendarTime.get(Calendar.MINUTE);
                        int iSec = calendarTime.get(Calendar.SECOND);

                        String name = medialists.get(i).getTitle();
                        Log.e("title", "" + name);
                        String oneWord = name.substring(0, 1) + " : Name start";

                        String time = iDay + " " + monthNames[iMonth - 1] + " " + iYear + " " + iHr + " :" + iMin + " :" + iSec;

                        MediaItem item = new MediaItem();
                        item.setPath(medialists.get(i).getPath());
                        item.setTitle(medialists.get(i).getTitle());
                        // In title sorts the taken date is formatted inline from milliseconds and
                        // the modified date through formatTimeOrNow from seconds.
                        item.setDateTaken(time);
                        item.setDateModified(formatTimeOrNow(medialists.get(i).getDateModified()));
                        item.setBucketName(medialists.get(i).getBucketName());
                        item.setBucketId(medialists.get(i).getBucketId());
                        item.setType(medialists.get(i).getType());
                        item.setResolution(medialists.get(i).getResolution());
                        item.setState(medialists.get(i).getState());
                        item.setDuration(medialists.get(i).getDuration());
                        long duration = medialists.get(i).getDuration();
                        // Duration in milliseconds is split into h:m:s without padding; 3725000 ms
                        // is 3725 s, giving seconds 5, minutes 2 and hours 1, so the text is
                        // "1:2:5". Hours wrap at 24, and a zero duration shows "0".
                        if (duration != 0) {
                            int seconds = (int) (duration / 1000) % 60;
                            int minutes = (int) ((duration / (1000 * 60)) % 60);
                            int hours = (int) ((duration / (1000 * 60 * 60)) % 24);
                            item.setDurationText(hours + ":" + minutes + ":" + seconds);
                        } else {
                            item.setDurationText("0");
                        }

                        videoList.add(item);

                    }
                }

            } else if (SettingsHelper.getInt(getActivity(), "param_valid_sort") == 2
                    || SettingsHelper.getInt(getActivity(), "param_valid_sort") == 3) {
                // Empty stored JSON leaves videoList empty.
                if (AlbumPrefs.getVideoListJson(getActivity()).equals(""))
                    videoList = new ArrayList<>();
                else {
                    ArrayList<MediaItem> medialists = jsonHelper.fromJson(AlbumPrefs.getVideoListJson(getActivity()), videoListType);

                    if (medialists.size() > 0) {
                        Comparator<MediaItem> comparator = null;
                        if (SettingsHelper.getInt(getActivity(), "param_valid_sort") == 2) {
                            comparator = new Comparator<MediaItem>() {
                                public int compare(MediaItem o1, MediaItem o2) {
                                    // DATE_MODIFIED values are compared as strings, which matches
                                    // numeric order for values of equal length.
                                    String e1 = o2.getDateModified();
                                    String e2 = o1.getDateModified();
                                    return e1.compareTo(e2);
                                }
                            };
                        } else {
                            comparator = new Comparator<MediaItem>() {
                                public int compare(MediaItem o1, MediaItem o2) {
                                    String e1 = o1.getDateModified();
                                    String e2 = o2.getDateModified();
                                    return e1.compareTo(e2);
                                }
                            };
                        }

                        Collections.sort(medialists, comparator);

                        for (int i = 0; i < medialists.size(); i++) {
                            Calendar calendarTime = Calendar.getInstance();
                            long millis;
                            if (medialists.get(i).getDateModified().equals("")) {
                                millis = System.currentTimeMillis();
                            } else {
                                // DATE_MODIFIED is in seconds, hence the factor 1000L; the taken
                                // date goes through formatTime, which takes milliseconds.
                                millis = Long.parseLong(medialists.get(i).getDateModified()) * 1000L;
                            }
                            calendarTime.setTimeInMillis(millis);
                            int iYear = calendarTime.get(Calendar.YEAR);
                            int iMonth = calendarTime.get(Calendar.MONTH) + 1;
                            int iDay = calendarTime.get(Calendar.DAY_OF_MONTH);
                            int iHr = calendarTime.get(Calendar.HOUR_OF_DAY);
                            int iMin = calendarTime.get(Calendar.MINUTE);
                            int iSec = calendarTime.get(Calendar.SECOND);

                            String date = iDay + "/" + iMonth + "/" + iYear;
                            String time = iDay + " " + monthNames[iMonth - 1] + " " + iYear + " " + iHr + " :" + iMin + " :" + iSec;

                            MediaItem item = new MediaItem();
                            item.setPath(medialists.get(i).getPath());
                            item.setTitle(medialists.get(i).getTitle());
                            item.setDateTaken(formatTime(medialists.get(i).getDateTaken()));
                            item.setDateModified(time);
                            item.setBucketName(medialists.get(i).getBucketName());
                            item.setBucketId(medialists.get(i).getBucketId());
                            item.setType(medialists.get(i).getType());
                            item.setResolution(medialists.get(i).getResolution());
                            item.setState(medialists.get(i).getState());
                            item.setDuration(medialists.get(i).getDuration());
                            long duration = medialists.get(i).getDuration();
                            if (duration != 0) {
                                int seconds = (int) (duration / 1000) % 60;
                                int minutes = (int) ((duration / (1000 * 60)) % 60);
                                int hours = (int) ((duration / (1000 * 60 * 60)) % 24);
                                item.setDurationText(hours + ":" + minutes + ":" + seconds);
                            } else {
                                item.setDurationText("0");
                            }
                            videoList.add(item);
                        }
                    }
                }
            } else {
                ArrayList<MediaItem> medialists;
                if (AlbumPrefs.getVideoListJson(getActivity()).equals("")) {
                    medialists = new ArrayList<MediaItem>();
                } else {

                    medialists = jsonHelper.fromJson(AlbumPrefs.getVideoListJson(getActivity()), videoListType);
                }

                if (medialists.size() > 0) {
                    // Sort mode 4 keeps the stored order
                    if (SettingsHelper.getInt(getActivity(), "param_valid_sort") != 4) {
                        Comparator<MediaItem> comparator = null;

                        // Reached for every setting outside 0 to 4; DATE_TAKEN strings are
                        // compared as text, ascending.
                        comparator = new Comparator<MediaItem>() {
                            public int compare(MediaItem o1, MediaItem o2) {
                                String e1 = o1.getDateTaken();
                                String e2 = o2.getDateTaken();
                                return e1.compareTo(e2);
                            }
                        };


                        Collections.sort(medialists, comparator);
                    }

                    for (int i = 0; i < medialists.size(); i++) {
                        Calendar calendarTime = Calendar.getInstance();
                        long millis;
                        if (medialists.get(i).getDateTaken().equals("")) {
                            millis = System.currentTimeMillis();
                        } else {
                            // Milliseconds as stored, the same as in the title branch; the
                            // modified date again goes through formatTimeOrNow.
                            millis = Long.parseLong(medialists.get(i).getDateTaken());
                        }
                        calendarTime.setTimeInMillis(millis);

                        int iYear = calendarTime.get(Calendar.YEAR);
                        int iMonth = calendarTime.get(Calendar.MONTH) + 1;
                        int iDay = calendarTime.get(Calendar.DAY_OF_MONTH);
                        int iHr = calendarTime.get(Calendar.HOUR_OF_DAY);
                        int iMin = calendarTime.get(Calendar.MINUTE);
                        int iSec = calendarTime.get(Calendar.SECOND);

                        String date = iDay + "/" + iMonth + "/" + iYear;
                        String time = iDay + " " + monthNames[iMonth - 1] + " " + iYear + " " + iHr + " :" + iMin + " :" + iSec;

                        MediaItem item = new MediaItem();
                        item.setPath(medialists.get(i).getPath());
                        item.setTitle(medialists.get(i).getTitle());
                        item.setDateTaken(time);
                        item.setDateModified(formatTimeOrNow(medialists.get(i).getDateModified()));
                        item.setBucketName(medialists.get(i).getBucketName());
                        item.setBucketId(medialists.get(i).getBucketId());
                        item.setType(medialists.get(i).getType());
                        item.setResolution(medialists.get(i).getResolution());
                        item.setState(medialists.get(i).getState());
                        item.setDuration(medialists.get(i).getDuration());
                        long duration = medialists.get(i).getDuration();
                        if (duration != 0) {
                            int seconds = (int) (duration / 1000) % 60;
                            int minutes = (int) ((duration / (1000 * 60)) % 60);
                            int hours = (int) ((duration / (1000 * 60 * 60)) % 24);
                            item.setDurationText(hours + ":" + minutes + ":" + seconds);
                        } else {
                            item.setDurationText("0");
                        }

                        videoList.add(item);

                    }
                }
            }

            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            // Shows the progress bar only for the first load; the try keeps a failure here from
            // stopping the task.
            super.onPreExecute();
            try {
                if (showProgress) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hides the bar only when onPreExecute showed it.
            if (showProgress)
                progressBar.setVisibility(View.GONE);
            // Each load ends with a new empty selection and a new adapter, so checks made before
            // the reload are dropped. The adapter constructor points displayedVideos at videoList,
            // so displayedVideos is set only once the first load finishes.
            selectedItems = new SparseBooleanArray();
            adapter = new VideoAdapter(getActivity(), videoList, selectedItems);
            recyclerView.setAdapter(adapter);

        }
    }
}
