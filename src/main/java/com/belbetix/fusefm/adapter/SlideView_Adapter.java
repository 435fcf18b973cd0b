package com.belbetix.fusefm.adapter;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.belbetix.fusefm.Modal.Gallery_model;

import java.util.ArrayList;

public class SlideView_Adapter extends PagerAdapter {

    public SlideView_Adapter() {
    }

    public SlideView_Adapter(Context context, ArrayList<Gallery_model> list, String size, String header) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
