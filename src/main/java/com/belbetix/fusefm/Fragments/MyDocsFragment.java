package com.belbetix.fusefm.Fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class MyDocsFragment extends Fragment {

    public static void getPdfReport(Context context) {
    }
}
