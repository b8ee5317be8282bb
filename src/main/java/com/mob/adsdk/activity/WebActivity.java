/*
 * Shows a page-type ad slot's web page. startActivity puts the WebPageConfig into the intent;
 * onCreate reads it back, sets the title and loads its URL in a WebView built in code. Back
 * navigation and destroy both work against that WebView, and with no config the page closes at
 * once.
 */
package com.mob.adsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import adcore.config.WebPageConfig;

/**
 * 打开网页广告位的页面，链接都在本页 WebView 内打开
 */
public class WebActivity extends Activity {

    public static final String EXTRA_PAGE_CONFIG = "adsdk_web_page_config";

    private WebView webView;

    /**
     * The config travels as a Serializable extra, which is why onCreate reads it back with
     * getSerializableExtra under the same key.
     */
    public static void startActivity(Activity activity, WebPageConfig config) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_PAGE_CONFIG, config);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebPageConfig config = (WebPageConfig) getIntent().getSerializableExtra(EXTRA_PAGE_CONFIG);
        if (config == null) {
            // finish plus return leaves webView null, a case onBackPressed and onDestroy both
            // allow for.
            finish();
            return;
        }
        // An empty or null title keeps the activity's default label.
        if (!TextUtils.isEmpty(config.getTitle())) {
            setTitle(config.getTitle());
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 设置 WebViewClient 后链接不会跳到外部浏览器
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(config.getUrl());
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history; the activity closes only once the WebView cannot
        // go back.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Stop and destroy before super.onDestroy, and drop the reference so nothing can reuse
            // a destroyed WebView.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
