/*
 * Shows the shop's name and its position from the stored configuration, and its button hands that
 * position to any app that handles geo: URIs.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.R;

/**
 * The shop's name and position from the configuration; the button opens the position in a map app.
 */
public class Location_Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_location, container, false);
        SharedPreferences preferences = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        String shopName = preferences.getString("shop_name", "");
        // The position is "latitude,longitude"; with neither stored it is just ",".
        final String position = preferences.getString("latitude", "") + "," + preferences.getString("longitude", "");
        ((TextView) v.findViewById(R.id.tv_shop_name)).setText(shopName);
        ((TextView) v.findViewById(R.id.tv_location)).setText(position);
        // With latitude 12.5, longitude 77.6 and shop "A B", the URI is
        // geo:12.5,77.6?q=12.5,77.6(A%20B), which places a pin labelled with the name.
        v.findViewById(R.id.btn_map).setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(shopName) + ")"))));
        return v;
    }
}
