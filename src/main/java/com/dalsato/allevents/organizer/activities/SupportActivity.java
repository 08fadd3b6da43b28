/*
 * Shows the support page in a WebView, with a back arrow that closes the screen. The toolbar
 * starts as "Support", and unless the boolean extra is set, onReceivedTitle replaces it with each
 * page's title.
 */
package com.dalsato.allevents.organizer.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsato.alleventsorg.R;

/**
 * The support page, opened from the ".../screen/support" link. With the extra "isTitleNotChanged"
 * the toolbar keeps the title "Support"; otherwise it takes the page's title.
 */
public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        final Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle("Support");
        toolbar.setNavigationIcon(R.drawable.logo_back);
        setSupportActionBar(toolbar);
        final boolean isTitleNotChanged = getIntent().getBooleanExtra("isTitleNotChanged", false);
        WebView webView = findViewById(R.id.webview_support);
        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!isTitleNotChanged) {
                    toolbar.setTitle(title);
                }
            }
        });
        // JavaScript stays at the WebView default, off, since it is not enabled here.
        webView.loadUrl("https://allevents.in/screen/support");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen at once, without going back through the WebView's history.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
