/*
 * Lists the users who liked an item, each row showing a round profile picture and the user's name.
 * Pictures load through Glide from the image server at the w50 by h50 size, and each row is
 * inflated fresh from the LikeUser_Model at its position.
 */
package com.belbetix.fusefm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.Modal.LikeUser_Model;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ShowLikedUser_Adapter extends BaseAdapter {

    private Context context;
    private TextView title_txt;
    private CircleImageView profile_img;
    private ArrayList<LikeUser_Model> list;
    private String encryptKey;
    private LayoutInflater inflater;

    public ShowLikedUser_Adapter(Context context, ArrayList<LikeUser_Model> glist) {
        this.context = context;
        this.list= glist;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The passed view is not reused; every row is inflated from like_userdetail_layout.
        view = inflater.inflate(R.layout.like_userdetail_layout, null);
        title_txt = view.findViewById(R.id.liked_username);
        profile_img = view.findViewById(R.id.like_user_img);
        final LikeUser_Model mo = (LikeUser_Model) getItem(position);

        // Builds the encrypted "SIGNIN_ENC" timestamp token like the other adapters and stores it
        // in encryptKey.
        String timeStamp = URLs.Timestamps();
        String fromStamp ="SIGNIN_ENC"+"|"+timeStamp;
        encryptKey = Encrypt_Decrypt.encrypt(fromStamp,URLs.KEY,URLs.IV);
        // The picture URL is the image base, the SIZEw50h50 segment and the user's profile picture
        // path, shown in the circular image view.
        Glide.with(context).load(URLs.getImageUrl()+URLs.SIZEw50h50+mo.getProfile_pic()).into(profile_img);
        title_txt.setText(mo.getUser_name());

        return view;
    }



}
