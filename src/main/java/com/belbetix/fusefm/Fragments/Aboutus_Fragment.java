package com.belbetix.fusefm.Fragments;

import androidx.fragment.app.Fragment;

public class Aboutus_Fragment extends Fragment {
}
