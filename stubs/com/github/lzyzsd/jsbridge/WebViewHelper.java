/*
 * Stand-in for the JsBridge library's helpers (com.github.lzyzsd.jsbridge, not served by any
 * registry): drops a WebView's cached pages and its cache databases.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.webkit.WebView;

public class WebViewHelper {
    public static void clearCache(Context context, WebView webView) {
        if (webView != null) {
            webView.clearCache(true);
        }
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }
}
