/*
 * Shows the page at Utils.URL_FEATURE_BACKUP_APP inside this activity's WebView, with JavaScript
 * enabled.
 */
package com.pelvenor.sdhandsome.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvenor.sdhandsome.R;
import com.pelvenor.sdhandsome.Utils;

public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        WebView webView = findViewById(R.id.MyWebView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(Utils.URL_FEATURE_BACKUP_APP);

        WebSettings webSettings = webView.getSettings();

        //Enable JavaScript
        webSettings.setJavaScriptEnabled(true);
    }

    /**
     * Calls onBackPressed to close the screen.
     */
    public void onBackOnline(View view) {
        onBackPressed();
    }
}
