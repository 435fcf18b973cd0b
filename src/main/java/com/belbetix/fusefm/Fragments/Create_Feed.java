package com.belbetix.fusefm.Fragments;

import androidx.appcompat.app.AppCompatActivity;

public class Create_Feed extends AppCompatActivity {
}
