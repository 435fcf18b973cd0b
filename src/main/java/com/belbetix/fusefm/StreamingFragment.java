package com.belbetix.fusefm;

import androidx.fragment.app.Fragment;

public class StreamingFragment extends Fragment {
}
