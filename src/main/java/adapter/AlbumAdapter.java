/*
 * Binds a RecyclerView of albums, each row showing a cover thumbnail, a shortened name and an item
 * count, and drives the two album-wide actions offered on long press: delete and hide. A tap opens
 * AlbumPhotoListActivity for the album. A long press opens an options dialog that leads either to
 * confirmDelete and DeleteAlbumTask, or to hideAlbum and HideAlbumTask, possibly after
 * PasswordCheckTask has waited for a lock to be set. Both tasks query MediaStore by bucket id and
 * drop matching entries from the JSON media lists kept through AlbumPrefs. They then report back
 * by removing or rebuilding rows and calling the activity's DataChangeListener. The tasks share
 * one progressDialog field, and pendingPosition carries the chosen row from the dialog to the
 * deferred hide.
 */
package adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.hide.AlbumFragment;

import model.Album;
import model.HiddenVideo;
import model.MediaItem;

import com.example.securityquestion.SecurityQuestion;
import com.example.utils.AppConfig;
import com.example.utils.BrightnessTransformation;
import com.example.utils.FileNames;
import com.example.utils.SettingsHelper;
import com.example.utils.DataChangeListener;
import com.example.utils.PreferenceUtils;
import com.example.utils.AlbumPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import mobi.rallerel.photo.video.photogallery.photography.hdgallery.AlbumPhotoListActivity;
import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;
import imageloader.ImageRequest;
import imageloader.ImageRequestManager;
import target.BitmapTarget;
import transform.Transformation;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built once, when the class loads, from the external storage root. The trailing slash lets
     * HideAlbumTask append a bare file name. Hidden images and hidden videos both land in this one
     * directory, and the leading dots follow the Unix convention for hidden names.
     */
    public static final String hiddenPhotosPath = Environment.getExternalStorageDirectory().toString() + "/.PhotoApp/.Photos/";
    /**
     * Shared by DeleteAlbumTask and HideAlbumTask. Each onPreExecute replaces it with a new
     * dialog, and each onPostExecute dismisses whatever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;
    ArrayList<Album> albums;
    Activity activity;
    DataChangeListener listener;
    Fragment fragment;
    /**
     * Video cover thumbnails keyed by file path. The synchronized wrapper is needed because
     * ThumbnailTask writes to the map from background threads. Because it is a WeakHashMap, an
     * entry can vanish once its key string is no longer referenced elsewhere, which only causes a
     * fresh load on the next bind.
     */
    Map<String, Bitmap> thumbnailCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
    Gson gson = new Gson();
    /**
     * Makes the tap handler ignore taps while a long press is being handled. showAlbumOptions
     * returns as soon as its dialog is shown, so the flag is true only for the duration of that
     * call.
     */
    public boolean actionInProgress = false;
    /**
     * Row index of the last Hide choice. PasswordCheckTask reads it once a lock exists, so it must
     * be set before hideAlbum can take its dialog path.
     */
    int pendingPosition = 0;
    /**
     * The anonymous TypeToken subclass keeps the List<MediaItem> generic type at runtime, so Gson
     * can rebuild the photo and video lists from their JSON strings.
     */
    Type mediaListType = new TypeToken<List<MediaItem>>() {
    }.getType();

    public AlbumAdapter(Activity activity, ArrayList<Album> albums, AlbumFragment fragment) {
        this.activity = activity;
        // The caller's own list instance is kept, not a copy, and DeleteAlbumTask removes rows
        // from it directly.
        this.albums = albums;
        this.fragment = fragment;
        // The activity must implement DataChangeListener, or this cast throws ClassCastException.
        // The fragment is kept as a plain Fragment and cast back to AlbumFragment when a hide
        // finishes.
        this.listener = (DataChangeListener) activity;
    }

    /**
     * Copies sourceFile byte for byte and returns true. It returns false, touching neither file,
     * when both resolve to the same absolute path. A missing source makes the FileInputStream
     * constructor throw FileNotFoundException; HideAlbumTask relies on that after a successful
     * rename has already moved the source away.
     */
    @SuppressWarnings("resource")
    private boolean copyFile(File sourceFile, File dstFile) throws IOException {
        if (sourceFile.getAbsolutePath().toString().equals(dstFile.getAbsolutePath().toString())) {
            return false;
        }
        FileInputStream inStream;
        FileOutputStream outStream;
        inStream = new FileInputStream(sourceFile);
        outStream = new FileOutputStream(dstFile);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, which stops the loop. Each pass writes only the len
        // bytes actually read, so the last partial chunk is not padded to 1024.
        while ((len = inStream.read(buf)) > 0) {
            outStream.write(buf, 0, len);
        }
        inStream.close();
        outStream.close();
        return true;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * Produces an 80×80 centered cover from the platform's micro video thumbnail, or null when
     * none can be made. If createVideoThumbnail yields null, extractThumbnail yields null too. The
     * compress call then throws inside the inner try, the exception is ignored, and null is
     * returned, which ThumbnailTask leaves undisplayed.
     */
    public Bitmap loadVideoThumbnail(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
            try {
                // OPTIONS_RECYCLE_INPUT recycles the micro bitmap, so only the bitmap returned
                // here may be used afterwards.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return bitmap;
    }

    public Bitmap loadRotatedBitmap(String path, int rotation, ImageView thumbnail) {
        // Decodes the whole file, scales it to 512 pixels wide keeping the aspect ratio, then
        // rotates it by the given degrees. decodeFile returns null for a file it cannot read, and
        // the scaling step then throws NullPointerException.
        Bitmap realImage = BitmapFactory.decodeFile(path);
        // The height is multiplied before the integer division. Example: a 4000×3000 photo becomes
        // 512×384 (3000·512/4000 = 384), and a rotation of 90 then turns it into 384×512.
        realImage = Bitmap.createScaledBitmap(realImage, 512, realImage.getHeight() * 512 / realImage.getWidth(), true);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        realImage = Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), matrix, true);
        return realImage;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, so onBindViewHolder always takes the album branch and
        // every holder is an AlbumViewHolder.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 0, 1 and 2 all inflate list_item_album into an AlbumViewHolder; any other type
        // returns null.
        if (viewType != 0) {
            if (viewType != 1) {
                if (viewType != 2) {
                    return null;
                }
                return new AlbumViewHolder(inflater.inflate(R.layout.list_item_album, parent, false));
            }
            return new AlbumViewHolder(inflater.inflate(R.layout.list_item_album, parent, false));
        } else {

            return new AlbumViewHolder(inflater.inflate(R.layout.list_item_album, parent, false));

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        Log.d("TAG", "doInBackground:album " + albums.get(position).getName() + "   " + holder.getItemViewType());
        switch (holder.getItemViewType()) {
            case 0:
                final NativeAdHolder adHolder = (NativeAdHolder) holder;
                AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(activity, "");
                adLoaderBuilder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }

                    @Override
                    @SuppressLint("WrongConstant")
                    public void onAdLoaded() {
                        Log.e("Ads", "loaded native ad");
                    }
                });
                adLoaderBuilder.build().loadAd(new AdRequest.Builder().build());
                return;
            case 1:
                AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
                final String imagePath = albums.get(position).getCoverPath();
                // With a null or empty cover path no image request is made, and the thumbnail view
                // is left as it was. The name, count and listeners below are bound regardless.
                if (imagePath != null && !imagePath.equals("")) {
                    // Media type "0" is loaded as a picture through ImageRequestManager. Any other
                    // value goes through loadVideoThumbnail and the thumbnail cache.
                    if (albums.get(position).getMediaType().equals("0")) {
                        // Four cases arise from rotation and the brightness setting. An unrotated
                        // cover with setting 0 loads plainly. An unrotated cover with setting 1
                        // gets a BrightnessTransformation of 0.1. Any rotated cover, or a setting
                        // other than 0 or 1, goes through a BitmapTarget that re-decodes and
                        // rotates. Example: rotation 90 with setting 1 reaches the final else and
                        // is rotated without the brightness transform.
                        if (albums.get(position).getRotation() == 0 && SettingsHelper.getInt(activity, "param_valid_brightness") == 0) {
                            ImageRequestManager.with(activity).load("file://" + imagePath).into(viewHolder.thumbnail);
                        } else if (albums.get(position).getRotation() != 0 && SettingsHelper.getInt(activity, "param_valid_brightness") == 0) {
                            ImageRequestManager.with(activity).load("file://" + imagePath).asBitmap().into(new BitmapTarget(viewHolder.thumbnail) {
                                @Override
                                public void setResource(Bitmap bitmap) {
                                    // The bitmap delivered by the loader is set aside. The cover
                                    // file is decoded again through loadRotatedBitmap, giving 512
                                    // wide and rotated, and that result is shown. position is the
                                    // bind-time index, so the album read here is whatever sits at
                                    // that index when the load completes.
                                    Bitmap realImage = loadRotatedBitmap(albums.get(position).getCoverPath(), albums.get(position).getRotation(), viewHolder.thumbnail);
                                    super.setResource(realImage);
                                }
                            });
                        } else if (albums.get(position).getRotation() == 0 && SettingsHelper.getInt(activity, "param_valid_brightness") == 1) {
                            ImageRequest request = ImageRequestManager.with(activity).load("file://" + imagePath);
                            request.bitmapTransform(new Transformation[]{new BrightnessTransformation(activity, 0.1f)});
                            request.into(viewHolder.thumbnail);
                        } else {
                            ImageRequestManager.with(activity).load("file://" + imagePath).asBitmap().into(new BitmapTarget(viewHolder.thumbnail) {
                                @Override
                                public void setResource(Bitmap bitmap) {
                                    Bitmap realImage = loadRotatedBitmap(albums.get(position).getCoverPath(), albums.get(position).getRotation(), viewHolder.thumbnail);
                                    super.setResource(realImage);
                                }
                            });
                        }
                        // After the branch above, one more request goes into the same view, chosen
                        // by rotation alone. An unrotated cover gets a plain load; otherwise the
                        // re-decoding BitmapTarget is used.
                        if (albums.get(position).getRotation() == 0) {
                            ImageRequestManager.with(activity).load("file://" + imagePath).into(viewHolder.thumbnail);
                        } else {
                            ImageRequestManager.with(activity).load("file://" + imagePath).asBitmap().into(new BitmapTarget(viewHolder.thumbnail) {
                                @Override
                                public void setResource(Bitmap bitmap) {
                                    Bitmap realImage = loadRotatedBitmap(albums.get(position).getCoverPath(), albums.get(position).getRotation(), viewHolder.thumbnail);
                                    super.setResource(realImage);
                                }
                            });
                        }
                    } else {
                        try {
                            // containsKey is true both for a finished thumbnail and for a running
                            // task's null placeholder. In the placeholder case
                            // setImageBitmap(null) clears the view until the task's onPostExecute
                            // sets the real image.
                            if (thumbnailCache.containsKey(imagePath)) {
                                viewHolder.thumbnail.setImageBitmap(thumbnailCache.get(imagePath));
                            } else {
                                // The null placeholder is stored before the task starts, so binds
                                // arriving meanwhile do not launch a second task for the same
                                // path.
                                thumbnailCache.put(imagePath, null);
                                // execute uses AsyncTask's serial executor, so thumbnails are
                                // produced one at a time, in the same queue as the delete and hide
                                // tasks.
                                new ThumbnailTask(viewHolder.thumbnail).execute(imagePath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                String albumName = null;
                try {
                    // Names longer than 8 characters are cut to their first 9. Example:
                    // "Screenshots" (11 characters) shows as "Screensho", a 9-character name shows
                    // whole, and shorter names are unchanged. A null name throws inside the try,
                    // which leaves albumName null for setText.
                    albumName = albums.get(position).getName().toString().length() > 8 ? albums.get(position).getName().toString().substring(0, 9) : albums.get(position).getName().toString();
                } catch (Exception e) {
                }
                viewHolder.titleText.setText(albumName);
                int count = albums.get(position).getCount();
                // The label is singular only for exactly 1; a count of 0 reads "0 Images".
                if (count == 1) {
                    viewHolder.countText.setText(count + " Image");
                } else {
                    viewHolder.countText.setText(count + " Images");
                }
                viewHolder.container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Empty albums do not open, and taps are ignored while actionInProgress is
                        // set. position is the bind-time index; notifyDataSetChanged after a
                        // delete rebinds rows so listeners capture fresh indices.
                        if (!actionInProgress && albums.get(position).getCount() > 0) {
                            Intent intent = new Intent(activity, AlbumPhotoListActivity.class);
                            // The extras carry the items, the name and bucket id as strings, and
                            // the count under the key "photoount". The receiving activity must
                            // read that key with the same spelling. Request code 49 identifies the
                            // result in the activity's onActivityResult.
                            intent.putExtra("data", albums.get(position).getItems());
                            intent.putExtra("albumname", albums.get(position).getName() + "");
                            intent.putExtra("albumid", albums.get(position).getBucketId() + "");
                            intent.putExtra("photoount", albums.get(position).getCount());
                            activity.startActivityForResult(intent, 49);
                        }
                    }
                });

                viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        actionInProgress = true;
                        showAlbumOptions(position);
                        actionInProgress = false;
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
                break;
        }
    }

    /**
     * The listener dispatches on the tapped index (0 Hide, 1 Delete Album, 2 Cancel). Reordering
     * or adding options therefore requires updating those checks.
     */
    public void showAlbumOptions(final int position) {
        ArrayList<String> options = new ArrayList<String>();

        options.add("Hide");
        options.add("Delete Album");
        options.add("Cancel");

        final CharSequence[] charSequenceItems = options.toArray(new String[options.size()]);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                if (item == 2) {
                    dialogInterface.cancel();
                } else if (item == 1) {
                    confirmDelete(position);
                } else if (item == 0) {
                    // Stored before hideAlbum, so that if no lock is set yet, PasswordCheckTask
                    // can later resume the hide for this row.
                    pendingPosition = position;
                    hideAlbum(position);
                }
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Asks for confirmation before deleting. On Yes, the bucket id and the row index go to
     * DeleteAlbumTask as untyped varargs. Their order and types (String, then Integer) must match
     * the casts in doInBackground.
     */
    public void confirmDelete(final int position) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        builderSingle.setMessage("Do you want to Delete it?");
        builderSingle.setCancelable(true);
        builderSingle.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteAlbumTask().execute(albums.get(position).getBucketId(), position);
                        dialog.dismiss();
                    }
                });
        builderSingle.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builderSingle.create();
        alertDialog.show();
    }

    /**
     * Deletes an album's images and then its videos from MediaStore, one row per file path, and
     * removes each path from the cached JSON lists. The work runs in doInBackground, between a
     * non-cancelable progress dialog opened in onPreExecute and the list update in onPostExecute.
     */
    public class DeleteAlbumTask extends AsyncTask<Object, Void, String> {
        String albumId;
        int position;

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            try {
                // A null or detached dialog makes this throw. The exception is ignored, so the
                // list update below still happens.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // refreshMediaScan sends a second scan broadcast after the one at the end of
            // doInBackground.
            refreshMediaScan();
            albums.remove(position);
            notifyDataSetChanged();
            listener.onDataChanged();
            Toast.makeText(activity, "Album deleted", Toast.LENGTH_LONG).show();
        }

        @Override
        public String doInBackground(Object... inputs) {
            albumId = (String) inputs[0];
            // inputs[1] was autoboxed to an Integer by confirmDelete, and the (int) cast unboxes
            // it.
            position = (int) inputs[1];
            try {
                // for images
                String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED};
                final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
                // Only rows whose BUCKET_ID equals the album id come back; DATE_TAKEN DESC fixes
                // the visiting order but not the result. A null cursor throws into the outer
                // catch, which skips straight to the video pass.
                Cursor cursorImages = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{albumId}, orderBy);
                cursorImages.getCount();
                if (cursorImages.getCount() > 0) {
                    ArrayList<MediaItem> mediaItems;
                    // An empty stored string means no list has been saved yet, so a new empty list
                    // is used instead of parsing.
                    if (AlbumPrefs.getPhotoJson(activity).equals("")) {
                        mediaItems = new ArrayList<>();
                    } else {
                        mediaItems = gson.fromJson(AlbumPrefs.getPhotoJson(activity), mediaListType);
                    }
                    for (int i = 0; i < cursorImages.getCount(); i++) {
                        cursorImages.moveToPosition(i);
                        String filePath = cursorImages.getString(cursorImages.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        File imageFile = new File(filePath);
                        try {
                            // Each MediaStore row is deleted by matching its DATA column to the
                            // file's path. The probe MediaItem has only its path set, so contains
                            // and indexOf find an entry only if MediaItem's equality compares
                            // paths. The JSON is rewritten after every removal, so a later failure
                            // keeps the earlier removals saved.
                            activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{imageFile.getPath()});
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setPath(filePath);
                            if (mediaItems.contains(mediaItem)) {
                                if (mediaItems.indexOf(mediaItem) != -1) {
                                    mediaItems.remove(mediaItems.indexOf(mediaItem));
                                }
                                AlbumPrefs.setPhotoJson(activity, gson.toJson(mediaItems));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                cursorImages.close();
            } catch (Exception r) {
                r.printStackTrace();
            }

            // for videos
            try {
                // The video pass mirrors the image pass against the video table and the separate
                // video JSON list. A failure in the image pass does not stop it, because each pass
                // has its own try.
                String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION};
                final String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
                Cursor cursorVideos = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Video.Media.BUCKET_ID + " = ?", new String[]{albumId}, orderBy);
                cursorVideos.getCount();
                if (cursorVideos.getCount() > 0) {
                    ArrayList<MediaItem> mediaItems;
                    if (AlbumPrefs.getVideoListJson(activity).equals("")) {
                        mediaItems = new ArrayList<>();
                    } else {
                        mediaItems = gson.fromJson(AlbumPrefs.getVideoListJson(activity), mediaListType);
                    }
                    for (int i = 0; i < cursorVideos.getCount(); i++) {
                        cursorVideos.moveToPosition(i);
                        String filePath = cursorVideos.getString(cursorVideos.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        File videoFile = new File(filePath);
                        try {
                            activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{videoFile.getPath()});
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setPath(filePath);
                            if (mediaItems.contains(mediaItem)) {
                                if (mediaItems.indexOf(mediaItem) != -1) {
                                    mediaItems.remove(mediaItems.indexOf(mediaItem));
                                }
                                AlbumPrefs.setVideoListJson(activity, gson.toJson(mediaItems));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                cursorVideos.close();
            } catch (Exception n) {
                n.printStackTrace();
            }

            // From KitKat on, a scan-file request for the storage root is sent; older versions get
            // a MEDIA_MOUNTED broadcast instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intentMount = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intentMount.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                activity.sendBroadcast(intentMount);
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                // Created on the UI thread before doInBackground starts, and stored in the shared
                // field that onPostExecute dismisses. It is not cancelable, so the user cannot
                // back out mid-delete.
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Delete Album... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates hiddenPhotosPath and any missing parent directories when absent. HideAlbumTask moves
     * files into that directory, so hideAlbum calls this before starting the task.
     */
    public void createHiddenDirectory() {
        File hiddenDir = new File(hiddenPhotosPath);
        if (hiddenDir.exists() && hiddenDir.isDirectory()) {
            System.out.println("Directory exist");
        } else {
            try {
                hiddenDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hideAlbum(final int position) {
        // Hides only when the lock preference is on and a PIN string is stored. Otherwise the user
        // is asked to set a lock. On Yes, PasswordCheckTask starts and SecurityQuestion opens, and
        // the hide resumes for pendingPosition once both preferences are set. On No, nothing is
        // hidden.
        if (PreferenceUtils.getBoolean(activity, AppConfig.pinLockKey)
                && PreferenceUtils.getString(activity,
                "passwordpin") != null) {
            createHiddenDirectory();
            // The bucket id is read now, and the task works from it rather than from the row
            // index.
            new HideAlbumTask(albums.get(position).getBucketId()).execute();
        } else {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
            builderSingle.setMessage("Set your security lock for hide photos !");
            builderSingle.setCancelable(true);
            builderSingle.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Started before SecurityQuestion opens, so it is already polling while the
                    // user sets the lock.
                    new PasswordCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    Intent intent = new Intent(activity, SecurityQuestion.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            builderSingle.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builderSingle.create();
            alertDialog.show();
        }
    }

    /**
     * Holds the row's cover, name, count and clickable container views. For an AdView root the
     * lookups are skipped, and all four fields stay null.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView countText;
        ImageView thumbnail;
        RelativeLayout container;

        public AlbumViewHolder(View view) {
            super(view);
            if (!(view instanceof AdView)) {
                this.thumbnail = (ImageView) view.findViewById(R.id.ivAlbum);
                this.titleText = (TextView) view.findViewById(R.id.tvAlbum);
                this.countText = (TextView) view.findViewById(R.id.tvAlbumCount);
                this.container = (RelativeLayout) view.findViewById(R.id.lout_main);
            }
        }
    }

    public class NativeAdHolder extends RecyclerView.ViewHolder {

        protected NativeAdHolder() {
            super(null);
        }
    }

    /**
     * Builds a video cover off the UI thread and stores it in thumbnailCache under its path,
     * replacing the null placeholder from onBindViewHolder. Null results are cached as well, so a
     * path with no thumbnail is not retried while its entry lasts.
     */
    private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;
        String path;

        public ThumbnailTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            // Load the thumbnail
            path = params[0];
            Bitmap bitmap = loadVideoThumbnail(params[0]);
            // Written before onPostExecute runs, so the cache holds the result even when the task
            // is cancelled.
            thumbnailCache.put(path, bitmap);
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // Check if task cancelled or not
            if (isCancelled()) {
                result = null;
            }

            // Display the final image
            if (imageView != null && result != null) {
                imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * Moves every image and then every video of one bucket into hiddenPhotosPath and deletes each
     * one's MediaStore row. Each file's MediaItem record is transferred into the hidden-media JSON
     * list as a HiddenVideo. Progress text is published to the shared progressDialog during both
     * passes.
     */
    public class HideAlbumTask extends AsyncTask<Void, String, Void> {
        String albumId;

        public HideAlbumTask(String albumId) {
            this.albumId = albumId;
        }

        @Override
        public Void doInBackground(Void... inputs) {
            ArrayList<HiddenVideo> hiddenVideos;
            // Counts renamed items for the progress text. It is reset to 0 before the video pass,
            // so the count restarts there.
            int hiddenCount = 0;

            Type type = new TypeToken<List<HiddenVideo>>() {
            }.getType();
            // The hidden-media list is loaded once, and both passes append to it. Each append
            // rewrites the whole list to AlbumPrefs immediately.
            if (AlbumPrefs.getHiddenMedia(activity).equals("")) {
                hiddenVideos = new ArrayList<>();
            } else {
                hiddenVideos = gson.fromJson(AlbumPrefs.getHiddenMedia(activity), type);
            }

            try {
                // for images
                String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED};
                final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";

                android.database.Cursor cursorImages = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{albumId}, orderBy);
                // The denominator of the progress text. Example: "3/5" after the third of five
                // images is renamed. Items that are copied instead of renamed are not counted, so
                // the final figure can stay below the total.
                int totalImages = cursorImages.getCount();

                if (cursorImages.getCount() > 0) {


                    ArrayList<MediaItem> mediaItems;
                    if (AlbumPrefs.getPhotoJson(activity).equals("")) {
                        mediaItems = new ArrayList<MediaItem>();
                    } else {
                        mediaItems = gson.fromJson(AlbumPrefs.getPhotoJson(activity), mediaListType);
                    }


                    for (int i = 0; i < cursorImages.getCount(); i++) {
                        cursorImages.moveToPosition(i);
                        String filePath = cursorImages.getString(cursorImages.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        File imageFile = new File(filePath);
                        // Only the file name is kept. Every hidden file lands in one directory,
                        // so a name already taken there gets a free numbered one.
                        File hiddenFile = new File(hiddenPhotosPath + imageFile.getName());
                        hiddenFile = FileNames.freeFile(hiddenFile, null);
                        Log.e("new path", hiddenPhotosPath + imageFile.getName());

                        // renameTo returns false when the move cannot be done; the copy step below
                        // then takes over.
                        boolean success = imageFile.renameTo(hiddenFile);
                        if (success) {
                            try {
                                // The row is matched by the original path, which no longer exists
                                // on disk after the rename.
                                activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{imageFile.getPath()});

                                MediaItem mediaItem = new MediaItem();
                                mediaItem.setPath(filePath);
                                // The record is transferred only when the path is in the cached
                                // photo list. A file missing from that list is still moved and
                                // dropped from MediaStore, but leaves no hidden record.
                                if (mediaItems.contains(mediaItem)) {

                                    if (mediaItems.indexOf(mediaItem) != -1) {
                                        int present = mediaItems.indexOf(mediaItem);
                                        HiddenVideo obj = new HiddenVideo();
                                        // The record keeps the original path and name. The hidden
                                        // file itself sits at hiddenPhotosPath plus that name, numbered when taken.
                                        obj.setPath(imageFile.getPath());
                                        obj.setTitle(imageFile.getName());
                                        obj.setMimeType(mediaItems.get(present).getMimeType());
                                        obj.setDuration(mediaItems.get(present).getDuration());
                                        obj.setMediaId(mediaItems.get(present).getMediaId());
                                        obj.setBucketId(mediaItems.get(present).getBucketId());
                                        obj.setBucketName(mediaItems.get(present).getBucketName());
                                        obj.setSize(String.valueOf(mediaItems.get(present).getSize()));
                                        obj.setDateTaken(mediaItems.get(present).getDateTaken());
                                        obj.setDateModified(mediaItems.get(present).getDateModified());
                                        obj.setRotation(mediaItems.get(present).getRotation());
                                        hiddenVideos.add(obj);
                                        // The hidden list is saved before the item leaves the
                                        // photo list, so a record is never in neither list.
                                        AlbumPrefs.setHiddenMedia(activity, gson.toJson(hiddenVideos));
                                        mediaItems.remove(present);
                                    }

                                    AlbumPrefs.setPhotoJson(activity, gson.toJson(mediaItems));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            hiddenCount++;
                            // Progress is published only for renamed images.
                            publishProgress(hiddenCount + "/" + totalImages);
                        }

                        // runs after every rename attempt; the copy only succeeds when the rename failed
                        try {
                            copyFile(imageFile, hiddenFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }
                        activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{imageFile.getPath()});

                        MediaItem mediaItem = new MediaItem();
                        mediaItem.setPath(filePath);
                        // Same transfer as in the rename branch. It applies to items that were
                        // copied, and these are not counted in the progress text.
                        if (mediaItems.contains(mediaItem)) {

                            if (mediaItems.indexOf(mediaItem) != -1) {
                                int present = mediaItems.indexOf(mediaItem);
                                HiddenVideo obj = new HiddenVideo();
                                obj.setPath(imageFile.getPath());
                                obj.setTitle(imageFile.getName());
                                obj.setMimeType(mediaItems.get(present).getMimeType());
                                obj.setDuration(mediaItems.get(present).getDuration());
                                obj.setMediaId(mediaItems.get(present).getMediaId());
                                obj.setBucketId(mediaItems.get(present).getBucketId());
                                obj.setBucketName(mediaItems.get(present).getBucketName());
                                obj.setSize(String.valueOf(mediaItems.get(present).getSize()));
                                obj.setDateTaken(mediaItems.get(present).getDateTaken());
                                obj.setDateModified(mediaItems.get(present).getDateModified());
                                obj.setRotation(mediaItems.get(present).getRotation());
                                hiddenVideos.add(obj);
                                AlbumPrefs.setHiddenMedia(activity, gson.toJson(hiddenVideos));
                                mediaItems.remove(present);
                            }

                            AlbumPrefs.setPhotoJson(activity, gson.toJson(mediaItems));
                        }
                        // The source is removed only after a successful copy. After a successful
                        // rename the copy fails on the missing source and the item ends above.
                        imageFile.delete();
                    }
                }
                cursorImages.close();
            } catch (Exception x) {
                x.printStackTrace();
                // An exception escaping the image pass lands here. The video bucket is queried and
                // closed without being processed, and the task returns early; onPostExecute still
                // runs and refreshes the views.
                String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION};
                final String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
                android.database.Cursor cursorVideos = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Video.Media.BUCKET_ID + " = ?", new String[]{albumId}, orderBy);
                cursorVideos.getCount();
                cursorVideos.getCount();
                cursorVideos.close();
                return null;
            }

            // for videos
            try {
                String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION};
                final String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
                android.database.Cursor cursorVideos = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Video.Media.BUCKET_ID + " = ?", new String[]{albumId}, orderBy);
                // The denominator for the video progress text, which starts again from 1.
                int totalVideos = cursorVideos.getCount();

                if (cursorVideos.getCount() > 0) {
                    ArrayList<MediaItem> mediaItems;
                    if (AlbumPrefs.getVideoListJson(activity).equals("")) {
                        mediaItems = new ArrayList<>();
                    } else {
                        mediaItems = gson.fromJson(AlbumPrefs.getVideoListJson(activity), mediaListType);
                    }
                    hiddenCount = 0;

                    for (int i = 0; i < cursorVideos.getCount(); i++) {
                        cursorVideos.moveToPosition(i);
                        // Images.Media.DATA and Video.Media.DATA both come from MediaColumns.DATA,
                        // so this reads the video's path column.
                        String filePath = cursorVideos.getString(cursorVideos.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        File videoFile = new File(filePath);
                        // Videos go into the same hidden directory as images, with the same name
                        // numbering.
                        File hiddenFile = new File(hiddenPhotosPath + videoFile.getName());
                        hiddenFile = FileNames.freeFile(hiddenFile, null);
                        Log.e("new path", hiddenPhotosPath + videoFile.getName());

                        boolean success = videoFile.renameTo(hiddenFile);
                        // Unlike the image pass, videos are copied only when the rename fails, and
                        // the source is deleted once the copy succeeded. Progress is published only
                        // for renamed videos.
                        if (!success) {
                            try {
                                copyFile(videoFile, hiddenFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                                continue;
                            }
                            activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{videoFile.getPath()});

                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setPath(filePath);
                            if (mediaItems.contains(mediaItem)) {

                                if (mediaItems.indexOf(mediaItem) != -1) {
                                    int present = mediaItems.indexOf(mediaItem);
                                    HiddenVideo obj = new HiddenVideo();
                                    obj.setPath(videoFile.getPath());
                                    obj.setTitle(videoFile.getName());
                                    obj.setMimeType(mediaItems.get(present).getMimeType());
                                    obj.setDuration(mediaItems.get(present).getDuration());
                                    obj.setMediaId(mediaItems.get(present).getMediaId());
                                    obj.setBucketId(mediaItems.get(present).getBucketId());
                                    obj.setBucketName(mediaItems.get(present).getBucketName());
                                    obj.setSize(String.valueOf(mediaItems.get(present).getSize()));
                                    obj.setDateTaken(mediaItems.get(present).getDateTaken());
                                    obj.setDateModified(mediaItems.get(present).getDateModified());
                                    obj.setRotation(mediaItems.get(present).getRotation());
                                    hiddenVideos.add(obj);

                                    AlbumPrefs.setHiddenMedia(activity, gson.toJson(hiddenVideos));

                                    mediaItems.remove(present);
                                }

                                AlbumPrefs.setVideoListJson(activity, gson.toJson(mediaItems));
                            }
                            // The original is deleted only after copyFile returned without
                            // throwing.
                            videoFile.delete();
                        } else {
                            try {
                                activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{videoFile.getPath()});

                                MediaItem mediaItem = new MediaItem();
                                mediaItem.setPath(filePath);
                                if (mediaItems.contains(mediaItem)) {

                                    if (mediaItems.indexOf(mediaItem) != -1) {
                                        int present = mediaItems.indexOf(mediaItem);
                                        HiddenVideo obj = new HiddenVideo();
                                        obj.setPath(videoFile.getPath());
                                        obj.setTitle(videoFile.getName());
                                        obj.setMimeType(mediaItems.get(present).getMimeType());
                                        obj.setDuration(mediaItems.get(present).getDuration());
                                        obj.setMediaId(mediaItems.get(present).getMediaId());
                                        obj.setBucketId(mediaItems.get(present).getBucketId());
                                        obj.setBucketName(mediaItems.get(present).getBucketName());
                                        obj.setSize(String.valueOf(mediaItems.get(present).getSize()));
                                        obj.setDateTaken(mediaItems.get(present).getDateTaken());
                                        obj.setDateModified(mediaItems.get(present).getDateModified());
                                        obj.setRotation(mediaItems.get(present).getRotation());
                                        hiddenVideos.add(obj);

                                        AlbumPrefs.setHiddenMedia(activity, gson.toJson(hiddenVideos));

                                        mediaItems.remove(present);
                                    }

                                    AlbumPrefs.setVideoListJson(activity, gson.toJson(mediaItems));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            hiddenCount++;
                            publishProgress(hiddenCount + "/" + totalVideos);
                        }
                    }
                }
                cursorVideos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Only a scan-file broadcast, from KitKat on; unlike DeleteAlbumTask, older versions
            // get no broadcast here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intentMount = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intentMount.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                activity.sendBroadcast(intentMount);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // needsRefresh is set before the fragment rebuilds its views and the activity is
            // notified.
            AppConfig.needsRefresh = true;
            ((AlbumFragment) fragment).setupViews();
            listener.onDataChanged();
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Each update replaces the dialog text with the latest count, for example "2/5  Hide
            // Album... ". It runs on the UI thread after onPreExecute has created the dialog.
            progressDialog.setMessage(values[0] + "  Hide Album... ");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                // Replaces the shared progressDialog. onProgressUpdate and onPostExecute use
                // whatever dialog this field holds when they run.
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Hide Album... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The loop looks every 100 ms and returns only once the lock is enabled and a PIN is stored. It
     * runs on the thread pool, so the serial tasks do not wait behind it. onPostExecute then
     * retries hideAlbum on the UI thread for pendingPosition.
     */
    private class PasswordCheckTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            // waits until a lock and a PIN have been set
            while (true) {
                if (PreferenceUtils.getBoolean(activity, AppConfig.pinLockKey)
                        && PreferenceUtils
                        .getString(activity,
                                "passwordpin") != null) {
                    break;
                }
                try {
                    // An InterruptedException is swallowed, so the loop keeps polling; the task
                    // ends only through the break.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // hideAlbum now takes its first branch, creating the hidden directory and starting
            // HideAlbumTask for that row's bucket.
            hideAlbum(pendingPosition);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Asks the system to rescan external storage: a scan-file request for the storage root from
     * KitKat on, and a media-mounted broadcast before it. DeleteAlbumTask calls this from
     * onPostExecute, after the scan it already sent from doInBackground.
     */
    public void refreshMediaScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intentMount = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intentMount.setData(Uri.parse("file://"
                    + Environment.getExternalStorageDirectory()));
            activity.sendBroadcast(intentMount);
        } else {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory())));
        }
    }
}
