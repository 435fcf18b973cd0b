package com.belbetix.fusefm.Fragments;

import androidx.fragment.app.Fragment;

public class New_NotificationFragment extends Fragment {
}
