package com.belbetix.fusefm;

import androidx.appcompat.app.AppCompatActivity;

public class SubMenu_Webview_Activity extends AppCompatActivity {
}
