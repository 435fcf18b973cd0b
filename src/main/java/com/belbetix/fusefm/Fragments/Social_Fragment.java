/*
 * Shows one button per social network and hides each button whose URL in the "Login" preferences
 * is empty. A visible button opens its URL with an ACTION_VIEW intent, and the system picks the
 * app that handles it.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.ResponceParamater;

/**
 * The station's social pages from the configuration; a page that isn't configured has no button.
 */
public class Social_Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_social, container, false);
        SharedPreferences preferences = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        // buttons and keys are parallel arrays: the button at index i opens the URL stored under
        // keys[i], so both arrays must keep the same order and length.
        int[] buttons = {R.id.btn_facebook, R.id.btn_twitter, R.id.btn_youtube, R.id.btn_instagram};
        String[] keys = {ResponceParamater.FB_URL, ResponceParamater.TWITTER_URL, ResponceParamater.YOUTUBE_URL,
                ResponceParamater.INSTA_URL};
        for (int i = 0; i < buttons.length; i++) {
            // The URL is read inside the loop, so each click listener keeps its own network's URL.
            final String url = preferences.getString(keys[i], "");
            View button = v.findViewById(buttons[i]);
            // GONE also takes the button out of the layout, so a hidden network leaves no gap.
            button.setVisibility(url.equals("") ? View.GONE : View.VISIBLE);
            button.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        }
        return v;
    }
}
