/*
 * Fills a navigation list with rows that show each NavigationItem's title and icon resource, and
 * caches the row's child views in a tag so recycled rows skip findViewById.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.rallerel.photo.video.photogallery.photography.hdgallery.R;
import model.NavigationItem;

public class NavigationAdapter extends BaseAdapter {
    ArrayList<NavigationItem> items = new ArrayList<>();
    LayoutInflater inflater;

    public NavigationAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null argument makes addAll throw; the empty catch swallows it, so the list stays cleared
     * and the view is still told to refresh.
     */
    public void setItems(ArrayList<NavigationItem> items) {
        try {
            this.items.clear();
            this.items.addAll(items);
        } catch (Exception e) {
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public NavigationItem getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = this.inflater.inflate(R.layout.row_navigation, null);
            holder.title = (TextView) rowView.findViewById(R.id.item_navigation_title);
            holder.icon = (ImageView) rowView.findViewById(R.id.item_navigation_img);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }
        holder.title.setText(this.items.get(position).title);
        // iconRes is used as a drawable resource id.
        holder.icon.setImageResource(this.items.get(position).iconRes);
        return rowView;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;

        ViewHolder() {
        }
    }
}
