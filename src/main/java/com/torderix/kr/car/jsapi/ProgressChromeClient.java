/*
 * WebView chrome callbacks that drive an optional loading indicator, give geolocation only to
 * local or portal-host pages, and send pages that a script opens in a new window back into the
 * same WebView. The progress views come from the two-argument constructor; with the no-argument
 * constructor both stay null and progress updates do nothing. The other overrides only pass the
 * call on to WebChromeClient.
 */
package com.torderix.kr.car.jsapi;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torderix.kr.car.network.ApiRequest;

public class ProgressChromeClient extends WebChromeClient {


    private ProgressBar progressBar;
    private RelativeLayout progressLayout;

    public ProgressChromeClient() {
    }

    public ProgressChromeClient(ProgressBar progressBar, RelativeLayout progressLayout) {
        this.progressBar = progressBar;
        this.progressLayout = progressLayout;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // At 100 both views are hidden; any lower value updates the bar and shows the layout, so a
        // later load reporting 30 shows the layout again.
        if (newProgress >= 100) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
        } else {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Only the app's own pages (the local bundle and the portal server) get the location.
        boolean own = origin.startsWith("file:") || String.valueOf(Uri.parse(ApiRequest.getServerUrl()).getHost()).equals(Uri.parse(origin).getHost());
        // The second argument grants or denies access; false as the third means WebView does not
        // keep the decision, so this check runs on every request.
        callback.invoke(origin, own, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The popup is never added to a layout; its client cancels each navigation it gets and
        // loads that URL in the original view instead.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        // The new window's page opens in this view.
        WebView popup = new WebView(view.getContext());
        popup.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView window, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Passing the popup back through the transport and sending the message lets WebView start
        // the new window's load in it; returning true reports that a window was created.
        transport.setWebView(popup);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
    }
}
