package com.mirerix.edu.ui.activities.other;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirerix.edu.base.BaseArcBarActivity;

/**
 * Shows a web page inside the app under the given title. The extras "name" (title) and "url"
 * (page) come either in a Bundle (AdverActivity, for a result) or as Intent extras (MeFragment).
 * The action bar's back arrow finishes it.
 */
public class WebViewInfoActivity extends BaseArcBarActivity {

    @Override
    protected View onCreateView() {
        actionBarView.setTitleViewText(getIntent().getStringExtra("name"));
        WebView webView = new WebView(this);
        // Links open in this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
        return webView;
    }
}
