package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.MediaItem;

/**
 * The hidden items grid. Its rows are PhotoGridAdapter's: each holder is a frame around the row
 * PhotoGridAdapter builds and rebinds.
 */
public class PhotoGridAdapter2 extends RecyclerView.Adapter<PhotoGridAdapter2.RowHolder> {
    PhotoGridAdapter gridAdapter;

    public PhotoGridAdapter2(Context context, ArrayList<MediaItem> items) {
        this.gridAdapter = new PhotoGridAdapter(context);
        this.gridAdapter.setItems(items);
    }

    /**
     * PhotoGridAdapter copies the items into its own list, so the caller's list (the very one the
     * constructor got) is not emptied.
     */
    public void setItems(ArrayList<MediaItem> items) {
        this.gridAdapter.setItems(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.gridAdapter.getCount();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(new FrameLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        FrameLayout frame = (FrameLayout) holder.itemView;
        View row = this.gridAdapter.getView(position, frame.getChildAt(0), frame);
        if (frame.getChildCount() == 0)
            frame.addView(row);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
