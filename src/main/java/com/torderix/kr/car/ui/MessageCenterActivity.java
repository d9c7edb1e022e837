/*
 * Hosts a bridge WebView that loads the page whose address arrives in a ShareBean extra and
 * answers JavaScript calls sent through the "JSCalliOS" handler. Each call is parsed as a BaseApi
 * and dispatched on its api code: network calls go through ApiRequest and their result is written
 * back into the same bean, database calls go to JsApiHelper, and third-party type 1 opens a
 * navigation dialog. The WebView follows the activity through onResume and onPause and is emptied,
 * detached and destroyed in onDestroy.
 */
package com.torderix.kr.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torderix.kr.car.R;
import com.torderix.kr.car.annotation.ViewHelper;
import com.torderix.kr.car.annotation.ViewInject;
import com.torderix.kr.car.bean.BaseApi;
import com.torderix.kr.car.bean.GpsBean;
import com.torderix.kr.car.bean.ShareBean;
import com.torderix.kr.car.dialog.GpsNavigationDialog;
import com.torderix.kr.car.jsapi.JsApiHelper;
import com.torderix.kr.car.jsapi.ProgressChromeClient;
import com.torderix.kr.car.network.ApiRequest;
import com.torderix.kr.car.utils.JsonUtils;
import com.torderix.kr.car.utils.ToastUtil;
import com.torderix.kr.car.widget.ActionBar;
import com.cqzs.okhttp.callback.StringCallback;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.WebViewHelper;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.action_bar)
    private ActionBar actionBar;
    @ViewInject(id = R.id.bridgeWebView)
    private BridgeWebView webView;
    @ViewInject(id = R.id.progress_bar)
    private ProgressBar progressBar;
    @ViewInject(id = R.id.loadTime_rl)
    private RelativeLayout loadTimeLayout;

    /**
     * Null until initViews reads the "shareBean" extra, and stays null when the intent lacks it,
     * in which case no title is set and nothing loads.
     */
    private ShareBean shareBean = null;

    private void initViews() {
        actionBar.addLeftImage(R.mipmap.ic_back);
        actionBar.setLeftViewListener(this);
        webView.setWebChromeClient(new ProgressChromeClient(progressBar, loadTimeLayout));

        // The page calls this handler by name, and every reply goes back through the supplied
        // CallBackFunction, for network calls only later, from the request callback.
        webView.registerHandler("JSCalliOS", (data, function) -> {
            handleJsCall(data, function);
        });

        //获取传值
        Intent intent = getIntent();
        if (intent != null) {
            shareBean = intent.getParcelableExtra("shareBean");
        }
        if (shareBean != null) {
            actionBar.setTitleText(shareBean.getHwTitle() != null ? shareBean.getHwTitle() : "");
            // A null or empty content string still leaves the title set, but only a toast is shown
            // and no page is loaded.
            if (TextUtils.isEmpty(shareBean.getHwContent())) {
                ToastUtil.showLongToast("网页加载失败");
                return;
            }
            webView.loadUrl(shareBean.getHwContent());
        }
    }

    /**
     * Unparseable data or a missing api code returns without a reply, so the page's callback never
     * fires; codes are compared case-insensitively, and unknown codes or other types get no reply
     * either.
     */
    private void handleJsCall(String data, CallBackFunction function) {
        BaseApi apiBean = JsonUtils.fromJson(data, BaseApi.class);

        if (apiBean == null || apiBean.getApiCode() == null) {
            return;
        }

        if (apiBean.getApiCode().equalsIgnoreCase("APP_NetWork")) {
            if (apiBean.getApiData().getType() == 0) {
                // Posts to the address in apiData.str with apiData.obj as the body; the same bean
                // is then mutated and serialised back, so the page receives its own request with
                // obj replaced by the parsed response.
                ApiRequest.postObject(new StringCallback() {
                    public void handleResponse(String response, int id) {
                        Object o = JsonUtils.fromJson(response, Object.class);
                        apiBean.getApiData().setObj(o);
                        function.onCallBack(JsonUtils.toJson(apiBean));
                    }

                    @Override
                    public void onFailure(Exception e, Exception e1) {
                        super.onFailure(e, e1);
                        // Status 0 marks the failure for the page, and str, which held the request
                        // address, is overwritten with the error message.
                        apiBean.setStatus(0);
                        apiBean.getApiData().setStr(e1.getMessage());
                        function.onCallBack(JsonUtils.toJson(apiBean));
                    }

                    @Override
                    public void onResponse(Object o, int id) {
                        // The result arrives as Object and is cast to String before parsing, so
                        // the callback must deliver text.
                        handleResponse((String) o, id);
                    }
                }, apiBean.getApiData().getStr(), apiBean.getApiData().getObj());
            }
        } else if (apiBean.getApiCode().equalsIgnoreCase("APP_DB")) {
            JsApiHelper.convertArrayValues(apiBean, function);
        } else if (apiBean.getApiCode().equalsIgnoreCase("APP_ThirdPart")) {
            if (apiBean.getApiData().getType() == 1) {
                // obj holds a generic deserialised value, so it is serialised and parsed again to
                // get a typed GpsBean; a null result opens no dialog.
                GpsBean gpsBean = JsonUtils.fromJson(JsonUtils.toJson(apiBean.getApiData().getObj()), GpsBean.class);
                if (gpsBean != null) {
                    new GpsNavigationDialog(this, gpsBean.getAddress(), gpsBean.getLongitude(), gpsBean.getLatitude())
                            .show();
                }
            }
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
        setContentView(R.layout.activity_message_conter);
        //初始化与注入
        ViewHelper.inject(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewHelper.clearCache(this, webView);

        if (webView != null) {
            // Loading an empty page and clearing history before detaching and destroying stops
            // page work, and nulling the field drops the last reference to the destroyed view.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
