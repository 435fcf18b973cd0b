package com.belbetix.fusefm.Fragments;

import androidx.fragment.app.Fragment;

public class SubMenu_Fragment extends Fragment {
}
