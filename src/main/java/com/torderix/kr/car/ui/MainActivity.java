/*
 * Hosts a bridged WebView that runs the app's web pages and serves as the native side of their
 * JavaScript calls. Requests arrive through the single "JSCalliOS" handler and are routed by
 * apiCode, and for some codes by apiData type, in handleJsCall; some are answered at once, others
 * park jsCallback and pendingApi until onActivityResult or onRequestPermissionsResult supplies the
 * result. Native events reach the page through sendToWeb, which wraps data in a BaseApi envelope
 * and calls the "iOSCallJS" handler on the main thread. A PushClient binding, a push broadcast
 * receiver, a Bluetooth adapter receiver and BleVehicleManager feed such events and also tint the
 * settings button. onKeyDown maps the back key to page routes by the URL's hash fragment.
 */
package com.torderix.kr.car.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvavel.Interface.ProgressListener;
import com.dorvavel.service.BleVehicleManager;
import com.torderix.kr.car.App;
import com.torderix.kr.car.PushCallback;
import com.torderix.kr.car.R;
import com.torderix.kr.car.aidl.PushClient;
import com.torderix.kr.car.annotation.ViewHelper;
import com.torderix.kr.car.annotation.ViewInject;
import com.torderix.kr.car.bean.BaseApi;
import com.torderix.kr.car.bean.GpsBean;
import com.torderix.kr.car.bean.HardwareBean;
import com.torderix.kr.car.bean.NetImageUploadBean;
import com.torderix.kr.car.collect.DeviceCollectHelper;
import com.torderix.kr.car.dialog.DialogHelper;
import com.torderix.kr.car.network.ApiRequest;
import com.torderix.kr.car.preference.PreferenceHelper;
import com.torderix.kr.car.share.ShareHelper;
import com.torderix.kr.car.utils.CallHelper;
import com.torderix.kr.car.utils.ImageFileHelper;
import com.torderix.kr.car.utils.JsonUtils;
import com.torderix.kr.car.utils.FileLogger;
import com.torderix.kr.car.utils.LocationHelper;
import com.torderix.kr.car.utils.PackageUtil;
import com.torderix.kr.car.utils.PermissionUtil;
import com.torderix.kr.car.utils.ToastUtil;
import com.torderix.kr.car.jsapi.JsApiHelper;
import com.torderix.kr.car.jsapi.ProgressChromeClient;
import com.cqzs.okhttp.callback.StringCallback;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.WebViewHelper;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import top.zibin.luban.Luban;

/**
 * 主界面Activity，包含webview和导航栏，大部分功能实现在这个Activity中
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, WbShareCallback {
    // webview控件
    @ViewInject(id = R.id.bridgeWebView, click = true)
    private BridgeWebView webView;
    // 导航栏指示灯，指示三个状态：已连接，未连接，连接中……
    @ViewInject(id = R.id.tv_setting, click = true)
    private TextView settingButton;
    /**
     * Handed, with loadTimeLayout, to ProgressChromeClient in initWebView; the activity itself
     * never changes it.
     */
    @ViewInject(id = R.id.progress_bar)
    private ProgressBar progressBar;
    /**
     * Used only by ProgressChromeClient, created in initWebView.
     */
    @ViewInject(id = R.id.loadTime_rl)
    private RelativeLayout loadTimeLayout;
    //server bind
    private PushClient aidlService;//跨进程通信Service
    /**
     * Registered for "action.update.ui" on the background thread started in onCreate, and
     * unregistered in onDestroy.
     */
    private UiUpdateReceiver uiUpdateReceiver;//接收Service发来的广播
    /**
     * Reply channel of the latest JS request that needs a deferred answer, such as an image pick
     * or a location permission. Each such request overwrites it, so only the most recent one can
     * be answered.
     */
    private CallBackFunction jsCallback;
    /**
     * Request object paired with jsCallback; results are written into it and it is serialized back
     * as the reply. buildImageApi may replace it with a new failure object.
     */
    private BaseApi pendingApi;
    /**
     * Per-instance flag, so a recreated MainActivity sends the start info again.
     */
    private boolean startReported = false;//是否已上传启动数据，每次启动APP上传一遍
    /**
     * Time in ms of the first back press on a top-level page; 0 means no press is pending. A
     * second press within 3000 ms finishes the activity.
     */
    private long lastBackPressTime = 0l;

    @Override
    @SuppressLint("HandlerLeak")
    public void onClick(View view) {
        // Only settingButton has a case here. The web view is injected with click = true as well,
        // but its clicks match nothing and are ignored.
        switch (view.getId()){
            case R.id.tv_setting:
                startActivity(new Intent(activityContext, SettingActivity.class));
                break;
        }
    }

    /**
     * 广播接收器，接收Service发来的推送消息并转发给webview
     */
    private class UiUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Content and URL are handled independently, so one broadcast can produce both a
            // message and a page push.
            if (intent != null) {
                try {
                    // An intent with no extras throws here and the catch below swallows it, so
                    // nothing is sent to the page.
                    String content = intent.getExtras().getString("content");
                    String url = intent.getExtras().getString("url");
                    if (!TextUtils.isEmpty(content)) {
                        sendToWeb("APP_MeseageNotification", content);
                    }
                    if (!TextUtils.isEmpty(url)) {
                        // The URL is forwarded 1000 ms after the message. A receiver registered
                        // without a handler runs on the main thread, so this Handler posts to the
                        // main looper.
                        new Handler().postDelayed(() -> sendToWeb("APP_PushNotePage", url), 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before ViewHelper.inject looks views up by id, and
        // initWebView uses the injected fields, so these three calls must stay in this order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewHelper.inject(this);
        initWebView(savedInstanceState);
        //推送服务初始化
        new Thread(() -> {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action.update.ui");
            uiUpdateReceiver = new UiUpdateReceiver();
            MainActivity.this.registerReceiver(uiUpdateReceiver, intentFilter);
            aidlService = PushClient.getInstance();
            aidlService.bind(getApplication(), connectionListener);
        }).start();
        //检查权限，申请存储卡读写权限，获取定位，申请打开蓝牙权限等
        if (!PermissionUtil.hasStoragePermission(MainActivity.this)) {
            PermissionUtil.requestStoragePermission(MainActivity.this);
        } else {
            LocationHelper.startLocation();
            registerBluetoothListener();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // ShareHelper creates the handler only when a share is in progress. The result comes back
        // through the onWbShare callbacks below.
        if (ShareHelper.withActivity(MainActivity.this).getWeiboHandler() != null) {
            ShareHelper.withActivity(MainActivity.this).getWeiboHandler().doResultIntent(intent, this);
        }
    }

    @Override
    public void onWbShareSuccess() {
        // The three share outcomes are relayed to ShareHelper's current callback; success and
        // error pass an empty string.
        ShareHelper.withActivity(MainActivity.this).getCallback().onSuccess("");
    }

    @Override
    public void onWbShareCancel() {
        ShareHelper.withActivity(MainActivity.this).getCallback().onCancel();
    }

    @Override
    public void onWbShareFail() {
        ShareHelper.withActivity(MainActivity.this).getCallback().onError("");
    }

    /**
     * 配置webview
     *
     * @param savedState 恢复之前保存的状态
     */
    private void initWebView(Bundle savedState) {
        // Shown only in debug mode. Its background is also tinted by connectionListener events, so
        // the tint is visible only in that mode.
        settingButton.setVisibility(App.isDebugMode() ? View.VISIBLE : View.GONE);
        webView.setWebChromeClient(new ProgressChromeClient(progressBar, loadTimeLayout));
        // The single entry point for every JS request; handleJsCall answers through the given
        // function or later through jsCallback.
        webView.registerHandler("JSCalliOS", (data, function) -> handleJsCall(data, function));
        // A restored state takes priority over any stored URL.
        if (savedState != null) {
            webView.restoreState(savedState);
        } else {
            // The URL stored under key 303 wins when it is non-empty; otherwise the one under key
            // 204 loads. onKeyDown uses the same fallback.
            if (TextUtils.isEmpty(PreferenceHelper.getString(303))) {
                webView.loadUrl(PreferenceHelper.getString(204));
            } else {
                webView.loadUrl(PreferenceHelper.getString(303));
            }
        }
    }

    /**
     * 发送消息给webview，状态为成功
     *
     * @param apiCode webview中的接口名
     * @param input   UI序列化之后的json格式的数据
     */
    public synchronized void sendToWeb(String apiCode, String input) {
        // Always reports status 1. It is synchronized because it is called both from io threads,
        // via connectionListener and the receiver's consumers, and from the main thread.
        dispatchToWeb(apiCode, input, 1);
    }

    /**
     * 发送消息给webview
     *
     * @param apiCode webview中的接口名
     * @param input   UI序列化之后的json格式的数据
     * @param status  接口调用状态
     */
    private void dispatchToWeb(String apiCode, String input, int status) {
        // Logs to file only when both values are present.
        if (apiCode != null && input != null) {
            FileLogger.logInfo(apiCode, input);
        }
        // The envelope is built and serialized on an io thread, then delivered on the main thread,
        // since WebView calls must run there. For example, sendToWeb("APP_BlueToothIsConnect",
        // "1") yields apiCode "APP_BlueToothIsConnect", status 1 and apiData.str "1".
        Observable.just(apiCode).subscribeOn(Schedulers.io()).map(away -> {
            BaseApi baseApi = new BaseApi();
            baseApi.setApiCode(apiCode);
            BaseApi.ApiData apiData = new BaseApi.ApiData();
            baseApi.setStatus(status);
            apiData.setStr(input);
            baseApi.setApiData(apiData);
            return JsonUtils.toJson(baseApi);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(json -> {
            App.getLogger().log(JsonUtils.toJson(json));
            if (!TextUtils.isEmpty(json)) {
                // An empty serialization result is dropped, so the page receives nothing.
                webView.callHandler("iOSCallJS", json, s -> App.getLogger().log("iOSCallJS" + s));
            }
        });
    }

    /**
     * 监听蓝牙连接状态
     */
    private void registerBluetoothListener() {
        // Guards against registering twice when both onCreate and the permission result reach this
        // method. onDestroy reads the same flag before unregistering.
        if (bluetoothListenerRegistered) {
            return;
        }
        bluetoothListenerRegistered = true;
        // BleVehicleManager is configured with the raw resource configbg before any listener is
        // attached.
        BleVehicleManager.getInstance().init(getApplicationContext(), R.raw.configbg);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(bluetoothStateReceiver, filter);
        // onStart reports "1" and onProgress reports "0" to the page, each with a toast; the int
        // passed to onProgress is ignored.
        BleVehicleManager.getInstance().setConnectionListener(new ProgressListener() {
            @Override
            public void onStart() {
                Toast.makeText(MainActivity.this, "蓝牙连接成功！", Toast.LENGTH_LONG).show();
                sendToWeb("APP_BlueToothIsConnect", "1");
            }

            @Override
            public void onProgress(int i) {
                Toast.makeText(MainActivity.this, "蓝牙链接断开！", Toast.LENGTH_LONG).show();
                sendToWeb("APP_BlueToothIsConnect", "0");
            }
        });
    }

    /**
     * 处理js接口相关逻辑
     *
     * @param jsCallJSONData js传给本地的json消息
     * @param callBack       处理成功回调给js的callback
     */
    private void handleJsCall(String jsCallJSONData, CallBackFunction callBack) {
        // Input that cannot be parsed, or that lacks an apiCode, is dropped without invoking
        // callBack, so the page gets no reply. Codes are compared case-insensitively, and unknown
        // codes or types also fall through silently.
        App.getLogger().log("jsCallJSONData:" + jsCallJSONData);
        BaseApi api = JsonUtils.fromJson(jsCallJSONData, BaseApi.class);
        if (api == null || api.getApiCode() == null) {
            return;
        }
        // For type 1, files from apiData.arr are uploaded to the path in str, using the token from
        // obj parsed as NetImageUploadBean. Every other type posts obj to the path in str.
        if (api.getApiCode().equalsIgnoreCase("APP_NetWork")) {
            //APP_NetWork
            if (api.getApiData().getType() == 1) {
                //上传图片
                ApiRequest.uploadFiles(new StringCallback() {
                    // The response is parsed into a generic object and stored in apiData.obj, and
                    // the whole request is echoed back. The status therefore stays whatever the
                    // page sent.
                    public void parseResponse(String response, int id) {
                        Object obj = JsonUtils.fromJson(response, Object.class);
                        api.getApiData().setObj(obj);
                        callBack.onCallBack(JsonUtils.toJson(api));
                    }

                    @Override
                    public void onFailure(Exception error, Exception e) {
                        // On failure a toast shows error's message, and the reply carries status 0
                        // with e's message in str.
                        super.onFailure(error, e);
                        Toast.makeText(MainActivity.this, "申请失败，原因：" + error.getMessage(), Toast.LENGTH_LONG).show();
                        api.setStatus(0);
                        api.getApiData().setStr(e.getMessage());
                        callBack.onCallBack(JsonUtils.toJson(api));
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        parseResponse((String) o, i);
                    }
                }, api.getApiData().getStr(), JsonUtils.fromJson(JsonUtils.toJson(api.getApiData().getObj()), NetImageUploadBean.class)
                        .getToken(), api.getApiData().getArr());
            } else {
                // The same echo-back reply scheme as the upload, with no toast on failure.
                ApiRequest.postObject(new StringCallback() {
                    public void parseResponse(String response, int id) {
                        Object obj = JsonUtils.fromJson(response, Object.class);
                        api.getApiData().setObj(obj);
                        callBack.onCallBack(JsonUtils.toJson(api));
                    }

                    @Override
                    public void onFailure(Exception error, Exception e) {
                        super.onFailure(error, e);
                        api.setStatus(0);
                        api.getApiData().setStr(e.getMessage());
                        callBack.onCallBack(JsonUtils.toJson(api));
                    }

                    @Override
                    public void onResponse(Object o, int i) {
                        parseResponse((String) o, i);
                    }
                }, api.getApiData().getStr(), api.getApiData().getObj());
            }
        } else if (api.getApiCode().equalsIgnoreCase("APP_LOCDEV")) {
            //APP_LOCDEV
        } else if (api.getApiCode().equalsIgnoreCase("APP_DB")) {
            //APP_DB
            JsApiHelper.convertArrayValues(api, callBack);
        } else if (api.getApiCode().equalsIgnoreCase("APP_ThirdPart")) {
            //APP_ThirdPart
            JsApiHelper.handleOrderAction(api, callBack, this);
        } else if (api.getApiCode().equalsIgnoreCase("APP_Mapnavigation")) {
            //地图导航
            GpsBean gpsBean = JsonUtils.fromJson(JsonUtils.toJson(api.getApiData().getObj()), GpsBean.class);
            // obj is an untyped map, so it is re-serialized and parsed to turn it into a GpsBean.
            // If parsing fails nothing happens and no reply is sent.
            if (gpsBean != null) {
                DialogHelper.showMapDialog(this, gpsBean.getAddress(), gpsBean.getLongitude(), gpsBean.getLatitude());
            }
        } else if (api.getApiCode().equalsIgnoreCase("APP00007")) {
            //APP00007
            if (api.getApiData() != null && api.getApiData().getObj() != null) {
                // Device info derived from obj is collected on an io thread and sent to the push
                // service as a type 6 message; the page gets no reply.
                Observable.just(true).subscribeOn(Schedulers.io()).map(away -> {
                    String hardware = JsonUtils.toJson(DeviceCollectHelper.getInfoAction(api.getApiData().getObj()));
                    // A null aidlService, meaning the bind thread hasn't run yet, skips the send.
                    if (hardware != null && aidlService != null) {
                        aidlService.send(new com.torderix.kr.car.aidl.model.Message(6, hardware));
                    }
                    return hardware;
                }).observeOn(AndroidSchedulers.mainThread()).subscribe();
            }
        } else if (api.getApiCode().equalsIgnoreCase("APP_HardWare")) {
            //APP_HardWare
            if (api.getApiData().getType() == 0) {
                //选择图片
                jsCallback = callBack;
                // Stored so that onActivityResult can answer later. An image count of 0, including
                // the case where obj is unparsable, makes onActivityResult crop a single image
                // rather than compress the whole selection.
                pendingApi = api;
                HardwareBean hardwareBean = JsonUtils.fromJson(JsonUtils.toJson(api.getApiData().getObj()), HardwareBean.class);
                if (hardwareBean != null) {
                    JsApiHelper.openImagePicker(this, hardwareBean.getImageCount());
                } else {
                    JsApiHelper.openImagePicker(this, 0);
                }
            } else if (api.getApiData().getType() == 1) {
                //打开网页
                JsApiHelper.openWebOrPdf(this, api, callBack);
            } else if (api.getApiData().getType() == 2) {
                //打电话
                if (!PermissionUtil.hasCallPhonePermission(MainActivity.this)) {
                    // Without the permission only the request is made; the number in str is not
                    // dialled on this call.
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE},
                            4371);
                } else {
                    // apiData.str carries the number to call.
                    CallHelper.callPhone(this, api.getApiData().getStr());
                }
            } else if (api.getApiData().getType() == 3) {
                //获取地理位置
                if (PermissionUtil.hasLocationPermission(this) && PermissionUtil.hasBluetoothPermission(this)) {
                    // With both permissions granted, getLocation answers at once. Otherwise the
                    // request is parked and onRequestPermissionsResult replies with status 0 if
                    // permission is denied.
                    JsApiHelper.getLocation(api, callBack);
                } else {
                    jsCallback = callBack;
                    pendingApi = api;
                    PermissionUtil.requestAllPermissions(MainActivity.this);
                }
            } else if (api.getApiData().getType() == 4) {
                //用浏览器打开链接
                JsApiHelper.openUrlInBrowser(this, api, callBack);
            } else if (api.getApiData().getType() == 5) {
                //保存用户名
                PreferenceHelper.putString("username", api.getApiData().getStr());
            } else if (api.getApiData().getType() == 6) {
                //清除用户名
                PreferenceHelper.putString("username", "");
            }
        } else if (api.getApiCode().equalsIgnoreCase("APP_BlueTooth")) {
            // All Bluetooth actions are delegated to JsApiHelper, which receives this activity and
            // the callback.
            JsApiHelper.handleBluetoothAction(this, api, callBack);
        }
    }

    /**
     * 相机事件发送图片事件，执行压缩后调用webview js接口
     *
     * @param paths 图片文件路径
     */
    private void handlePickedImages(List<String> paths) {
        // The map's parameter is the whole path list. Luban compresses each image synchronously on
        // the io thread, and the reply is sent through jsCallback on the main thread.
        Observable.just(paths).subscribeOn(Schedulers.io()).map(path -> {
            List<File> list = Luban.with(this).load(path).get();
            return buildImageApi(list);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(callBack -> {
            App.getLogger().log("filecallback:" + JsonUtils.toJson(callBack));
            // Nothing is sent if the request that started the pick has no stored callback.
            if (jsCallback != null) {
                jsCallback.onCallBack(JsonUtils.toJson(callBack));
            }
        });
    }

    /**
     * 创建调用js接口数据
     *
     * @param files 压缩后的文件
     * @return 图片选择结果Api
     */
    private BaseApi buildImageApi(List<File> files) {
        // Absolute paths of the compressed files, in Luban's output order.
        List<String> lists = new ArrayList<>();
        for (File file : files) {
            App.getLogger().log("图片文件位置：" + file.getAbsolutePath());
            lists.add(file.getAbsolutePath());
        }
        // Each path becomes an ApiArray entry whose key is the path and whose value is empty. For
        // example, two images give arr [{key: path1, value: ""}, {key: path2, value: ""}] with
        // status 1.
        if (lists != null && lists.size() > 0 && pendingApi != null) {
            List<BaseApi.ApiArray> arraies = new ArrayList<>();
            for (int i = 0; i < lists.size(); i++) {
                BaseApi.ApiArray apiArray = new BaseApi.ApiArray();
                apiArray.setKey(lists.get(i));
                apiArray.setValue("");
                arraies.add(apiArray);
            }
            pendingApi.getApiData().setArr(arraies);
            pendingApi.setStatus(1);
            pendingApi.getApiData().setStr("选择图片成功");
        } else {
            // When no file was produced or nothing is pending, the reply is a new object with
            // status 0.
            pendingApi = new BaseApi();
            pendingApi.setStatus(0);
            pendingApi.setApiData(new BaseApi.ApiData());
            pendingApi.getApiData().setStr("选择图片失败");
        }
        App.getLogger().log("localBaseAPi:" + JsonUtils.toJson(pendingApi));
        // The returned object is the same instance that stays in pendingApi.
        return pendingApi;
    }

    /**
     * Runs on an io thread after a type 1 push event. It is synchronized so that two events cannot
     * both pass the checks below before the flags are set.
     */
    private synchronized void reportDeviceInfo() {
        // A finishing activity sends nothing, and the flags stay as they were.
        if (isFinishing()) {
            return;
        }
        try {
            // Install info is sent once per version code, tracked by a preference flag keyed by
            // that code. The flag is set only after the send returns, so a send that throws is
            // retried on the next type 1 event.
            if (!PreferenceHelper.isFlagSet(PackageUtil.getVersionCode())) {
                aidlService.send(new com.torderix.kr.car.aidl.model.Message(6, JsonUtils.toJson(DeviceCollectHelper.getInfoInstall())));
                PreferenceHelper.setFlag(PackageUtil.getVersionCode(), true);
            }
            // Start info is sent once per activity instance.
            if (!startReported) {
                aidlService.send(new com.torderix.kr.car.aidl.model.Message(6, JsonUtils.toJson(DeviceCollectHelper.getInfoStart())));
                startReported = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定跨进程Service
     */
    private void bindAidlService() {
        // Runs on push event 9: an existing client is reset, otherwise the singleton is fetched.
        if (aidlService != null) {
            aidlService.reset();
        } else {
            aidlService = PushClient.getInstance();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 4369 first settles location, then separately decides the Bluetooth listener from
        // the storage permission.
        if (requestCode == 4369) {
            // The length check only confirms that a result arrived; the grant itself is read back
            // through PermissionUtil rather than from grantResults.
            if (grantResults != null && grantResults.length >= 1
                    && PermissionUtil.hasLocationPermission(MainActivity.this)
                    && PermissionUtil.hasBluetoothPermission(MainActivity.this)) {
                // A grant starts location updates and sends nothing to jsCallback.
                LocationHelper.startLocation();
            } else {
                // On a denial, a parked JS request gets status 0 and the location-failure text.
                if (jsCallback != null && pendingApi != null) {
                    pendingApi.setStatus(0);
                    pendingApi.getApiData().setStr("定位失败，请开启定位权限");
                    jsCallback.onCallBack(JsonUtils.toJson(pendingApi));
                }
                ToastUtil.showShortToast("定位失败，请开启定位权限");
            }
            // The Bluetooth listener needs storage permission, matching the rule in onCreate.
            if (PermissionUtil.hasStoragePermission(MainActivity.this)) {
                registerBluetoothListener();
            } else {
                ToastUtil.showShortToast("请开启相应权限，才能打开蓝牙功能");
            }
        } else if (requestCode == 4372) {
            // Code 4372 acts like the location part of 4369, without the toast or the Bluetooth
            // step.
            if (PermissionUtil.hasLocationPermission(MainActivity.this)
                    && PermissionUtil.hasBluetoothPermission(MainActivity.this)) {
                LocationHelper.startLocation();
            } else if (jsCallback != null && pendingApi != null) {
                pendingApi.setStatus(0);
                pendingApi.getApiData().setStr("定位失败，请开启定位权限");
                jsCallback.onCallBack(JsonUtils.toJson(pendingApi));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result passes through ShareHelper first, so share flows see their codes before the
        // branches below.
        ShareHelper.withActivity(MainActivity.this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Code 8738 is the image picker result; every path below either replies to the page or
        // starts a crop.
        if (requestCode == 8738) {
            // 图片选择结果回调
            if (resultCode == Activity.RESULT_OK) {
                // Picked paths arrive in the "select_result" string list extra.
                if (data != null && data.getStringArrayListExtra("select_result") != null) {
                    List<String> paths = data.getStringArrayListExtra("select_result");
                    if (paths != null) {
                        // The count comes from the parked request's obj. If it is 0 or the obj
                        // can't be parsed, only the first image is square-cropped, for example
                        // when one photo is picked for 0 images. Otherwise, for example 3 allowed
                        // with 2 picked, both are compressed directly.
                        HardwareBean hardwareBean = JsonUtils.fromJson(JsonUtils.toJson(pendingApi.getApiData().getObj()), HardwareBean.class);
                        if (hardwareBean == null || hardwareBean.getImageCount() == 0) {
                            // destUri is the picked file used as the crop source; uri is a new
                            // file from ImageFileHelper that receives the cropped output.
                            Uri destUri = Uri.fromFile(new File(paths.get(0)));
                            Uri uri = Uri.fromFile(ImageFileHelper.createImageFile(this, paths.get(0)));
                            Crop.of(destUri, uri).asSquare().start(this);
                        } else {
                            handlePickedImages(paths);
                        }
                    }
                } else {
                    // A result with no path list is answered as a failure.
                    pendingApi.getApiData().setStr("选择图片失败");
                    pendingApi.setStatus(0);
                    jsCallback.onCallBack(JsonUtils.toJson(pendingApi));
                }
            } else {
                // A cancelled pick replies with status 0 only when a callback is parked.
                if (pendingApi == null) {
                    pendingApi = new BaseApi();
                }
                if (jsCallback == null) {
                    return;
                }
                pendingApi.setStatus(0);
                pendingApi.getApiData().setStr("选择图片失败");
                jsCallback.onCallBack(JsonUtils.toJson(pendingApi));
            }
        } else if (requestCode == 61680) {
            // 二维码扫描结果
            switch (resultCode) {
                // A scan text is stored with status 1, but only when a request is parked;
                // otherwise the method returns without replying. A missing data intent sets status
                // 0.
                case Activity.RESULT_OK:
                    if (data != null) {
                        String scanResult = data.getStringExtra("SCAN_RESULT");
                        App.getLogger().log(scanResult);
                        if (jsCallback != null && pendingApi != null) {
                            pendingApi.getApiData().setStr(scanResult);
                            pendingApi.setStatus(1);
                        } else {
                            return;
                        }
                    } else {
                        pendingApi.setStatus(0);
                        pendingApi.getApiData().setStr("扫描二维码失败");
                    }
                    break;
                // On cancel, the scan extra is toasted, and a cancel reply is sent only if data
                // exists and a request is parked.
                case Activity.RESULT_CANCELED:
                    if (data != null) {
                        String scanResult = data.getStringExtra("SCAN_RESULT");
                        ToastUtil.showLongToast(scanResult);
                        if (jsCallback != null && pendingApi != null) {
                            pendingApi.setStatus(0);
                            pendingApi.getApiData().setStr("取消扫描二维码");
                            break;
                        }
                    }
                    return;
                // Any other result code leaves the scan request unanswered.
                default:
                    return;
            }
            // The single reply point for the scan cases that reach the end of the switch.
            jsCallback.onCallBack(JsonUtils.toJson(pendingApi));
        } else if (requestCode == Crop.REQUEST_CROP) {
            // The crop output path is wrapped as a one-item list, so it goes through the same
            // compression and reply as a normal pick.
            if (resultCode == MainActivity.RESULT_OK) {
                Uri uri = Crop.getOutput(data);
                List<String> pathArray = new ArrayList<>();
                pathArray.add(uri.getPath());
                handlePickedImages(pathArray);
            }
        } else if (requestCode == 200) {
            // Code 200 is reported to ShareHelper as a successful share.
            ShareHelper.withActivity(MainActivity.this).onWeiboSuccess();
        }
    }

    /**
     * 监听实体机蓝牙开启状态
     */
    private boolean bluetoothListenerRegistered;
    /**
     * Registered only through registerBluetoothListener, with a filter that admits just
     * ACTION_STATE_CHANGED.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The default of 0 matches none of the adapter state constants, so a missing
                    // extra is ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        // When the adapter turns on, a connection is requested with the server URL
                        // and a Handler that only runs the default handling; exceptions are
                        // printed.
                        case BluetoothAdapter.STATE_ON:
                            try {
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                    }
                                };
                                BleVehicleManager.getInstance().requestConnection(ApiRequest.getServerUrl(), handler);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // When the adapter turns off, the vehicle link is dropped and its
                            // bluetoothService is closed.
                            BleVehicleManager.getInstance().disconnect();
                            BleVehicleManager.getInstance().bluetoothService.close();
                            break;
                        // Transitional states are deliberately left without action.
                        case BluetoothAdapter.STATE_TURNING_ON:

                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:

                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Service接收到消息后的回调
     */
    private PushCallback.Stub connectionListener = new PushCallback.Stub() {
        // Called by the push service, off the main thread. Types 4 and 1 are handled on an io
        // thread, and the tint for types 9, 2, 3 and 1 is applied on the main thread. For example,
        // type 1 reports device info and then turns the button green; the connected flag is
        // ignored.
        @Override
        public void onEvent(int type, String obj, boolean connected) {
            Observable.just(type).subscribeOn(Schedulers.io()).map(away -> {
                if (away == 4) {
                    sendToWeb("APP_MeseageNotification", obj);
                } else if (away == 1) {
                    reportDeviceInfo();
                }
                return away;
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(away -> {
                if (away == 9) {
                    settingButton.setBackgroundResource(R.drawable.bg_oval_yellow);
                    // 绑定Service
                    bindAidlService();
                } else if (away == 2) {
                    settingButton.setBackgroundResource(R.drawable.bg_oval_red);
                } else if (away == 3) {
                    settingButton.setBackgroundResource(R.drawable.bg_oval_yellow);
                } else if (away == 1) {
                    settingButton.setBackgroundResource(R.drawable.bg_oval_green);
                }
            });
        }
    };

    /**
     * 当Activity被系统回收前回调，需要保存webview中的状态，以便下次恢复
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The state saved here is what initWebView restores on recreation.
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume are paired across onPause and onResume.
        MobclickAgent.onPause(this);
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        webView.onResume();
        // The page is told of every resume; its str carries the JSON of an empty BaseApi.
        sendToWeb("APP_WillEnterForeground", JsonUtils.toJson(new BaseApi()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pages are recognised by substrings of the URL's hash fragment, and the order of checks
        // matters. "#/user/testdrives" must be tested before the "#/user" top-level check. A URL
        // such as "#/service/12" matches no earlier branch and falls to plain history back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            String url = webView.getUrl();
            App.getLogger().log("我的url：" + url);
            if (url != null) {
                // An article list page, though not an article detail page, goes to "#/club" on the
                // same base URL used at launch.
                if (url.indexOf("#/article") != -1 && url.indexOf("#/articleDetail") == -1) {
                    if (TextUtils.isEmpty(PreferenceHelper.getString(303))) {
                        webView.loadUrl(PreferenceHelper.getString(204) + "#/club");
                    } else {
                        webView.loadUrl(PreferenceHelper.getString(303) + "#/club");
                    }
                    return true;
                } else if (url.indexOf("#/club") != -1) {
                    if (TextUtils.isEmpty(PreferenceHelper.getString(303))) {
                        webView.loadUrl(PreferenceHelper.getString(204) + "#/home");
                    } else {
                        webView.loadUrl(PreferenceHelper.getString(303) + "#/home");
                    }
                    return true;
                } else if (url.indexOf("#/user/testdrives") != -1) {
                    return true;
                } else if (url.indexOf("#/service") != -1 && url.indexOf("#/service/") == -1 && url.indexOf("#/servicecontract") == -1) {
                    if (TextUtils.isEmpty(PreferenceHelper.getString(303))) {
                        webView.loadUrl(PreferenceHelper.getString(204) + "#/user");
                    } else {
                        webView.loadUrl(PreferenceHelper.getString(303) + "#/user");
                    }
                    return true;
                } else if (url.indexOf("#/carnetworking") != -1 && url.indexOf("#/carnetworking/") == -1) {
                    if (TextUtils.isEmpty(PreferenceHelper.getString(303))) {
                        webView.loadUrl(PreferenceHelper.getString(204) + "#/user");
                    } else {
                        webView.loadUrl(PreferenceHelper.getString(303) + "#/user");
                    }
                    return true;
                } else if (url.indexOf("#/server") != -1 || url.indexOf("#/user") != -1 ||
                        url.indexOf("#/home") != -1 || url.indexOf("#/login") != -1 ||
                        url.indexOf("#/control") != -1) {
                    // These are sub-pages of top-level routes, and they go back in history instead
                    // of exiting. "#/userimg" contains "#/user", so it is caught here.
                    if (url.indexOf("#/home/activity") != -1 || url.indexOf("#/home/testDrive") != -1 ||
                            url.indexOf("#/userimg") != -1 || url.indexOf("#/controlledpwd") != -1) {
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        }
                        return true;
                    }
                    // Double press to exit: presses at 10000 ms and 12000 ms differ by 2000, which
                    // is at most 3000, so the second finishes. A gap over 3000 only shows the
                    // toast and restarts the window.
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - lastBackPressTime) > (3 * 1000)) {
                        Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                        lastBackPressTime = currentTime;
                        return true;
                    } else {
                        // The vehicle link is dropped before the activity finishes.
                        BleVehicleManager.getInstance().disconnect();//关闭蓝牙
                        lastBackPressTime = 0l;
                        finish();
                    }
                } else {
                    // Any other page goes back in history when it can; the key is consumed either
                    // way.
                    try {
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        }
        // Reached for other keys, for a null URL, and after the exit path above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is cleared before the WebView is torn down.
        WebViewHelper.clearCache(activityContext, webView);
        if (webView != null) {
            // 这个方法作用：销毁WebView时停止运行音视频和JS代码
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            // The view is detached from its parent before destroy, and no WebView call may follow
            // destroy.
            webView.removeAllViews();
            webView.destroy();
        }
        if (aidlService != null) {
            // The push binding is released against the same Application it was bound with.
            aidlService.unbind(getApplication());
        }
        this.unregisterReceiver(uiUpdateReceiver);
        // The flag ensures that only a receiver that was actually registered is unregistered.
        if (bluetoothListenerRegistered) {
            this.unregisterReceiver(bluetoothStateReceiver);
        }
        // Location and the vehicle link are stopped last, whatever state the page was in.
        LocationHelper.stopLocation();
        BleVehicleManager.getInstance().disconnect();
    }
}
