/*
 * Shows the photos and videos of one album in a three-column grid and runs bulk actions on the
 * ones the user checks. onCreate takes the album's records from the intent, and setupViews starts
 * a LoadAlbumTask that builds the display list and attaches a PhotoAdapter; that adapter and the
 * activity share one SparseBooleanArray of checked grid positions. The menu handlers read the
 * checked items through getSelectedItems and pass them to DeletePhotosTask, HidePhotosTask,
 * MoveCopyTask or a share intent. Those tasks change the files, the MediaStore rows, the JSON
 * lists kept in AlbumPrefs and albumRecords on a background thread, then call setupViews so the
 * grid is rebuilt from whatever records remain. A tile tap outside selection mode opens
 * ImageSlidingActivity, and its result is merged back into albumRecords before the same rebuild.
 */
package mobi.rallerel.photo.video.photogallery.photography.hdgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import imageloader.ImageRequest;
import imageloader.ImageRequestManager;
import com.google.android.gms.ads.AdView;
import transform.Transformation;
import target.BitmapTarget;
import com.example.securityquestion.SecurityQuestion;
import com.example.utils.AlbumLoader;
import com.example.utils.AlbumPrefs;
import com.example.utils.AppConfig;
import com.example.utils.BrightnessTransformation;
import com.example.utils.FileNames;
import com.example.utils.GridSpacingDecoration;
import com.example.utils.PreferenceUtils;
import com.example.utils.SettingsHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import adapter.AlbumAdapter2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import model.Album;
import model.HiddenVideo;
import model.MediaItem;

/**
 * Grid screen for one album. albumRecords holds the raw records passed in through the intent. photos
 * holds display copies built from them, sorted and with formatted dates. The selection, delete,
 * hide, move/copy and share actions all work on the items chosen in photos.
 */
public class AlbumPhotoListActivity extends AppCompatActivity {
    // Folder that hidden photos and videos are moved into
    public static final String HIDDEN_DIR = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    /**
     * Replaced by a new instance on every LoadAlbumTask run and every setupAdapter call; the menu
     * actions read the selection from whichever instance is attached at that moment.
     */
    private PhotoAdapter photoAdapter;
    /**
     * Destination folder for MoveCopyTask, set by showMoveCopyDialog from the picked album and by
     * the add-album dialog. If the picked path is a directory that still holds files, neither
     * branch assigns it and the previous value is kept.
     */
    String albumPath;
    /**
     * List view inside the album picker dialog, looked up again each time showAlbumPicker inflates
     * the dialog.
     */
    ListView albumListView;
    /**
     * Set to null by the listener when the ad closes or fails to load, and a new instance is
     * created on every onResume.
     */
    private InterstitialAd interstitialAd;
    /**
     * A new three-column manager is created on every setupViews call. The span lookup gives items
     * of view type 2 two of the three columns and every other item one.
     */
    GridLayoutManager gridLayoutManager;
    /**
     * Set in onCreateOptionsMenu; the tile tap and long-press handlers change the select-all icon
     * through this reference.
     */
    private Menu menu;
    /**
     * Adapter of the picker list. The add-album dialog refreshes it after creating a folder, so it
     * relies on showAlbumPicker having run first.
     */
    AlbumAdapter2 objAlbumAdapter;
    /**
     * Shown by LoadAlbumTask.onPreExecute and hidden again in its onPostExecute.
     */
    ProgressBar pb_loading;
    /**
     * Count read from the "photoount" extra and shown in the toolbar title. The delete and hide
     * tasks finish the screen when they processed exactly this many items. None of the actions
     * change it.
     */
    int photoCount;
    /**
     * Display copies of albumRecords with formatted dates and view type 1, sorted by formatted
     * dateTaken.
     */
    ArrayList<MediaItem> photos;
    /**
     * Changed in place by the delete, hide and move code on background threads, and replaced as a
     * whole in onActivityResult. LoadAlbumTask reads it to build photos.
     */
    ArrayList<MediaItem> albumRecords;
    /**
     * Grid view; setupViews looks it up again on each call and gives it a new layout manager.
     */
    RecyclerView albumGrid;
    /**
     * Album list from AlbumLoader for the picker. It is reloaded when the picker opens and again
     * after a new album is saved.
     */
    ArrayList<Album> albums;
    /**
     * Album name from the "albumname" extra, used only in the toolbar title.
     */
    String strAlbumName;
    /**
     * Check state keyed by position in photos and shared by reference with the current
     * PhotoAdapter. LoadAlbumTask and deselect-all reset it to an empty array, and select-all
     * replaces it with one that marks every position.
     */
    SparseBooleanArray checkedPositions;
    Toolbar toolbar;
    /**
     * Most recent load started by setupViews; onDestroy cancels it if it is still running. Earlier
     * loads are not kept, because each setupViews call overwrites this field.
     */
    public LoadAlbumTask loadAlbumTask;
    /**
     * While true, a tile tap toggles that tile's check instead of opening the viewer. A long press
     * sets it, and it is cleared when the number of checked tiles falls to zero.
     */
    public boolean selectionMode = false;
    /**
     * True when every tile is checked. The select-all menu item flips it, and the tile handlers
     * set it from the checked count after each toggle.
     */
    boolean all = false;
    /**
     * Turns the record lists into the JSON strings that AlbumPrefs stores, and back again.
     */
    Gson gson = new Gson();
    /**
     * Shared by the delete, hide and move/copy tasks. Delete and hide create it in onPreExecute;
     * move/copy uses the one showMoveCopyDialog created just before starting the task.
     */
    ProgressDialog progressDialog = null;
    /**
     * Video thumbnails keyed by file path. The map is wrapped in synchronizedMap because
     * ThumbnailTask writes to it from background threads while binding reads it on the UI thread.
     * Once a path is present it is not requested again, even while its value is still null.
     */
    Map<String, Bitmap> thumbnailCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
    /**
     * English month names indexed by Calendar month minus nothing (0 to 11). formatDate and
     * LoadAlbumTask write dates with them, and the sort comparator parses them back with MMMM in
     * Locale.ENGLISH, so these names and that locale must agree.
     */
    String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October",
            "November", "December"};
    /**
     * Gson type token for List<MediaItem>. Passing it to fromJson makes Gson build MediaItem
     * objects instead of generic maps.
     */
    Type listType = new TypeToken<List<MediaItem>>() {}.getType();

    /**
     * Creates a fresh interstitial on every call (onResume calls it), starts loading it and
     * registers a listener. The listener clears the field when the ad closes or fails to load, so
     * show_admob_interstitial then finds nothing to show.
     */
    private void load_admob_interstitial(Context context) {
        (interstitialAd = new InterstitialAd(context))
                .setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // With the field cleared, later show calls do nothing until the next onResume
                // loads a new ad.
                AlbumPhotoListActivity.this.interstitialAd = null;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The error code is only logged; no retry is made here.
                super.onAdFailedToLoad(errorCode);
                AlbumPhotoListActivity.this.interstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Shows the ad only when one exists and has finished loading, otherwise does nothing. It is
     * called right after a tile tap opens the viewer.
     */
    private void show_admob_interstitial() {
        InterstitialAd ad = interstitialAd;
        if (ad != null && ad.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Runs on a ThumbnailTask background thread. It asks the platform for a video frame and crops
     * it to a square thumbnail. Returns null if the frame request throws; an exception during
     * cropping is ignored and the bitmap held at that point is returned.
     */
    public Bitmap createVideoThumbnail(String path) {
        Bitmap bitmap;
        try {
            // MICRO_KIND asks for the platform's smallest thumbnail size.
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            // OPTIONS_RECYCLE_INPUT recycles the larger frame once the 80x80
            // crop exists.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, new ByteArrayOutputStream());
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Asks for confirmation before anything is deleted. On Yes it starts DeletePhotosTask with the
     * given items, or shows a toast if the list is empty. The items come from getSelectedItems, so
     * only their type, path and duration are set.
     */
    public void confirmDelete(final ArrayList<MediaItem> items) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("Do you want to Delete it?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items.size() > 0) {
                    // The task shows its own progress dialog and rebuilds the grid when it is
                    // done.
                    new DeletePhotosTask(items).execute(new Void[0]);
                } else {
                    Toast.makeText(AlbumPhotoListActivity.this.getApplicationContext(),
                            "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No rebuild on No, so the selection stays as it was.
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Turns seconds since the epoch into "day monthName year hour :minute :second" in the device
     * time zone, with no zero padding; null or empty input gives "". For example, hour 9, minute 7
     * and second 3 come out as "9 :7 :3". Input that is not a number throws NumberFormatException.
     */
    public String formatDate(String seconds) {
        if (seconds != null && !seconds.equalsIgnoreCase("")) {
            Calendar calendar = Calendar.getInstance();
            // Seconds are multiplied by 1000 because Calendar works in milliseconds. The 1000L
            // literal keeps the product a long so large values don't overflow.
            calendar.setTimeInMillis(Long.parseLong(seconds) * 1000L);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so one is added here and subtracted again when
            // indexing months; month index 2 gives "March".
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            // Same text layout as the dates LoadAlbumTask builds, so both can be parsed by the
            // sort comparator's pattern.
            return day + " " + months[month - 1] + " " + year + " " + hour + " :" + minute + " :" + second;
        }
        return "";
    }

    /**
     * Builds a dialog that lists every album AlbumLoader returns. Tapping a row hands that row's
     * position and the same items to showMoveCopyDialog; "add album" opens showAddAlbumDialog,
     * which refreshes this list. The dialog is sized to 80% of the screen width and 70% of its
     * height once it is shown.
     */
    public void showAlbumPicker(final ArrayList<MediaItem> items) {
        this.albums = new ArrayList<>();
        View view = LayoutInflater.from(this).inflate(R.layout.lout_photomove_dialogue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView tvAddAlbum = (TextView) view.findViewById(R.id.tvAddAlbum);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView tvOkay = (TextView) view.findViewById(R.id.tvOkay);
        this.albumListView = (ListView) view.findViewById(R.id.listAlbum);
        // The adapter is stored in a field so showAddAlbumDialog can reload this list after
        // creating a folder.
        this.objAlbumAdapter = new AlbumAdapter2(this);
        this.albumListView.setAdapter(this.objAlbumAdapter);
        // The layout's cancel label is blanked and its OK label becomes the cancel button, whose
        // handler below only cancels the dialog.
        tvCancel.setText("");
        tvOkay.setText("Cancel");
        // albums is reloaded each time the picker opens, and the list position clicked later
        // indexes into this same list in showMoveCopyDialog.
        this.albums = new AlbumLoader().loadAlbums(this);
        this.objAlbumAdapter.setItems(this.albums, "");
        this.albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                AlbumPhotoListActivity.this.showMoveCopyDialog(items, position);
                // The picker closes once a row is chosen, so only the Move/Copy dialog stays on
                // screen.
                dialog.dismiss();
            }
        });
        tvAddAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumPhotoListActivity.this.showAddAlbumDialog();
            }
        });
        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double width = metrics.widthPixels;
        double height = metrics.heightPixels;
        Window window = dialog.getWindow();
        // The size is applied after show(). For example, a 1080x1920 screen gives an 864x1344
        // dialog; the double-to-int casts drop fractions.
        window.setLayout((int) (width * 0.8), (int) (height * 0.7));
    }

    /**
     * Sets albumPath from the picked album's cover path, then offers Move, Copy or Cancel. Move
     * and Copy build the same four-element array — items, cover path, move flag, album name —
     * which MoveCopyTask.doInBackground reads by position. The two differ only in the flag.
     */
    public void showMoveCopyDialog(final ArrayList<MediaItem> items, final int position) {
        // A cover that is a file gives its parent folder as the destination, and an empty folder
        // gives the folder itself.
        File file = new File(albums.get(position).getCoverPath());
        if (!file.isDirectory()) {
            albumPath = file.getParent().toString();
        } else if (file.listFiles().length == 0) {
            albumPath = file.getPath().toString();
        }
        ArrayList<String> options = new ArrayList<>();
        options.add("Move");
        options.add("Copy");
        options.add("Cancel");
        CharSequence[] optionArray = options.toArray(new String[options.size()]);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setItems(optionArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped option: 0 is Move, 1 is Copy and 2 is Cancel.
                if (which == 0) {
                    // The element order must match the casts in MoveCopyTask.doInBackground: list,
                    // String, Boolean, String.
                    Object[] params = {items, AlbumPhotoListActivity.this.albums.get(position).getCoverPath(), true,
                            AlbumPhotoListActivity.this.albums.get(position).getName()};
                    if (items.size() > 0) {
                        // The dialog is only configured here; MoveCopyTask.onPreExecute shows it.
                        AlbumPhotoListActivity.this.progressDialog = new ProgressDialog(AlbumPhotoListActivity.this);
                        AlbumPhotoListActivity.this.progressDialog.setMessage("Move photos/videos... ");
                        AlbumPhotoListActivity.this.progressDialog.setCancelable(false);
                        new MoveCopyTask().execute(params);
                    } else {
                        Toast.makeText(AlbumPhotoListActivity.this.getApplicationContext(),
                                "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any index other than Copy returns before the final dismiss, and only Cancel
                    // cancels the dialog explicitly.
                    if (which != 1) {
                        if (which == 2) {
                            dialog.cancel();
                        }
                        return;
                    }
                    // Same array as Move except for false in the flag slot, which sends
                    // MoveCopyTask down its copy branch.
                    Object[] params = {items, AlbumPhotoListActivity.this.albums.get(position).getCoverPath(), false,
                            AlbumPhotoListActivity.this.albums.get(position).getName()};
                    if (items.size() > 0) {
                        AlbumPhotoListActivity.this.progressDialog = new ProgressDialog(AlbumPhotoListActivity.this);
                        AlbumPhotoListActivity.this.progressDialog.setMessage("Move photos/videos... ");
                        AlbumPhotoListActivity.this.progressDialog.setCancelable(false);
                        new MoveCopyTask().execute(params);
                    } else {
                        Toast.makeText(AlbumPhotoListActivity.this.getApplicationContext(),
                                "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
                    }
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Makes parentPath/PhotoGallery/Pictures/albumName along with any missing parent folders. An
     * existing folder is left as it is, and a failed mkdirs is only logged to standard output.
     */
    public void createAlbumFolder(String parentPath, String albumName) {
        File folder = new File(parentPath + "/PhotoGallery/Pictures/" + albumName);
        if (folder.exists() && folder.isDirectory()) {
            Log.e("is directory", "true");
        } else {
            try {
                // mkdirs returns false both on failure and when nothing needed creating, but the
                // existence check above already handles the second case.
                if (folder.mkdirs()) {
                    System.out.println("Album created");
                } else {
                    System.out.println("Album is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void shareItems(ArrayList<MediaItem> items) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND_MULTIPLE");
        intent.putExtra("android.intent.extra.SUBJECT", "Here are some files.");
        ArrayList<Uri> uris = new ArrayList<>();

        for (int i = 0; i < items.size(); ++i) {
            intent.setType(items.get(i).getType().equals("0") ? "image/jpeg" : "video/*");
            File file = new File(items.get(i).getPath());
            uris.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file)
                    : Uri.fromFile(file));
        }

        // The URI list is attached once after the loop, in the same order as items.
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        this.startActivity(intent);
    }

    /**
     * After a copy, looks up the new file's MediaStore row by its path and appends a video record
     * for it to the stored list. It appends only when that list already holds a record for
     * oldPath. The list is written back after the loop even if nothing was added.
     */
    public void addVideoRecord(String newPath, String oldPath) {
        String[] projection = {"_data", "title", "datetaken", "date_modified", "bucket_display_name", "bucket_id",
                "duration", "resolution"};
        Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                "_data=?", new String[]{newPath}, null);
        if (cursor != null) {
            int bucketNameIndex = cursor.getColumnIndex("bucket_display_name");
            int bucketIdIndex = cursor.getColumnIndex("bucket_id");
            int titleIndex = cursor.getColumnIndex("title");
            int resolutionIndex = cursor.getColumnIndex("resolution");
            // Starting value only; it is replaced by the freshly parsed stored JSON for any row
            // that gets that far.
            ArrayList records = AlbumPrefs.getVideoList(this.getApplicationContext());

            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                // getColumnIndexOrThrow throws if the column is missing, whereas the
                // getColumnIndex calls above return -1 instead.
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                String title = cursor.getString(titleIndex);
                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));

                MediaItem item;
                try {
                    item = new MediaItem();
                    item.setPath(data);
                    item.setTitle(title);
                    item.setDateTaken(dateTaken);
                    item.setDateModified(dateModified);
                    item.setBucketName(cursor.getString(bucketNameIndex));
                    item.setBucketId(cursor.getString(bucketIdIndex));
                    // Type "1" marks a video record, and video records always start with rotation
                    // 0.
                    item.setType("1");
                    item.setRotation(0);
                    item.setResolution(cursor.getString(resolutionIndex));
                    // With no stored video records the row is skipped, and the final write keeps
                    // the list records started with.
                    if (AlbumPrefs.getVideoListJson(this.getApplicationContext()).equals("")) {
                        continue;
                    }
                    // The parsed list replaces records for this row, so the write after the loop
                    // saves whatever this list holds.
                    records = (ArrayList) this.gson.fromJson(AlbumPrefs.getVideoListJson(this.getApplicationContext()),
                            listType);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                try {
                    MediaItem oldItem = new MediaItem();
                    oldItem.setPath(oldPath);
                    // contains and indexOf use MediaItem.equals against a probe that only has a
                    // path set. Whether a stored record matches therefore depends on how that
                    // equals method compares.
                    if (records.contains(oldItem) && records.indexOf(oldItem) != -1) {
                        records.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Written once after the loop, then the cursor is closed; a query that returns null
            // skips both steps.
            AlbumPrefs.setVideoListJson(this.getApplicationContext(), this.gson.toJson(records));
            cursor.close();
        }
    }

    /**
     * Makes sure HIDDEN_DIR and its parents exist. hidePhotos calls it before starting
     * HidePhotosTask, whose renames and copies target that folder.
     */
    public void createPhotoDirectory() {
        File folder = new File(HIDDEN_DIR);
        if (folder.exists() && folder.isDirectory()) {
            System.out.println("Directory exist");
        } else {
            try {
                folder.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets the user name a new album and pick a storage volume. Opening the dialog also saves to
     * AlbumPrefs one PhotoGallery/Pictures root per volume, internal storage first. On Save with a
     * non-empty name, the folder is created on the chosen volume, albumPath is set to it, and the
     * picker list is reloaded.
     */
    public void showAddAlbumDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.lout_add_album, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        final EditText etAlbumName = (EditText) view.findViewById(R.id.etAlbumName);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView tvSave = (TextView) view.findViewById(R.id.tvSave);
        final Spinner storageSpinner = (Spinner) view.findViewById(R.id.storage);
        Gson folderGson = new Gson();
        ArrayList<String> folders;
        if (AlbumPrefs.getAlbumFolders(this).equals("")) {
            folders = new ArrayList<>();
        } else {
            folders = new ArrayList<>();
        }

        // Spinner entries line up by index with the folders list: index 0 is internal storage, and
        // each later entry is one external path from AlbumLoader.
        ArrayList<String> storageNames = new ArrayList<>();
        storageNames.add("Internal Storage");
        String rootPath;
        // On Lollipop and later the primary external storage path is used directly. Earlier
        // versions read the EMULATED_STORAGE_TARGET environment variable when storage is mounted
        // but not emulated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootPath = Environment.getExternalStorageDirectory().getPath();
        } else {
            Boolean mounted = Environment.getExternalStorageState().equals("mounted");
            if (Environment.isExternalStorageEmulated()) {
                rootPath = Environment.getExternalStorageDirectory().getPath();
            } else if (mounted) {
                rootPath = System.getenv("EMULATED_STORAGE_TARGET");
            } else {
                rootPath = Environment.getExternalStorageDirectory().getPath();
            }
        }

        folders.add(rootPath + "/PhotoGallery/Pictures");
        for (String storagePath : AlbumLoader.getExternalStoragePaths()) {
            Log.e("sdcard path", "" + storagePath);
            // Takes the last path segment as the storage name.
            String storageName = storagePath.substring(storagePath.lastIndexOf('/') + 1);
            storageNames.add(storageName);
            // A volume path such as "/storage/1234-ABCD" gives the label "1234-ABCD" and the root
            // "/storage/1234-ABCD/PhotoGallery/Pictures".
            folders.add("/storage/" + storageName + "/PhotoGallery/Pictures");
        }

        // Rewritten each time the dialog opens, replacing the previously saved list.
        AlbumPrefs.setAlbumFolders(this, folderGson.toJson(folders));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, storageNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        storageSpinner.setAdapter(adapter);
        storageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty name, nothing is created and the dialog just closes.
                if (etAlbumName.getText().length() > 0) {
                    String parentPath;
                    // Position 0 means internal storage. Any other position rebuilds the volume
                    // root from the spinner label under /storage, matching how the folders list
                    // was built above.
                    if (storageSpinner.getSelectedItemPosition() == 0) {
                        parentPath = Environment.getExternalStorageDirectory().getPath();
                    } else {
                        parentPath = "/storage/" + storageSpinner.getSelectedItem().toString();
                        Log.e("parentdirectory", "" + parentPath);
                    }

                    // createAlbumFolder appends "/PhotoGallery/Pictures/" and the name itself, so
                    // the File built below points at the same folder.
                    AlbumPhotoListActivity.this.createAlbumFolder(parentPath, etAlbumName.getText().toString());
                    String albumName = etAlbumName.getText().toString();
                    File albumFolder = new File(parentPath + "/PhotoGallery/Pictures/" + albumName);
                    // A newly created folder is empty, so albumPath becomes that folder. If mkdirs
                    // failed, the path is not a directory and albumPath becomes its parent, the
                    // Pictures root.
                    if (!albumFolder.isDirectory()) {
                        AlbumPhotoListActivity.this.albumPath = albumFolder.getParent().toString();
                    } else if (albumFolder.listFiles().length == 0) {
                        AlbumPhotoListActivity.this.albumPath = albumFolder.getPath().toString();
                    }

                    AlbumLoader albumLoader = new AlbumLoader();
                    // Reloaded so the new folder can appear in the picker, which is still open
                    // underneath this dialog.
                    AlbumPhotoListActivity.this.albums = albumLoader.loadAlbums(AlbumPhotoListActivity.this);
                    AlbumPhotoListActivity.this.objAlbumAdapter.setItems(AlbumPhotoListActivity.this.albums,
                            AlbumPhotoListActivity.this.albumPath);
                }

                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Copies source into destination in 1 KB chunks, creating or overwriting the destination.
     * Returns false without opening either file when both resolve to the same absolute path, and
     * true after a full copy. Read and write errors propagate as IOException.
     */
    private boolean copyFile(File source, File destination) throws IOException {
        if (source.getAbsolutePath().toString().equals(destination.getAbsolutePath().toString())) {
            return false;
        }
        FileInputStream input = new FileInputStream(source);
        FileOutputStream output = new FileOutputStream(destination);
        byte[] buffer = new byte[1024];

        while (true) {
            int read = input.read(buffer);
            // read returns -1 at end of file; it can return 0 only for an empty buffer, which this
            // 1024-byte buffer never is.
            if (read <= 0) {
                break;
            }

            output.write(buffer, 0, read);
        }
        input.close();
        output.close();
        return true;
    }

    /**
     * Decodes the whole file, scales it to 512 pixels wide keeping the aspect ratio, then rotates
     * it by rotation degrees. For example, a 4000x3000 photo becomes 512x384, and with rotation 90
     * the result is 384x512.
     */
    public Bitmap rotateImage(String path, int rotation, ImageView imageView) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The height uses integer arithmetic, multiplying before dividing: 3000 * 512 / 4000 =
        // 384.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 512, bitmap.getHeight() * 512 / bitmap.getWidth(), true);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // With a rotating matrix, createBitmap returns a bitmap sized to the rotated bounds rather
        // than the input size.
        return Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
    }

    /**
     * Works like addVideoRecord but for photos, querying the images table. The new record also
     * takes the rotation of the matched oldPath record, so a copied photo keeps the rotation
     * stored for its source.
     */
    public void addImageRecord(String newPath, String oldPath) {
        String[] projection = {"_data", "title", "datetaken", "date_modified", "bucket_display_name", "bucket_id",
                "orientation"};
        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                "_data=?", new String[]{newPath}, null);
        if (cursor != null) {
            int bucketNameIndex = cursor.getColumnIndex("bucket_display_name");
            int bucketIdIndex = cursor.getColumnIndex("bucket_id");
            int titleIndex = cursor.getColumnIndex("title");
            ArrayList records = AlbumPrefs.getPhotoList(this.getApplicationContext());

            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                String title = cursor.getString(titleIndex);
                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));

                MediaItem item;
                try {
                    item = new MediaItem();
                    item.setPath(data);
                    item.setTitle(title);
                    item.setDateTaken(dateTaken);
                    item.setDateModified(dateModified);
                    item.setBucketName(cursor.getString(bucketNameIndex));
                    item.setBucketId(cursor.getString(bucketIdIndex));
                    // Type "0" marks a photo record; photos store an empty resolution.
                    item.setType("0");
                    item.setResolution("");
                    // With no stored photo JSON the row is skipped, so the final write saves the
                    // list from getPhotoList unchanged.
                    if (AlbumPrefs.getPhotoJson(this.getApplicationContext()).equals("")) {
                        continue;
                    }
                    records = (ArrayList) this.gson.fromJson(AlbumPrefs.getPhotoJson(this.getApplicationContext()),
                            listType);
                } catch (Exception e) {
                    e.printStackTrace();
                    i++;
                    continue;
                }

                try {
                    MediaItem oldItem = new MediaItem();
                    oldItem.setPath(oldPath);
                    if (records.contains(oldItem) && records.indexOf(oldItem) != -1) {
                        // The rotation is read from the source photo's stored record before the
                        // copy's record is appended.
                        item.setRotation(((MediaItem) records.get(records.indexOf(oldItem))).getRotation());
                        records.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    i++;
                }
            }

            // Written once after the loop, then the cursor is closed.
            AlbumPrefs.setPhotoJson(this.getApplicationContext(), this.gson.toJson(records));
            cursor.close();
        }
    }

    /**
     * Used after a move. It swaps the stored photo record for oldPath with one built from the
     * MediaStore row now at newPath, keeping the same list position and the old rotation. It runs
     * on MoveCopyTask's background thread and also edits albumRecords.
     */
    public void replaceImageRecord(String newPath, String oldPath) {
        String[] projection = {"_data", "title", "datetaken", "date_modified", "bucket_display_name", "bucket_id",
                "orientation"};
        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                "_data=?", new String[]{newPath}, null);
        if (cursor != null) {
            int bucketNameIndex = cursor.getColumnIndex("bucket_display_name");
            int bucketIdIndex = cursor.getColumnIndex("bucket_id");
            int titleIndex = cursor.getColumnIndex("title");
            ArrayList records = AlbumPrefs.getPhotoList(this.getApplicationContext());

            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                String title = cursor.getString(titleIndex);
                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));

                MediaItem oldItem;
                try {
                    MediaItem item = new MediaItem();
                    item.setPath(data);
                    item.setTitle(title);
                    item.setDateTaken(dateTaken);
                    item.setDateModified(dateModified);
                    item.setBucketName(cursor.getString(bucketNameIndex));
                    item.setBucketId(cursor.getString(bucketIdIndex));
                    item.setType("0");
                    item.setResolution("");
                    oldItem = new MediaItem();
                    oldItem.setPath(oldPath);
                    // Stored JSON is parsed only when it is non-empty. Otherwise records keeps the
                    // list from getPhotoList, which is written back unchanged.
                    if (!AlbumPrefs.getPhotoJson(this.getApplicationContext()).equals("")) {
                        ArrayList storedRecords = (ArrayList) this.gson.fromJson(
                                AlbumPrefs.getPhotoJson(this.getApplicationContext()), listType);
                        try {
                            if (storedRecords.contains(oldItem) && storedRecords.indexOf(oldItem) != -1) {
                                int index = storedRecords.indexOf(oldItem);
                                item.setRotation(((MediaItem) storedRecords.get(index)).getRotation());
                                // Removing and re-adding at the same index keeps the list order,
                                // so the moved photo stays where its old record was.
                                storedRecords.remove(index);
                                storedRecords.add(index, item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            i++;
                        }
                        // The edited list becomes the one written after the loop; if no record
                        // matched, it is just the stored list parsed again.
                        records = storedRecords;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    i++;
                    continue;
                }

                try {
                    // The moved item's old entry is dropped from albumRecords so the next reload no
                    // longer shows it in this album.
                    if (this.albumRecords.contains(oldItem)) {
                        this.albumRecords.remove(this.albumRecords.indexOf(oldItem));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    i++;
                }
            }

            AlbumPrefs.setPhotoJson(this.getApplicationContext(), this.gson.toJson(records));
            cursor.close();
        }
    }

    /**
     * The video version of replaceImageRecord: the stored record for oldPath is swapped in place
     * for one built from newPath's row. Unlike photos, the new record's rotation is set to 0
     * instead of being copied.
     */
    public void replaceVideoRecord(String newPath, String oldPath) {
        String[] projection = {"_data", "title", "datetaken", "date_modified", "bucket_display_name", "bucket_id",
                "duration", "resolution"};
        Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                "_data=?", new String[]{newPath}, null);
        if (cursor != null) {
            int bucketNameIndex = cursor.getColumnIndex("bucket_display_name");
            int bucketIdIndex = cursor.getColumnIndex("bucket_id");
            int titleIndex = cursor.getColumnIndex("title");
            int resolutionIndex = cursor.getColumnIndex("resolution");
            ArrayList records = AlbumPrefs.getVideoList(this.getApplicationContext());

            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow("datetaken"));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                String title = cursor.getString(titleIndex);
                String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));

                MediaItem oldItem;
                try {
                    MediaItem item = new MediaItem();
                    item.setPath(data);
                    item.setTitle(title);
                    item.setDateTaken(dateTaken);
                    item.setDateModified(dateModified);
                    item.setBucketName(cursor.getString(bucketNameIndex));
                    item.setBucketId(cursor.getString(bucketIdIndex));
                    item.setType("1");
                    item.setRotation(0);
                    item.setResolution(cursor.getString(resolutionIndex));
                    oldItem = new MediaItem();
                    oldItem.setPath(oldPath);
                    if (!AlbumPrefs.getVideoListJson(this.getApplicationContext()).equals("")) {
                        ArrayList storedRecords = (ArrayList) this.gson.fromJson(
                                AlbumPrefs.getVideoListJson(this.getApplicationContext()), listType);
                        try {
                            if (storedRecords.contains(oldItem) && storedRecords.indexOf(oldItem) != -1) {
                                int index = storedRecords.indexOf(oldItem);
                                // Same remove-then-insert at one index as for photos, which keeps
                                // the list order.
                                storedRecords.remove(index);
                                storedRecords.add(index, item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        records = storedRecords;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                try {
                    if (this.albumRecords.contains(oldItem)) {
                        this.albumRecords.remove(this.albumRecords.indexOf(oldItem));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AlbumPrefs.setVideoListJson(this.getApplicationContext(), this.gson.toJson(records));
            cursor.close();
        }
    }

    /**
     * Asks the media scanner to rescan primary external storage: with a scan-file intent on KitKat
     * and later, and with a media-mounted broadcast before that. MoveCopyTask calls it; the delete
     * and hide tasks send the same broadcasts themselves.
     */
    public void scanMedia() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            this.sendBroadcast(intent);
            return;
        }
        String storagePath = String.valueOf(Environment.getExternalStorageDirectory());
        this.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + storagePath)));
    }

    /**
     * Moves a photo and keeps MediaStore and the stored records in step. A rename is tried first;
     * if it fails (renameTo cannot cross volumes), the file is copied and the source deleted. In
     * both cases the old MediaStore row is deleted, a row with the destination path is inserted,
     * observers are notified and replaceImageRecord swaps the stored record.
     */
    public void moveImageFile(File source, File destination, String unused, int index) {
        // File.equals compares paths, so a move onto the same path does nothing at all.
        if (!source.equals(destination)) {
            if (source.renameTo(destination)) {
                // The row is deleted by the old path, which no longer matches any file after the
                // rename.
                this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
                        new String[]{source.getPath()});
                ContentValues values = new ContentValues();
                values.put("_data", destination.getPath());
                // datetaken is filled from the destination file's modification time, in
                // milliseconds.
                values.put("datetaken", Long.valueOf(destination.lastModified()));
                this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider",
                        destination)
                        : Uri.fromFile(destination);
                this.getContentResolver().notifyChange(uri, null);
            } else {
                try {
                    // An IOException returns before any MediaStore or record change, leaving the
                    // source file and its rows as they were.
                    this.copyFile(source, destination);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
                        new String[]{source.getPath()});
                ContentValues values = new ContentValues();
                values.put("_data", destination.getPath());
                values.put("datetaken", Long.valueOf(destination.lastModified()));
                this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider",
                        destination)
                        : Uri.fromFile(destination);
                this.getContentResolver().notifyChange(uri, null);
                // The source is deleted only after the copy finished without an exception.
                source.delete();
            }

            // Runs for both the rename and the copy path, passing destination first and source
            // second to match replaceImageRecord's parameters.
            this.replaceImageRecord(destination.getPath(), source.getPath());
        }
    }

    /**
     * The video version of moveImageFile. The duration passed in is written into the new
     * MediaStore row, and replaceVideoRecord swaps the stored record at the end.
     */
    public void moveVideoFile(File source, File destination, long duration, int index) {
        if (!source.equals(destination)) {
            if (source.renameTo(destination)) {
                this.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?",
                        new String[]{source.getPath()});
                ContentValues values = new ContentValues();
                values.put("_data", destination.getPath());
                values.put("datetaken", Long.valueOf(destination.lastModified()));
                // Duration comes from the caller because the selected item carries it; the file
                // itself is not read for it.
                values.put("duration", Long.valueOf(duration));
                this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider",
                        destination)
                        : Uri.fromFile(destination);
                this.getContentResolver().notifyChange(uri, null);
            } else {
                try {
                    this.copyFile(source, destination);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                this.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?",
                        new String[]{source.getPath()});
                ContentValues values = new ContentValues();
                values.put("_data", destination.getPath());
                values.put("datetaken", Long.valueOf(destination.lastModified()));
                values.put("duration", Long.valueOf(duration));
                this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider",
                        destination)
                        : Uri.fromFile(destination);
                this.getContentResolver().notifyChange(uri, null);
                source.delete();
            }

            // Runs after either the rename or the copy, as for photos.
            this.replaceVideoRecord(destination.getPath(), source.getPath());
        }
    }

    /**
     * Hiding needs a PIN. When the pin-lock flag is on and a PIN string is stored, the checked
     * items go straight to HidePhotosTask. Otherwise a dialog asks the user to set one; agreeing
     * opens SecurityQuestion and starts WaitPasswordTask, which calls this method again once both
     * values are present.
     */
    public void hidePhotos() {
        boolean pinEnabled = PreferenceUtils.getBoolean(this.getApplicationContext(), AppConfig.pinLockKey);
        String pin = PreferenceUtils.getString(this.getApplicationContext(), "passwordpin");
        if (pinEnabled && pin != null) {
            ArrayList<MediaItem> selected = this.photoAdapter.getSelectedItems();
            // The hidden folder is created before the task starts so renames and copies into it
            // have a target.
            this.createPhotoDirectory();
            // An empty selection shows a toast; since the directory was created first, the folder
            // still exists afterwards.
            if (selected.size() > 0) {
                new HidePhotosTask(selected).execute(new Void[0]);
            } else {
                Toast.makeText(this.getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("Set your security lock for hide photos !");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Started before the security screen opens, so polling is already running while
                // the user sets the PIN.
                new WaitPasswordTask().execute(new String[0]);
                Intent intent = new Intent(AlbumPhotoListActivity.this, SecurityQuestion.class);
                // FLAG_ACTIVITY_NEW_TASK is set on an intent started from an activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AlbumPhotoListActivity.this.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Handles only an OK result with request code 49. With result data, albumRecords takes the
     * returned list; without it, records whose files no longer exist are dropped. setupViews then
     * rebuilds the grid. Any other result leaves the screen as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 49 is the request code used when the viewer is opened from this
        // grid.
        if (resultCode == RESULT_OK && requestCode == 49) {
            // Only the branch without data uses this index.
            int index = 0;
            if (data != null) {
                // The "data" extra is read as a raw list, and each element is cast to MediaItem in
                // the loop below.
                ArrayList result = (ArrayList) data.getSerializableExtra("data");
                Log.d("TAG", "onActivityResult: " + this.albumRecords.size());

                for (int i = 0; i < result.size(); ++i) {
                    for (int j = 0; j < this.albumRecords.size(); ++j) {
                        // Dates are copied from any albumRecords entry with the same bucket id, not the
                        // same path; when several match, the last one wins.
                        if (((MediaItem) result.get(i)).getBucketId().equals(this.albumRecords.get(j).getBucketId())) {
                            ((MediaItem) result.get(i)).setDateTaken(this.albumRecords.get(j).getDateTaken());
                            ((MediaItem) result.get(i)).setDateModified(this.albumRecords.get(j).getDateModified());
                        }
                    }
                }

                // The list returned by the viewer replaces albumRecords entirely before the views are
                // rebuilt.
                this.albumRecords = result;
                Log.d("TAG", "onActivityResult12: " + this.albumRecords.size());
            } else {
                // remaining is the same object as albumRecords, so items whose file no longer exists
                // are removed in place.
                ArrayList<MediaItem> remaining = this.albumRecords;
                // The loop re-reads albumRecords.size() every time, so removals shorten the bound
                // as it goes.
                for (; index < this.albumRecords.size(); ++index) {
                    if (!new File(this.albumRecords.get(index).getPath()).exists()) {
                        remaining.remove(this.albumRecords.get(index));
                        // Stepping index back lets the loop check the item that slid into the
                        // removed slot: removing index 2 of 5 moves the old index 3 down to 2,
                        // which is checked next.
                        --index;
                    }
                }

                this.albumRecords = remaining;
            }

            // The grid is rebuilt from the updated albumRecords in both branches.
            this.setupViews();
        }
    }

    /**
     * Every back press, including the toolbar arrow, which calls this method, reports RESULT_OK to
     * the caller before finishing.
     */
    @Override
    public void onBackPressed() {
        this.setResult(RESULT_OK);
        this.finish();
    }

    /**
     * Applies the brightness setting, reads the album data from the intent and builds the screen.
     * When the brightness setting is 0, screen brightness comes from the window's buttonBrightness
     * divided by 255; any other value forces full brightness (1.0). An unset buttonBrightness of
     * -1 gives a small negative value, which the window treats as no override.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_albumphotolist);
        WindowManager.LayoutParams attributes;
        float brightness;
        if (SettingsHelper.getInt(this.getApplicationContext(), "param_valid_brightness") == 0) {
            attributes = this.getWindow().getAttributes();
            brightness = attributes.buttonBrightness / 255.0F;
        } else {
            attributes = this.getWindow().getAttributes();
            brightness = 1.0F;
        }

        attributes.screenBrightness = brightness;
        this.getWindow().setAttributes(attributes);
        // The "data" extra must hold the album's record list; LoadAlbumTask iterates albumRecords
        // without a null check.
        this.albumRecords = (ArrayList) this.getIntent().getSerializableExtra("data");
        // Only the toolbar title reads this value.
        this.strAlbumName = this.getIntent().getStringExtra("albumname");
        // The extra name is read exactly as "photoount"; if it is missing, the count is 0.
        this.photoCount = this.getIntent().getIntExtra("photoount", 0);
        // Runs after albumRecords is set, because the LoadAlbumTask it starts reads that list.
        this.setupViews();
    }

    /**
     * Keeps the menu so the tile handlers can switch the select-all icon later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        this.getMenuInflater().inflate(R.menu.menu_photos, menu);
        return true;
    }

    /**
     * cancel(true) interrupts the load if it is still running. A cancelled AsyncTask skips
     * onPostExecute, so it won't touch the views of a destroyed activity.
     */
    @Override
    public void onDestroy() {
        AsyncTask task = this.loadAlbumTask;
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            this.loadAlbumTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Dispatches by menu id through nested inequality checks. Move (menu_album), delete, hide,
     * select-all and share each handle their id and return true; any other id goes to the
     * superclass. Move and share check for an empty selection here, delete checks after the
     * confirmation, and hide checks once a PIN exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.menu_album) {
            if (itemId != R.id.menu_delete) {
                if (itemId != R.id.menu_hide) {
                    if (itemId != R.id.menu_selectall) {
                        if (itemId != R.id.menu_share) {
                            return super.onOptionsItemSelected(item);
                        }

                        // Share works on the same trimmed copies the other actions get, so only
                        // the path and type are available to shareItems.
                        ArrayList<MediaItem> selected = this.photoAdapter.getSelectedItems();
                        if (selected.size() > 0) {
                            this.shareItems(selected);
                        } else {
                            Toast.makeText(this.getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
                        }

                        return true;
                    }

                    int icon;
                    // When every tile is checked, a new empty array clears all of them and leaves
                    // selection mode. Otherwise selectAll marks every position. In both cases
                    // setupAdapter attaches a new adapter so every tile redraws in the new state.
                    if (this.all) {
                        this.all = false;
                        this.selectionMode = false;
                        this.checkedPositions = new SparseBooleanArray();
                        this.setupAdapter();
                        icon = R.drawable.ic_unselectall;
                    } else {
                        this.all = true;
                        this.selectionMode = true;
                        this.checkedPositions = this.photoAdapter.selectAll();
                        this.setupAdapter();
                        icon = R.drawable.iv_selectall;
                    }

                    // The icon shows the state just switched to: iv_selectall after checking all,
                    // ic_unselectall after clearing.
                    item.setIcon(icon);
                    return true;
                }

                this.hidePhotos();
                return true;
            }

            this.confirmDelete(this.photoAdapter.getSelectedItems());
            return true;
        } else {
            ArrayList<MediaItem> selected = this.photoAdapter.getSelectedItems();
            if (selected.size() > 0) {
                this.showAlbumPicker(selected);
            } else {
                Toast.makeText(this.getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
            }

            return true;
        }
    }

    /**
     * Loads a fresh interstitial and reapplies the same brightness rule as onCreate, so a setting
     * changed on another screen takes effect when returning here.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.load_admob_interstitial(this);
        WindowManager.LayoutParams attributes;
        float brightness;
        if (SettingsHelper.getInt(this.getApplicationContext(), "param_valid_brightness") == 0) {
            attributes = this.getWindow().getAttributes();
            brightness = attributes.buttonBrightness / 255.0F;
        } else {
            attributes = this.getWindow().getAttributes();
            brightness = 1.0F;
        }

        attributes.screenBrightness = brightness;
        this.getWindow().setAttributes(attributes);
    }

    /**
     * Attaches a new PhotoAdapter over the current photos and checkedPositions, and registers the
     * span lookup again so it reads the new adapter. photos must already be filled by
     * LoadAlbumTask, since the adapter keeps that list by reference.
     */
    public void setupAdapter() {
        this.photoAdapter = new PhotoAdapter(this, R.layout.list_item_photo, this.photos, this.checkedPositions);
        this.albumGrid.setAdapter(this.photoAdapter);
        this.gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 2 span two of the three columns; every other type spans one.
                return AlbumPhotoListActivity.this.photoAdapter.getItemViewType(position) != 2 ? 1 : 2;
            }
        });
    }

    /**
     * Rebuilds the toolbar and grid and starts a fresh LoadAlbumTask from albumRecords; it runs after
     * every delete, hide, move, copy and viewer return.
     */
    public void setupViews() {
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        // On Marshmallow and later, the status bar icons are drawn in the dark style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // The title uses the count passed in at launch, for example "Trip(12)", and stays the same
        // after deletes or moves.
        this.getSupportActionBar().setTitle(this.strAlbumName + "(" + this.photoCount + ")");
        this.toolbar.setNavigationIcon(this.getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumPhotoListActivity.this.onBackPressed();
            }
        });
        this.albumGrid = (RecyclerView) this.findViewById(R.id.gridAlbum);
        // A new three-column manager on every call; its span lookup is set once a task or
        // setupAdapter attaches an adapter.
        this.gridLayoutManager = new GridLayoutManager(this.getApplicationContext(), 3);
        // setupViews runs after every action, so the spacing decoration is added only while the
        // grid has none; otherwise the gaps would grow with each rebuild.
        if (this.albumGrid.getItemDecorationCount() == 0)
        this.albumGrid.addItemDecoration(new GridSpacingDecoration(this.getApplicationContext(),
                this.getResources().getDimensionPixelSize(R.dimen._1sdp)));
        this.albumGrid.setLayoutManager(this.gridLayoutManager);
        // The progress bar must be looked up before the load task starts, because its onPreExecute
        // shows it.
        this.pb_loading = (ProgressBar) this.findViewById(R.id.pb_loading);
        (this.loadAlbumTask = new LoadAlbumTask("")).execute(new Void[0]);
    }

    /**
     * Deletes each given item's MediaStore row, stored record, albumRecords entry and file, then
     * broadcasts a rescan of storage.
     */
    public class DeletePhotosTask extends AsyncTask<Void, String, Void> {
        /**
         * Stored list for the current item's type. It is parsed again from AlbumPrefs for every
         * item, so removals written back for earlier items are included.
         */
        ArrayList<MediaItem> currentList;
        /**
         * Items to delete; only the path and type are read.
         */
        ArrayList<MediaItem> photos;

        public DeletePhotosTask(ArrayList<MediaItem> photos) {
            this.photos = photos;
        }

        /**
         * For each item: parse the stored list for its type, delete its MediaStore row, remove its
         * record and save the list, drop it from albumRecords, then delete the file, publishing
         * "n/total" after each one. The albumRecords entry is removed only when the stored list
         * held the path; the file delete runs either way unless an exception interrupts the item.
         */
        @Override
        public Void doInBackground(Void... params) {
            // Total taken once for the progress text.
            int size = this.photos.size();

            for (int i = 0; i < this.photos.size(); ++i) {
                Log.e("old path", "" + String.valueOf(this.photos.get(i)));
                File file = new File(this.photos.get(i).getPath());
                // Type "0" is handled as a photo and any other value as a video, matching the type
                // strings used elsewhere in this class.
                if (this.photos.get(i).getType().equals("0")) {
                    ArrayList records;
                    // Empty stored JSON is treated as an empty list, so the contains check below
                    // fails and only the row and file are deleted.
                    if (AlbumPrefs.getPhotoJson(AlbumPhotoListActivity.this.getApplicationContext()).equals("")) {
                        records = new ArrayList<>();
                    } else {
                        records = (ArrayList) AlbumPhotoListActivity.this.gson.fromJson(
                                AlbumPrefs.getPhotoJson(AlbumPhotoListActivity.this.getApplicationContext()),
                                AlbumPhotoListActivity.this.listType);
                    }
                    this.currentList = records;

                    try {
                        AlbumPhotoListActivity.this.getContentResolver().delete(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getPath()});
                        MediaItem key = new MediaItem();
                        key.setPath(this.photos.get(i).getPath());
                        if (this.currentList.contains(key)) {
                            if (this.currentList.indexOf(key) != -1) {
                                this.currentList.remove(this.currentList.indexOf(key));
                            }

                            // The list is saved right after each removal, so items deleted before
                            // a crash stay removed from the stored list.
                            AlbumPrefs.setPhotoJson(AlbumPhotoListActivity.this.getApplicationContext(),
                                    AlbumPhotoListActivity.this.gson.toJson(this.currentList));
                            // albumRecords is changed here on the background thread; the grid is
                            // rebuilt from it in onPostExecute.
                            if (AlbumPhotoListActivity.this.albumRecords.contains(key)) {
                                AlbumPhotoListActivity.this.albumRecords.remove(AlbumPhotoListActivity.this.albumRecords.indexOf(key));
                            }
                        }

                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ArrayList records;
                    if (AlbumPrefs.getVideoListJson(AlbumPhotoListActivity.this.getApplicationContext()).equals("")) {
                        records = new ArrayList<>();
                    } else {
                        records = (ArrayList) AlbumPhotoListActivity.this.gson.fromJson(
                                AlbumPrefs.getVideoListJson(AlbumPhotoListActivity.this.getApplicationContext()),
                                AlbumPhotoListActivity.this.listType);
                    }
                    this.currentList = records;

                    try {
                        AlbumPhotoListActivity.this.getContentResolver().delete(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getPath()});
                        MediaItem key = new MediaItem();
                        key.setPath(this.photos.get(i).getPath());
                        if (this.currentList.contains(key)) {
                            if (this.currentList.indexOf(key) != -1) {
                                this.currentList.remove(this.currentList.indexOf(key));
                            }

                            AlbumPrefs.setVideoListJson(AlbumPhotoListActivity.this.getApplicationContext(),
                                    AlbumPhotoListActivity.this.gson.toJson(this.currentList));
                            if (AlbumPhotoListActivity.this.albumRecords.contains(key)) {
                                AlbumPhotoListActivity.this.albumRecords.remove(AlbumPhotoListActivity.this.albumRecords.indexOf(key));
                            }
                        }

                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Progress text such as "3/10", shown by onProgressUpdate.
                this.publishProgress(new String[]{(i + 1) + "/" + size});
            }

            // Same rescan as scanMedia, sent from the background thread once every item has been
            // processed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                AlbumPhotoListActivity.this.sendBroadcast(intent);
            } else {
                Activity activity = AlbumPhotoListActivity.this;
                String storagePath = String.valueOf(Environment.getExternalStorageDirectory());
                activity.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + storagePath)));
            }

            return null;
        }

        /**
         * Dismisses the dialog, then finishes with RESULT_OK when the number of deleted items
         * equals the launch count; for example, 5 deleted from a count of 5 ends the screen.
         * setupViews and the toast run in either case.
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                if (AlbumPhotoListActivity.this.progressDialog.isShowing()) {
                    AlbumPhotoListActivity.this.progressDialog.dismiss();
                }

                if (this.photos.size() == AlbumPhotoListActivity.this.photoCount) {
                    AlbumPhotoListActivity.this.setResult(RESULT_OK);
                    AlbumPhotoListActivity.this.finish();
                }
            } catch (Exception e) {
            }

            AlbumPhotoListActivity.this.setupViews();
            Toast.makeText(AlbumPhotoListActivity.this.getApplicationContext(), "Photos/videos deleted", Toast.LENGTH_LONG).show();
        }

        /**
         * Creates and shows the dialog on the UI thread before doInBackground starts, so progress
         * updates have a dialog to write to.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            try {
                AlbumPhotoListActivity.this.progressDialog = new ProgressDialog(AlbumPhotoListActivity.this);
                AlbumPhotoListActivity.this.progressDialog.setMessage("Delete photos/videos... ");
                AlbumPhotoListActivity.this.progressDialog.setCancelable(false);
                AlbumPhotoListActivity.this.progressDialog.show();
            } catch (Exception e) {
            }
        }

        /**
         * Puts the count in front of the message, for example "3/10  Delete Photos/videos... ".
         */
        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            AlbumPhotoListActivity.this.progressDialog.setMessage(values[0] + "  Delete Photos/videos... ");
        }
    }

    /**
     * Moves each given item into HIDDEN_DIR, turns its stored record into a hidden entry, and
     * removes it from MediaStore and albumRecords.
     */
    public class HidePhotosTask extends AsyncTask<Void, String, Void> {
        /**
         * Items to hide; only the path and type are read.
         */
        ArrayList<MediaItem> photos;

        public HidePhotosTask(ArrayList<MediaItem> photos) {
            this.photos = photos;
        }

        /**
         * The hidden list is parsed once before the loop and grows as items are hidden; it is
         * saved after each one. The photo or video list is parsed again for each item. A renamed
         * file has its row, record and albumRecords entry handled inside a try block. A file that
         * could not be renamed is copied first and its source deleted afterwards, and a failed
         * copy skips that item.
         */
        @Override
        public Void doInBackground(Void... params) {
            int size = this.photos.size();
            // Hidden entries are stored as HiddenVideo objects, so they need their own type token
            // instead of listType.
            Type hiddenType = new TypeToken<List<HiddenVideo>>() {}.getType();
            ArrayList hiddenList;
            if (AlbumPrefs.getHiddenMedia(AlbumPhotoListActivity.this).equals("")) {
                hiddenList = new ArrayList<>();
            } else {
                hiddenList = (ArrayList) AlbumPhotoListActivity.this.gson.fromJson(
                        AlbumPrefs.getHiddenMedia(AlbumPhotoListActivity.this), hiddenType);
            }

            Log.d("TAG", "doInBackground:hidephoto " + hiddenList.size());
            // Only incremented in the rename branches, so items that went through the copy
            // fallback publish no progress.
            int done = 0;

            for (int i = 0; i < this.photos.size(); ++i) {
                Log.e("old path", "" + String.valueOf(this.photos.get(i)));
                File source = new File(this.photos.get(i).getPath());
                String hiddenDir = AlbumPhotoListActivity.HIDDEN_DIR;
                String name = source.getName();
                // HIDDEN_DIR ends with a slash, so plain concatenation gives a valid path. A file
                // already hidden under the same name is kept; this one gets a free numbered name.
                File destination = new File(hiddenDir + name);
                // The free name is chosen before renaming, so an existing hidden file is never
                // overwritten.
                destination = FileNames.freeFile(destination, null);
                Log.e("new path", AlbumPhotoListActivity.HIDDEN_DIR + source.getName());
                // The result of the rename picks the branch below: true means the file is already
                // in place, false leads to the copy fallback.
                boolean renamed = source.renameTo(destination);
                if (this.photos.get(i).getType().equals("0")) {
                    ArrayList records;
                    if (AlbumPrefs.getPhotoJson(AlbumPhotoListActivity.this.getApplicationContext()).equals("")) {
                        records = new ArrayList<>();
                    } else {
                        records = (ArrayList) AlbumPhotoListActivity.this.gson.fromJson(
                                AlbumPrefs.getPhotoJson(AlbumPhotoListActivity.this.getApplicationContext()), listType);
                    }

                    if (renamed) {
                        try {
                            AlbumPhotoListActivity.this.getContentResolver().delete(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{source.getPath()});
                            MediaItem key = new MediaItem();
                            key.setPath(this.photos.get(i).getPath());
                            if (records.contains(key)) {
                                if (records.indexOf(key) != -1) {
                                    int index = records.indexOf(key);
                                    HiddenVideo hidden = new HiddenVideo();
                                    // The hidden entry records the path the file had before
                                    // hiding, and its name as the title.
                                    hidden.setPath(source.getPath());
                                    hidden.setTitle(source.getName());
                                    // dateTaken is filled from getDate() while displayDate takes
                                    // getDateTaken(), so the two fields come from different
                                    // getters.
                                    hidden.setDateTaken(((MediaItem) records.get(index)).getDate());
                                    hidden.setType(((MediaItem) records.get(index)).getType());
                                    hidden.setRotation(((MediaItem) records.get(index)).getRotation());
                                    hidden.setDateModified(((MediaItem) records.get(index)).getDateModified());
                                    hidden.setDisplayDate(((MediaItem) records.get(index)).getDateTaken());
                                    // The duration is stored as a string in the hidden entry.
                                    hidden.setDuration(String.valueOf(((MediaItem) records.get(index)).getDuration()));
                                    hidden.setBucketId(((MediaItem) records.get(index)).getBucketId());
                                    hidden.setBucketName(((MediaItem) records.get(index)).getBucketName());
                                    hidden.setResolution(((MediaItem) records.get(index)).getResolution());
                                    hiddenList.add(hidden);
                                    // The whole hidden list is saved after each item, so entries
                                    // already added stay recorded if a later item fails.
                                    AlbumPrefs.setHiddenMedia(AlbumPhotoListActivity.this.getApplicationContext(),
                                            AlbumPhotoListActivity.this.gson.toJson(hiddenList));
                                    // The record is taken off the visible photo list only after
                                    // its hidden entry has been saved.
                                    records.remove(index);
                                }

                                AlbumPrefs.setPhotoJson(AlbumPhotoListActivity.this.getApplicationContext(),
                                        AlbumPhotoListActivity.this.gson.toJson(records));
                                if (AlbumPhotoListActivity.this.albumRecords.contains(key)) {
                                    AlbumPhotoListActivity.this.albumRecords.remove(AlbumPhotoListActivity.this.albumRecords.indexOf(key));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ++done;
                        this.publishProgress(new String[]{done + "/" + size});
                    } else {
                        try {
                            // If the copy fails, the item is skipped: the source file stays where
                            // it was and nothing is recorded or removed.
                            AlbumPhotoListActivity.this.copyFile(source, destination);
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }

                        AlbumPhotoListActivity.this.getContentResolver().delete(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{source.getPath()});
                        MediaItem key = new MediaItem();
                        key.setPath(this.photos.get(i).getPath());
                        if (records.contains(key)) {
                            if (records.indexOf(key) != -1) {
                                int index = records.indexOf(key);
                                HiddenVideo hidden = new HiddenVideo();
                                hidden.setPath(source.getPath());
                                hidden.setTitle(source.getName());
                                hidden.setDateTaken(((MediaItem) records.get(index)).getDate());
                                hidden.setType(((MediaItem) records.get(index)).getType());
                                hidden.setRotation(((MediaItem) records.get(index)).getRotation());
                                hidden.setDateModified(((MediaItem) records.get(index)).getDateModified());
                                hidden.setDisplayDate(((MediaItem) records.get(index)).getDateTaken());
                                hidden.setDuration(String.valueOf(((MediaItem) records.get(index)).getDuration()));
                                hidden.setBucketId(((MediaItem) records.get(index)).getBucketId());
                                hidden.setBucketName(((MediaItem) records.get(index)).getBucketName());
                                hidden.setResolution(((MediaItem) records.get(index)).getResolution());
                                hiddenList.add(hidden);
                                AlbumPrefs.setHiddenMedia(AlbumPhotoListActivity.this.getApplicationContext(),
                                        AlbumPhotoListActivity.this.gson.toJson(hiddenList));
                                records.remove(index);
                            }

                            // Here the file was copied rather than renamed, so the source is
                            // deleted only after the records and albumRecords have been updated.
                            AlbumPrefs.setPhotoJson(AlbumPhotoListActivity.this.getApplicationContext(),
                                    AlbumPhotoListActivity.this.gson.toJson(records));
                            // The album's in-memory list is edited here, on the background thread,
                            // before the grid is rebuilt.
                            if (AlbumPhotoListActivity.this.albumRecords.contains(key)) {
                                ArrayList<MediaItem> currentPhotos = AlbumPhotoListActivity.this.albumRecords;
                                currentPhotos.remove(currentPhotos.indexOf(key));
                            }
                        }

                        // The source is deleted whenever the copy succeeded, even if no stored
                        // record matched.
                        source.delete();
                    }
                } else {
                    ArrayList records;
                    if (AlbumPrefs.getVideoListJson(AlbumPhotoListActivity.this.getApplicationContext()).equals("")) {
                        records = new ArrayList<>();
                    } else {
                        records = (ArrayList) AlbumPhotoListActivity.this.gson.fromJson(
                                AlbumPrefs.getVideoListJson(AlbumPhotoListActivity.this.getApplicationContext()), listType);
                    }

                    if (renamed) {
                        try {
                            AlbumPhotoListActivity.this.getContentResolver().delete(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{source.getPath()});
                            MediaItem key = new MediaItem();
                            key.setPath(this.photos.get(i).getPath());
                            if (records.contains(key)) {
                                if (records.indexOf(key) != -1) {
                                    int index = records.indexOf(key);
                                    HiddenVideo hidden = new HiddenVideo();
                                    hidden.setPath(source.getPath());
                                    hidden.setTitle(source.getName());
                                    hidden.setDateTaken(((MediaItem) records.get(index)).getDate());
                                    hidden.setType(((MediaItem) records.get(index)).getType());
                                    hidden.setRotation(((MediaItem) records.get(index)).getRotation());
                                    hidden.setDateModified(((MediaItem) records.get(index)).getDateModified());
                                    hidden.setDisplayDate(((MediaItem) records.get(index)).getDateTaken());
                                    hidden.setDuration(String.valueOf(((MediaItem) records.get(index)).getDuration()));
                                    hidden.setBucketId(((MediaItem) records.get(index)).getBucketId());
                                    hidden.setBucketName(((MediaItem) records.get(index)).getBucketName());
                                    hidden.setResolution(((MediaItem) records.get(index)).getResolution());
                                    hiddenList.add(hidden);
                                    AlbumPrefs.setHiddenMedia(AlbumPhotoListActivity.this.getApplicationContext(),
                                            AlbumPhotoListActivity.this.gson.toJson(hiddenList));
                                    records.remove(index);
                                }

                                // Saved whether or not a record was removed, provided the stored
                                // list held the path.
                                AlbumPrefs.setVideoListJson(AlbumPhotoListActivity.this.getApplicationContext(),
                                        AlbumPhotoListActivity.this.gson.toJson(records));
                                if (AlbumPhotoListActivity.this.albumRecords.contains(key)) {
                                    AlbumPhotoListActivity.this.albumRecords.remove(AlbumPhotoListActivity.this.albumRecords.indexOf(key));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ++done;
                        this.publishProgress(new String[]{done + "/" + size});
                    } else {
                        try {
                            AlbumPhotoListActivity.this.copyFile(source, destination);
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }

                        AlbumPhotoListActivity.this.getContentResolver().delete(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{source.getPath()});
                        MediaItem key = new MediaItem();
                        key.setPath(this.photos.get(i).getPath());
                        if (records.contains(key)) {
                            if (records.indexOf(key) != -1) {
                                int index = records.indexOf(key);
                                HiddenVideo hidden = new HiddenVideo();
                                hidden.setPath(source.getPath());
                                hidden.setTitle(source.getName());
                                hidden.setDateTaken(((MediaItem) records.get(index)).getDate());
                                hidden.setType(((MediaItem) records.get(index)).getType());
                                hidden.setRotation(((MediaItem) records.get(index)).getRotation());
                                hidden.setDateModified(((MediaItem) records.get(index)).getDateModified());
                                hidden.setDisplayDate(((MediaItem) records.get(index)).getDateTaken());
                                hidden.setDuration(String.valueOf(((MediaItem) records.get(index)).getDuration()));
                                hidden.setBucketId(((MediaItem) records.get(index)).getBucketId());
                                hidden.setBucketName(((MediaItem) records.get(index)).getBucketName());
                                hidden.setResolution(((MediaItem) records.get(index)).getResolution());
                                hiddenList.add(hidden);
                                AlbumPrefs.setHiddenMedia(AlbumPhotoListActivity.this.getApplicationContext(),
                                        AlbumPhotoListActivity.this.gson.toJson(hiddenList));
                                records.remove(index);
                            }

                            AlbumPrefs.setVideoListJson(AlbumPhotoListActivity.this.getApplicationContext(),
                                    AlbumPhotoListActivity.this.gson.toJson(records));
                            if (AlbumPhotoListActivity.this.albumRecords.contains(key)) {
                                ArrayList<MediaItem> currentPhotos = AlbumPhotoListActivity.this.albumRecords;
                                currentPhotos.remove(currentPhotos.indexOf(key));
                            }
                        }

                        // Same as for photos: the source is deleted once the copy has finished.
                        source.delete();
                    }
                }
            }

            // The rescan runs once, after the loop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                AlbumPhotoListActivity.this.sendBroadcast(intent);
            } else {
                Activity activity = AlbumPhotoListActivity.this;
                String storagePath = String.valueOf(Environment.getExternalStorageDirectory());
                activity.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + storagePath)));
            }

            return null;
        }

        /**
         * Sets the shared AppConfig.needsRefresh flag, dismisses the dialog and finishes with
         * RESULT_OK when the number of hidden items equals the launch count. setupViews then
         * rebuilds the grid from what is left in albumRecords.
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            AppConfig.needsRefresh = true;

            try {
                if (AlbumPhotoListActivity.this.progressDialog.isShowing()) {
                    AlbumPhotoListActivity.this.progressDialog.dismiss();
                }

                if (this.photos.size() == AlbumPhotoListActivity.this.photoCount) {
                    AlbumPhotoListActivity.this.setResult(RESULT_OK);
                    AlbumPhotoListActivity.this.finish();
                }
            } catch (Exception e) {
            }

            AlbumPhotoListActivity.this.setupViews();
        }

        /**
         * Creates and shows the progress dialog on the UI thread before the background work
         * starts.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            try {
                AlbumPhotoListActivity.this.progressDialog = new ProgressDialog(AlbumPhotoListActivity.this);
                AlbumPhotoListActivity.this.progressDialog.setMessage("Hide photos/Videos... ");
                AlbumPhotoListActivity.this.progressDialog.setCancelable(false);
                AlbumPhotoListActivity.this.progressDialog.show();
            } catch (Exception e) {
            }
        }

        /**
         * Shows the running count, for example "2/4  Hide Photos/Videos... ".
         */
        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            AlbumPhotoListActivity.this.progressDialog.setMessage(values[0] + "  Hide Photos/Videos... ");
        }
    }

    /**
     * Turns albumRecords into the display list with formatted dates, then attaches a new adapter. The
     * constructor argument is not used.
     */
    public class LoadAlbumTask extends AsyncTask<Void, String, Void> {
        public LoadAlbumTask(String label) {
        }

        /**
         * Assigns fresh lists before the loop, so the previous selection is gone once the new
         * adapter is attached. Each display copy gets formatted dates and the other fields copied
         * from albumRecords, then the list is sorted.
         */
        @Override
        public Void doInBackground(Void... params) {
            AlbumPhotoListActivity.this.photos = new ArrayList<>();
            AlbumPhotoListActivity.this.checkedPositions = new SparseBooleanArray();

            for (int i = 0; i < AlbumPhotoListActivity.this.albumRecords.size(); ++i) {
                MediaItem item = new MediaItem();
                item.setPath(AlbumPhotoListActivity.this.albumRecords.get(i).getPath());
                item.setTitle(AlbumPhotoListActivity.this.albumRecords.get(i).getTitle());
                Calendar calendar = Calendar.getInstance();
                // The stored dateTaken is read as milliseconds, while dateModified goes through
                // formatDate as seconds. An empty dateTaken shows the current time instead.
                calendar.setTimeInMillis(AlbumPhotoListActivity.this.albumRecords.get(i).getDateTaken().equals("")
                        ? System.currentTimeMillis()
                        : Long.parseLong(AlbumPhotoListActivity.this.albumRecords.get(i).getDateTaken()));
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                // Same layout as formatDate, for example "5 March … 9 :7 :3" for day 5, month
                // index 2 and 09:07:03, which the comparator below parses back.
                item.setDateTaken(day + " " + AlbumPhotoListActivity.this.months[month - 1] + " " + year + " " + hour
                        + " :" + minute + " :" + second);
                item.setDateModified(AlbumPhotoListActivity.this.formatDate(AlbumPhotoListActivity.this.albumRecords.get(i).getDateModified()));
                item.setBucketName(AlbumPhotoListActivity.this.albumRecords.get(i).getBucketName());
                item.setBucketId(AlbumPhotoListActivity.this.albumRecords.get(i).getBucketId());
                item.setType(AlbumPhotoListActivity.this.albumRecords.get(i).getType());
                item.setResolution(AlbumPhotoListActivity.this.albumRecords.get(i).getResolution());
                item.setRotation(AlbumPhotoListActivity.this.albumRecords.get(i).getRotation());
                // View type 1 is the only type onBindViewHolder fills in, and it spans one column.
                item.setViewType(1);
                AlbumPhotoListActivity.this.photos.add(item);
            }

            // Order is descending by the time the formatted dateTaken text shows, read back from its
            // "day monthName year hour :minute :second" form.
            Collections.sort(AlbumPhotoListActivity.this.photos, new Comparator<MediaItem>() {
                // "d" and "H" accept unpadded numbers and "MMMM" the full English month name,
                // which matches the text built above. The format object is shared by every
                // comparison, which all run on this one background thread.
                SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy H :m :s", Locale.ENGLISH);

                @Override
                public int compare(MediaItem first, MediaItem second) {
                    try {
                        // Swapping the arguments to second-then-first gives descending order: the
                        // later date comes first.
                        return format.parse(second.getDateTaken()).compareTo(format.parse(first.getDateTaken()));
                    } catch (ParseException e) {
                        // A date that can't be parsed compares as equal to the other one.
                        return 0;
                    }
                }
            });
            return null;
        }

        /**
         * Runs on the UI thread once the list is ready. It hides the progress bar and attaches a
         * new adapter with the same span lookup that setupAdapter installs.
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            AlbumPhotoListActivity.this.pb_loading.setVisibility(View.GONE);
            AlbumPhotoListActivity.this.photoAdapter = new PhotoAdapter(AlbumPhotoListActivity.this,
                    R.layout.list_item_photo, AlbumPhotoListActivity.this.photos,
                    AlbumPhotoListActivity.this.checkedPositions);
            AlbumPhotoListActivity.this.albumGrid.setAdapter(AlbumPhotoListActivity.this.photoAdapter);
            AlbumPhotoListActivity.this.gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return AlbumPhotoListActivity.this.photoAdapter.getItemViewType(position) != 2 ? 1 : 2;
                }
            });
        }

        /**
         * The try block keeps a missing progress bar from stopping the load.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            try {
                AlbumPhotoListActivity.this.pb_loading.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Copies or moves the given items into albumPath one at a time, then rescans storage, rebuilds
     * the grid and shows a toast naming the album. The dialog shown in onPreExecute is the one
     * showMoveCopyDialog created just before starting the task.
     */
    public class MoveCopyTask extends AsyncTask<Object, Void, String> {
        /**
         * Name shown in the final toast, read from the last element of the parameter array.
         */
        String albumName;
        /**
         * move selects the branch for every item. failed is set once any destination is missing
         * after its step, and it stays set for the rest of the run.
         */
        boolean move, failed;
        ArrayList<MediaItem> items;
        /**
         * Overwritten for each item with albumPath plus "/" plus the file name.
         */
        String destinationPath;

        /**
         * The message depends on both flags, for example "Photos/videos moved to Trip" or
         * "Photos/videos not copied to Trip".
         */
        @Override
        public void onPostExecute(String result) {
            try {
                if (AlbumPhotoListActivity.this.progressDialog.isShowing()) {
                    AlbumPhotoListActivity.this.progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // A storage rescan runs before the grid is rebuilt from albumRecords.
            AlbumPhotoListActivity.this.scanMedia();
            AlbumPhotoListActivity.this.setupViews();
            String message;
            if (this.failed) {
                message = this.move ? "Photos/videos not moved to " : "Photos/videos not copied to ";
            } else if (this.move) {
                message = "Photos/videos moved to ";
            } else {
                message = "Photos/videos Copied to ";
            }
            Toast.makeText(AlbumPhotoListActivity.this, message + this.albumName, Toast.LENGTH_SHORT).show();
        }

        /**
         * Reads the parameters by position — list, String, Boolean, String — so the array built in
         * showMoveCopyDialog must keep that order.
         */
        @Override
        public String doInBackground(Object... params) {
            this.items = (ArrayList) params[0];
            this.destinationPath = (String) params[1];
            this.move = (Boolean) params[2];
            this.albumName = (String) params[3];

            for (int i = 0; i < this.items.size(); ++i) {
                File source = new File(this.items.get(i).getPath());
                // For example, an albumPath of ".../PhotoGallery/Pictures/Trip" and a source
                // "a.jpg" give ".../PhotoGallery/Pictures/Trip/a.jpg".
                this.destinationPath = AlbumPhotoListActivity.this.albumPath.toString() + "/" + source.getName();
                File destination = new File(this.destinationPath);
                // another file of that name in the album is kept: this one takes a free numbered name
                destination = FileNames.freeFile(destination, source);
                // Copy branch: the MediaStore row and the stored record are added only after
                // copyFile returns true.
                if (!this.move) {
                    boolean copied;
                    try {
                        // An IOException counts the same as a false result: no row or record is
                        // added, and the existence check at the end of the step decides failed.
                        copied = AlbumPhotoListActivity.this.copyFile(source, destination);
                    } catch (IOException e) {
                        e.printStackTrace();
                        copied = false;
                    }

                    if (copied) {
                        if (this.items.get(i).getType().equals("0")) {
                            ContentValues values = new ContentValues();
                            values.put("_data", destination.getPath());
                            values.put("datetaken", Long.valueOf(destination.lastModified()));
                            AlbumPhotoListActivity.this.getContentResolver()
                                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? FileProvider.getUriForFile(AlbumPhotoListActivity.this.getApplicationContext(),
                                    AlbumPhotoListActivity.this.getPackageName() + ".provider", destination)
                                    : Uri.fromFile(destination);
                            AlbumPhotoListActivity.this.getContentResolver().notifyChange(uri, null);
                            // addImageRecord finds the new row by its path and appends a record
                            // that keeps the source's rotation.
                            AlbumPhotoListActivity.this.addImageRecord(destination.getPath(), source.getPath());
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("_data", destination.getPath());
                            values.put("datetaken", Long.valueOf(destination.lastModified()));
                            // Duration comes from the selected item, as getSelectedItems copies
                            // it.
                            values.put("duration", Long.valueOf(this.items.get(i).getDuration()));
                            AlbumPhotoListActivity.this.getContentResolver()
                                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? FileProvider.getUriForFile(AlbumPhotoListActivity.this.getApplicationContext(),
                                    AlbumPhotoListActivity.this.getPackageName() + ".provider", destination)
                                    : Uri.fromFile(destination);
                            AlbumPhotoListActivity.this.getContentResolver().notifyChange(uri, null);
                            AlbumPhotoListActivity.this.addVideoRecord(destination.getPath(), source.getPath());
                        }
                    }
                } else if (this.items.get(i).getType().equals("0")) {
                    // Move branch: moveImageFile renames or copies, updates MediaStore and swaps
                    // the stored record.
                    AlbumPhotoListActivity.this.moveImageFile(source, destination, "", 0);
                } else {
                    AlbumPhotoListActivity.this.moveVideoFile(source, destination, this.items.get(i).getDuration(), 0);
                }
                // a copy or move that could not write leaves no file at the destination
                this.failed |= !destination.exists();
            }

            return null;
        }

        /**
         * Shows the dialog created by showMoveCopyDialog; the try block keeps a missing dialog
         * from stopping the task.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            try {
                AlbumPhotoListActivity.this.progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Binds photos to grid tiles and keeps each tile's check state in the shared
     * SparseBooleanArray, keyed by position. Photos load through ImageRequestManager, with a
     * rotated or brightened variant when needed; videos use thumbnailCache and ThumbnailTask. A
     * tap opens the viewer, or toggles the tile in selection mode; a long press turns selection
     * mode on and toggles the tile.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Activity used as the image loader's context and to start the viewer.
         */
        Activity activity;
        /**
         * Same object as the activity's checkedPositions when set through the constructor, so
         * toggles here are visible to the menu handlers.
         */
        SparseBooleanArray selection;
        /**
         * The activity's photos list, held by reference rather than copied.
         */
        ArrayList<MediaItem> items;

        public PhotoAdapter(Activity activity, int layoutId, ArrayList<MediaItem> items, SparseBooleanArray selection) {
            this.activity = activity;
            this.selection = selection;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Returns each item's stored view type; both the span lookup and onBindViewHolder branch
         * on it.
         */
        @Override
        public int getItemViewType(int position) {
            return this.items.get(position).getViewType();
        }

        /**
         * Every view type is inflated from the same tile layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new PhotoViewHolder(inflater.inflate(R.layout.list_item_photo, parent, false));
        }

        /**
         * Only view type 1 is filled in. It sets the tile's check look from selection, loads the
         * picture or thumbnail, and wires the tap and long-press handlers. The handlers capture
         * the position from bind time.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder.getItemViewType() == 1) {
                final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
                // SparseBooleanArray.get returns false for positions never set, so unset tiles
                // draw unchecked.
                if (this.selection.get(position)) {
                    holder.checkBox.setBackgroundResource(R.drawable.iv_photo_checked);
                    holder.selectionOverlay.setBackgroundColor(Color.parseColor("#55000000"));
                } else {
                    holder.checkBox.setBackgroundResource(0);
                    holder.selectionOverlay.setBackgroundColor(
                            AlbumPhotoListActivity.this.getResources().getColor(android.R.color.transparent));
                }

                String path = this.items.get(position).getPath();
                // A null or empty path leaves the image as it is, but the handlers below are still
                // attached.
                if (path != null && !path.equals("")) {
                    if (this.items.get(position).getType().equals("0")) {
                        holder.playIcon.setVisibility(View.GONE);
                        ImageRequest request;
                        // The plain load is used only for rotation 0 with brightness setting
                        // 0. Rotation 0 with setting 1 gets the brightness filter, and every other combination
                        // goes through rotateImage.
                        if (this.items.get(position).getRotation() != 0 || SettingsHelper.getInt(
                                AlbumPhotoListActivity.this.getApplicationContext(), "param_valid_brightness") != 0) {
                            // Both rotating branches load the file as a Bitmap so the target's
                            // setResource receives a decoded image.
                            ImageRequest bitmapRequest;
                            BitmapTarget target;
                            // A non-zero rotation with brightness setting 0 goes through
                            // rotateImage.
                            if (this.items.get(position).getRotation() != 0 && SettingsHelper.getInt(
                                    AlbumPhotoListActivity.this.getApplicationContext(), "param_valid_brightness") == 0) {
                                bitmapRequest = ImageRequestManager.with(this.activity).load("file://" + path).asBitmap();
                                target = new BitmapTarget(holder.thumbnail) {
                                    @Override
                                    public void setResource(Bitmap bitmap) {
                                        // The loaded bitmap is discarded; the file is decoded
                                        // again at full size on the main thread and scaled and
                                        // rotated by rotateImage.
                                        super.setResource(AlbumPhotoListActivity.this.rotateImage(
                                                PhotoAdapter.this.items.get(position).getPath(),
                                                PhotoAdapter.this.items.get(position).getRotation(), holder.thumbnail));
                                    }
                                };
                                bitmapRequest.into(target);
                            } else if (this.items.get(position).getRotation() == 0 && SettingsHelper.getInt(
                                    AlbumPhotoListActivity.this.getApplicationContext(), "param_valid_brightness") == 1) {
                                // Rotation 0 with setting 1 is loaded directly with the brightness
                                // transformation and no rotation.
                                request = ImageRequestManager.with(this.activity).load("file://" + path);
                                // Brightness transform with factor 0.1, applied only when rotation is 0
                                // and the brightness setting is exactly 1.
                                request.bitmapTransform(new Transformation[]{new BrightnessTransformation(this.activity, 0.1F)});
                                request.into(holder.thumbnail);
                            } else {
                                // All other combinations, such as a non-zero rotation with setting
                                // 1 or any rotation with a setting other than 0 or 1, are drawn
                                // through rotateImage without the brightness filter.
                                bitmapRequest = ImageRequestManager.with(this.activity).load("file://" + path).asBitmap();
                                target = new BitmapTarget(holder.thumbnail) {
                                    @Override
                                    public void setResource(Bitmap bitmap) {
                                        super.setResource(AlbumPhotoListActivity.this.rotateImage(
                                                PhotoAdapter.this.items.get(position).getPath(),
                                                PhotoAdapter.this.items.get(position).getRotation(), holder.thumbnail));
                                    }
                                };
                                bitmapRequest.into(target);
                            }
                        } else {
                            // Rotation 0 with setting 0: the file is loaded as is.
                            request = ImageRequestManager.with(this.activity).load("file://" + path);
                            request.into(holder.thumbnail);
                        }
                    } else {
                        // Once present, the cached value is used even if it is still null, so that
                        // tile stays blank until it is rebound after the task stores a bitmap.
                        if (AlbumPhotoListActivity.this.thumbnailCache.containsKey(path)) {
                            holder.thumbnail.setImageBitmap(AlbumPhotoListActivity.this.thumbnailCache.get(path));
                        } else {
                            // The task sets the thumbnail on this holder's ImageView once it has
                            // one.
                            new ThumbnailTask(holder.thumbnail).execute(new String[]{path});
                            // The path is marked right after the task starts, so rebinding the
                            // same path doesn't start a second task.
                            AlbumPhotoListActivity.this.thumbnailCache.put(path, null);
                        }

                        // Only video tiles show the play icon; photo tiles hide it.
                        holder.playIcon.setVisibility(View.VISIBLE);
                    }
                }

                // In selection mode a tap toggles the tile and updates the select-all state;
                // otherwise it opens the viewer at this position.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AlbumPhotoListActivity.this.selectionMode) {
                            // The new look is applied to the views found in the tapped tile, and
                            // then the selection entry is flipped.
                            boolean checked = PhotoAdapter.this.selection.get(position);
                            Log.e("value", "" + checked);
                            ImageButton checkButton = (ImageButton) view.findViewById(R.id.rememberMeCheckBox);
                            ImageView overlay = (ImageView) view.findViewById(R.id.picture);
                            if (checked) {
                                checkButton.setBackgroundResource(0);
                                overlay.setBackgroundColor(
                                        AlbumPhotoListActivity.this.getResources().getColor(android.R.color.transparent));
                            }

                            if (!checked) {
                                checkButton.setBackgroundResource(R.drawable.iv_photo_checked);
                                overlay.setBackgroundColor(Color.parseColor("#55000000"));
                            }

                            PhotoAdapter.this.selection.put(position, !checked);
                            // The checked tiles are counted again after each toggle; a count of
                            // zero leaves selection mode.
                            int selectedCount = PhotoAdapter.this.countSelected();
                            if (selectedCount == 0) {
                                AlbumPhotoListActivity.this.selectionMode = false;
                                AlbumPhotoListActivity.this.all = false;
                            }

                            Log.d("TAG", "onClick: " + selectedCount + "----" + PhotoAdapter.this.items.size());
                            // When every tile is checked, all is set and the icon shows
                            // select-all; otherwise all is cleared and the icon is switched back.
                            if (selectedCount == PhotoAdapter.this.items.size()) {
                                AlbumPhotoListActivity.this.all = true;
                                AlbumPhotoListActivity.this.menu.findItem(R.id.menu_selectall)
                                        .setIcon(R.drawable.iv_selectall);
                                return;
                            }
                            AlbumPhotoListActivity.this.all = false;
                            AlbumPhotoListActivity.this.menu.findItem(R.id.menu_selectall)
                                    .setIcon(R.drawable.ic_unselectall);
                            return;
                        }
                        // Outside selection mode the viewer opens at the tapped position.
                        Intent intent = new Intent(PhotoAdapter.this.activity, ImageSlidingActivity.class);
                        Log.e("position", "" + position);
                        intent.putExtra("position", position);
                        // The whole display list goes to the viewer through a static setter rather
                        // than the intent; the intent carries only the position.
                        ImageSlidingActivity.setMediaList(AlbumPhotoListActivity.this.photos);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Request code 49 is what onActivityResult checks before merging the
                        // viewer's result.
                        AlbumPhotoListActivity.this.startActivityForResult(intent, 49);
                        AlbumPhotoListActivity.this.show_admob_interstitial();
                    }
                });
                // A long press turns selection mode on, then toggles the tile and updates the
                // select-all state the same way a tap does in selection mode. Returning true
                // consumes the press so no tap follows it.
                holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        AlbumPhotoListActivity.this.selectionMode = true;
                        if (AlbumPhotoListActivity.this.selectionMode) {
                            boolean checked = PhotoAdapter.this.selection.get(position);
                            Log.e("value", "" + checked);
                            ImageButton checkButton = (ImageButton) view.findViewById(R.id.rememberMeCheckBox);
                            ImageView overlay = (ImageView) view.findViewById(R.id.picture);
                            if (checked) {
                                checkButton.setBackgroundResource(0);
                                overlay.setBackgroundColor(
                                        AlbumPhotoListActivity.this.getResources().getColor(android.R.color.transparent));
                            }

                            if (!checked) {
                                checkButton.setBackgroundResource(R.drawable.iv_photo_checked);
                                overlay.setBackgroundColor(Color.parseColor("#55000000"));
                            }

                            PhotoAdapter.this.selection.put(position, !checked);
                            int selectedCount = PhotoAdapter.this.countSelected();
                            // A long press that unchecks the last checked tile turns selection
                            // mode off again at once.
                            if (selectedCount == 0) {
                                AlbumPhotoListActivity.this.selectionMode = false;
                                AlbumPhotoListActivity.this.all = false;
                            }

                            MenuItem selectAllItem;
                            int icon;
                            if (selectedCount == PhotoAdapter.this.items.size()) {
                                AlbumPhotoListActivity.this.all = true;
                                selectAllItem = AlbumPhotoListActivity.this.menu.findItem(R.id.menu_selectall);
                                icon = R.drawable.iv_selectall;
                            } else {
                                AlbumPhotoListActivity.this.all = false;
                                selectAllItem = AlbumPhotoListActivity.this.menu.findItem(R.id.menu_selectall);
                                icon = R.drawable.ic_unselectall;
                            }

                            selectAllItem.setIcon(icon);
                        }

                        return true;
                    }
                });
            }
        }

        /**
         * Counts true entries for positions 0 to size-1, so keys beyond the current list are
         * ignored. The Integer result is unboxed when callers compare it with an int.
         */
        public Integer countSelected() {
            Integer count = 0;

            for (int i = 0; i < this.items.size(); ++i) {
                if (this.selection.get(i)) {
                    count = count + 1;
                }
            }

            return count;
        }

        /**
         * Returns new MediaItems for the checked positions, in grid order, carrying only type,
         * path and duration. The delete, hide and move code looks up the other fields in the
         * stored lists by path.
         */
        public ArrayList<MediaItem> getSelectedItems() {
            ArrayList<MediaItem> selected = new ArrayList<>();

            for (int i = 0; i < this.items.size(); ++i) {
                if (this.selection.get(i)) {
                    MediaItem item = new MediaItem();
                    item.setType(this.items.get(i).getType());
                    item.setPath(this.items.get(i).getPath());
                    item.setDuration(this.items.get(i).getDuration());
                    selected.add(item);
                }
            }

            return selected;
        }

        /**
         * Builds a new array with every position set to true. The caller stores it as
         * checkedPositions and attaches a new adapter so the tiles redraw.
         */
        public SparseBooleanArray selectAll() {
            SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();

            for (int index = 0; index < this.items.size(); ++index) {
                sparseBooleanArray.put(index, true);
            }

            return sparseBooleanArray;
        }

        /**
         * Holds one tile's views; selectionOverlay and checkBox show the check state and playIcon
         * is shown only for videos.
         */
        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageButton checkBox;
            ImageView selectionOverlay;
            ImageView playIcon;
            RelativeLayout container;

            public PhotoViewHolder(View view) {
                super(view);
                // Ad rows carry no photo views
                if (!(itemView instanceof AdView)) {
                    this.thumbnail = (ImageView) view.findViewById(R.id.ivPhoto);
                    this.checkBox = (ImageButton) view.findViewById(R.id.rememberMeCheckBox);
                    this.selectionOverlay = (ImageView) view.findViewById(R.id.picture);
                    this.playIcon = (ImageView) view.findViewById(R.id.ivVideoPlay);
                    this.container = (RelativeLayout) view.findViewById(R.id.lay_rel);
                }
            }
        }
    }

    /**
     * Makes one video thumbnail off the UI thread, puts it in thumbnailCache under its path and
     * sets it on the ImageView the tile had when the task started.
     */
    private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        String path;
        private ImageView imageView;

        public ThumbnailTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * The result is cached even when it is null, so a path whose thumbnail failed is not
         * retried while its key stays in the map.
         */
        @Override
        public Bitmap doInBackground(String... paths) {
            this.path = paths[0];
            Bitmap bitmap = AlbumPhotoListActivity.this.createVideoThumbnail(paths[0]);
            AlbumPhotoListActivity.this.thumbnailCache.put(this.path, bitmap);
            return bitmap;
        }

        /**
         * A cancelled task drops its bitmap; otherwise a non-null bitmap is set on the view held
         * since construction.
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (this.isCancelled()) {
                bitmap = null;
            }

            ImageView target = this.imageView;
            if (target != null && bitmap != null) {
                target.setImageBitmap(bitmap);
            }
        }
    }

    // Polls until a PIN has been set, then retries hiding
    private class WaitPasswordTask extends AsyncTask<String, Void, String> {
        private WaitPasswordTask() {
        }

        /**
         * Reads the pin-lock flag and the stored PIN again and again until the flag is true and a
         * PIN string is present, then returns.
         */
        @Override
        public String doInBackground(String... params) {
            boolean pinEnabled;
            String pin;
            do {
                pinEnabled = PreferenceUtils.getBoolean(AlbumPhotoListActivity.this.getApplicationContext(), AppConfig.pinLockKey);
                pin = PreferenceUtils.getString(AlbumPhotoListActivity.this.getApplicationContext(), "passwordpin");
            } while (!pinEnabled || pin == null);

            return null;
        }

        /**
         * Runs on the UI thread once a PIN exists; hidePhotos now takes its PIN branch and hides
         * whatever is checked at that moment.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            AlbumPhotoListActivity.this.hidePhotos();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
