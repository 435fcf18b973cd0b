/*
 * Opens the web page passed in the intent's url extra, titled with the title extra, and reuses the
 * fragment_webview layout. JavaScript is on, and a plain WebViewClient keeps followed links inside
 * this view.
 */
package com.belbetix.fusefm;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A submenu's web page (extra url), titled with extra title.
 */
public class SubMenu_Webview_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared layout must keep a view with the id webview for the lookup below.
        setContentView(R.layout.fragment_webview);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
