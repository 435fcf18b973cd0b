/*
 * Loads the URL stored in the "Login" preferences into a WebView, with JavaScript on and followed
 * links kept inside the view. It also takes over MainActivity's back arrow, so a tap steps back
 * through the page history.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.R;

/**
 * Shows the selected item's page (prefs url); the toolbar's back arrow goes back in the page's history.
 */
public class Webview_Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is the WebView itself, and the cast holds only while
        // fragment_webview keeps that root.
        final WebView webView = (WebView) inflater.inflate(R.layout.fragment_webview, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes followed links load in this WebView rather than in an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("url", ""));
        MainActivity.getInstance().img_back.setOnClickListener(view -> {
            // When there is no history left, the tap does nothing.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        });
        return webView;
    }
}
