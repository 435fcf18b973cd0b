/*
 * Shows the shop name stored in the "Login" preferences; it is empty until the configuration has
 * been saved there.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.R;

/**
 * The shop as the configuration names it.
 */
public class Aboutus_Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aboutus, container, false);
        ((TextView) v.findViewById(R.id.tv_shop_name))
                .setText(getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("shop_name", ""));
        return v;
    }
}
