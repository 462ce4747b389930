/*
 * Applies one shared set of WebView settings and ignores a null view. It turns on JavaScript, DOM
 * storage and databases and allows file access. It fits the page to the viewport with zoom off,
 * uses UTF-8 as the default encoding and normal caching, allows mixed content in compatibility
 * mode, and hides both scrollbars.
 */
package com.beldano.sdk.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 内嵌网页的通用设置
 */
public class WebViewConfigUtil {

    public static void setWebViewConfig(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }
}
