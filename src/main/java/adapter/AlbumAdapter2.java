/*
 * Supplies album rows for a list: setItems copies the albums and stores one selected folder path,
 * then getView inflates or reuses a row and fills it from the album at that position. A row is
 * dimmed and shows a done icon when the album's folder, worked out from its cover path, equals the
 * selected path. Covers with rotation 0 go straight to ImageRequestManager, while rotated covers
 * go through a BitmapTarget whose setResource swaps in a bitmap rebuilt by loadRotatedBitmap.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import imageloader.ImageRequestManager;
import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;
import model.Album;
import target.BitmapTarget;

public class AlbumAdapter2 extends BaseAdapter {
    /**
     * The adapter's own list, filled only by setItems, so later changes to the caller's list do
     * not reach the rows.
     */
    ArrayList<Album> items = new ArrayList();
    LayoutInflater inflater;
    /**
     * Compared in getView with each album's folder path to choose which rows are marked as
     * selected.
     */
    String selectedPath;
    Context context;


    public AlbumAdapter2(Context context) {
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.context = context;
    }

    /**
     * Decodes the file again at full size, then scales it to 512 pixels wide and rotates it by
     * rotationAngle degrees, so the bitmap the loader delivered is not used for the result.
     */
    public Bitmap loadRotatedBitmap(String imagePath, int rotationAngle, ImageView showImageView) {
        int orientation = rotationAngle;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        Bitmap resizedBitmap = null;
        Bitmap rotatedBitmap = null;

        // The height keeps the aspect ratio using integer division: a 2048x1536 image becomes
        // 512x384, and any fraction is dropped.
        resizedBitmap = Bitmap.createScaledBitmap(bitmap, 512, (bitmap.getHeight() * 512) / bitmap.getWidth(), true);
        Matrix matrix = new Matrix();
        matrix.postRotate((float) orientation);
        // Creating the bitmap with the rotation matrix also turns its bounds, so a 512x384 bitmap
        // rotated by 90 comes out 384x512.
        rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }


    /**
     * The list is cleared and then refilled, and notifyDataSetChanged runs even when the copy
     * throws, so the list redraws with whatever the copy left.
     */
    public void setItems(List<Album> items, String selectedPath) {
        try {
            this.selectedPath = selectedPath;
            this.items.clear();
            this.items.addAll(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Album getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    @SuppressLint("WrongConstant")
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        AlbumHolder holder;
        // A fresh row gets its child views looked up once and stored as its tag, and a recycled
        // row reads them back from that tag.
        if (convertView == null) {
            holder = new AlbumHolder();
            rowView = this.inflater.inflate(R.layout.list_item_movephoto, null);
            holder.albumName = (TextView) rowView.findViewById(R.id.tvAlbum);
            holder.albumCover = (ImageView) rowView.findViewById(R.id.ivAlbum);
            holder.transparentOverlay = (ImageView) rowView.findViewById(R.id.ivtransparent);
            holder.doneIcon = (ImageView) rowView.findViewById(R.id.ivDone);
            holder.countText = (TextView) rowView.findViewById(R.id.tvAlbumCount);
            rowView.setTag(holder);
        } else {
            holder = (AlbumHolder) convertView.getTag();
            rowView = convertView;
        }
        try {
            // A directory cover with no files counts as the folder itself, and a file cover counts
            // as its parent folder; a directory that still holds files leaves albumDir null.
            File dirFile = new File(this.items.get(position).getCoverPath());
            String albumDir = null;

            if (dirFile.isDirectory()) {
                if (dirFile.listFiles().length == 0) {
                    albumDir = dirFile.getPath().toString();
                }
            } else {
                albumDir = dirFile.getParent().toString();
            }

            if (albumDir.equals(this.selectedPath)) {
                Log.e("getalbumpath", "" + this.selectedPath);
                holder.doneIcon.setVisibility(View.VISIBLE);
                // "#55000000" is black with alpha 0x55, so the overlay darkens the cover but does
                // not hide it.
                holder.transparentOverlay.setBackgroundColor(Color.parseColor("#55000000"));
                holder.transparentOverlay.setVisibility(View.VISIBLE);
            } else {
                // Rows are recycled, so the marks must be cleared here as well, or a reused row
                // would keep a previous row's selection.
                holder.doneIcon.setVisibility(View.GONE);
                holder.transparentOverlay.setVisibility(View.GONE);
            }
            String url = this.items.get(position).getCoverPath();
            if (url != null && !url.equals("")) {
                if (this.items.get(position).getRotation() == 0) {
                    ImageRequestManager.with(context).load("file://" + url).into(holder.albumCover);
                } else {
                    // The anonymous target can only capture a final local, so the holder is copied
                    // before the request.
                    final AlbumHolder albumHolder = holder;
                    ImageRequestManager.with(context).load("file://" + url).asBitmap().into(new BitmapTarget(holder.albumCover) {
                        @Override
                        public void setResource(Bitmap resource) {
                            // Runs when the loader delivers the bitmap, and passes a rotated copy
                            // built from the file to the parent in its place.
                            super.setResource(loadRotatedBitmap(items.get(position).getCoverPath(), items.get(position).getRotation(), albumHolder.albumCover));
                        }
                    });
                }
            }
            holder.albumName.setText(this.items.get(position).getName());
            // The count is shown in parentheses, for example "(12)".
            holder.countText.setText("(" + this.items.get(position).getCount() + ")");
        } catch (Exception e) {
        }
        return rowView;
    }

    /**
     * Caches a row's child views so that recycled rows skip repeated findViewById calls.
     */
    class AlbumHolder {
        ImageView albumCover, doneIcon;
        TextView albumName;
        ImageView transparentOverlay;
        TextView countText;

        AlbumHolder() {
        }
    }
}
