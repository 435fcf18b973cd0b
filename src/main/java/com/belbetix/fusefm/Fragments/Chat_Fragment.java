package com.belbetix.fusefm.Fragments;

import androidx.fragment.app.Fragment;

public class Chat_Fragment extends Fragment {
}
