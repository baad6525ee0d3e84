package com.evterel.component.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evterel.component.R;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;

/**
 * Shows a web page. Extras: "url" (the page) and "title" (shown in the bar).
 */
public class WebActivity extends RxBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initToolBar() {
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(v -> finish());
        toolbar.setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        WebView webView = findViewById(R.id.web_view);
        // The H5 pages are script-driven (their route is in the "#/..." fragment).
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
