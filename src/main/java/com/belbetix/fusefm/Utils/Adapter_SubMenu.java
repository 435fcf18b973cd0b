/*
 * Feeds a list-style view one row per Food item. For each position it inflates
 * submenu_item_layout, sets the title from getSubmenu_title and has Glide load getImage into the
 * row's image. Count and item lookup read the list reference given to the constructor, not a copy.
 */
package com.belbetix.fusefm.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belbetix.fusefm.Modal.Food;
import com.belbetix.fusefm.R;

import java.util.List;

public class Adapter_SubMenu extends BaseAdapter{

    private Context context;
    private List<Food> submenuList;
    private ImageView imageView;
    LayoutInflater inflater;
    private TextView titleTxtview;

    public Adapter_SubMenu(Context context, List<Food> submenuList) {
        this.submenuList = submenuList;
        this.context = context;
        this.inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return submenuList.size();
    }

    @Override
    public Object getItem(int position) {
        return submenuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow list order rather than identifying a Food
        // item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a fresh view on every call and ignores convertView, so no row is reused while
        // scrolling. With a null root, the layout_ attributes on the row's root are not applied.
        View view=inflater.inflate(R.layout.submenu_item_layout,null,false);
        // imageView and titleTxtview are fields overwritten on each call, so they only refer to
        // the most recently built row.
        imageView = view.findViewById(R.id.submenu_image);

        titleTxtview = view.findViewById(R.id.submenu_title);
        titleTxtview.setText(submenuList.get(position).getSubmenu_title());
        Glide.with(context)
                .load(submenuList.get(position).getImage())
                .into(imageView);
        return view;

    }
}
