/*
 * Opens one full-screen WebView with JavaScript on and loads the URL from the AppConfig.URL extra.
 * The plain WebViewClient keeps followed links inside this view.
 */
package com.evlato.eagletracker.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.evlato.eagletracker.helpers.AppConfig;

/**
 * Shows the page of extra AppConfig.URL (billing, invoices) inside the app.
 */
public class AppWebView extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(AppConfig.URL));
    }
}
