package com.belbetix.fusefm.Fragments;

import androidx.fragment.app.Fragment;

public class Webview_Fragment extends Fragment {
}
