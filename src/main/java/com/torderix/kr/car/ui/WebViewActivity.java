/*
 * Shows a web page from the URL in a SkipBean passed as "skip_url", with JavaScript and the wide
 * viewport enabled and a progress client driving the progress bar and load-time layout. URLs
 * matching either of two substring checks are not loaded and show only their title. Page views are
 * reported to MobclickAgent in onResume and onPause next to the WebView's own resume and pause,
 * and onDestroy empties, detaches and destroys the WebView.
 */
package com.torderix.kr.car.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torderix.kr.car.App;
import com.torderix.kr.car.R;
import com.torderix.kr.car.annotation.ViewHelper;
import com.torderix.kr.car.annotation.ViewInject;
import com.torderix.kr.car.bean.SkipBean;
import com.torderix.kr.car.jsapi.ProgressChromeClient;
import com.torderix.kr.car.utils.ToastUtil;
import com.torderix.kr.car.widget.ActionBar;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.WebViewHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 一个网页显示,里面可能有js,有button等
 */

public class WebViewActivity extends Activity implements View.OnClickListener {
    @ViewInject(id = R.id.action_bar)
    private ActionBar actionBar;

    @ViewInject(id = R.id.bridgeWebView)
    private BridgeWebView webView;

    @ViewInject(id = R.id.progress_bar)
    private ProgressBar progressBar;

    private SkipBean skipBean = null;
    @ViewInject(id = R.id.loadTime_rl)
    private RelativeLayout loadTimeLayout;

    private void initViews() {
        actionBar.addLeftImage(R.mipmap.ic_back);
        actionBar.setLeftViewListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The wide viewport makes the page use its viewport meta width instead of the screen
        // width.
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebChromeClient(new ProgressChromeClient(progressBar, loadTimeLayout));

        //获取传值
        Intent intent = getIntent();
        if (intent != null) {
            skipBean = intent.getParcelableExtra("skip_url");
        }

        if (skipBean != null && skipBean.getUrl() != null) {
            actionBar.setTitleText(skipBean.getTitle() != null ? skipBean.getTitle() : "");
            // A URL containing this host, or the text checked next, returns before loading,
            // leaving the title over an empty view with no toast.
            if(!TextUtils.isEmpty(skipBean.getUrl()) && skipBean.getUrl().indexOf("h5.edaijia.cn")!= -1){
                return;
            }
            if(skipBean.getUrl().indexOf("代驾")!= -1){
                return;
            }
            if (skipBean == null || skipBean.getUrl() == null) {
                ToastUtil.showLongToast("网页加载失败");
                return;
            }
            webView.loadUrl(skipBean.getUrl());
            // Logged only after loadUrl, so URLs skipped above never appear in this log.
            App.getInstance().log("这个地址url：" + skipBean.getUrl());

        } else {
            // A missing bean or URL shows a toast and loads nothing.
            ToastUtil.showLongToast("未传入有效数据");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left_view_click: {
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        //初始化与注入
        ViewHelper.inject(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewHelper.clearCache(this, webView);

        if (webView != null) {
            // Loading an empty page and clearing history before detaching and destroying stops
            // page work, and nulling the field drops the reference to the destroyed view.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
