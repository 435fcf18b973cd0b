/*
 * Fills a grid with media cells, each showing an image loaded through Glide from the server at the
 * w180 by h212 size and the item's like count. Items of type "video" also get a visible thumbnail
 * overlay, and on such rows a "Video" folder is created on external storage if it is not already
 * there.
 */
package com.belbetix.fusefm.adapter;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.Modal.Gallery_model;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Gallery_model> imageList;
    LayoutInflater inflater;
    private ImageView flag_image_list,like_image,thumbnailView;
    private TextView like_count;
    private String encryptKey;

    public ImageAdapter(Context c, ArrayList<Gallery_model> list) {
        mContext = c;
        this.imageList=list;
        inflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return imageList.size();
    }

    public Object getItem(int location) {
        return imageList.get(location);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(mContext);
        // A fresh cell is inflated each time, so the video overlay appears only on rows whose item
        // is a video.
        convertView = inflater.inflate(R.layout.grid_view_ui, null);
        like_count = convertView.findViewById(R.id.like_count);
        like_image= convertView.findViewById(R.id.like_image);
        flag_image_list = convertView.findViewById(R.id.flag_image_list);
        thumbnailView = convertView.findViewById(R.id.thumbnailview);
        final RequestOptions options;
        final Gallery_model mo = (Gallery_model) getItem(position);
        imageView.setLayoutParams(new AbsListView.LayoutParams(260, 260));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setPadding(8, 8, 2, 8);
        // The type is matched without regard to case, so "Video" and "VIDEO" also count as video;
        // the check expects a non-null type.
        if (mo.getType().equalsIgnoreCase("video")){
            thumbnailView.setVisibility(View.VISIBLE);
            createDir();
        }
        Log.v("video","videoload"+URLs.getImageUrl()+URLs.SIZEw180h212+mo.getImage_url());
        options = new RequestOptions();
        options.timeout(URLs.Glide_Timeout);
        // Builds the encrypted "SIGNIN_ENC" timestamp token the same way as the other adapters and
        // stores it in encryptKey.
        String timeStamp = URLs.Timestamps();
        String fromStamp ="SIGNIN_ENC"+"|"+timeStamp;
        encryptKey = Encrypt_Decrypt.encrypt(fromStamp,URLs.KEY,URLs.IV);
        // The image URL is the server image base, then the SIZEw180h212 segment, then the item's
        // image path, loaded into flag_image_list under the Glide timeout.
        Glide.with(mContext).load(URLs.getImageUrl()+URLs.SIZEw180h212+mo.getImage_url()).apply(options).into(flag_image_list);
        like_count.setText(mo.getLiked_count());
        return convertView;
    }

    /**
     * The folder is named "Video" under the external storage root; mkdirs also creates any missing
     * parent folders, and nothing happens when the folder already exists.
     */
    private void createDir() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + ("Video"), "");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
