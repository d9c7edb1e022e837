/*
 * A Robolectric shadow for every WebView that logs each script given to evaluateJavascript, then
 * runs the normal shadow behaviour.
 */
package com.torderix.kr.car.host;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps every script native code runs in the page: what the page receives. */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    /**
     * Copy-on-write, so Page can iterate over it while native threads keep appending.
     */
    public final List<String> received = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        received.add(script);
        super.evaluateJavascript(script, callback);
    }
}
