package com.belbetix.fusefm.login;

import androidx.fragment.app.Fragment;

public class Log_in extends Fragment {
}
