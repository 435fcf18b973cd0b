/*
 * Feeds a ViewPager one ImageView per list entry. instantiateItem builds the view, starts an
 * asynchronous Glide load into it, attaches it to the container and returns the view itself as the
 * page key. destroyItem removes that key and isViewFromObject matches it by identity.
 */
package com.belbetix.fusefm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.belbetix.fusefm.Modal.Gallery_model;
import com.belbetix.fusefm.Utils.URLs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * One page per media item of a feed, each shown full size through the image script's size preset.
 */
public class SlideView_Adapter extends PagerAdapter {
    private Context context;
    /**
     * Starts empty, so an adapter made with the no-argument constructor reports zero pages; the
     * full constructor replaces it with the caller's list by reference, so later changes to that
     * list change getCount.
     */
    private ArrayList<Gallery_model> list = new ArrayList<>();
    private String size;

    public SlideView_Adapter() {
    }

    /** size: the preset and the token, to which the item's "&amp;image=" name is added. */
    public SlideView_Adapter(Context context, ArrayList<Gallery_model> list, String size, String header) {
        this.context = context;
        this.list = list;
        this.size = size;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // For an item named a.jpg the URL is the image base, then size, then &image=a.jpg; the
        // name is appended as is.
        Glide.with(context)
                .load(URLs.getImageUrl() + size + "&image=" + list.get(position).getImage_url())
                .apply(new RequestOptions().timeout(URLs.Glide_Timeout))
                .into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
