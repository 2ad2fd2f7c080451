/*
 * Shows a two-column grid of albums built from media lists saved as JSON in preferences.
 * setupViews, called from onCreateView, wires the RecyclerView and starts a LoadAlbumsTask once
 * storage permission is confirmed, and refreshAlbums starts another one later. The task rebuilds
 * the shared albums field off the main thread by grouping saved images, and optionally videos,
 * into albums and sorting them. onPostExecute hands that list to a fresh AlbumAdapter. The loading
 * flag tells onPostExecute whether to hide the progress bar, and onDestroy cancels an unfinished
 * task held in loadTask.
 */
package app.hide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import adapter.AlbumAdapter;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.utils.AlbumLoader;
import com.example.utils.AlbumPrefs;
import com.example.utils.GridSpacingDecoration;
import com.example.utils.SettingsHelper;
import com.example.utils.SortChecker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;
import model.Album;
import model.MediaItem;

public class AlbumFragment extends Fragment {
    static {
        String hiddenPhotosPath = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    }

    Activity activity;

    AlbumAdapter adapter;

    public ArrayList<Album> albums;

    GridLayoutManager gridLayoutManager;

    RecyclerView recyclerView;

    /**
     * One Gson instance serves both decoding passes in the task, with mediaItemListType as the
     * target type.
     */
    Gson jsonImagesConverter = new Gson();

    Boolean sorted;

    SortChecker sortChecker;
    public LoadAlbumsTask loadTask;

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the background work, and AsyncTask then calls onCancelled
        // instead of onPostExecute, so no adapter is attached after destruction.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Set true only by setupViews and false by refreshAlbums, so only the first load started from
     * onCreateView hides the progress bar.
     */
    boolean loading = false;
    /**
     * The anonymous TypeToken subclass captures the generic type List<MediaItem>, so Gson builds
     * each element as a MediaItem. For a List target Gson creates an ArrayList, which the casts in
     * the task rely on.
     */
    Type mediaItemListType = (new TypeToken<List<MediaItem>>() {
    }).getType();

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_album, container, false);
        setHasOptionsMenu(true);

        // invalidateOptionsMenu makes the host rebuild its menu so onPrepareOptionsMenu applies
        // this page's visibility; the version check skips the call before Honeycomb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.getActivity().invalidateOptionsMenu();
        }
        setupViews();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; activity is null until attach, yet the
        // task and the permission check read it.
        activity = (Activity) context;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null for an id the menu lacks, so the host menu must contain every id
        // listed here; on this page only settings and add-folder stay visible.
        menu.findItem(R.id.menu_hide).setVisible(false);
        menu.findItem(R.id.menu_delete).setVisible(false);
        menu.findItem(R.id.menu_album).setVisible(false);
        menu.findItem(R.id.menu_selectall).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        menu.findItem(R.id.menu_sort).setVisible(false);
        menu.findItem(R.id.menu_setting).setVisible(true);
        menu.findItem(R.id.action_add_folder).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    ProgressBar progressBar;

    public void setupViews() {
        loading = true;
        sortChecker = new SortChecker(AlbumFragment.this.getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listAlbum);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // The lookup reads the adapter field, which is assigned only in onPostExecute; every album
        // the task builds gets view type 1, so albums lay out two per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 spans both columns, view type 1 takes one column.
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    case 1:
                        return 1;
                    default:
                        return -1;
                }
            }
        });
        // The guard stops a repeated call on the same RecyclerView from stacking a second spacing
        // decoration and doubling the gaps.
        if (recyclerView.getItemDecorationCount() == 0)
        recyclerView.addItemDecoration(new GridSpacingDecoration(getActivity(), getResources().getDimensionPixelSize(R.dimen._5sdp)));
        recyclerView.setLayoutManager(gridLayoutManager);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        // When permission is missing, the check has already requested it and returned false, so no
        // load starts here.
        if (hasStoragePermission()) {
            new LoadAlbumsTask().execute();

        }
    }

    /**
     * The task is kept in loadTask so onDestroy() can cancel it. With loading false, onPostExecute leaves
     * the progress bar untouched.
     */
    public void refreshAlbums() {
        loading = false;
        Log.e("album called", "true");

        try {
            if (progressBar != null)
                progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        } catch (Exception e) {

        }
        if (hasStoragePermission()) {
            loadTask = new LoadAlbumsTask();
            loadTask.execute();
        }
    }

    public class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {
        @Override
        @SuppressLint({"WrongConstant"})
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            // A new list replaces the field on each run on the background thread; onPostExecute
            // reads the same field on the main thread after this returns.
            albums = new ArrayList<>();

            AlbumLoader albumLoader = new AlbumLoader();
            ArrayList<MediaItem> savedImages;
            // An empty stored string gives an empty list without calling Gson; the null check
            // below also covers fromJson returning null.
            if (AlbumPrefs.getPhotoJson(activity).equals("")) {
                savedImages = new ArrayList<>();

            } else {
                savedImages = (ArrayList<MediaItem>) jsonImagesConverter.fromJson(AlbumPrefs.getPhotoJson(activity), mediaItemListType);
            }
            // Group saved images into albums by folder.
            if (savedImages != null && savedImages.size() > 0) {
                // Each item yields a candidate Album from its bucket fields, and whether it merges
                // depends on Album.equals. A new album takes date and size from the first item
                // seen for it, gets its count from countImages rather than the saved list, and is
                // marked media type 0. For items x, y, z where z's candidate equals x's, the
                // result is two albums, the first holding x and z.
                for (int i = 0; i < savedImages.size(); i++) {
                    ArrayList<MediaItem> albumItems = new ArrayList<>();
                    Album album = new Album();
                    album.setBucketId(savedImages.get(i).getBucketId());
                    album.setName(savedImages.get(i).getBucketName());
                    album.setFolderPath(savedImages.get(i).getFolderPath());
                    album.setDate(savedImages.get(i).getDate());
                    album.setSize(savedImages.get(i).getSize());
                    if (!albums.contains(album)) {
                        album.setCount(albumLoader.countImages(album.getBucketId(), activity));
                        album.setMediaType("0");
                        album.setViewType(1);
                        albumItems.add(savedImages.get(i));
                        album.setItems(albumItems);
                        albums.add(album);
                    } else {
                        int index = albums.indexOf(album);

                        if (index != -1) {
                            albums.get(albums.indexOf(album)).getItems().add(savedImages.get(i));
                        }
                    }
                }
            }
            // The double negative means videos are merged only when this setting equals 1.
            if (!(SettingsHelper.getInt(activity, "param_valid_video_included") != 1)) {
                ArrayList<MediaItem> savedVideos;
                if (AlbumPrefs.getVideoListJson(activity).equals("")) {
                    savedVideos = new ArrayList<>();
                } else {
                    savedVideos = (ArrayList<MediaItem>) jsonImagesConverter.fromJson(AlbumPrefs.getVideoListJson(activity), mediaItemListType);
                }
                // Same grouping as for images, but new albums get counts from countVideos and
                // media type 1. A video whose candidate equals an existing image album is appended
                // to that album, which keeps media type 0 and its image count.
                if (savedVideos != null && savedVideos.size() > 0) {
                    for (int i = 0; i < savedVideos.size(); i++) {
                        ArrayList<MediaItem> albumItems = new ArrayList<>();
                        Album album = new Album();
                        album.setBucketId(savedVideos.get(i).getBucketId());
                        album.setName(savedVideos.get(i).getBucketName());
                        album.setFolderPath(savedVideos.get(i).getFolderPath());
                        album.setDate(savedVideos.get(i).getDate());
                        album.setSize(savedVideos.get(i).getSize());
                        if (!albums.contains(album)) {
                            album.setCount(albumLoader.countVideos(album.getBucketId(), activity));
                            album.setMediaType("1");
                            album.setViewType(1);
                            albumItems.add(savedVideos.get(i));
                            album.setItems(albumItems);
                            albums.add(album);
                        } else {
                            int index = albums.indexOf(album);
                            if (index != -1) {
                                albums.get(albums.indexOf(album)).getItems().add(savedVideos.get(i));
                            }
                        }
                    }
                }
            }
            if (albums != null && albums.size() > 0) {

                // Comparing rhs to lhs orders by getDate() descending, so dates 3, 9, 5 become 9,
                // 5, 3. A null date on a compared album throws inside compareTo.
                Collections.sort(albums, new Comparator<Album>() {
                    @Override
                    public int compare(Album lhs, Album rhs) {
                        return rhs.getDate().compareTo(lhs.getDate());
                    }
                });
                sorted=sortChecker.isSorted();

                // Move the camera album to the top.
                if (SettingsHelper.getInt(activity, "param_valid_camera_first") == 1) {
                    for (int i = 0; i < albums.size(); i++) {
                        Log.e("album", "" + albums.get(i).getName());
                        if (albums.get(i).getName() != null &&
                                albums.get(i).getName().equalsIgnoreCase("camera")) {
                            Album tempItem = new Album();
                            tempItem.setBucketId(albums.get(i).getBucketId());
                            tempItem.setName(albums.get(i).getName());
                            tempItem.setFolderPath(albums.get(i).getFolderPath());
                            tempItem.setDate(albums.get(i).getDate());
                            tempItem.setSize(albums.get(i).getSize());
                            tempItem.setCount(albums.get(i).getCount());
                            tempItem.setMediaType(albums.get(i).getMediaType());
                            tempItem.setItems(albums.get(i).getItems());
                            tempItem.setViewType(albums.get(i).getViewType());
                            albums.remove(i);
                            albums.add(0, tempItem);
                            break;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Any exception while building or attaching the adapter is swallowed, and the grid
            // keeps whatever adapter it had before.
            try {
                Log.e("", "");
                if (loading) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }

                // A new adapter is built on every run, so the grid shows the list from the latest
                // finished task.
                adapter = new AlbumAdapter(activity, albums, AlbumFragment.this);

                recyclerView.setAdapter(adapter);
            } catch (Exception e) {
            }

        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    @SuppressLint({"WrongConstant"})
    public boolean hasStoragePermission() {
        // From API 23 the runtime grant is checked. If it is missing, the system dialog is
        // requested with request code 1 and false is returned at once, before the user answers. An
        // exception, such as activity still being null before attach, also yields false. Older
        // releases grant the permission at install, so they return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {

                    Log.v("sdcard", "Permission is granted");

                    return true;

                }

                Log.v("sdcard", "Permission is revoked");

                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            } catch (Exception e) {
            }
            return false;
        } else {

            Log.v("sdcard", "Permission is granted");

            return true;
        }
    }

}
