/*
 * Shows a grid of media thumbnails. getView reuses a cell as it is when the cell's image tag
 * already equals the item's path. Otherwise it asks ImageRequestManager for the bitmap and tags
 * the image with the path. The tag links the two steps: the load callback, which runs later,
 * shrinks the bitmap with scaleBitmap and sets it only if the cell still carries the same path.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import imageloader.ImageRequestManager;
import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;
import model.MediaItem;
import target.ImageTarget;
import transition.ImageTransition;

public class PhotoGridAdapter extends BaseAdapter {
    ArrayList<MediaItem> items;
    LayoutInflater inflater;
    /**
     * Shared by all getView calls and overwritten each time, so it only points at the holder of
     * the row bound last.
     */
    ThumbnailHolder holder;
    Context context;

    @SuppressLint("WrongConstant")
    public PhotoGridAdapter(Context context) {
        this.items = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.context = context;
    }

    /**
     * Scales by one factor so that the larger side equals mSize: 800x400 with mSize 200 gives a
     * ratio of 0.25 and a 200x100 bitmap; a 100x50 bitmap is enlarged to 200x100.
     */
    public static Bitmap scaleBitmap(Bitmap mBitMap, float mSize, boolean isFilter) {
        float ratio = Math.min(mSize / ((float) mBitMap.getWidth()), mSize / ((float) mBitMap.getHeight()));
        return Bitmap.createScaledBitmap(mBitMap, Math.round(((float) mBitMap.getWidth()) * ratio), Math.round(((float) mBitMap.getHeight()) * ratio), isFilter);
    }

    public void setItems(List<MediaItem> items) {
        try {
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

    public MediaItem getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        String url = this.items.get(position).getPath();
        if (v == null) {
            try {
                this.holder = new ThumbnailHolder();
                v = this.inflater.inflate(R.layout.list_item_grid, null);

                this.holder.image = (ImageView) v.findViewById(R.id.ivPhoto);
                v.setTag(this.holder);
            } catch (Exception e) {
            }
        } else {
            this.holder = (ThumbnailHolder) v.getTag();
            // The recycled cell already shows this path, so returning here skips a reload and
            // avoids a flicker.
            if (url != null && url.equals(this.holder.image.getTag())) {
                return v;
            }
        }

        // The same path as url; a null or empty path starts no load but still ends up as the
        // cell's tag.
        String thumbnail = this.items.get(position).getPath();
        if (!(thumbnail == null || thumbnail.equals(""))) {
            // the load finishes later, so keep this row's holder rather than the shared field
            final ThumbnailHolder rowHolder = this.holder;
            ImageRequestManager.with(context).load("file://" + thumbnail).asBitmap().into(new ImageTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, ImageTransition<? super Bitmap> glideAnimation) {
                    // a load that finishes after the cell was bound to another path is dropped
                    if (thumbnail.equals(rowHolder.image.getTag()))
                        rowHolder.image.setImageBitmap(scaleBitmap(resource, 200.0f, true));
                }
            });
        }
        // This tag is what both the early return above and the callback's check compare against.
        this.holder.image.setTag(url);
        return v;
    }

    /**
     * Holds the cell's ImageView, stored as the cell's tag.
     */
    class ThumbnailHolder {
        ImageView image;

        ThumbnailHolder() {
        }
    }
}
