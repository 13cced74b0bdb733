/*
 * Shows the fixed PAGE_URL in a WebView under a title bar whose back button closes the screen.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;

/**
 * 云服务条款和数据统计的网页
 */
public class WebviewActivity extends BaseActivity {

    /**
     * 网页地址(云端提供)
     */
    public static final String PAGE_URL = "http://www.camcloud.example/as/web/service.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status colour is set before super.onCreate, so it is already in place when
        // BaseActivity's own onCreate runs.
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        TitleView titleView = (TitleView) findViewById(R.id.web_title);
        titleView.setTitle(R.string.service);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps links followed from the page loading inside this WebView
        // instead of handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(PAGE_URL);
    }
}
