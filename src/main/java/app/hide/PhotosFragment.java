/*
 * Shows the photos recorded in AlbumPrefs' JSON photo list as a three-column grid. The user can
 * select some of them to share, delete, move or copy into an album folder, or hide into
 * AppConfig.hiddenPath. LoadPhotosTask parses and sorts the stored list, turns its epoch dates
 * into display strings and hands the result to PhotoAdapter, whose position-keyed
 * SparseBooleanArray drives getSelectedPaths. Each operation task changes files, MediaStore rows
 * and the stored JSON together, then calls reloadPhotos to rebuild the grid. The static
 * selectMode, the shared progressDialog and targetFolder tie these pieces together, and a move
 * needs showAlbumPicker, then showMoveOrCopyDialog to set targetFolder, before MovePhotosTask
 * runs.
 */
package app.hide;

import android.Manifest;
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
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
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import imageloader.ImageRequest;
import imageloader.ImageRequestManager;
import target.BitmapTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import model.Album;
import model.HiddenVideo;
import model.MediaItem;
import transform.Transformation;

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

import mobi.rallerel.photo.video.photogallery.photography.hdgallery.ImageSlidingActivity;
import mobi.rallerel.photo.video.photogallery.photography.hdgallery.MainActivity;
import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;

/**
 * Two lists matter here. photos is rebuilt by each LoadPhotosTask and passed to the viewer, while
 * displayedPhotos is assigned by the PhotoAdapter constructor. Since the adapter is built from
 * photos, both name the same list after each load, so a position means the same item in the grid,
 * in the selection and in the viewer.
 */
public class PhotosFragment extends Fragment
{
    public ProgressBar loadingBar;
    public View rootView;
    public ArrayList<MediaItem> photos;
    Activity activity;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    public LoadPhotosTask loadTask;
    public ArrayList<MediaItem> displayedPhotos;
    SparseBooleanArray selectedItems;
    /**
     * Static, so it is shared by every instance and read by onPrepareOptionsMenu together with
     * VideoFragment.selectionMode. A long click sets it; deselecting the last item, toggling
     * select-all off, or any load clears it.
     */
    public static boolean selectMode;
    /**
     * Folder that MovePhotosTask writes into. It is set from an album path by showMoveOrCopyDialog
     * and by the add-album save button: a file gives its parent folder, an empty directory gives
     * itself, and a non-empty directory leaves the previous value in place.
     */
    String targetFolder;
    public ArrayList<Album> albums;
    private PhotoAdapter adapter;
    ListView albumList;
    /**
     * Static adapter of the album list in the picker dialog. showAlbumPicker replaces it and the
     * add-album save button refreshes it, so the picker shows a newly created album without being
     * reopened.
     */
    public static AlbumAdapter2 albumAdapter;
    /**
     * Records whether the last toggleSelectAll call selected everything, so the next call clears
     * instead.
     */
    boolean selectAllToggled = false;
    /**
     * True only for the first load started by loadPhotos; reloadPhotos clears it so later
     * refreshes run without the progress bar.
     */
    boolean showLoading = false;
    /**
     * Set when the user agrees to create a lock; onResume cancels it if the lock is still not set
     * on return.
     */
    PasswordWaitTask passwordWaitTask;

    /**
     * One dialog shared by the delete, hide and move tasks. Each onPreExecute replaces it, each
     * onPostExecute dismisses it, and onProgressUpdate writes "k/n" counts into it.
     */
    ProgressDialog progressDialog = null;
    /**
     * Indexed by month - 1, where month is Calendar.MONTH + 1: March has MONTH 2, so month is 3
     * and monthNames[2] is "March".
     */
    String[] monthNames = {"January","February","March","April","May","June","July","August","September","October","November","December"};
    Gson gson = new Gson();
    /**
     * Gson cannot see a generic element type through a plain Class, so this TypeToken carries
     * List<MediaItem> for every fromJson call on the stored photo list.
     */
    Type photoListType = new TypeToken<List<MediaItem>>(){}.getType();


    /**
     * Copies the bytes of sourceFile into destFile, creating or truncating it, and returns true
     * once done. Equal absolute paths return false with both files untouched, because opening the
     * output stream first would empty the very file about to be read. An IOException from either
     * stream reaches the caller, which is how moveFileAndUpdateMedia, the hide task and the copy
     * branch of MovePhotosTask notice a failed copy.
     */
    private boolean copyFile(File sourceFile, File destFile) throws IOException {

        if (sourceFile.getAbsolutePath().toString()
                .equals(destFile.getAbsolutePath().toString())) {
            return false;
        }

        FileInputStream fis = new FileInputStream(sourceFile);
        FileOutputStream fos = new FileOutputStream(destFile);
        byte[] buffer = new byte[1024];
        int length = 0;
        // read returns -1 at end of file, and the loop also stops on 0, which FileInputStream
        // returns only for a zero-length buffer. Each pass writes exactly the bytes just read, at
        // most 1024.
        while ((length = fis.read(buffer)) > 0) {
            fos.write(buffer, 0, length);
        }
        fis.close();
        fos.close();

        return true;
    }

    @Override
    public void onDestroy(){
        // An unfinished load is cancelled before super.onDestroy(). A cancelled AsyncTask never reaches
        // onPostExecute, so no adapter is attached after this point.
        if((loadTask!=null) && (loadTask.getStatus()!=AsyncTask.Status.FINISHED))
            loadTask.cancel(true);
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Back from the lock screens without a lock set: the hide that waited for one is given up.
        if (passwordWaitTask != null && !(PreferenceUtils.getBoolean(getActivity(), AppConfig.pinLockKey) && PreferenceUtils.getString(getActivity(), "passwordpin") != null))
            passwordWaitTask.cancel(false);
    }
    /**
     * Decodes the whole file, scales it to 512 px wide keeping the aspect ratio, then rotates it
     * by angle degrees through a Matrix. Any exception, including the one raised when the file
     * does not decode and d is null, returns null instead of propagating, so a bad file never
     * breaks binding.
     */
    public Bitmap loadRotatedBitmap(String path, int angle, ImageView imageView)
    {
        try
        {
            Bitmap d = BitmapFactory.decodeFile(path);
            // Multiplying before dividing keeps integer precision: a 4000 x 3000 photo gives 3000
            // * 512 / 4000 = 384, so the scaled bitmap is 512 x 384 before rotation.
            int nh = d.getHeight() * 512 / d.getWidth();
            Bitmap scaled = Bitmap.createScaledBitmap(d, 512, nh, true);
            Matrix m = new Matrix();
            m.postRotate(angle);
            return Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), m, true);
        }
        catch (Exception e)
        {
            return null;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_photos,container,false);
        // Photos load here only when storage access is already granted. Otherwise
        // checkStoragePermission sends the request and returns false, and the grid stays without
        // an adapter until loadPhotos is called.
        if(checkStoragePermission())
            loadPhotos();
        // Needed so the host activity calls onPrepareOptionsMenu on this fragment; the invalidate
        // below then reruns it with selectMode just cleared by loadPhotos, so the normal menu
        // shows.
        setHasOptionsMenu(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().invalidateOptionsMenu();
        }
        return rootView;
    }
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Kept because the tasks use this field rather than getActivity(); the cast means the
        // fragment must be attached to an Activity.
        this.activity = (Activity)context;
    }

    /**
     * Moves one file and keeps the media index in step. A rename is tried first; if that fails,
     * the bytes are copied and the source deleted. Either way the MediaStore row for the old path
     * is removed, a row for the new path is inserted with DATE_TAKEN from the file's modification
     * time, observers are notified, and replaceMediaRecord swaps the stored JSON entry. If the
     * copy throws, the method returns before touching the index, leaving the source as it was.
     */
    public void moveFileAndUpdateMedia(File sourceFile, File destFile, String afiNetPath, int isHide) {
        // File.equals compares the path strings, so a call with the same path on both sides does
        // nothing at all.
        if (!sourceFile.equals(destFile)) {

            // renameTo only succeeds within one file system, which is why the copy path below
            // exists, for example when moving onto a removable card.
            if (sourceFile.renameTo(destFile)) {
                // The old row is deleted before the new one is inserted, so the index never lists
                // both paths for one photo.
                getActivity()
                        .getContentResolver()
                        .delete(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA
                                        + "=?", new String[]{sourceFile.getPath()});
                ContentValues newCV = new ContentValues();
                newCV.put(MediaStore.Images.Media.DATA, destFile.getPath());
                newCV.put(MediaStore.Images.Media.DATE_TAKEN,
                        destFile.lastModified());

                getActivity().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newCV);
                Uri contentUri;
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    contentUri= FileProvider.getUriForFile(getActivity(),getActivity().getPackageName()+".provider",destFile);
                }else {
                    contentUri=Uri.fromFile(destFile);
                }
                getActivity().getContentResolver().notifyChange(contentUri, null);

            } else {
                try {
                    copyFile(sourceFile, destFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                getActivity()
                        .getContentResolver()
                        .delete(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA
                                        + "=?", new String[]{sourceFile.getPath()});
                ContentValues newCV = new ContentValues();
                newCV.put(MediaStore.Images.Media.DATA, destFile.getPath());
                newCV.put(MediaStore.Images.Media.DATE_TAKEN,
                        destFile.lastModified());
                getActivity().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newCV);
                Uri contentUri;
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    contentUri= FileProvider.getUriForFile(getActivity(),getActivity().getPackageName()+".provider",destFile);
                }else {
                    contentUri=Uri.fromFile(destFile);
                }                getActivity().getContentResolver().notifyChange(contentUri, null);
                // The source is deleted only after the copy and the index update, so a failed copy
                // never loses the photo.
                sourceFile.delete();
            }

            // Runs after the insert above because replaceMediaRecord looks up the new path in
            // MediaStore to build the replacement entry.
            replaceMediaRecord(destFile.getPath(), sourceFile.getPath());

        }

    }
    /**
     * Used after a copy. It reads the MediaStore row of the new file, builds a MediaItem from it
     * and appends it to the stored JSON list, leaving the source's entry in place. The new item
     * gets the rotation of the stored entry whose path is oldImageUrl, found through MediaItem's
     * equals on an item carrying only that path; without such an entry nothing is appended. The
     * list is written back once, after the loop.
     */
    public void copyMediaRecord(String newImageUrl, String oldImageUrl) {

        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.ORIENTATION};
        String whereCondition = MediaStore.Images.Media.DATA + "=?";

        // Looks up the media record of the new file
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, whereCondition, new String[]{newImageUrl}, null);

        if (cursor != null) {
            int imageAlbumIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int albumIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int titleIndex = cursor
                    .getColumnIndex(MediaStore.Video.Media.TITLE);
            int orientationIndex = cursor
                    .getColumnIndex(MediaStore.Video.Media.ORIENTATION);
            // Starting value. It is written back as it is when the stored JSON is empty, so the
            // store is rewritten even then.
            ArrayList<MediaItem> mediaItems = AlbumPrefs.getPhotoList(getActivity());
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String title = cursor.getString(titleIndex);
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                try {
                    MediaItem newmediaItem = new MediaItem();
                    newmediaItem.setPath(data);
                    newmediaItem.setTitle(title);
                    newmediaItem.setDateTaken(dateTaken);
                    newmediaItem.setDateModified(dateModified);
                    newmediaItem.setBucketName(cursor.getString(imageAlbumIndex));
                    newmediaItem.setBucketId(cursor.getString(albumIdIndex));
                    newmediaItem.setDuration("0");
                    newmediaItem.setResolution("");
                    if (!AlbumPrefs.getPhotoJson(getActivity()).equals("")) {
                        mediaItems = gson.fromJson(AlbumPrefs.getPhotoJson(getActivity()), photoListType);
                        MediaItem oldmediaItem = new MediaItem();
                        oldmediaItem.setPath(oldImageUrl);
                        if (mediaItems.contains(oldmediaItem)) {
                            if (mediaItems.indexOf(oldmediaItem) != -1) {
                                int pos = mediaItems.indexOf(oldmediaItem);
                                // Carrying the rotation over makes the copy's thumbnail turn the
                                // same way as the original's.
                                newmediaItem.setRotation((mediaItems.get(pos)).getRotation());

                                mediaItems.add(newmediaItem);

                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // also skips the following row
                    i++;
                }
            }

            cursor.close();
            AlbumPrefs.setPhotoJson(getActivity(), gson.toJson(mediaItems));
        }


    }
    /**
     * Asks before deleting. Yes starts DeletePhotosTask on the given paths and closes the dialog.
     * No just cancels, and so does tapping outside, since the dialog is cancelable.
     */
    public void confirmDelete(final ArrayList<String> paths) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        builder.setMessage("Do you want to Delete it?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DeletePhotosTask deleteTask = new DeletePhotosTask(paths);
                deleteTask.execute();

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
     * position indexes albums as loaded by showAlbumPicker. The folder rule runs here, before the
     * user picks, so targetFolder is already set when MovePhotosTask starts. Choice 0 moves, 1
     * copies and 2 cancels; the two real choices pack the same four values for MovePhotosTask and
     * differ only in the move flag.
     */
    public void showMoveOrCopyDialog(final ArrayList<String> paths,final int position) {
        File file = new File(albums.get(position).getCoverPath());

        if (!file.isDirectory()) {
            targetFolder = file.getParent().toString();
        } else if (file.listFiles().length == 0) {

            targetFolder = file.getPath().toString();
        }
        CharSequence[] items ;
        List<String> strings = new ArrayList<>();
        strings.add("Move");
        strings.add("Copy");
        strings.add("Cancel");
        items = strings.toArray(new String[strings.size()]);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // Layout read by MovePhotosTask.doInBackground: [0] the selected paths, [1]
                    // the album cover path, [2] the move flag, [3] the album name used in the
                    // result toast.
                    Object[] objects = new Object[4];
                    objects[0] = paths;
                    objects[1] = albums.get(position).getCoverPath();
                    objects[2] = true; // isMove
                    objects[3] = albums.get(position).getName();
                    // An empty list never starts the task; only a toast is shown.
                    if (paths.size() > 0)
                        new MovePhotosTask().execute(objects);
                    else
                        Toast.makeText(getActivity(), "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();

                } else if (item == 1) {
                    Object[] objects = new Object[4];
                    objects[0] = paths;
                    objects[1] = albums.get(position).getCoverPath();
                    objects[2] = false; // isMove
                    objects[3] = albums.get(position).getName();
                    if (paths.size() > 0)
                        new MovePhotosTask().execute(objects);
                    else
                        Toast.makeText(getActivity(), "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();

                }else {
                    if (item==2){
                        dialog.cancel();
                    }
                    return;
                }
                dialog.dismiss();

            }
        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Formats a DATE_MODIFIED value, which MediaStore keeps in seconds, hence the factor of 1000.
     * Text that does not parse as a long, null included, falls back to the current time. Fields
     * are not zero-padded: 5 March 2021 09:07:03 comes out as "5 March 2021 9 :7 :3".
     */
    public String formatEpochSeconds(String val) {
        Calendar calendar = Calendar.getInstance();


        try {
            calendar.setTimeInMillis((Long.parseLong(val) * 1000));
        } catch (NumberFormatException e) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return day + " " + monthNames[month - 1] + " " + year + " " + hour + " :" + minute + " :" + second;
    }
    /**
     * If either fragment is in selection mode, the menu shows the selection actions (hide, delete,
     * album, select all, share) and hides sort, settings and add folder. Otherwise the two groups
     * swap.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (selectMode || VideoFragment.selectionMode) {
            menu.findItem(R.id.menu_hide).setVisible(true);
            menu.findItem(R.id.menu_delete).setVisible(true);
            menu.findItem(R.id.menu_album).setVisible(true);
            menu.findItem(R.id.menu_selectall).setVisible(true);
            menu.findItem(R.id.menu_share).setVisible(true);

            menu.findItem(R.id.menu_sort).setVisible(false);
            menu.findItem(R.id.menu_setting).setVisible(false);
            menu.findItem(R.id.action_add_folder).setVisible(false);
        } else {
            menu.findItem(R.id.menu_hide).setVisible(false);
            menu.findItem(R.id.menu_delete).setVisible(false);
            menu.findItem(R.id.menu_album).setVisible(false);
            menu.findItem(R.id.menu_selectall).setVisible(false);
            menu.findItem(R.id.menu_share).setVisible(false);

            menu.findItem(R.id.menu_sort).setVisible(true);
            menu.findItem(R.id.menu_setting).setVisible(true);
            menu.findItem(R.id.action_add_folder).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }
    /**
     * Builds parentDirectory + "/PhotoGallery/Pictures/" + albumName, and mkdirs creates any
     * missing parents. An existing directory is left alone. If the path exists as a plain file,
     * mkdirs fails and only the "not created" line is printed.
     */
    public void createAlbum(String parentDirectory, String albumName) {
        File dir = new File(parentDirectory + "/PhotoGallery/Pictures/" + albumName); // Creating Folder on Sdcard
        if (!dir.exists() || !dir.isDirectory()) {
            try {
                if (dir.mkdirs()) {
                    System.out.println("Album created");
                } else {
                    System.out.println("Album is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Log.e("is directory","true");
        }

    }
    /**
     * Opens the album chooser for a move or copy of paths. albums is reloaded from AlbumLoader and
     * shown through the static albumAdapter, so list positions match albums indexes. Tapping an
     * album hands that position to showMoveOrCopyDialog and closes the picker. "Add album" opens
     * showAddAlbumDialog, which reloads albums and the same adapter while the picker stays open.
     */
    public void showAlbumPicker(final ArrayList<String> paths) {
        albums = new ArrayList<>();
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.lout_photomove_dialogue, null);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();
        final TextView addAlbum = (TextView) dialogView.findViewById(R.id.tvAddAlbum);
        final TextView cancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        final TextView okay = (TextView) dialogView.findViewById(R.id.tvOkay);
        albumList = (ListView) dialogView.findViewById(R.id.listAlbum);
        albumAdapter = new AlbumAdapter2(getActivity());
        albumList.setAdapter(albumAdapter);
        // The layout's left label is blanked and its right one relabeled "Cancel", so the only
        // dismiss action is the okay view, wired below to cancel.
        cancel.setText("");
        okay.setText("Cancel");
        okay.setTextColor(getResources().getColor(R.color.tabsScrollColor));
        AlbumLoader albumLoader=new AlbumLoader();
        albums=albumLoader.loadAlbums(getActivity());
        albumAdapter.setItems(albums, "");

        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMoveOrCopyDialog(paths,position);
                dialog.dismiss();
            }
        });
        addAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddAlbumDialog();
            }
        });

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // The dialog is sized after show(), once its window is laid out: 80 % of screen width by
        // 70 % of height. For example, 1080 x 1920 gives 864 x 1344, truncated by intValue.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Double width = metrics.widthPixels * 0.8;
        Double height = metrics.heightPixels * 0.7;
        dialog.getWindow().setLayout(width.intValue(), height.intValue());
    }
    /**
     * Same format as formatEpochSeconds, but takes milliseconds (DATE_TAKEN), and the empty string
     * is checked explicitly and also maps to the current time.
     */
    public String formatEpochMillisOrNow(String etime) {
        // etime must not be null, because equals runs on it first and only NumberFormatException
        // is caught.
        Calendar calendar = Calendar.getInstance();
        try {
            if (etime.equals("")) {
                calendar.setTimeInMillis(System.currentTimeMillis());
            } else {
                calendar.setTimeInMillis(Long.parseLong(etime));
            }
        } catch (NumberFormatException e) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return day + " " + monthNames[month - 1] + " " + year + " " + hour + " :" + minute + " :" + second;
    }
    /**
     * Used after a move. It reads the MediaStore row of the new path, builds a MediaItem from it
     * with the rotation of the stored entry for oldImageUrl, and puts it at that entry's index.
     * Keeping the index keeps the stored order, which order 4 in LoadPhotosTask shows as is. A
     * path with no stored entry leaves the list unchanged, and the list is written back once after
     * the loop.
     */
    public void replaceMediaRecord(String newImageUrl, String oldImageUrl) {

        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.ORIENTATION};
        String whereCondition = MediaStore.Images.Media.DATA + "=?";

        // Looks up the media record of the new file
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, whereCondition, new String[]{newImageUrl}, null);
        if (cursor != null) {
            int imageAlbumIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int albumIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int titleIndex = cursor
                    .getColumnIndex(MediaStore.Video.Media.TITLE);
            int orientationIndex = cursor
                    .getColumnIndex(MediaStore.Video.Media.ORIENTATION);
            ArrayList<MediaItem> mediaItems = AlbumPrefs.getPhotoList(getActivity());
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String title = cursor.getString(titleIndex);
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                try {
                    MediaItem newmediaItem = new MediaItem();
                    newmediaItem.setPath(data);
                    newmediaItem.setTitle(title);
                    newmediaItem.setDateTaken(dateTaken);
                    newmediaItem.setDateModified(dateModified);
                    newmediaItem.setBucketName(cursor.getString(imageAlbumIndex));
                    newmediaItem.setBucketId(cursor.getString(albumIdIndex));
                    newmediaItem.setDuration("0");
                    newmediaItem.setResolution("");
                    if (!AlbumPrefs.getPhotoJson(getActivity()).equals("")) {
                        mediaItems = gson.fromJson(AlbumPrefs.getPhotoJson(getActivity()), photoListType);
                        MediaItem oldmediaItem = new MediaItem();
                        oldmediaItem.setPath(oldImageUrl);
                        if (mediaItems.contains(oldmediaItem)) {
                            if (mediaItems.indexOf(oldmediaItem) != -1) {
                                int pos = mediaItems.indexOf(oldmediaItem);
                                newmediaItem.setRotation((mediaItems.get(pos)).getRotation());

                                // Removing and then inserting at the same pos replaces the entry
                                // in place; add(newmediaItem) alone would move the photo to the
                                // end.
                                mediaItems.remove(pos);
                                mediaItems.add(pos, newmediaItem);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // also skips the following row
                    i++;
                }
            }
            AlbumPrefs.setPhotoJson(getActivity(), gson.toJson(mediaItems));
            cursor.close();
        }


    }



        /**
         * Sends all paths in one ACTION_SEND_MULTIPLE intent with a single image/jpeg type and the
         * Uris in EXTRA_STREAM. On N and later the Uris are built through the same FileProvider
         * rule as in moveFileAndUpdateMedia.
         */
        public void shareImages(ArrayList<String> paths) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        intent.setType("image/jpeg"); /* This example is sharing jpeg images. */
        ArrayList<Uri> files = new ArrayList<>();
        for (String path : paths) {
            Uri imageUri;
            File file = new File(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(getActivity(),
                        getActivity().getPackageName() + ".provider", file);
            } else {
                imageUri = Uri.fromFile(file);
            }
            files.add(imageUri);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(intent);


    }
    /**
     * adapter is assigned only in LoadPhotosTask.onPostExecute, so this and the other *Selected
     * methods need a finished load before they are called.
     */
    public void shareSelected() {
        ArrayList<String> paths = adapter.getSelectedPaths();
        if (paths.size() > 0) {
            shareImages(paths);
        }  else {
            Toast.makeText(getActivity(),
                    "Please select at least one photo first!..",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Dialog for creating an album folder. A spinner lists "Internal Storage" first, then one
     * entry per path from AlbumLoader.getExternalStoragePaths. albumPathList is kept in the same
     * order and saved as JSON through AlbumPrefs.setAlbumFolders. Save with a non-empty name
     * creates the folder, points targetFolder at it and refreshes albums and the static
     * albumAdapter; the dialog closes on save whether or not a name was typed.
     */
    public void showAddAlbumDialog(){
        final List<String> albumPathList;
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.lout_add_album, null);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        final EditText albumName = dialogView.findViewById(R.id.etAlbumName);
        TextView cancel = dialogView.findViewById(R.id.tvCancel);
        TextView save = dialogView.findViewById(R.id.tvSave);


        Spinner storage = dialogView.findViewById(R.id.storage);
        List<String> storageList;
        Gson gson = new Gson();
        Type stringList = new TypeToken<List<String>>() {
        }.getType();
        // Both branches start from an empty list, so the saved folder list is rebuilt from scratch
        // each time this dialog opens.
        if (AlbumPrefs.getAlbumFolders(getActivity()).equals("")) {
            albumPathList = new ArrayList<>();
        } else {
            albumPathList = new ArrayList<>();
        }
        storageList = new ArrayList<>();
        storageList.add("Internal Storage");
        // Index 0 of albumPathList always matches "Internal Storage". Before Lollipop the path
        // depends on the storage: emulated storage, and storage that is not mounted, both use the
        // external storage directory, while mounted non-emulated storage uses the
        // EMULATED_STORAGE_TARGET environment variable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            albumPathList.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        else {
            Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            boolean isExtStorageEmulated = Environment.isExternalStorageEmulated();
            if (isExtStorageEmulated)
                albumPathList.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            else if (isSDPresent)
                albumPathList.add(System.getenv("EMULATED_STORAGE_TARGET") + "/PhotoGallery/Pictures");
            else
                albumPathList.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        }
        AlbumLoader albumLoader= new AlbumLoader();
        for (String path : albumLoader.getExternalStoragePaths()) {
            Log.e("sdcard path",""+ path);
            // Only the last path segment is kept, so "/storage/sdcard1" shows as "sdcard1", and
            // the saved path is rebuilt under "/storage/" from that name.
            int lastIndex = path.lastIndexOf('/');
            String displayName = path.substring(lastIndex + 1);
            storageList.add(displayName);
            albumPathList.add("/storage/" + displayName + "/PhotoGallery/Pictures");

        }
        AlbumPrefs.setAlbumFolders(getActivity(), gson.toJson(albumPathList));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, storageList);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        storage.setAdapter(adapter);
        // Both callbacks are empty; the save button reads getSelectedItemPosition itself, so the
        // choice only matters at save time.
        storage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });




        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (albumName.getText().length() > 0) {
                    String dpath = "";
                    // Position 0 is internal storage. Any other position rebuilds "/storage/" plus
                    // the spinner label, matching how albumPathList was filled above.
                    if (storage.getSelectedItemPosition() == 0) {

                        dpath = Environment.getExternalStorageDirectory().getPath();

                    } else {
                        dpath = "/storage/" + storage.getSelectedItem().toString();
                        Log.e("parentdirectory", "" + dpath);
                    }
                    createAlbum(dpath, albumName.getText().toString());
                    String albumpath = albumName.getText().toString();

                    // Same folder rule as showMoveOrCopyDialog. A freshly created album is an
                    // empty directory, so targetFolder becomes the album itself. If mkdirs failed,
                    // the path is not a directory and its parent, the Pictures folder, is used. An
                    // album that already existed with files leaves targetFolder unchanged.
                    File file = new File(dpath + "/PhotoGallery/Pictures/" + albumpath);

                    if (!file.isDirectory()) {
                        targetFolder = file.getParent().toString();
                    } else if (file.listFiles().length == 0) {

                        targetFolder = file.getPath().toString();
                    }
                    AlbumLoader albumLoader = new AlbumLoader();
                    albums = albumLoader.loadAlbums(getActivity());
                    // albumAdapter was set by showAlbumPicker, whose add button opens this dialog,
                    // so the open picker shows the new album.
                    albumAdapter.setItems(albums, targetFolder);
                }
                dialog.dismiss();

            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    /**
     * Starts the move/copy flow with the current selection; with nothing selected only a toast
     * appears.
     */
    public void moveSelected() {
        ArrayList<String>paths=adapter.getSelectedPaths();
        if (paths.size() > 0) {
            showAlbumPicker(paths);
        } else {
            Toast.makeText(getActivity(),
                    "Please select at least one photo first!..",
                    Toast.LENGTH_SHORT).show();
        }

    }
    // Ensure that hidden directory exists
    public void ensureHiddenDirectory() {
        File f = new File(AppConfig.hiddenPath);
        if (!f.exists() || !f.isDirectory()) {
            try {
                // The result of mkdirs is not checked. If the folder cannot be made, each rename
                // and copy into it in HidePhotosTask fails instead.
                f.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Directory exist");

        }
    }
    /**
     * Confirms before deleting the current selection; with nothing selected only a toast appears.
     */
    @SuppressLint("WrongConstant")
    public void deleteSelected() {
        final ArrayList<String> paths = adapter.getSelectedPaths();
        if (paths.size() > 0)
            confirmDelete(paths);
        else
            Toast.makeText(getActivity(), "Please select at least one photo first!..",
                    Toast.LENGTH_SHORT).show();
    }
    /**
     * Hiding is allowed only when the pin lock flag is on and a PIN string is stored. In that case
     * the hidden folder is ensured and HidePhotosTask runs on the selection; otherwise the user is
     * asked to set a lock first. Agreeing starts PasswordWaitTask before opening SecurityQuestion,
     * so once a lock appears this method runs again and hides whatever is selected at that time.
     */
    public void hideSelected() {

        final boolean setPasswordState = PreferenceUtils.getBoolean(getActivity(),
                AppConfig.pinLockKey);

        final String PIN = PreferenceUtils.getString(getActivity(),
                "passwordpin");

        if (setPasswordState && (PIN != null)) {

            ArrayList<String> paths = adapter.getSelectedPaths();

            ensureHiddenDirectory();

            if (paths.size() > 0) {
                HidePhotosTask hideTask = new HidePhotosTask(paths);
                hideTask.execute();
            } else
                Toast.makeText(getActivity(),
                        "Please select at least one photo first!..",
                        Toast.LENGTH_SHORT).show();

        } else {

            // Ask the user to set a security lock first
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setMessage("Set your security lock for hide photos !");
            builder.setCancelable(true);
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @SuppressLint("WrongConstant")
                        public void onClick(DialogInterface dialog,
                                            int id) {

                            (passwordWaitTask = new PasswordWaitTask())
                                    .execute();
                            Intent i = new Intent(getActivity(),
                                    SecurityQuestion.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            dialog.dismiss();

                        }
                    });

            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.cancel();
                        }
                    });

            final androidx.appcompat.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }
    // Password wait Task
    private class PasswordWaitTask extends
            AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Polls the preferences every 100 ms until the password flag is true and a PIN is stored,
         * or until onResume cancels it because the user came back without a lock. onPostExecute
         * then calls hideSelected again, which hides whatever is selected at that moment.
         */
        @Override
        public String doInBackground(String... params) {
            boolean setPasswordState;
            String PIN;
            // Each pass reads both preferences and then sleeps, so an already set lock is seen
            // after about 100 ms. onResume's cancel(false) does not interrupt the thread; the loop
            // notices isCancelled at its next check, within one 100 ms pass.
            do {
                setPasswordState = PreferenceUtils
                        .getBoolean(getActivity(),
                                AppConfig.pinLockKey);

                PIN = PreferenceUtils.getString(getActivity(),
                        "passwordpin");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            } while (((setPasswordState == false) || (PIN == null)) && !isCancelled());
            return null;
        }

        /**
         * A cancelled AsyncTask never reaches onPostExecute, so hideSelected reruns only when the
         * loop ended because a lock was set.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            hideSelected();
        }

    }



    /**
     * First load for a new view: clears selection mode, sets up a fixed-size three-column grid,
     * starts LoadPhotosTask and adds the spacing decoration. Later refreshes go through
     * reloadPhotos, which reuses this recycler view, layout manager and decoration.
     */
    public void loadPhotos()
    {
        showLoading = true;
        selectMode = false; // reset selection mode to false everytime the
        // photo is loaded

        loadingBar = rootView.findViewById(R.id.pb_loading);
        SettingsHelper.getInt(getActivity(),
                "param_valid_column");
        recyclerView = rootView.findViewById(R.id.grid);// id of recyclerview
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        loadTask = new LoadPhotosTask();
        loadTask.execute();
        recyclerView.addItemDecoration(new GridSpacingDecoration(getActivity(), getResources().getDimensionPixelSize(R.dimen._1sdp)));
    }

    /**
     * Refresh after an operation: clears selection mode and starts a new LoadPhotosTask without
     * the progress bar. If loadPhotos never ran, recyclerView is null, the resulting exception is
     * swallowed, and nothing reloads.
     */
    public void reloadPhotos() {

        try {
            Log.e("TAG", "init1:=== ");
            showLoading = false;
            selectMode = false;
            loadingBar = rootView.findViewById(R.id.pb_loading);
            recyclerView.setLayoutManager(layoutManager);
            loadTask = new LoadPhotosTask();
            loadTask.execute();
        } catch (Exception E) {
        }

    }


    /**
     * Below Android M, storage access is granted at install time, so true is returned at once.
     * Otherwise a missing grant sends a request with request code 1 and returns false right away;
     * the answer arrives later through the activity's permission result callback.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.v("sdcard", "Permission is granted");
            return true;

        } else if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.v("sdcard", "Permission is granted");
            return true;

        } else {
            Log.v("sdcard", "Permission is revoked");
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;

        }
    }
    /**
     * Passes the fragment's current selection array to the adapter, which redraws every cell from
     * it.
     */
    public void refreshSelection() {
        adapter.setSelectedItems(selectedItems);
    }
    /**
     * Asks the media scanner to rescan the whole external storage root: from KitKat on through
     * ACTION_MEDIA_SCANNER_SCAN_FILE, before that by broadcasting ACTION_MEDIA_MOUNTED.
     */
    public void notifyMediaScanner() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            final Uri contentUri = Uri.parse("file://"
                    + Environment.getExternalStorageDirectory());
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);
        } else {
            getActivity().sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory())));
        }
    }
    /**
     * Alternates between selecting every position and clearing all. The first call builds a fresh
     * array with 0..n-1 set; the next replaces it with an empty one and leaves selection mode.
     * Each time, the host activity gets the selected count as text and the total, for example "12"
     * of 12, then "0" of 12.
     */
    public void toggleSelectAll() {
        if (selectAllToggled) {
            selectAllToggled = false;
            selectMode = false;
            selectedItems = new SparseBooleanArray();
            refreshSelection();
            ((MainActivity) getActivity())
                    .updateSelectionCount("" + selectedItems.size(),
                            displayedPhotos.size());
        } else {
            selectAllToggled = true;
            selectMode = true;
            selectedItems = adapter.selectAll();
            ((MainActivity) getActivity())
                    .updateSelectionCount("" + selectedItems.size(),
                            displayedPhotos.size());
            refreshSelection();
        }
    }


    /**
     * Grid adapter over displayedPhotos. Its constructor sets the fragment's displayedPhotos to
     * the given list, so the adapter and the fragment read one list. Selection is a
     * SparseBooleanArray keyed by adapter position, so a selection only fits the list it was made
     * on, and each load creates a new one.
     */
    public class PhotoAdapter extends RecyclerView.Adapter
    {
        Context context;
        SparseBooleanArray selected;
        public PhotoAdapter(Activity activity,ArrayList<MediaItem> images,SparseBooleanArray selectedItems)
        {
            displayedPhotos = images;
            selected = selectedItems;
            context = activity;

        }

        @Override
        public int getItemCount()
        {
            return displayedPhotos.size();
        }

        /**
         * Replaces the selection array and rebinds every cell so checkmarks and tints follow it.
         */
        public void setSelectedItems(SparseBooleanArray tempSelected)
        {
            selected = tempSelected;
            notifyDataSetChanged();
        }
        @Override
        public int getItemViewType(int position) {
            return displayedPhotos.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with no parent drops the layout parameters of the item's root; the grid's
            // layout manager supplies its own.
            View v = View.inflate(parent.getContext(), R.layout.list_item_photo, null);

            return new PhotoViewHolder(v);

    }

        /**
         * Draws one cell. The check icon and tint come from selected, the thumbnail loader is
         * chosen from the item's rotation and the brightness setting, and click and long-click
         * listeners are set for this position. Any exception while binding is printed, and the
         * cell stays as far as binding got.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            Log.e("position","->"+position);

            if(viewType==2) {

                final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                try {

                    // SparseBooleanArray.get returns false for keys never put, so a fresh array
                    // shows every cell unchecked.
                    if (selected.get(position)) {
                        photoViewHolder.checkButton.setBackgroundResource(R.drawable.iv_photo_checked);
                        photoViewHolder.pictureOverlay.setBackgroundColor(Color.parseColor("#55000000"));
                    } else {
                        photoViewHolder.checkButton.setBackgroundResource(0);
                        photoViewHolder.pictureOverlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                    }

                    String image = displayedPhotos.get(position).getPath();
                    if (image != null && !image.equals("")) {

                        // There are four cases. No rotation with brightness 0 loads the file
                        // straight. A rotation with brightness 0 loads as a bitmap and swaps in a
                        // rotated copy. No rotation with brightness 1 applies
                        // BrightnessTransformation at 0.1. Everything else, such as a rotation
                        // with brightness 1, uses the rotated copy without the brightness step.
                        if (displayedPhotos.get(position).getRotation() == 0 && SettingsHelper.getInt(PhotosFragment.this.getActivity(), "param_valid_brightness") == 0) {
                            ImageRequestManager.with(context)
                                    .load("file://" + image)
                                    .into(photoViewHolder.thumbnail);
                        } else if (displayedPhotos.get(position).getRotation() != 0 && SettingsHelper.getInt(PhotosFragment.this.getActivity(), "param_valid_brightness") == 0) {
                            ImageRequestManager.with(context)
                                    .load("file://" + image)
                                    .asBitmap()
                                    .into(new BitmapTarget(photoViewHolder.thumbnail) {
                                        @Override
                                        public void setResource(Bitmap bitmap) {
                                            // The loaded bitmap is replaced by a fresh decode from
                                            // loadRotatedBitmap, 512 px wide and turned by the
                                            // stored rotation, which may be null if decoding
                                            // failed.
                                            bitmap = loadRotatedBitmap(displayedPhotos.get(position).getPath(), displayedPhotos.get(position).getRotation(), photoViewHolder.thumbnail);
                                            super.setResource(bitmap);
                                        }
                                    });
                        } else if (displayedPhotos.get(position).getRotation() == 0 && SettingsHelper.getInt(PhotosFragment.this.getActivity(), "param_valid_brightness") == 1) {
                            ImageRequest request = ImageRequestManager.with(context)
                                    .load("file://" + image);
                            request.bitmapTransform(new Transformation[]{new BrightnessTransformation(context, 0.1f)});
                            request.into(photoViewHolder.thumbnail);
                        } else {
                            ImageRequestManager.with(context)
                                    .load("file://" + image)
                                    .asBitmap()
                                    .into(new BitmapTarget(photoViewHolder.thumbnail) {
                                        @Override
                                        public void setResource(Bitmap bitmap) {
                                            bitmap = loadRotatedBitmap(displayedPhotos.get(position).getPath(), displayedPhotos.get(position).getRotation(), photoViewHolder.thumbnail);
                                            super.setResource(bitmap);
                                        }
                                    });
                        }
                    }
                    // In selection mode a tap toggles this position; otherwise it opens the viewer
                    // at this position over the full photos list.
                    photoViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectMode) {
                                // position is the one captured at bind time. Each load replaces
                                // the whole list and rebinds, so it stays valid until the next
                                // load.
                                boolean checked = selected.get(position);
                                // view is the tapped cell layout, so these lookups reach this
                                // cell's own check icon and overlay.
                                ImageButton imgbutton = view.findViewById(R.id.rememberMeCheckBox);
                                ImageView overlay = view.findViewById(R.id.picture);

                                if (checked) {
                                    imgbutton.setBackgroundResource(0);
                                    overlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                }

                                if (!checked) {
                                    imgbutton.setBackgroundResource(R.drawable.iv_photo_checked);
                                    overlay.setBackgroundColor(Color.parseColor("#55000000"));
                                }
                                // Stores the flipped state. The views above were already updated
                                // to match, so no rebind is needed.
                                selected.put(position, !checked);
                                Integer numberSelected = countSelected();
                                ((MainActivity) PhotosFragment.this.getActivity()).updateSelectionCount("" + numberSelected, displayedPhotos.size());
                                // Deselecting the last item leaves selection mode and redraws the
                                // menu in its normal state.
                                if (numberSelected == 0) {
                                    selectMode = false;
                                    PhotosFragment.this.getActivity().invalidateOptionsMenu();
                                    ((MainActivity) PhotosFragment.this.getActivity()).exitSelectionMode();
                                }
                            } else {
                                Intent intent = new Intent(PhotosFragment.this.getActivity(), ImageSlidingActivity.class);
                                Log.e("position", "" + position);
                                intent.putExtra("position", position);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // photos and displayedPhotos are the same list after a load, so
                                // position points at the tapped photo in the viewer too.
                                ImageSlidingActivity.setMediaList(photos);
                                // Started through the activity, so the result with request code 49
                                // reaches the activity rather than this fragment.
                                PhotosFragment.this.getActivity().startActivityForResult(intent, 49);
                                ((MainActivity) PhotosFragment.this.getContext()).onViewerOpened();
                            }
                        }
                    });
                    // A long click always turns selection mode on and then toggles this position
                    // as a tap would. On a cell that was the only one selected, it deselects it
                    // and leaves selection mode again.
                    photoViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {

                            selectMode = true;

                            if (selectMode) {
                                ((MainActivity) PhotosFragment.this.getActivity()).enterSelectionMode();
                                boolean checked = selected.get(position);
                                ImageButton imgbutton = v
                                        .findViewById(R.id.rememberMeCheckBox);
                                ImageView overlay = (ImageView) v
                                        .findViewById(R.id.picture);


                                if (checked) {
                                    imgbutton.setBackgroundResource(0);
                                    overlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                }
                                if (!checked) {
                                    imgbutton
                                            .setBackgroundResource(R.drawable.iv_photo_checked);
                                    overlay.setBackgroundColor(Color.parseColor("#55000000"));
                                }

                                selected.put(position, !checked);
                                Integer numberSelected = countSelected();
                                Log.e("----checked", "" + numberSelected);
                                // update action bar title
                                ((MainActivity) PhotosFragment.this.getActivity())
                                        .updateSelectionCount(""
                                                        + (numberSelected),
                                                displayedPhotos
                                                        .size());
                                if (numberSelected == 0) {
                                    selectMode = false;
                                    PhotosFragment.this.getActivity().invalidateOptionsMenu();
                                    ((MainActivity) PhotosFragment.this.getActivity()).exitSelectionMode();
                                }

                            }

                            // Returning true consumes the long click, so the tap listener does not
                            // also fire.
                            return true;
                        }

                    });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }else {
                AdHolder adHolder = (AdHolder)holder;
                AdLoader.Builder builder =new AdLoader.Builder(context, "");
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                });
                AdLoader adLoader = builder.build();
                adLoader.loadAd(new AdRequest.Builder().build());


            }
    }
        /**
         * Holds one grid cell's views: the thumbnail, the check icon, the overlay that is tinted
         * when selected, and the clickable root layout.
         */
        public class PhotoViewHolder extends RecyclerView.ViewHolder
        {

            ImageView thumbnail;
            ImageButton checkButton;
            ImageView pictureOverlay;
            RelativeLayout itemLayout;
            public PhotoViewHolder(View view)
            {
                super(view);
                thumbnail = (ImageView)view.findViewById(R.id.ivPhoto);
                checkButton = (ImageButton)view.findViewById(R.id.rememberMeCheckBox);
                pictureOverlay = (ImageView)view.findViewById(R.id.picture);
                itemLayout = (RelativeLayout)view.findViewById(R.id.lay_rel);
            }
        }
        /**
         * Counts set flags only for positions 0..size-1, so entries for positions beyond the
         * current list are ignored.
         */
        public Integer countSelected() {
            Integer selectedCount = 0;
            for (int i = 0; i < displayedPhotos.size(); i++) {
                if (selected.get(i))
                    selectedCount++;
            }
            return selectedCount;
        }


        /**
         * Paths come out in grid order, lowest position first, which is the order in which delete,
         * hide, share and move work through them.
         */
        public ArrayList<String> getSelectedPaths() {
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < displayedPhotos.size(); i++) {
                if (selected.get(i)) {
                    paths.add(displayedPhotos.get(i).getPath());
                }
            }
            return paths;
        }
        /**
         * Returns a new array and leaves selected untouched; toggleSelectAll passes it back in
         * through refreshSelection.
         */
        public SparseBooleanArray selectAll() {
            SparseBooleanArray tempSelected = new SparseBooleanArray();
            for (int i = 0; i < displayedPhotos.size(); i++) {
                tempSelected.put(i, true);
            }
            return tempSelected;
        }
    }

    public class AdHolder extends RecyclerView.ViewHolder{
        protected AdHolder(){
            super(null);
        }
    }

    /**
     * Deletes the given photos. For each path it removes the MediaStore row and the file and drops
     * the stored JSON entry, then publishes "k/n" progress even when that path failed. The stored
     * list is written once after the loop and the media scanner is asked to rescan. onPostExecute
     * then leaves selection mode, reloads the grid and shows a toast.
     */
    public class DeletePhotosTask extends AsyncTask<Void, String, Void>{

        ArrayList<String> paths;
        ArrayList<MediaItem> records;


        public DeletePhotosTask(ArrayList<String> paths){
            super();

            this.paths = paths;

        }
        @Override
        public Void doInBackground(Void... param) {
            int i = 0;
            int max = paths.size();
            if (!(AlbumPrefs.getPhotoJson(activity).equals(""))) {
                records = gson.fromJson(AlbumPrefs.getPhotoJson(activity), photoListType);
            }

            for (i = 0; i < paths.size(); i++) {
                File f = new File(paths.get(i));
                try {

                    // The index row goes first, so the index does not keep a row for a file that
                    // is already gone.
                    activity.getContentResolver().delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?",
                            new String[]{f.getPath()});

                    f.delete();
                    MediaItem mediaRecord = new MediaItem();
                    mediaRecord.setPath(paths.get(i));

                    if (records.contains(mediaRecord)) {
                        if (records.indexOf(mediaRecord) != -1)
                            records.remove(records.indexOf(mediaRecord));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // With 3 paths the dialog reads "1/3", "2/3", "3/3"; a failed delete still
                // advances the count.
                publishProgress((i + 1) + "/" + max);

            }
            AlbumPrefs.setPhotoJson(activity, gson.toJson(records));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                final Uri contentUri = Uri.parse("file://"
                        + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            } else {
                activity.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                        + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            super.onPostExecute(result);
            try {
                // Wrapped in try because onPreExecute may have failed to create the dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            activity.invalidateOptionsMenu();

            ((MainActivity) activity).exitSelectionMode();
            // The reload builds a new adapter and selection, so the deleted positions are not
            // carried over.
            reloadPhotos();
            Toast.makeText(activity, "Photos deleted",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onProgressUpdate(String... progress) {

            super.onProgressUpdate(progress);
            // The count from doInBackground leads the message, so the dialog reads, for example,
            // "2/5  Delete Photos... ".
            progressDialog.setMessage(progress[0]
                    + "  Delete Photos... ");

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(activity);

                progressDialog.setMessage("Delete photos... ");
                progressDialog.setCancelable(false);
                progressDialog.show();

            } catch (Exception e) {

            }
        }

    }

    /**
     * Hides the given photos by moving each into AppConfig.hiddenPath under a free name, by rename
     * or else by copy and delete. For each photo with a stored entry, a HiddenVideo built from
     * that entry is added to the hidden list and the entry is removed from the photo list. Both
     * JSON lists are saved after each photo, so work already done survives a later failure.
     */
    public class HidePhotosTask extends AsyncTask<Void, String, Void> {

        ArrayList<String> paths;

        public HidePhotosTask(ArrayList<String> paths) {
            super();
            this.paths = paths;

        }

        @Override
        public Void doInBackground(Void... param) {

            int i = 0;
            int hiddenCount = 0;
            int max = paths.size();

            ArrayList<MediaItem> records;
            // An empty store starts an empty list; the same rule applies to the hidden list below.
            if (AlbumPrefs.getPhotoJson(getActivity()).equals(""))
                records = new ArrayList<>();
            else
                records = gson.fromJson(AlbumPrefs.getPhotoJson(getActivity()), photoListType);
            Type hiddenListType = new TypeToken<List<HiddenVideo>>() {

            }.getType();
            ArrayList<HiddenVideo> hiddenItems = new ArrayList<>();
            if (AlbumPrefs.getHiddenMedia(getActivity()).equals("")) {
                hiddenItems = new ArrayList<>();
            } else {
                hiddenItems = gson.fromJson(AlbumPrefs.getHiddenMedia(getActivity()),
                        hiddenListType);
            }


            for (i = 0; i < paths.size(); i++) {

                Log.e("old path", "" + paths.get(i));
                File f = new File(paths.get(i));
                // The name is appended straight to AppConfig.hiddenPath with no separator, so
                // hiddenPath must end with a slash. A name already hidden (the same name from
                // another folder) gets a free numbered one, 1_name, 2_name ...
                File newfile = new File(AppConfig.hiddenPath + f.getName());
                newfile = FileNames.freeFile(newfile, null);

                Log.e("new path", AppConfig.hiddenPath + f.getName());

                // Only this rename branch counts toward hiddenCount and publishes progress; the
                // copy branch below hides the photo without advancing the count.
                if (f.renameTo(newfile)) {

                    try {

                        // The old row is removed, and no row is inserted for the file in the
                        // hidden folder.
                        getActivity().getContentResolver().delete(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA
                                        + "=?", new String[]{f.getPath()});
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.setPath(paths.get(i));

                        if (records.contains(mediaItem)) {
                            if (records.indexOf(mediaItem) != -1) {
                                int pos = records.indexOf(mediaItem);
                                HiddenVideo hiddenImg = new HiddenVideo();

                                // The hidden entry keeps the photo's original path and file name
                                // from f, not the name it got in the hidden folder.
                                hiddenImg.setPath(f.getPath());
                                hiddenImg.setTitle(f.getName());
                                hiddenImg.setMimeType(records.get(pos).getMimeType());
                                hiddenImg.setDuration(records.get(pos).getDuration());
                                hiddenImg.setRotation((records.get(pos)).getRotation());
                                hiddenImg.setDateModified((records.get(pos)).getDateModified());
                                hiddenImg.setDateTaken((records.get(pos)).getDateTaken());
                                hiddenImg.setSize("" + (records.get(pos)).getSize());
                                hiddenImg.setBucketId((records.get(pos)).getBucketId());
                                hiddenImg.setBucketName((records.get(pos)).getBucketName());
                                hiddenImg.setResolution((records.get(pos)).getResolution());
                                hiddenItems.add(hiddenImg);
                                // Saved inside the loop, right after each addition.
                                AlbumPrefs.setHiddenMedia(getActivity(), gson.toJson(hiddenItems));
                                records.remove(pos);
                            }
                            AlbumPrefs.setPhotoJson(getActivity(), gson.toJson(records));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    hiddenCount++;
                    publishProgress(hiddenCount + "/" + max);
                } else {
                    try {
                        // A failed copy skips the photo entirely: there is no index or JSON
                        // change, and the original stays where it was.
                        copyFile(f, newfile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }

                    getActivity().getContentResolver().delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA
                                    + "=?", new String[]{f.getPath()});
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setPath(paths.get(i));
                    if (records.contains(mediaItem)) {
                        if (records.indexOf(mediaItem) != -1) {
                            int pos = records.indexOf(mediaItem);
                            HiddenVideo hiddenImg = new HiddenVideo();

                            hiddenImg.setPath(f.getPath());
                            hiddenImg.setTitle(f.getName());
                            hiddenImg.setMimeType(records.get(pos).getMimeType());
                            hiddenImg.setDuration(records.get(pos).getDuration());
                            hiddenImg.setRotation((records.get(pos)).getRotation());
                            hiddenImg.setDateModified((records.get(pos)).getDateModified());
                            hiddenImg.setDateTaken((records.get(pos)).getDateTaken());
                            hiddenImg.setSize("" + (records.get(pos)).getSize());
                            hiddenImg.setBucketId((records.get(pos)).getBucketId());
                            hiddenImg.setBucketName((records.get(pos)).getBucketName());
                            hiddenImg.setResolution((records.get(pos)).getResolution());
                            hiddenItems.add(hiddenImg);
                            AlbumPrefs.setHiddenMedia(getActivity(), gson.toJson(hiddenItems));

                            records.remove(pos);

                        }

                        AlbumPrefs.setPhotoJson(getActivity(), gson.toJson(records));
                    }


                    // The original is deleted only after the copy and the bookkeeping above.
                    f.delete();
                }

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                final Uri contentUri = Uri.parse("file://"
                        + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                getActivity().sendBroadcast(mediaScanIntent);
            } else {
                getActivity().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                        + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            AppConfig.showHiddenPhotos = true;
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            getActivity().invalidateOptionsMenu();

            ((MainActivity) getActivity()).exitSelectionMode();
            reloadPhotos();

        }

        @Override
        public void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // The same "k/n" form as the delete task, for example "3/4  Hide Photos... ".
            progressDialog.setMessage(progress[0]
                    + "  Hide Photos... ");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Hide photos... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception E) {
            }
        }

    }
    /**
     * Builds photos from the stored JSON list according to param_valid_sort. 0 sorts by title A to
     * Z, 1 by title Z to A, 2 by DATE_MODIFIED newest first, 3 oldest first, 4 keeps the stored
     * order, and any other value sorts by DATE_TAKEN ascending. Each record is copied into a new
     * MediaItem with its dates turned into display strings and view type 2, and onPostExecute puts
     * the result into a new adapter.
     */
    public class LoadPhotosTask extends AsyncTask<Void,Void,Void>
    {

        @Override
        @SuppressLint("WrongConstant")
        public  void onPreExecute()
        {
            // Only a first load shows the bar; the try covers a bar that was not found in the
            // layout.
            super.onPreExecute();
            try {
                if(showLoading)
                {
                    loadingBar.setVisibility(View.VISIBLE);
                }

            }
            catch(Exception e){}
        }
        @Override
        public Void doInBackground(Void... params)
        {

            // A new list is made on each run, so the previous load's adapter keeps its own list
            // until onPostExecute replaces the adapter.
            photos = new ArrayList<>();
            ArrayList<MediaItem> records;


            if ((SettingsHelper.getInt(activity,
                    "param_valid_sort") == 0 || SettingsHelper
                    .getInt(activity, "param_valid_sort") == 1)) {

                if (AlbumPrefs.getPhotoJson(activity).equals(""))
                    records = new ArrayList<>();
                else
                    records = gson.fromJson(
                            AlbumPrefs.getPhotoJson(activity),
                            photoListType);
                if (records.size() > 0){
                    Collections.sort(records, SettingsHelper
                            .getInt(activity, "param_valid_sort") == 0 ? new Comparator<MediaItem>() {
                        public int compare(MediaItem p1, MediaItem p2) {
                            String s1 = p1.getTitle();
                            String s2 = p2.getTitle();
                            // Case-insensitive, so "beach" and "Beach" sort together.
                            return s1.compareToIgnoreCase(s2);

                        }
                    } : new Comparator<MediaItem>() {
                        public int compare(MediaItem p1, MediaItem p2) {
                            String s1 = p1.getTitle();
                            String s2 = p2.getTitle();
                            return s2.compareToIgnoreCase(s1);
                        }
                    });
                    for (int it = 0; it < records.size(); it++) {

                        Calendar calendar = Calendar.getInstance();
                        // DATE_TAKEN is in milliseconds and used as is, and an empty value means
                        // now. Values in this branch must be empty or a decimal number, because a
                        // parse failure here is not caught.
                        calendar.setTimeInMillis(records.get(it)
                                .getDateTaken().equals("") ? System.currentTimeMillis()
                                : Long.parseLong(records.get(it)
                                .getDateTaken()));
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        int date = calendar.get(Calendar.DAY_OF_MONTH);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int min = calendar.get(Calendar.MINUTE);
                        int second = calendar.get(Calendar.SECOND);
                        String create = date + " " + monthNames[month - 1]
                                + " " + year + " " + hour + " :" + min
                                + " :" + second;
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.setPath(records.get(it)
                                .getPath());
                        mediaItem.setTitle(records.get(it)
                                .getTitle());
                        // From here on the dates are display strings, while the stored JSON keeps
                        // the raw numbers, so photos and the stored list hold dates in different
                        // forms.
                        mediaItem.setDateTaken(create);
                        mediaItem.setDateModified(formatEpochSeconds(records.get(it)
                                .getDateModified()));
                        mediaItem.setBucketName(records.get(it)
                                .getBucketName());
                        mediaItem.setBucketId(records.get(it)
                                .getBucketId());
                        mediaItem.setDuration(records.get(it)
                                .getDuration());
                        mediaItem.setResolution(records.get(it)
                                .getResolution());
                        mediaItem.setRotation(records.get(it)
                                .getRotation());
                        mediaItem.setViewType(2);

                        photos.add(mediaItem);
                    }
                }
            } else if (SettingsHelper.getInt(activity,
                    "param_valid_sort") == 2
                    || SettingsHelper.getInt(activity,
                    "param_valid_sort") == 3) {

                // Sort by date
                if (AlbumPrefs.getPhotoJson(activity).equals(""))
                    records = new ArrayList<>();
                else

                    records = gson.fromJson(
                            AlbumPrefs.getPhotoJson(activity),
                            photoListType);
                if (records.size() > 0) {
                    if (SettingsHelper.getInt(activity,
                            "param_valid_sort") == 2) {
                        // Compared as text, so values must have the same number of digits to sort
                        // by time: "999" comes before "1000" in this descending order because '9'
                        // is greater than '1'. The comparator returns 0 when a value is null. The
                        // catch lets a contract error from Collections.sort leave the list in
                        // whatever order it had reached.
                        try {
                            Collections.sort(records,
                                    new Comparator<MediaItem>() {
                                        public int compare(
                                                MediaItem p1,
                                                MediaItem p2) {

                                            try {
                                                String value1 = p1
                                                        .getDateModified();
                                                String value2 = p2
                                                        .getDateModified();
                                                return value2
                                                        .compareTo(value1);
                                            } catch (Exception e) {
                                            }

                                            return 0;
                                        }
                                    });
                        } catch (IllegalArgumentException e) {
                        }
                    } else {

                        Collections.sort(records,
                                new Comparator<MediaItem>() {
                                    public int compare(
                                            MediaItem p1,
                                            MediaItem p2) {

                                        String value1 = p1
                                                .getDateModified();
                                        String value2 = p2
                                                .getDateModified();
                                        // Ascending text order, oldest first, with the same
                                        // digit-count rule as order 2.
                                        return value1
                                                .compareTo(value2);
                                    }
                                });

                    }

                    for (int it = 0; it < records.size(); it++) {
                        Log.e("created date", "" + (records.get(it)
                                .getDateTaken()));
                        Calendar calendar = Calendar.getInstance();
                        try {
                            // DATE_MODIFIED is stored in seconds, so it is multiplied by 1000
                            // here. If it does not parse, calendar keeps the current time it got
                            // from Calendar.getInstance().
                            calendar
                                    .setTimeInMillis(((records.get(it)
                                            .getDateModified().equals("")) ? System.currentTimeMillis()
                                            : Long.parseLong(records.get(it)
                                            .getDateModified()) * 1000L));
                        } catch (Exception er) {

                        }
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        int date = calendar.get(Calendar.DAY_OF_MONTH);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int min = calendar.get(Calendar.MINUTE);
                        int second = calendar.get(Calendar.SECOND);
                        String create = date + " " + monthNames[month - 1]
                                + " " + year + " " + hour + " :" + min
                                + " :" + second;
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.setPath(records.get(it)
                                .getPath());
                        mediaItem.setTitle(records.get(it)
                                .getTitle());
                        // In this branch the roles swap: DATE_TAKEN goes through
                        // formatEpochMillisOrNow, and DATE_MODIFIED is formatted inline above.
                        mediaItem.setDateTaken(formatEpochMillisOrNow(records.get(it)
                                .getDateTaken()));
                        mediaItem.setDateModified(create);
                        mediaItem.setBucketName(records.get(it)
                                .getBucketName());
                        mediaItem.setBucketId(records.get(it)
                                .getBucketId());
                        mediaItem.setDuration(records.get(it)
                                .getDuration());
                        mediaItem.setResolution(records.get(it)
                                .getResolution());
                        mediaItem.setRotation(records.get(it)
                                .getRotation());
                        mediaItem.setViewType(2);
                        photos.add(mediaItem);
                    }
                }

            }

            else {

                // Sort by date taken, except order 4 which keeps the stored order
                if (AlbumPrefs.getPhotoJson(activity).equals(""))
                    records = new ArrayList<>();
                else

                    records = gson.fromJson(
                            AlbumPrefs.getPhotoJson(activity),
                            photoListType);
                if (records.size() > 0) {
                    // Order 4 shows records as stored. A moved photo keeps its place because
                    // replaceMediaRecord swaps entries in place, while a copy appears at the end
                    // because copyMediaRecord appends.
                    if (SettingsHelper.getInt(activity, "param_valid_sort") != 4) {
                        Collections.sort(records,
                                new Comparator<MediaItem>() {
                                    public int compare(
                                            MediaItem p1,
                                            MediaItem p2) {
                                        // Text comparison, ascending, so as with DATE_MODIFIED the
                                        // order follows time only when the values have equal digit
                                        // counts.
                                        return p1.getDateTaken()
                                                .compareTo(p2.getDateTaken());
                                    }
                                });
                    }

                    for (int it = 0; it < records.size(); it++) {
                        Calendar calendar = Calendar.getInstance();

                        calendar
                                .setTimeInMillis(((records.get(it)
                                        .getDateTaken().equals("")) ? System.currentTimeMillis()
                                        : Long.parseLong(records.get(it)
                                        .getDateTaken())));
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        int date = calendar.get(Calendar.DAY_OF_MONTH);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int min = calendar.get(Calendar.MINUTE);
                        int second = calendar.get(Calendar.SECOND);
                        String created = date + "/" + month + "/"
                                + year;
                        String create = date + " " + monthNames[month - 1]
                                + " " + year + " " + hour + " :" + min
                                + " :" + second;
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.setPath(records.get(it)
                                .getPath());
                        mediaItem.setTitle(records.get(it)
                                .getTitle());
                        mediaItem.setDateTaken(create);
                        mediaItem.setDateModified(formatEpochSeconds(records.get(it)
                                .getDateModified()));
                        mediaItem.setBucketName(records.get(it)
                                .getBucketName());
                        mediaItem.setBucketId(records.get(it)
                                .getBucketId());
                        mediaItem.setDuration(records.get(it)
                                .getDuration());
                        mediaItem.setResolution(records.get(it)
                                .getResolution());
                        mediaItem.setRotation(records.get(it)
                                .getRotation());
                        mediaItem.setViewType(2);

                        photos.add(mediaItem);
                    }
                }

            }

            return null;
        }
        @Override
        public  void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // The bar is hidden only if this load showed it.
            if(showLoading)loadingBar.setVisibility(View.GONE);
            // Each load gets a fresh selection array. Together with selectMode being cleared when
            // the load started, nothing stays selected across a reload.
            selectedItems = new SparseBooleanArray();
            adapter = new PhotoAdapter(activity,photos,selectedItems);


            // Setting a new adapter rebinds the whole grid from the new list.
            recyclerView.setAdapter(adapter);
        }
        @Override
        public void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
        }
    }
    /**
     * Moves or copies the selection into targetFolder, using the album name from the parameters
     * only for the result toast. Each file keeps its name unless FileNames.freeFile picks a free
     * one. Moves go through moveFileAndUpdateMedia; copies insert a MediaStore row and append a
     * stored entry through copyMediaRecord. failed stays true once any file fails, and
     * onPostExecute rescans, leaves selection mode, reloads and reports.
     */
    public class MovePhotosTask extends
            AsyncTask<Object, Void, String> {
        ArrayList<String> paths;
        String destination;
        boolean move, failed;

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {

            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }

            notifyMediaScanner();
            activity.invalidateOptionsMenu();
            ((MainActivity) activity).exitSelectionMode();
            reloadPhotos();
            // With album name "Camera", a full move reports "Photos moved to Camera". One failed
            // file makes it "Photos not moved to Camera" even if the rest succeeded.
            Toast.makeText(activity,
                    failed ? (move ? "Photos not moved to " : "Photos not copied to ") + destination
                    : move ? "Photos moved to " + destination
                            : "Photos Copied to " + destination,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public String doInBackground(Object... prompt) {
            String dpath;

            paths = (ArrayList<String>) prompt[0];
            dpath = (String) prompt[1];
            move = (Boolean) prompt[2];
            destination = (String) prompt[3];
            for (int i = 0; i < paths.size(); i++) {
                File sourceFile = new File(paths.get(i));
                String fileName = sourceFile.getName();
                // dpath from prompt[1] is overwritten here, so targetFolder must already be set by
                // showMoveOrCopyDialog or the add-album dialog. For example,
                // "/storage/emulated/0/DCIM/Camera" and "a.jpg" give
                // "/storage/emulated/0/DCIM/Camera/a.jpg".
                dpath = targetFolder.toString() + "/" + fileName;

                File destinationFile = new File(dpath);
                // another file of that name in the album is kept: this one takes a free numbered name
                destinationFile = FileNames.freeFile(destinationFile, sourceFile);

                if (move) {
                    moveFileAndUpdateMedia(sourceFile, destinationFile, "", 0);
                    // Success is judged from the file system: the move counts as failed if the
                    // source still exists afterwards, unless source and destination are one path.
                    // That happens, for example, when both rename and copy failed and left the
                    // original.
                    failed |= sourceFile.exists() && !sourceFile.equals(destinationFile);
                } else {
                    boolean isCopied = false;
                    try {
                        // copyFile returns false for equal absolute paths, which skips the index
                        // update without counting as a failure.
                        isCopied = copyFile(sourceFile, destinationFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                    if (isCopied) {

                        // Update gallery
                        ContentValues newCV = new ContentValues();
                        newCV.put(MediaStore.Images.Media.DATA, destinationFile.getPath());
                        // DATE_TAKEN comes from the copy's modification time, which is when the
                        // copy was written, not when the photo was taken.
                        newCV.put(MediaStore.Images.Media.DATE_TAKEN, destinationFile.lastModified());
                        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newCV);
                        Uri contentUri;
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                            contentUri= FileProvider.getUriForFile(activity,activity.getPackageName()+".provider",destinationFile);
                        }else {
                            contentUri=Uri.fromFile(destinationFile);
                        }
                        activity.getContentResolver().notifyChange(contentUri, null);

                        // Runs after the insert because copyMediaRecord looks up the new path's
                        // MediaStore row.
                        copyMediaRecord(destinationFile.getPath(), sourceFile.getPath());

                    }

                }

            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Move photos... ");
                // Not cancelable, so the dialog stays until onPostExecute dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {

            }
        }

    }


}
