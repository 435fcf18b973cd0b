/*
 * Shows the HTML passed in the intent's cmsdata extra as formatted text, with the title extra as
 * the screen title; Html.fromHtml turns tags such as bold and links into text spans.
 */
package com.belbetix.fusefm;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A submenu's own content (extra cmsdata, HTML), titled with extra title.
 */
public class SubMenu_Cms_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submenu_cms);
        setTitle(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_cms)).setText(Html.fromHtml(getIntent().getStringExtra("cmsdata")));
    }
}
