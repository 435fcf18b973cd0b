package com.belbetix.fusefm.Fragments;

import androidx.fragment.app.Fragment;

public class SongRequestFragment extends Fragment {
}
