/*
 * Builds the drawer rows from a list shared with FragmentDrawer: each row shows the item's name
 * and its server image fetched with Glide, and the row whose position matches selectedItem is
 * marked activated.
 */
package com.belbetix.fusefm.Drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetix.fusefm.Modal.Food;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The drawer's rows: each item's label and image, the selected one marked.
 */
public class NavigationDrawerAdapter extends BaseAdapter {

    private final Context context;
    private final List<Food> items;
    /**
     * Starts at 0, so the first row (Homepage) is marked before any tap.
     */
    private int selectedItem;

    public NavigationDrawerAdapter(Context context, List<Food> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedItem(int position) {
        selectedItem = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.nav_drawer_row, parent, false);
        ((TextView) view.findViewById(R.id.title)).setText(items.get(position).getName());
        // The image URL is the image base, then the fixed size segment, then the item's image
        // name; for Homepage that name is "info".
        Glide.with(context).load(URLs.getImageUrl() + URLs.SIZEw50h50 + items.get(position).getImage())
                .into((ImageView) view.findViewById(R.id.icon));
        // Only the selected row is activated, and the row layout's activated state shows the mark.
        view.setActivated(position == selectedItem);
        return view;
    }
}
