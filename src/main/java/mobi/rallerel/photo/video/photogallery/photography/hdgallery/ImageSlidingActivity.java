/*
 * Shows a swipeable, full-screen pager over the static mediaList and lets the user share, rotate,
 * move, copy, rename, delete, set as wallpaper or slideshow the current entry, where type "0"
 * marks an image and "1" a video. setMediaList must be called before the activity is created,
 * because onCreate reads mediaList at once. Each file operation follows the same path: change the
 * file on disk, delete and insert MediaStore rows, notify the content resolver, broadcast a media
 * scan, then rewrite the photo or video JSON list kept in AlbumPrefs. Afterwards the pager is
 * rebound with setAdapter and its page restored, because the adapter and the activity share the
 * same list object.
 */
package mobi.rallerel.photo.video.photogallery.photography.hdgallery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import adapter.AlbumAdapter2;
import adapter.ImagePagerAdapter;

import com.example.utils.AlbumLoader;
import com.example.utils.AlbumPrefs;
import com.example.utils.FileNames;
import com.example.utils.SettingsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.google.gson.Gson;
import model.Album;
import model.MediaItem;
import com.google.gson.reflect.TypeToken;

public class ImageSlidingActivity extends AppCompatActivity {
	/**
	 * Shared Gson instance that encodes and decodes the stored photo and video lists with
	 * listType.
	 */
	Gson gson = new Gson();
	/**
	 * Static list shared with the launching screen through setMediaList; removals and path changes
	 * made here are visible to that caller, and the list is sent back in the "data" extra when it
	 * becomes empty.
	 */
	public static ArrayList<MediaItem> mediaList;
	ListView albumListView;
    AlbumAdapter2 albumAdapter;
    String albumName;
    /**
     * Set to false by the popup's copy entry and to true by the move button just before
     * showMoveCopyDialog, which receives it as ismove.
     */
    boolean isMove = false;
    ArrayList<Album> albums;
    /**
     * Destination folder for move and copy; it starts as the current file's parent and is changed
     * by album clicks and by the add-album dialog.
     */
    String targetDir;
    private Dialog detailDialog;
	/**
	 * Index of the page on screen: read from the "position" extra, updated on each page selection,
	 * and compared with the list size by moveImage and moveVideo to pick the page shown after a
	 * removal.
	 */
	int currentPosition;
	ViewPager pager;

	/**
	 * Static so that the details action can hide both toolbars and result code 11 can show them
	 * again.
	 */
	public static LinearLayout bottomLayout = null,backLayout;
	LinearLayout shareLayout,rotateLayout,moveLayout,deleteLayout,settingLayout;
	ImagePagerAdapter pagerAdapter;
	public static Uri currentUri;
	String newFilePath;
	TextView nameText;
	/**
	 * Mirrors the slideshow runnable's state; the popup reads it to title the menu entry and the
	 * runnable clears it after the last page.
	 */
	boolean isSlideshow = false;

	/**
	 * Rotation of the page on screen, loaded by setTitle and advanced one quarter turn by
	 * rotateImage.
	 */
	int rotation;
    TextView createdText;

    /**
     * Last decoded stored photo or video list, shared by deleteMedia and the rename dialog, which
     * both modify it and write it back.
     */
    ArrayList<MediaItem> storedList = null;
	/**
	 * Gson type token for List<MediaItem>, used for both the photo and the video JSON lists.
	 */
	Type listType = new TypeToken<List<MediaItem>>() {
	}.getType();
	
	/**
	 * Resolves a file path for a returned Uri: with no cursor it falls back to the Uri's own path,
	 * otherwise it reads the DATA column of the first row and closes the cursor.
	 */
	private String getPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(index);
            cursor.close();
            return path;
        }
    }
	
	/**
	 * Builds the overflow menu for the entry at pos. pos decides which items are hidden, while
	 * every action runs on pager.getCurrentItem(); the caller passes that same index.
	 */
	private void showPopupMenu(View v, final int pos) {
		PopupMenu menu = new PopupMenu(new ContextThemeWrapper(
				getApplicationContext(), R.style.YourActionBarWidget), v);
		MenuInflater inflater = menu.getMenuInflater();
		inflater.inflate(R.menu.menu_popup, menu.getMenu());
		MenuItem item = menu.getMenu().findItem(R.id.menu_startslideshow);
		// The title follows isSlideshow so that the same entry both starts and stops the
		// slideshow.
		if (isSlideshow) {
			item.setTitle("Stop Slideshow");
		} else {
			item.setTitle("Start Slideshow");
		}
		// For videos (type "1") the wallpaper and slideshow entries are hidden, leaving details,
		// copy, delete, settings and rename.
		if (mediaList.get(pos).getType().equals("1")) {
			menu.getMenu().findItem(R.id.menu_setwallpaper).setVisible(false);
			menu.getMenu().findItem(R.id.menu_startslideshow).setVisible(false);
		}

		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@SuppressLint("WrongConstant")
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_setwallpaper:
					setAsWallpaper(mediaList.get(pager.getCurrentItem())
							.getPath());

					return true;
				case R.id.menu_details:
					// The toolbars are hidden while the details dialog is open; result code 11 in
					// onActivityResult makes them visible again.
					backLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					showDetailDialog();
					return true;
				case R.id.menu_copy:
					// Copy keeps the source in place; showMoveCopyDialog takes the copy branch
					// when ismove is false.
					isMove = false;
					showMoveCopyDialog(
							mediaList.get(pager.getCurrentItem()).getBucketName(),
							mediaList.get(pager.getCurrentItem()).getPath(),
							isMove, pager.getCurrentItem());
					return true;

				case R.id.menu_delete:
					showDeleteDialog();
					return true;
				case R.id.menu_startslideshow:
					if (isSlideshow) {
						item.setTitle("Start slideshow");
						isSlideshow = false;
						// Passing null removes every pending runnable and message on the handler,
						// which stops the self-reposting slideshow runnable.
						slideshowHandler.removeCallbacksAndMessages(null);
					} else {
						item.setTitle("Stop slideshow");
						isSlideshow = true;
						startSlideshow(pager.getCurrentItem());
					}
					return true;

				case R.id.menu_setting:
					Intent intent = new Intent(ImageSlidingActivity.this,
							SettingActivity.class);
					// Opens settings with request code 50; onResume reapplies the brightness
					// setting when the user comes back.
					startActivityForResult(intent, 50);
					return true;
				case R.id.menu_rename:

					// Splits the current path for the rename dialog, for example
					// "/x/album/pic.jpg" gives parent "/x/album", name "pic.jpg" and extension
					// "jpg", the text after the last dot.
					File f = new File(mediaList.get(
							pager.getCurrentItem()).getPath());
					String path = f.getParent();
					String name = f.getName();
					String extension = mediaList.get(pager.getCurrentItem())
							.getPath()
							.substring(
									mediaList
											.get(pager.getCurrentItem())
											.getPath()
											.lastIndexOf(".") + 1);
					showRenameDialog(path, name, extension,
							pager.getCurrentItem());
					return true;
				}
				return false;
			}
		});

		menu.show();

	}
	
	/**
	 * Request code for the wallpaper chooser launched by setAsWallpaper.
	 */
	private final int SET_PHOTO=200;
	/**
	 * Writes bmp as a PNG into path, naming it from the part of name before its last dot plus "_"
	 * and the current millis. For example, "pic.jpg_<ms>" has its last dot after "pic" and becomes
	 * "pic_<now>.png". Then it registers the file in MediaStore and, when edit is 1, points the
	 * current entry at the new file.
	 */
	private void saveBitmap(String path, String name, Bitmap bmp, int edit) {
		String image_name = null;
		if (name.indexOf(".") > 0) {
			image_name = name.substring(0, name.lastIndexOf("."));
		}
		OutputStream fOut = null;
		File dir = new File(path);

		// mkdirs creates any missing parent folders, so a new album path can be written to
		// directly.
		if (!dir.exists())
			dir.mkdirs();

		long currentTime = System.currentTimeMillis();
		File file = new File(dir, image_name + "_" + currentTime + ".png");

		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			return;
		}
		// PNG is lossless, so Android ignores the quality value of 85 for this format.
		bmp.compress(Bitmap.CompressFormat.PNG, 85, fOut);

		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		// Registers the new file by path with its modification time as the date taken, so gallery
		// queries can find it before the scan finishes.
		ContentValues values = new ContentValues(3);

		values.put("_data", file.getPath());

		values.put("datetaken", Long.valueOf(file.lastModified()));

		ImageSlidingActivity.this.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Uri uri;

		// On Android N and later a FileProvider content Uri with authority "<package>.provider" is
		// used; older versions use a plain file Uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// do the thing for nougat
			uri = FileProvider.getUriForFile(getApplicationContext(),
					getPackageName() + ".provider", file);
		} else {
			// do the thing for lower versions
			uri = Uri.fromFile(file);
		}

		getContentResolver().notifyChange(uri, null);

		// The scan broadcast comes first, then addToMediaStore reads the row inserted above and
		// appends it to the stored photo list.
		scanMedia();
		addToMediaStore(file.getPath());
		// Only edit 1 replaces the current entry's path; result code 1 with a thumbnail passes 0,
		// so the pager keeps showing the original file.
		if (edit == 1) {
			int item = pager.getCurrentItem();

			mediaList.get(pager.getCurrentItem())
					.setPath(file.getPath());
			// Calling setAdapter again rebuilds every page from the changed list and returns the
			// pager to its first page, so the saved index is set again afterwards.
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(item);
		}

	}
	/**
	 * Stores the caller's list itself rather than a copy; it must be called before the activity
	 * starts, because initViews indexes it right away.
	 */
	public static void setMediaList(ArrayList<MediaItem> mList) {
		mediaList = mList;
	}
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 with a content Uri loads the bitmap once through MediaStore; the same
		// result code is then handled again below.
		if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
			currentUri = data.getData();
			try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), currentUri);
			} catch (Exception ec) {
				ec.printStackTrace();
			}
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == 11) {
				// Result code 11 restores the toolbars hidden by the details action.
				backLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			}
			// Result code 1 has two shapes: no Uri, where a Bitmap sits in the "data" extra and is
			// saved beside the current file with edit 0, or a Uri, where that file is decoded and
			// saved as a new PNG that replaces the current entry's path.
			if (requestCode == 1) {
				if (data == null) {
					return;
				} else if (data.getData() == null) {
					Bundle extras = data.getExtras();
					Log.e("intent data",""+extras);
					Bitmap bmp = (Bitmap) extras.getParcelable("data");
					File f = new File(mediaList.get(pager.getCurrentItem()).getPath());
                    saveBitmap(f.getParent(),f.getName()+"_"+System.currentTimeMillis(),bmp,0);
				} else {

					File f = new File(getPathFromUri(data.getData()));
					BitmapFactory.Options opts = new BitmapFactory.Options();
					Log.e("imagefile",""+f.getPath());
					Bitmap bmp = BitmapFactory.decodeFile(f.getPath(),opts);
					saveBitmap(f.getParent(),f.getName()+"_"+System.currentTimeMillis(),bmp,1);
				}
			}
			// Result code 500: if the returned file is the current one, a re-encoded PNG copy
			// replaces the entry; otherwise the returned file is added to the stored photo list
			// and the current entry is pointed at it.
			if (requestCode == 500 && data != null) {
                Log.e("uri",""+data.getData());
                File f = new File((getPathFromUri(data.getData())));
                if (f.getPath().equals(mediaList.get(pager.getCurrentItem()).getPath())){
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    Bitmap bmp = BitmapFactory.decodeFile(f.getPath(),opts);
                    saveBitmap(f.getParent(),f.getName()+"_"+System.currentTimeMillis(),bmp,1);
                }else
                {
                    addToMediaStore(f.getPath());
                    int fItem = pager.getCurrentItem();
                    mediaList.get(pager.getCurrentItem()).setPath(f.getPath());
                    pager.setAdapter(pagerAdapter);
                    pager.setCurrentItem(fItem);
                }
            }
		}
	}


	/**
	 * Copies sourceFile to destFile in 1 KB chunks, creating or overwriting the destination. It
	 * returns false without writing when both absolute paths match, which the copy action reports
	 * as "already exists".
	 */
	private boolean copyFile(File sourceFile, File destFile)
			throws IOException {
		if (sourceFile.getAbsolutePath().toString()
				.equals(destFile.getAbsolutePath().toString()))
			return false;
		FileInputStream fis = new FileInputStream(sourceFile);
		FileOutputStream fos = new FileOutputStream(destFile);
		byte[] buf = new byte[1024];
		int i = 0;
		// read returns -1 at end of file, and never 0 with a non-empty buffer, so the loop stops
		// exactly after the last chunk.
		while ((i = fis.read(buf)) > 0) {
			fos.write(buf, 0, i);
		}
		fis.close();
		fos.close();
		return true;
	}
	private void shareMedia(String path,int pos) {
		Intent share = new Intent(Intent.ACTION_SEND);
		if (mediaList.get(pos).getType().equals("0"))
			share.setType("image/*");
		else
			share.setType("video/*");
		File media = new File(path);
		Uri uri;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// do the thing for nougat
			uri = FileProvider.getUriForFile(getApplicationContext(),
					getPackageName() + ".provider", media);
		} else {
			// do the thing for lower versions
			uri = Uri.fromFile(media);
		}

		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(share, "Share Image!"));
	}
	/**
	 * Builds a full-screen, titleless dialog that shows the current entry's date taken, date
	 * modified and full path, and always "No Location".
	 */
	private void showDetailDialog() {

        detailDialog = new Dialog(this, R.style.NewDialog);

        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        detailDialog.setContentView(R.layout.activity_imagedetail);

        createdText = (TextView) detailDialog
                .findViewById(R.id.tvCreated);
        TextView addedtext=(TextView) detailDialog
                .findViewById(R.id.tvAdded);
        TextView location=(TextView) detailDialog.findViewById(R.id.tvNoLocation);
        TextView title = (TextView) detailDialog.findViewById(R.id.tvTitle);

        detailDialog.setCancelable(true);
		String path = mediaList.get(pager.getCurrentItem()).getPath();

		createdText.setText(mediaList.get(pager.getCurrentItem()).getDateTaken());
		addedtext.setText(mediaList.get(pager.getCurrentItem()).getDateModified());
		location.setText("No Location");
		title.setText(path + "");
		String type = mediaList.get(pager.getCurrentItem()).getType()
                + "";
		String size = mediaList.get(pager.getCurrentItem()).getSize()
                + "";
        detailDialog.show();

    }
	/**
	 * Advances the rotation one quarter turn from ori, for example 90 gives 180 and 270 wraps to
	 * 0; any other value keeps the previous field value. The new value is saved in the stored
	 * photo list, set on the in-memory entry and shown by rebinding the pager at pos.
	 */
	public void rotateImage(int ori, int pos) {
		switch (ori) {
		case 0:
			rotation = 90;
			break;
		case 90:
			rotation = 180;
			break;
		case 180:
			rotation = 270;
			break;
		case 270:
			rotation = 0;
			break;

		default:
			break;
		}
		Gson gson = new Gson();
        ArrayList<MediaItem> newList;
		Type listType = new TypeToken<List<MediaItem>>() {
		}.getType();
		// An empty stored string means no photo list has been saved yet, so a new list is started
		// instead of decoding.
		if (AlbumPrefs.getPhotoJson(
                getApplicationContext()).equals(""))
			newList = new ArrayList<MediaItem>();
		else
			newList = gson
					.fromJson(AlbumPrefs
									.getPhotoJson(getApplicationContext()),
							listType);

		// A probe item that carries only the path is used to look up and update the stored entry
		// for this file.
		MediaItem ph = new MediaItem();
		ph.setPath(mediaList.get(pos).getPath());
		// A file not yet stored gets a new entry holding only its path and rotation; an existing
		// entry just has its rotation replaced.
		if (!newList.contains(ph)) {
			ph.setRotation(rotation);
			newList.add(ph);
		} else {
			int index = newList.indexOf(ph);
			if (index != -1) {
				MediaItem entry = newList
						.get(newList.indexOf(ph));
				entry.setRotation(rotation);
			}
		}
		AlbumPrefs.setPhotoJson(
				getApplicationContext(),
				gson.toJson(newList));
		Log.e("rotation", "" + rotation);
		mediaList.get(pager.getCurrentItem()).setRotation(rotation);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(pos);

	}
	/**
	 * Moves a video to targetFile, trying a rename first and, when that fails, copying and then
	 * deleting the source. Either way the source's MediaStore row is replaced by one for the
	 * target that keeps the entry's duration. A copy that throws returns before MediaStore or the
	 * list is touched.
	 */
	@SuppressLint("WrongConstant")
	public void moveVideo(File sourceFile, File targetFile, String albumname,
			int pos) {

		// renameTo works within a single filesystem; when it fails, for example between internal
		// storage and a removable card, the copy branch is used.
		if (sourceFile.renameTo(targetFile)) {
			getContentResolver().delete(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Video.Media.DATA + "=?",
					new String[] { sourceFile.getPath() });

			ContentValues values = new ContentValues(4);

			values.put("_data", targetFile.getPath());
			values.put("datetaken", Long.valueOf(targetFile.lastModified()));
			values.put("duration",
					Long.valueOf(mediaList.get(pos).getDuration()));

			getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			Uri uri;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// do the thing for nougat
				uri = FileProvider.getUriForFile(getApplicationContext(),
						getPackageName() + ".provider", targetFile);
			} else {
				// do the thing for lower versions
				uri = Uri.fromFile(targetFile);
			}

			getContentResolver().notifyChange(uri, null);
		} else {
			try {
				copyFile(sourceFile, targetFile);
			} catch (IOException e) {

				e.printStackTrace();
				return;
			}
			getContentResolver().delete(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Video.Media.DATA + "=?",
					new String[] { sourceFile.getPath() });

			ContentValues values = new ContentValues(4);

			values.put("_data", targetFile.getPath());
			values.put("datetaken", Long.valueOf(targetFile.lastModified()));
			values.put("duration",
					Long.valueOf(mediaList.get(pos).getDuration()));

			getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			Uri uri;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// do the thing for nougat
				uri = FileProvider.getUriForFile(getApplicationContext(),
						getPackageName() + ".provider", targetFile);
			} else {
				// do the thing for lower versions
				uri = Uri.fromFile(targetFile);
			}

			getContentResolver().notifyChange(uri, null);

			// The source is deleted only after the target row has been inserted and announced.
			sourceFile.delete();
		}
		// After the move the stored video entry for the source is replaced by the target's record,
		// and the entry leaves the on-screen list.
		scanMedia();
		updateVideoRecord(targetFile.getPath(), sourceFile.getPath());
		mediaList.remove(pos);
		int item = pos ;
		// Picks the page after a removal: with 5 items and currentPosition 4, the size drops to 4,
		// which equals the position, so index 3 is shown; with currentPosition 2, index 2 now
		// shows the next file. An empty list is returned to the caller and the activity finishes.
		if (mediaList.size() > 0 && currentPosition == mediaList.size()) {

			pager.setAdapter(pagerAdapter);
			item--;
			pager.setCurrentItem(item);
		} else if (mediaList.size() > 0 && currentPosition != mediaList.size()) {

			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(item);
		} else {
            Intent intent = new Intent();
            intent.putExtra("data", mediaList);
            setResult(RESULT_OK, intent);
			finish();
		}

		Toast.makeText(getApplicationContext(),
				"Photo/Video moved to " + albumname, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Looks up the MediaStore image row for this exact path and appends each match to the stored
	 * photo list as type "0" with rotation 0. A missing date taken or modified date is replaced by
	 * the current millis. Nothing is added while the stored JSON is empty or when the item is
	 * already present, and a failure on one row only logs it.
	 */
	public void addToMediaStore(String path) {

		final String col[] = { MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.TITLE,
				MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns.DATE_MODIFIED,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.ORIENTATION };
		Cursor imagecursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, col,
				MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);

		if (imagecursor != null) {
			int bucketColumn = imagecursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int bucketid = imagecursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int id = imagecursor.getColumnIndex(MediaStore.Images.Media.TITLE);
			int idD = imagecursor
					.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
			for (int i = 0; i < imagecursor.getCount(); i++) {
				imagecursor.moveToPosition(i);

				String date_taken = imagecursor.getString(imagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				String date_modify = imagecursor.getString(imagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
				String title = imagecursor.getString(id);
				String f = imagecursor
						.getString(imagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

				try {
					MediaItem item = new MediaItem();
					item.setPath(f);
					item.setTitle(title);
					Calendar cal = Calendar.getInstance();
					if (date_taken == null)
						date_taken = String.valueOf(System.currentTimeMillis());
					item.setDateTaken(date_taken);
					if (date_modify == null)
						item.setDateModified(String.valueOf(System.currentTimeMillis()));
					else
						item.setDateModified(date_modify);

					item.setBucketName(imagecursor.getString(bucketColumn));
					item.setBucketId(imagecursor.getString(bucketid));
					item.setType("0");
					item.setResolution("");
					item.setRotation(0);
					// Each row reloads and rewrites the stored JSON, so several matching rows are
					// appended one after another.
					if (!AlbumPrefs.getPhotoJson(
							getApplicationContext()).equals("")) {
						
						ArrayList<MediaItem> newList = gson
								.fromJson(
										AlbumPrefs
												.getPhotoJson(getApplicationContext()),
										listType);
						if (!newList.contains(item)) {
							newList.add(item);
							AlbumPrefs.setPhotoJson(
									getApplicationContext(),
									gson.toJson(newList));
						}
					}
				} catch (Exception npe) {
					npe.printStackTrace();
				}

			}
		}
		
		imagecursor.close();
	}

	/**
	 * Deletes the file at path and its entry at pos. The stored list is chosen by type: photo for
	 * "0", video otherwise. The MediaStore row is removed by path, the stored entry is removed and
	 * saved back only when found, the file is deleted and a scan is broadcast, and the on-screen
	 * list and name label are updated.
	 */
	public void deleteMedia(String path, int pos) {
		File f = new File(path);
		ContentResolver filecontent;
		if (mediaList.get(pos).getType().equals("0")) {
			if (AlbumPrefs.getPhotoJson(
					getApplicationContext()).equals(""))
				storedList = new ArrayList<MediaItem>();
			else
				storedList = gson
						.fromJson(AlbumPrefs.getPhotoJson(
								getApplicationContext()),
								listType);
			// The MediaStore row is removed before the file, so gallery queries stop returning it
			// before it disappears from disk.
			filecontent = getContentResolver();
			filecontent.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					android.provider.MediaStore.Images.ImageColumns.DATA + "=?",
					new String[] { f.getPath() });
			MediaItem item = new MediaItem();
			item.setPath(path);
			if (storedList.contains(item)) {
				int index = storedList.indexOf(item);
				if (index != -1) {
					storedList.remove(storedList.indexOf(item));
				}
				AlbumPrefs.setPhotoJson(
								getApplicationContext(),
								gson.toJson(storedList));
			}
		} else {
			if (AlbumPrefs.getVideoListJson(
					getApplicationContext()).equals(""))
				storedList = new ArrayList<MediaItem>();
			else
				storedList = gson
						.fromJson(AlbumPrefs
										.getVideoListJson(getApplicationContext()),
										listType);
			filecontent = getContentResolver();
			filecontent.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Video.Media.DATA + "=?",
					new String[] { f.getPath() });
			MediaItem item = new MediaItem();
			item.setPath(path);
			if (storedList.contains(item)) {
				int index = storedList.indexOf(item);
				if (index != -1) {
					storedList.remove(storedList.indexOf(item));
				}
				AlbumPrefs.setVideoListJson(
								getApplicationContext(),
								gson.toJson(storedList));
			}
		}

		f.delete();

		scanMedia();

		// Unlike the move methods, the page choice compares pos, the deleted index, with the new
		// size.
		mediaList.remove(pos);
		int item = pos ;
		// Worked example: deleting index 4 of 5 leaves size 4, so index 3 is shown and named;
		// deleting index 1 keeps index 1, now the former index 2; deleting the only item returns
		// the empty list and finishes.
		if (mediaList.size() > 0 && pos == mediaList.size()) {

			pager.setAdapter(pagerAdapter);
			item--;
			pager.setCurrentItem(item);
            nameText.setText(mediaList.get(item).getName());
		} else if (mediaList.size() > 0 && pos != mediaList.size()) {

			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(item);
            nameText.setText(mediaList.get(item).getName());
		} else {

            Intent intent = new Intent();
            intent.putExtra("data", mediaList);
            setResult(RESULT_OK, intent);
			finish();
		}

		Toast.makeText(getApplicationContext(), "photo/video deleted",
				Toast.LENGTH_SHORT).show();
	}
	/**
	 * Adds a stored photo record for a copied file: it reads file's MediaStore row, gives the new
	 * item the rotation of the stored entry for source and appends it. The item is appended only
	 * when stored JSON exists and holds an entry for source, but the list is written back in every
	 * case.
	 */
	public void addImageRecord(String file, String source) {
		final String col[] = { MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.TITLE,
				MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns.DATE_MODIFIED,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.ORIENTATION };
		Cursor imagecursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, col,
				MediaStore.Images.Media.DATA + "=?", new String[] { file }, null);

		if (imagecursor != null) {
			int bucketColumn = imagecursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int bucketid = imagecursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int id = imagecursor.getColumnIndex(MediaStore.Images.Media.TITLE);
			int idD = imagecursor
					.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            // Starts from AlbumPrefs.getPhotoList; when stored JSON is present, the loop replaces
            // it with a fresh decode before appending.
            ArrayList<MediaItem> storedItems = AlbumPrefs.getPhotoList(getApplicationContext());
			for (int i = 0; i < imagecursor.getCount(); i++) {
				imagecursor.moveToPosition(i);

				String date_taken = imagecursor.getString(imagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				String date_modify = imagecursor.getString(imagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
				String title = imagecursor.getString(id);
				String f = imagecursor
						.getString(imagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

				try {
					MediaItem item = new MediaItem();
					item.setPath(f);
					item.setTitle(title);

					item.setDateTaken(date_taken);
					item.setDateModified(date_modify);

					item.setBucketName(imagecursor.getString(bucketColumn));
					item.setBucketId(imagecursor.getString(bucketid));
					item.setType("0");
					item.setResolution("");
					if (!AlbumPrefs.getPhotoJson(
							getApplicationContext()).equals("")) {
						storedItems = gson
								.fromJson(AlbumPrefs
										.getPhotoJson(getApplicationContext()),
										listType);
						int orientation = 0;
						try {
							MediaItem ph = new MediaItem();
							ph.setPath(source);
							// Copying the source's rotation keeps a rotated photo shown the same
							// way in its new album.
							if (storedItems.contains(ph)) {
								int sourceId = storedItems.indexOf(ph);
								if (sourceId != -1) {
									orientation = storedItems
											.get(sourceId)
											.getRotation();
									item.setRotation(orientation);
									storedItems.add(item);
								}
							}
						} catch (Exception e2) {
							e2.printStackTrace();
							i++;
						}

					}
				} catch (Exception npe) {
					npe.printStackTrace();
					i++;
				}

			}
			AlbumPrefs.setPhotoJson(
							getApplicationContext(), gson.toJson(storedItems));
			imagecursor.close();
		}
	}
	/**
	 * Opens the rename dialog for the file named filename in folder path, keeping the given
	 * extension. On save, it renames on disk, swaps the MediaStore row from the old path to the
	 * new one, rewrites the matching stored entry's path and replaces the on-screen entry.
	 */
	public void showRenameDialog(final String path, final String filename,
			final String extension, final int pos) {
		Log.e("parent path",""+path);
		Log.e("filename",""+filename);
		Log.e("extension",""+extension);
		LayoutInflater inflater = LayoutInflater.from(ImageSlidingActivity.this);
		View view = inflater.inflate(R.layout.dialog_lout_rename, null);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ImageSlidingActivity.this);
		alertDialog.setView(view);
		final AlertDialog dialog = alertDialog.create();

		TextView cancel = (TextView) view.findViewById(R.id.tvCancel);
		TextView save = (TextView) view.findViewById(R.id.tvSave);
		final EditText photoName = (EditText) view.findViewById(R.id.etPhotoName);
		String name = filename;
		// Only a dot after the first character is treated as an extension separator: "pic.jpg"
		// pre-fills "pic", while ".nomedia" or a name with no dot leaves the field empty.
		if (name.indexOf(".") > 0) {
			name = name.substring(0, name.lastIndexOf("."));
			photoName.setText(name);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The new name is the typed text plus "." and the original extension, so the
					// user cannot change the extension here.
					File oldfile = new File(path + "/" +filename);
					File newfile = new File(path
							+ "/" + photoName.getText() + "."
							+ extension);

					// When another file already has the new name, or the rename fails, MediaStore
					// and the stored lists are left untouched and only a message is shown.
					if ((newfile.equals(oldfile) || !newfile.exists()) && oldfile.renameTo(newfile)) {
						ContentResolver filecontent;
						if (mediaList.get(pos).getType().equals("0")) {
							// The stored list is decoded only when JSON exists; otherwise
							// storedList keeps its previous value, and the null check below skips
							// the rewrite when none was ever loaded.
							if (!AlbumPrefs.getPhotoJson(
									getApplicationContext())
									.equals(""))
								storedList = gson
										.fromJson(AlbumPrefs
														.getPhotoJson(getApplicationContext()),
												listType);
							filecontent = getContentResolver();
							filecontent
									.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											MediaStore.Images.ImageColumns.DATA
													+ "=?",
											new String[] { oldfile.getPath() });

							ContentValues values = new ContentValues(3);

							values.put("_data", newfile.getPath());

							values.put("datetaken",
									Long.valueOf(newfile.lastModified()));

							getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);
							Uri uri;

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								// do the thing for nougat
								uri = FileProvider
										.getUriForFile(getApplicationContext(),
												getPackageName()
														+ ".provider", newfile);
							} else {
								// do the thing for lower versions
								uri = Uri.fromFile(newfile);
							}

							getContentResolver().notifyChange(uri, null);
							MediaItem item = new MediaItem();
							item.setPath(oldfile.getPath());
							// The stored entry keeps its rotation and other fields; only its path
							// changes to the new file.
							if (storedList != null && storedList.contains(item)) {
								if (storedList.indexOf(item) != -1)
									storedList.get(
											storedList.indexOf(item))
											.setPath(newfile.getPath());
								AlbumPrefs
										.setPhotoJson(getApplicationContext(),
												gson.toJson(storedList));

							}
						} else {
							// Videos follow the same steps against the video MediaStore table and
							// the stored video JSON.
							if (!AlbumPrefs.getVideoListJson(
									getApplicationContext()).equals(""))
								storedList = gson
										.fromJson(AlbumPrefs
														.getVideoListJson(getApplicationContext()),
												listType);
							filecontent = getContentResolver();
							filecontent
									.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
											MediaStore.Video.VideoColumns.DATA
													+ "=?",
											new String[] { oldfile.getPath() });

							ContentValues values = new ContentValues(3);

							values.put("_data", newfile.getPath());

							values.put("datetaken",
									Long.valueOf(newfile.lastModified()));

							getContentResolver()
									.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
											values);
							Uri uri;

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								// do the thing for nougat
								uri = FileProvider
										.getUriForFile(getApplicationContext(),
												getPackageName()
														+ ".provider", newfile);
							} else {
								// do the thing for lower versions
								uri = Uri.fromFile(newfile);
							}

							getContentResolver().notifyChange(uri, null);
							MediaItem item = new MediaItem();
							item.setPath(oldfile.getPath());
							if (storedList != null && storedList.contains(item)) {
								if (storedList.indexOf(item) != -1) {
									storedList.get(
											storedList.indexOf(item))
											.setPath(newfile.getPath());
								}
								AlbumPrefs
										.setVideoListJson(getApplicationContext(),
												gson.toJson(storedList));

							}

						}
						MediaItem newItem = new MediaItem();
						newItem.setPath(path + "/" + newfile.getName());
						newItem.setTitle(newfile.getName());
						newItem.setDateTaken(mediaList.get(pos).getDateTaken());
						newItem.setDateModified(mediaList.get(pos).getDateModified());
						newItem.setBucketName(mediaList.get(pos).getBucketName());
						newItem.setBucketId(mediaList.get(pos).getBucketId());
						newItem.setType(mediaList.get(pos).getType());
						newItem.setResolution("");
						newItem.setRotation(mediaList.get(pos).getRotation());
						// The on-screen entry is replaced by a new item that copies dates, bucket,
						// type and rotation from the old one.
						mediaList.set(pos, newItem);
						// The label is updated directly, without rebinding the pager, because the
						// page content is unchanged.
						nameText.setText(newfile.getName());
						scanMedia();
						Toast.makeText(getApplicationContext(),
								"File successfully renamed",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					} else {
						Toast.makeText(getApplicationContext(),
								"Failed to rename file", Toast.LENGTH_SHORT)
								.show();
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		dialog.show();
	}
	/**
	 * Shows the album picker for moving or copying filePath, entry pos. It starts with the file's
	 * own folder as targetDir and lets album clicks or a newly created album change it. OK builds
	 * the target path and either copies, then registers the copy, or moves the file when the
	 * target path differs from the source.
	 */
	public void showMoveCopyDialog(final String bucketName, final String filePath, final boolean ismove,
			final int pos) {
		albumName = bucketName;
		albums = new ArrayList<Album>();
		LayoutInflater inflater = LayoutInflater.from(ImageSlidingActivity.this);
		View dialogView = inflater.inflate(R.layout.lout_photomove_dialogue,
				null);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				ImageSlidingActivity.this);
		alertDialog.setView(dialogView);
		final AlertDialog dialog = alertDialog.create();
		TextView newAlbum = (TextView) dialogView.findViewById(R.id.tvAddAlbum);
		TextView cancel = (TextView) dialogView.findViewById(R.id.tvCancel);
		TextView okay = (TextView) dialogView.findViewById(R.id.tvOkay);
		albumListView = (ListView) dialogView.findViewById(R.id.listAlbum);
		albumAdapter = new AlbumAdapter2(ImageSlidingActivity.this);
		albumListView.setAdapter(albumAdapter);

		File currentFile = new File(filePath);
		// Until an album is clicked, the target is the file's own folder, which makes a copy fail
		// as "already exists" and a move do nothing.
		targetDir = currentFile.getParent().toString();
		albums = new AlbumLoader().loadAlbums(
				getApplicationContext());
		albumAdapter.setItems(albums, targetDir);
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The album folder is taken from its cover path: a cover file gives its parent
				// folder, and an empty cover folder is used itself. A non-empty folder leaves
				// targetDir unchanged.
				albumName = albums.get(position).getName();

				File folder = new File(albums.get(position).getCoverPath());
				if (!folder.isDirectory()) {
					targetDir = folder.getParent().toString();
				} else {
					if (folder.listFiles().length == 0) {
						targetDir = folder.getPath().toString();
					}
				}
				// The adapter is refilled with the same albums so that it can reflect the new
				// targetDir.
				albumAdapter.setItems(albums, targetDir);
			}
		});

		newAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAddAlbumDialog();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		okay.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("WrongConstant")
			@Override
			public void onClick(View view) {

				File sourceFile = new File(filePath);
				File targetfile;
				// The target keeps the source file name, numbered when another file in the album holds
				// it. When it equals the source path, copyFile refuses the copy and a move is skipped.
				newFilePath = targetDir.toString() + "/" + sourceFile.getName();
				targetfile = new File(newFilePath);
				targetfile = FileNames.freeFile(targetfile, sourceFile);

				// A copy that throws shows a failure toast and closes the dialog at once. A copy
				// refused because of equal paths shows "already exists". A successful copy inserts
				// a MediaStore row, with duration for videos, and adds a stored record that
				// inherits the source's data.
				if (!ismove) {
					boolean success = false;
					try {
						success = copyFile(sourceFile, targetfile);
					} catch (IOException e) {

						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Failed to copy to " + albumName,
								Toast.LENGTH_SHORT).show();
						dialog.cancel();
						return;
					}
					if (success) {
						if (mediaList.get(pos).getType().equals("0")) {
							ContentValues values = new ContentValues(3);

							values.put("_data", targetfile.getPath());
							values.put("datetaken",
									Long.valueOf(targetfile.lastModified()));

							getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);
							Uri uri;

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								// do the thing for nougat
								uri = FileProvider
										.getUriForFile(getApplicationContext(),
												getPackageName()
														+ ".provider",
												targetfile);
							} else {
								// do the thing for lower versions
								uri = Uri.fromFile(targetfile);
							}

							getContentResolver()
									.notifyChange(uri, null);

							// addImageRecord looks up the row just inserted, so the insert must
							// come first.
							addImageRecord(targetfile.getPath(),
									sourceFile.getPath());
						} else {
							ContentValues values = new ContentValues(4);

							values.put("_data", targetfile.getPath());
							values.put("datetaken",
									Long.valueOf(targetfile.lastModified()));
							values.put("duration",
									Long.valueOf(mediaList.get(pos).getDuration()));
							getContentResolver()
									.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
											values);
							Uri uri;

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								// do the thing for nougat
								uri = FileProvider
										.getUriForFile(getApplicationContext(),
												getPackageName()
														+ ".provider",
												targetfile);
							} else {
								// do the thing for lower versions
								uri = Uri.fromFile(targetfile);
							}

							getContentResolver()
									.notifyChange(uri, null);
							addVideoRecord(targetfile.getPath(),
									sourceFile.getPath());
						}
						scanMedia();
						Toast.makeText(
								getApplicationContext(),
								"Photo/Video copied to " + albumName,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
										getApplicationContext(),
										"Photo/Video already exists to "
												+ albumName, Toast.LENGTH_SHORT)
								.show();

					}
				} else {
					// newFilePath is the path before the free-name step, so choosing the file's
					// own folder skips the move entirely.
					if (!filePath.equals(newFilePath)) {
						if (mediaList.get(pos).getType().equals("0")) {
							moveImage(sourceFile, targetfile, albumName, pos);
						} else {
							moveVideo(sourceFile, targetfile, albumName, pos);
						}
					}
				}
				dialog.cancel();
			}
		});
		// The dialog is sized after show() to 80% of the screen width and 70% of its height, for
		// example 864×1344 pixels on a 1080×1920 display.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		double width = (double) metrics.widthPixels;
		double height = (double) metrics.heightPixels;

		dialog.getWindow().setLayout((int) (width * 0.8),
				(int) (height * 0.7));
	}
	/**
	 * Image counterpart of moveVideo without the duration column; it does nothing when source and
	 * target are the same file. After the move it rewrites the stored photo entry in place and
	 * removes the on-screen entry.
	 */
	public void moveImage(File sourceFile, File targetFile, String albumname,
			int pos) {
		if (!sourceFile.equals(targetFile)) {
			if (sourceFile.renameTo(targetFile)) {
				getContentResolver().delete(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media.DATA + "=?",
						new String[] { sourceFile.getPath() });

				ContentValues values = new ContentValues(3);

				values.put("_data", targetFile.getPath());
				values.put("datetaken",
						Long.valueOf(targetFile.lastModified()));

				getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				Uri uri;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// do the thing for nougat
					uri = FileProvider.getUriForFile(getApplicationContext(),
							getPackageName() + ".provider", targetFile);
				} else {
					// do the thing for lower versions
					uri = Uri.fromFile(targetFile);
				}

				getContentResolver().notifyChange(uri, null);
			} else {
				try {
					copyFile(sourceFile, targetFile);
				} catch (IOException e) {

					e.printStackTrace();
					return;
				}
				getContentResolver().delete(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media.DATA + "=?",
						new String[] { sourceFile.getPath() });

				ContentValues values = new ContentValues(3);

				values.put("_data", targetFile.getPath());
				values.put("datetaken",
						Long.valueOf(targetFile.lastModified()));

				getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				Uri uri;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// do the thing for nougat
					uri = FileProvider.getUriForFile(getApplicationContext(),
							getPackageName() + ".provider", targetFile);
				} else {
					// do the thing for lower versions
					uri = Uri.fromFile(targetFile);
				}

				getContentResolver().notifyChange(uri, null);

				sourceFile.delete();
			}
			scanMedia();
			updateImageRecord(targetFile.getPath(), sourceFile.getPath());
			mediaList.remove(pos);
			int item = pos ;
			// The same page choice as moveVideo: if the moved entry was last, step back one;
			// otherwise stay on the index, which now holds the next entry; if the list is empty,
			// finish.
			if (mediaList.size() > 0 && currentPosition == mediaList.size()) {

				pager.setAdapter(pagerAdapter);
				item--;
				pager.setCurrentItem(item);
			} else if (mediaList.size() > 0 && currentPosition != mediaList.size()) {

				pager.setAdapter(pagerAdapter);
				pager.setCurrentItem(item);
			} else {

                Intent intent = new Intent();
                intent.putExtra("data", mediaList);
                setResult(RESULT_OK, intent);
				finish();
			}

			Toast.makeText(getApplicationContext(),
					"Photo/Video moved to " + albumname, Toast.LENGTH_SHORT)
					.show();
		}
	}
	/**
	 * Offers the image to apps that accept ACTION_ATTACH_DATA, such as wallpaper pickers, granting
	 * them read access to the Uri and using request code SET_PHOTO.
	 */
	public void setAsWallpaper(String imgFilePath){
		File imageOnSDCard = new File(imgFilePath);
		Uri imgUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// do the thing for nougat
			imgUri = FileProvider.getUriForFile(getApplicationContext(),
					getPackageName() + ".provider", imageOnSDCard);
		} else {
			// do the thing for lower versions
			imgUri = Uri.fromFile(imageOnSDCard);
		}
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(imgUri, "image/*");
		intent.putExtra("mimeType", "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(Intent.createChooser(intent, "Set As"),SET_PHOTO);
	}
	/**
	 * Video counterpart of addImageRecord: it reads the new file's MediaStore row with its
	 * resolution, tags it type "1" with rotation 0, and appends it to the stored video list only
	 * when an entry for source exists there. The list is written back even when no row matched.
	 */
	public void addVideoRecord(String file, String source) {
		final String col[] = { MediaStore.Video.VideoColumns.DATA,
				MediaStore.Video.VideoColumns.TITLE,
				MediaStore.Audio.Media.DATE_TAKEN,
				MediaStore.Video.VideoColumns.DATE_MODIFIED,
				MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Video.VideoColumns.BUCKET_ID,
				MediaStore.Video.VideoColumns.DURATION,
				MediaStore.Video.VideoColumns.RESOLUTION };
		Cursor videocursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, col,
				MediaStore.Video.Media.DATA + "=?", new String[] { file },
				null);
		if (videocursor != null) {
			int bucketColumn = videocursor
					.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
			int bucketid = videocursor
					.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
			int id = videocursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
			int duration = videocursor
					.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
			int res = videocursor
					.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
            ArrayList<MediaItem> storedItems = AlbumPrefs.getVideoList(getApplicationContext());
			for (int i = 0; i < videocursor.getCount(); i++) {
				videocursor.moveToPosition(i);

				String date_taken = videocursor.getString(videocursor
						.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));
				String date_modify = videocursor.getString(videocursor
						.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));

				String title = videocursor.getString(id);
				String f = videocursor
						.getString(videocursor
								.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
				try {
					MediaItem item = new MediaItem();
					item.setPath(f);
					item.setTitle(title);
					item.setDateTaken(date_taken);
					item.setDateModified(date_modify);
					item.setBucketName(videocursor.getString(bucketColumn));
					item.setBucketId(videocursor.getString(bucketid));
					item.setType("1");
					item.setRotation(0);
					item.setResolution(videocursor.getString(res));
					if (!AlbumPrefs.getVideoListJson(
							getApplicationContext()).equals("")) {
						storedItems = gson
								.fromJson(AlbumPrefs
										.getVideoListJson(getApplicationContext()),
										listType);
						int orientation = 0;
						try {
							MediaItem ph = new MediaItem();
							ph.setPath(source);
							if (storedItems.contains(ph)) {
								int sourceId = storedItems.indexOf(ph);
								if (sourceId != -1) {
									orientation = storedItems
											.get(sourceId)
											.getRotation();
									storedItems.add(item);
								}
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}

					}
				} catch (Exception run) {
					run.printStackTrace();
				}
			}
			AlbumPrefs.setVideoListJson(getApplicationContext(),
							gson.toJson(storedItems));

		}

	}
	/**
	 * Creates storagePath/PhotoGallery/Pictures/name with any missing parents; an existing folder
	 * is left as it is.
	 */
	public void createAlbumDir(String storagePath, String name) {
		String path = storagePath + "/PhotoGallery/Pictures/"+ name;
		File root = new File(path);
		if (root.exists() && root.isDirectory())
			return;
		try {
			if (root.mkdirs()) {
				System.out.println("Album created");
			} else {
				System.out.println("Album is not created");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created again by each startSlideshow call; new Handler() binds to the calling thread's
	 * Looper, which here is the main thread from the menu click.
	 */
	Handler slideshowHandler;
	/**
	 * Shows pages from position to the last one, one step per interval; the interval setting is in
	 * seconds, so 3 gives 3000 ms. Starting at index 2 of 5, pages 2, 3 and 4 appear after 3, 6
	 * and 9 seconds, and the runnable then clears isSlideshow and stops.
	 */
	public void startSlideshow(final int position) {
		slideshowHandler = new Handler();

		slideshowHandler.postDelayed(
				new Runnable() {
					int nextIndex = position;

					@Override
					public void run() {
						pager.setCurrentItem(nextIndex);
						if (nextIndex == mediaList.size() - 1) {
							isSlideshow = false;
							slideshowHandler.removeCallbacksAndMessages(null);
							return;
						} else {
							nextIndex++;
						}
						// The runnable reposts itself, reading the interval each time, so a
						// changed setting applies from the next step.
						slideshowHandler
								.postDelayed(
										this,
										SettingsHelper
												.getInterval(getApplicationContext(),
														"param_valid_slideshow_interval") * 1000);
					}

				},
				SettingsHelper.getInterval(getApplicationContext(),
						"param_valid_slideshow_interval") * 1000);
	}
	/**
	 * Replaces the stored photo entry for source with a record for file at the same index, keeping
	 * the source's rotation and the list order: an entry at index 3 is removed and the new item is
	 * inserted at 3.
	 */
	public void updateImageRecord(String file, String source) {

		final String col[] = { MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.TITLE,
				MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns.DATE_MODIFIED,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.ORIENTATION };
		Cursor imagecursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, col,
				MediaStore.Images.Media.DATA + "=?", new String[] { file }, null);

		if (imagecursor != null) {
			int bucketColumn = imagecursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int bucketid = imagecursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int id = imagecursor.getColumnIndex(MediaStore.Images.Media.TITLE);
			int idD = imagecursor
					.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            ArrayList<MediaItem> storedItems = AlbumPrefs.getPhotoList(getApplicationContext());
			for (int i = 0; i < imagecursor.getCount(); i++) {
				imagecursor.moveToPosition(i);

				String date_taken = imagecursor.getString(imagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				String date_modify = imagecursor.getString(imagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
				String title = imagecursor.getString(id);
				String f = imagecursor
						.getString(imagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

				try {
					MediaItem item = new MediaItem();
					item.setPath(f);
					item.setTitle(title);
						
					item.setDateTaken(date_taken);
					item.setDateModified(date_modify);
					item.setBucketName(imagecursor.getString(bucketColumn));
					item.setBucketId(imagecursor.getString(bucketid));
					item.setType("0");
					item.setResolution("");
					if (!AlbumPrefs.getPhotoJson(
							getApplicationContext())
							.equals("")) {
						storedItems = gson
								.fromJson(AlbumPrefs
										.getPhotoJson(getApplicationContext()),
										listType);
						int orientation = 0;
						try {
							MediaItem ph = new MediaItem();
							ph.setPath(source);
							if (storedItems.contains(ph)) {
								int sourceId = storedItems.indexOf(ph);
								if (sourceId != -1) {
									orientation = storedItems
											.get(sourceId)
											.getRotation();
									storedItems.remove(sourceId);
									item.setRotation(orientation);
									storedItems.add(sourceId, item);
								}

							}
						} catch (Exception e2) {
							e2.printStackTrace();
							i++;
						}

					}
				} catch (Exception npe) {
					npe.printStackTrace();
					i++;
				}

			}
			AlbumPrefs.setPhotoJson(
							getApplicationContext(), gson.toJson(storedItems));

			imagecursor.close();
		}

	}
	/**
	 * Like updateImageRecord for the stored video list; the replacement keeps its position but
	 * gets rotation 0 rather than the source's value.
	 */
	public void updateVideoRecord(String file, String source) {
		final String col[] = { MediaStore.Video.VideoColumns.DATA,
				MediaStore.Video.VideoColumns.TITLE,
				MediaStore.Audio.Media.DATE_TAKEN,
				MediaStore.Video.VideoColumns.DATE_MODIFIED,
				MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Video.VideoColumns.BUCKET_ID,
				MediaStore.Video.VideoColumns.DURATION,
				MediaStore.Video.VideoColumns.RESOLUTION };
		Cursor videocursor = getContentResolver()
				.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, col,
						MediaStore.Video.Media.DATA + "=?", new String[] { file },
						null);
		if (videocursor != null) {
			int bucketColumn = videocursor
					.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
			int bucketid = videocursor
					.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
			int id = videocursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
			int duration = videocursor
					.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
			int res = videocursor
					.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
            ArrayList<MediaItem> storedItems = AlbumPrefs.getVideoList(getApplicationContext());
			for (int i = 0; i < videocursor.getCount(); i++) {
				videocursor.moveToPosition(i);

				String date_taken = videocursor.getString(videocursor
						.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));
				String date_modify = videocursor.getString(videocursor
						.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));

				String title = videocursor.getString(id);
				String f = videocursor
						.getString(videocursor
								.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
				try {
					MediaItem item = new MediaItem();
					item.setPath(f);
					item.setTitle(title);
						
					item.setDateTaken(date_taken);
					item.setDateModified(date_modify);
					
					item.setBucketName(videocursor.getString(bucketColumn));
					item.setBucketId(videocursor.getString(bucketid));
					item.setType("1");
					item.setRotation(0);
					item.setResolution(videocursor.getString(res));
					if (!AlbumPrefs.getVideoListJson(
							getApplicationContext()).equals("")) {
						storedItems = gson
								.fromJson(AlbumPrefs
										.getVideoListJson(getApplicationContext()),
										listType);
						int orientation = 0;
						try {
							MediaItem ph = new MediaItem();
							ph.setPath(source);
							if (storedItems.contains(ph)) {
								int sourceId = storedItems.indexOf(ph);
								if (sourceId != -1) {
									orientation = storedItems
											.get(sourceId)
											.getRotation();
									storedItems.remove(sourceId);

									storedItems.add(sourceId, item);
								}

							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}

					}
				} catch (Exception run) {
					run.printStackTrace();
				}
			}
			AlbumPrefs.setVideoListJson(getApplicationContext(),
					gson.toJson(storedItems));

			videocursor.close();
		}

	}
	@Override
	public void onBackPressed() {

		// Returns RESULT_OK without a data Intent; only the empty-list paths attach the list.
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_imagesliding);
		// A brightness setting of 0 sets screenBrightness to buttonBrightness/255, a float
		// division, so the default of -1 gives about -0.004; a negative value tells Android to use
		// the system brightness. Any other setting forces full brightness, 1f.
		if (SettingsHelper.getInt(getApplicationContext(),
						"param_valid_brightness") == 0) {
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = layout.buttonBrightness / 255;
			getWindow().setAttributes(layout);
		} else {
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = 1f;
			getWindow().setAttributes(layout);
		}
		
		// initViews reads mediaList right away, so setMediaList must have been called before
		// launch.
		initViews();
	}

	@Override
	public void onResume() {
		// Brightness is applied again here, so a value changed in SettingActivity takes effect on
		// return.
		super.onResume();
		if (SettingsHelper.getInt(getApplicationContext(),
						"param_valid_brightness") == 0) {
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = layout.buttonBrightness / 255;
			getWindow().setAttributes(layout);
		} else {
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = 1f;
			getWindow().setAttributes(layout);
		}
	}
	/**
	 * Shows the new-album dialog over the move/copy dialog. It rebuilds the list of album root
	 * folders: one under primary storage and one per external storage path. Its spinner offers
	 * "Internal Storage" first, followed by each external volume's last path segment. Saving with
	 * a non-empty name creates the folder, makes it the target and reloads the album list in the
	 * open picker.
	 */
	public void showAddAlbumDialog() {
		LayoutInflater inflater = LayoutInflater.from(ImageSlidingActivity.this);
		View dialogView = inflater.inflate(R.layout.lout_add_album, null);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				ImageSlidingActivity.this);
		alertDialog.setView(dialogView);
		final AlertDialog dialog = alertDialog.create();

		final EditText albumName = (EditText) dialogView
				.findViewById(R.id.etAlbumName);
		TextView cancel = (TextView) dialogView.findViewById(R.id.tvCancel);
		TextView save = (TextView) dialogView.findViewById(R.id.tvSave);
		Spinner spinner = (Spinner) dialogView.findViewById(R.id.storage);

		Gson gson = new Gson();
		Type type = new TypeToken<List<String>>() {
		}.getType();
		List<String> newList;
		// Both branches start an empty list, so the saved album roots are rebuilt from the current
		// volumes each time the dialog opens.
		if (AlbumPrefs.getAlbumFolders(
                this).equals(""))
			newList = new ArrayList<String>();
		else {
			newList = new ArrayList<String>();
		}
		List<String> spinnerArray = new ArrayList<String>();
		spinnerArray.add("Internal Storage");
        // Primary storage root: on Lollipop and later always the external storage directory.
        // Earlier versions use the same directory when it is emulated, the EMULATED_STORAGE_TARGET
        // environment value when it is mounted, and the directory otherwise.
        String sdCardPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? (Environment.getExternalStorageDirectory().getPath()):(Environment.isExternalStorageEmulated() ? Environment.getExternalStorageDirectory().getPath():(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? System.getenv("EMULATED_STORAGE_TARGET"):Environment.getExternalStorageDirectory().getPath()));
        newList.add(sdCardPath + "/PhotoGallery/Pictures");
		for (String sdcard : AlbumLoader.getExternalStoragePaths()) {
			Log.e("sdcard path",""+sdcard);
			// Worked example: "/storage/sdcard1" gives spinner label "sdcard1" and album root
			// "/storage/sdcard1/PhotoGallery/Pictures".
			String sdcardname = sdcard.substring(sdcard.lastIndexOf('/') + 1);
			spinnerArray.add(sdcardname);
			newList.add("/storage/" + sdcardname + "/PhotoGallery/Pictures");
		}
		AlbumPrefs.setAlbumFolders(
                getApplicationContext(),
						gson.toJson(newList));
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				ImageSlidingActivity.this, android.R.layout.simple_spinner_item,
				spinnerArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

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
			public void onClick(View view) {
				String path;

				if (albumName.getText().length() > 0) {
					// Spinner index 0 is internal storage; any other index is rebuilt as
					// "/storage/" plus the label, matching the roots saved above.
					if (spinner.getSelectedItemPosition() == 0) {

						path = Environment.getExternalStorageDirectory()
								.getPath();
					} else {

						path = "/storage/"
								+ spinner.getSelectedItem().toString();
					}
					createAlbumDir(path,
							albumName.getText().toString());
					String text = albumName.getText().toString();

					File target = new File(path
							+ "/PhotoGallery/Pictures/" + text);

					// The folder was just created, so normally it is an empty directory and
					// becomes the target; if creation failed, its parent PhotoGallery/Pictures
					// folder is used instead.
					if (!target.isDirectory())
						targetDir = target.getParent().toString();
					else {
						if (target.listFiles().length == 0)
							targetDir = target.getPath().toString();
					}
					ImageSlidingActivity.this.albumName = albumName.getText().toString();
					albums=new AlbumLoader().loadAlbums(
							getApplicationContext());
					// albumAdapter belongs to the open move/copy dialog, which this dialog is
					// opened from, so it is refreshed to show the new album.
					albumAdapter.setItems(albums, targetDir);

				}
				dialog.dismiss();
			}
		});
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}
	/**
	 * Wires the toolbar buttons, where every action works on pager.getCurrentItem(); rotate passes
	 * the rotation field that setTitle loaded for that page.
	 */
	public void setClickListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
			}
		});
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareMedia(mediaList.get(pager.getCurrentItem()).getPath(),pager.getCurrentItem());
			}
		});
		rotateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateImage(rotation, pager.getCurrentItem());
			}
		});
		moveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isMove = true;
				showMoveCopyDialog(mediaList.get(pager.getCurrentItem()).getBucketName(), mediaList.get(pager.getCurrentItem()).getPath(), isMove, pager.getCurrentItem());
			}
		});
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
		settingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PopupMenu exists from Honeycomb on, so older devices only see a toast.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					showPopupMenu(v, pager.getCurrentItem());
				} else {
					Toast.makeText(getApplicationContext(), "Your Device have not supported", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Asks for confirmation, then deletes the entry on screen when the user taps Yes; No and
	 * outside taps only close the dialog.
	 */
	public void showDeleteDialog() {
		androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(ImageSlidingActivity.this);
		alertDialog.setMessage("Do you want to Delete it?");
		alertDialog.setCancelable(true);
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteMedia(mediaList.get(pager.getCurrentItem()).getPath(),pager.getCurrentItem());
				dialog.dismiss();
			}
		});
		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.create().show();
	}


    /**
     * Reads the start index from the "position" extra (default 0), binds the views, fills the
     * pager and shows that page. The rotate button is shown only for images. A page listener keeps
     * currentPosition, the name label, the rotation field and the rotate button in step with the
     * page on screen.
     */
    @SuppressLint("WrongConstant")
	public void initViews() {

        final Intent intent = getIntent();
        currentPosition = intent.getIntExtra("position", 0);
		currentUri = Uri.parse(String.valueOf(mediaList.get(currentPosition)));
		Log.e("hshs","jjjjj"+currentUri);
		backLayout = (LinearLayout) findViewById(R.id.lout_back);
		bottomLayout = (LinearLayout) findViewById(R.id.loutBottom);
		shareLayout=(LinearLayout)findViewById(R.id.lout_share);
		rotateLayout = (LinearLayout) findViewById(R.id.lout_rotate);
		moveLayout = (LinearLayout) findViewById(R.id.lout_move);
		deleteLayout = (LinearLayout) findViewById(R.id.lout_delete);
		settingLayout = (LinearLayout) findViewById(R.id.lout_setting);
		nameText = (TextView) findViewById(R.id.tvPhotoName);
		pager = (ViewPager) findViewById(R.id.pager);
		// The adapter must be attached before setCurrentItem, or the start position would have no
		// pages to select.
		setupPager();

        pager.setCurrentItem(currentPosition);
		setTitle(currentPosition);
        if (mediaList!=null) {
            rotateLayout.setVisibility(mediaList.get(currentPosition).getType().equals("0")?View.VISIBLE:View.GONE);
        }


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@SuppressLint("WrongConstant")
			@Override
			public void onPageSelected(int position) {
				// Kept up to date here because moveImage and moveVideo compare it with the list
				// size to choose the next page.
				currentPosition = position;
				try {
					
					setTitle(position);
					if (mediaList == null)
						return;
					if (mediaList.get(position).getType().equals("0"))
                        rotateLayout.setVisibility(View.VISIBLE);
					else
                        rotateLayout.setVisibility(View.GONE);
				} catch (Exception nf){
					
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		setClickListeners();
	}
	/**
	 * Overrides Activity.setTitle(int): instead of a string resource id, it takes a list index and
	 * shows that entry's file name, loading its rotation into the field. Any error, such as an
	 * index past the end, is ignored.
	 */
	@Override
	public void setTitle(int position) {
		try {
			rotation = mediaList.get(position).getRotation();
				nameText.setText(new File(mediaList.get(position).getPath()).getName());
		} catch (Exception nf){
			
		}

	}

	/**
	 * Asks the media scanner to rescan primary external storage: KitKat and later send
	 * ACTION_MEDIA_SCANNER_SCAN_FILE for the storage root, while earlier versions send
	 * ACTION_MEDIA_MOUNTED for it.
	 */
	public void scanMedia() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent scanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanIntent.setData(Uri.parse("file://"
                        + Environment.getExternalStorageDirectory()));
				sendBroadcast(scanIntent);
			
		} else {
			final String storage = String.valueOf(Environment
					.getExternalStorageDirectory());
			final Intent intent = new Intent(
					Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + storage));
            sendBroadcast(intent);
		}
	}
	/**
	 * The adapter holds the shared mediaList itself, so edits made elsewhere show once the pager
	 * is rebound with setAdapter.
	 */
	public void setupPager() {
		pagerAdapter = new ImagePagerAdapter(
				this, mediaList);
		pager.setAdapter(pagerAdapter);
	}

}
