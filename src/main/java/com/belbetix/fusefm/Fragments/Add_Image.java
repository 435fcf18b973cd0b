package com.belbetix.fusefm.Fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class Add_Image extends AppCompatActivity {

    public ImageView add_image_gallery;
    public View multilayout;
    public EditText desedit;
    public int currentImageIndex;
}
