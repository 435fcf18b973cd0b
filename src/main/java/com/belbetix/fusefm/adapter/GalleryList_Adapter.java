/*
 * Shows galleries as cards with a background image, title, member and post counts, and either a
 * passcode or a "Public" label. The current user id read from the "Login" shared preferences
 * decides whether the passcode of a type "1" gallery is revealed. Each card is inflated fresh and
 * filled from the Gallery_model at its position.
 */
package com.belbetix.fusefm.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbetix.fusefm.Encrypt_Decrypt;
import com.belbetix.fusefm.Modal.Gallery_model;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;

import java.util.ArrayList;

public class GalleryList_Adapter extends BaseAdapter {

    private Context context;
    private TextView title_txt,passcode_txt,feed_type_txt,memberCount_txt;
    private ImageView image_background;
    private ArrayList<Gallery_model> list;
    private String encryptKey;
    private LayoutInflater inflater;

    public GalleryList_Adapter(Context context, ArrayList<Gallery_model> glist) {
        this.context = context;
        this.list = glist;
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
        // Every call inflates a new card, so visibility changes below never carry over from
        // another gallery.
        view = inflater.inflate(R.layout.activity_gallery_list, null);
        title_txt = view.findViewById(R.id.text_galley_name);
        memberCount_txt = view.findViewById(R.id.text_memeber_post__count);
        passcode_txt = view.findViewById(R.id.text_pass_code);
        feed_type_txt = view.findViewById(R.id.text_feed_type);
        image_background = view.findViewById(R.id.image_background);
        // The stored user id defaults to an empty string when no login has been saved, which then
        // matches only an item whose user id is also empty.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        String userid = sharedPreferences.getString("user_id", "");
        final RequestOptions options;
        final Gallery_model mo = (Gallery_model) getItem(position);

        options = new RequestOptions();
        options.timeout(URLs.Glide_Timeout);
        // Builds the same encrypted "SIGNIN_ENC" timestamp token used by the other adapters and
        // keeps it in encryptKey.
        String timeStamp = URLs.Timestamps();
        String fromStamp ="SIGNIN_ENC"+"|"+timeStamp;
        encryptKey = Encrypt_Decrypt.encrypt(fromStamp,URLs.KEY,URLs.IV);
        Glide.with(context).load(URLs.getImageUrl()+"?type=image&preset=w375&image="+mo.getIcon_gallery()).apply(options).into(image_background);
        title_txt.setText(mo.getTitle_gallery());
        // The counts are joined into one line, so 12 members and 5 posts read "12 Members - 5
        // Posts".
        memberCount_txt.setText(mo.getMember_gallery()+" Members"+" - "+mo.getPosts_galley()+" Posts");
        // The feed type is compared as text and must be non-null; values other than "1" and "0"
        // leave both the passcode and the feed label at their layout defaults.
        if (mo.getFeed_type().equalsIgnoreCase(String.valueOf(1))){
            // For feed type "1" the passcode is shown only when the logged-in user id equals the
            // item's user id; other users see the view hidden but still taking space.
            if (userid.equalsIgnoreCase(mo.getUserid_galley())){
                passcode_txt.setVisibility(View.VISIBLE);
                passcode_txt.setText("Passcode: "+mo.getJoin_code_gallery());
            }else{
                passcode_txt.setVisibility(View.INVISIBLE);
            }
        }else if(mo.getFeed_type().equalsIgnoreCase(String.valueOf(0))){
            // For feed type "0" the passcode is hidden and the feed label is made visible with the
            // text "Public".
            passcode_txt.setVisibility(View.INVISIBLE);
            feed_type_txt.setVisibility(View.VISIBLE);
            feed_type_txt.setText("Public");
        }
        return view;
    }



}
