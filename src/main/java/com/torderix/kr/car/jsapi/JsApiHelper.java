/*
 * Bridges calls from the web page to native features: preferences, the image picker, sharing,
 * order payment, location, opening URLs and Bluetooth vehicle-key operations. Each public entry
 * point takes the page's BaseApi request and usually a bridge callback, and reads apiData's type,
 * str, obj or arr. It then writes status and apiData's str or obj back into that same object and
 * serializes it as the reply. Bluetooth work chains BleVehicleManager calls through Handlers, so
 * results arrive later as Message.what codes, often with a reason in msg.obj. Lock and unlock
 * results are uploaded at once; a record whose upload fails is saved to the local BlueToothSQLBean
 * table, and connectAndSyncBluetooth uploads and deletes those rows on the next connect.
 */
package com.torderix.kr.car.jsapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.torderix.kr.car.App;
import com.torderix.kr.car.bean.AdsBean;
import com.torderix.kr.car.bean.AmapBean;
import com.torderix.kr.car.bean.BaseApi;
import com.torderix.kr.car.bean.BlueToothBean;
import com.torderix.kr.car.bean.GpsBean;
import com.torderix.kr.car.bean.HardwareBean;
import com.torderix.kr.car.bean.PayBaseBean;
import com.torderix.kr.car.bean.ShareBean;
import com.torderix.kr.car.bean.SkipBean;
import com.torderix.kr.car.database.BlueToothSQLBean;
import com.torderix.kr.car.database.BlueToothSQLBean_Table;
import com.torderix.kr.car.network.ThirdPartyConfig;
import com.torderix.kr.car.network.ApiRequest;
import com.torderix.kr.car.pay.PayResult;
import com.torderix.kr.car.preference.PreferenceHelper;
import com.torderix.kr.car.share.ShareCallback;
import com.torderix.kr.car.share.ShareHelper;
import com.torderix.kr.car.coord.LocationFormatter;
import com.torderix.kr.car.dialog.DialogHelper;
import com.torderix.kr.car.ui.MainActivity;
import com.torderix.kr.car.ui.ShowPdfActivity;
import com.torderix.kr.car.ui.WebViewActivity;
import com.torderix.kr.car.utils.PermissionUtil;
import com.torderix.kr.car.utils.LocationHelper;
import com.torderix.kr.car.utils.JsonUtils;
import com.cqzs.okhttp.callback.StringCallback;
import com.dorvavel.service.BleVehicleManager;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import me.nereo.multi_image_selector.MultiImageSelector;
import okhttp3.Call;

/**
 * Every member is static, and payHandler is the only field. Callers pass the request and callback
 * for one page call, and the request object itself becomes the reply, so fields the page sent but
 * no branch overwrites are echoed back.
 */
public class JsApiHelper {
    
    /**
     * Applies one preference operation and returns what should replace the entry's value. Types 0
     * and 1 store value and return it. Type 2 removes the key and still returns the incoming
     * value. Type 3 reads the key using the runtime class of classType, not classType itself:
     * passing the String "x" reads the key as a String. Any other type touches nothing and returns
     * value unchanged.
     */
    private static Object preferenceOp(int type, String key, Object value, Object classType) {
        Object result = value;
        switch (type) {
            case 0:
            case 1:
                //修改、新增
                PreferenceHelper.getInstance(App.getContext()).put(key, value);
                break;
            case 2:
                //删除
                PreferenceHelper.getInstance(App.getContext()).remove(key);
                break;
            case 3:
                //按类型查询
                result = PreferenceHelper.getInstance(App.getContext()).get(key, classType.getClass());
                break;
        }
        return result;
    }

    /**
     * 第二个参数：0、1=单选，其他值=多选，并作为可选数量
     * @param activity
     * @param type
     */
    public static void openImagePicker(Activity activity,int type){
        // The picker needs camera, read and write storage permissions together; if any one is
        // missing it only requests permissions and returns, so the page must call again after the
        // user grants them.
        if (PermissionUtil.hasCameraPermission(activity)&&PermissionUtil.hasReadStoragePermission(activity)&&PermissionUtil.hasWriteStoragePermission(activity)){
            MultiImageSelector selector= MultiImageSelector.create();
            selector.showCamera(true);
            // Types 0 and 1 both mean single selection; any other value is used directly as the
            // maximum count, so type 5 allows up to five images.
            if (type==0||type==1){
                //单选
                selector.single();
            }else {
                //多选
                selector.count(type);
                selector.multi();

            }
            // The camera tile is enabled above, and 8738 is the request code handed to the
            // selector together with the activity.
            selector.start( activity,8738);
        }else {
            PermissionUtil.requestPermissions(activity);
        }

    }

    /**
     * 登录后查询蓝牙绑定情况
     * @param activity
     * @param api
     * @param blueToothBean
     * @param type
     * @param callBackFunction
     */
    @SuppressLint("HandlerLeak")
    private static void bindBluetooth(final Activity activity, final BaseApi api, final BlueToothBean blueToothBean, final int type, final CallBackFunction callBackFunction) {
        // Two calls are chained: the query handler is created inside the login handler's
        // handleMessage, so both callbacks run on the same looper. Exactly one reply is sent per
        // outcome.
        try {
            //登录
            BleVehicleManager.getInstance().login(blueToothBean.getPhone(), blueToothBean.getCheckCode(), blueToothBean.getVin(),ApiRequest.getServerUrl(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        //登录成功，查询绑定情况
                        BleVehicleManager.getInstance().queryBindList(ApiRequest.getServerUrl(), blueToothBean.getVin(), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // Status is 1 only for code 1, yet str always carries the code
                                // text, even on success. For example, code 1 gives "蓝牙失败码1", and
                                // when msg.obj is present the reason text is appended.
                                api.setStatus(msg.what == 1 ? 1 : 0);
                                api.getApiData().setStr("蓝牙失败码" + msg.what);
                                if (msg.obj != null) {
                                    api.getApiData().setStr("蓝牙失败码" + msg.what + "蓝牙失败原因" + msg.obj.toString());
                                }
                                if (callBackFunction != null) {
                                    callBackFunction.onCallBack(JsonUtils.toJson(api));
                                }


                            }
                        });

                    } else {
                        // If a failed login brings no msg.obj, str is left as the page sent it,
                        // and only the status changes.
                        api.setStatus(0);
                        if (msg.obj != null) {
                            api.getApiData().setStr("检查蓝牙绑定失败" + "\n" + " 失败原因" + msg.obj.toString());
                        }
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(JsonUtils.toJson(api));
                        }

                    }
                }


            });
        } catch (Exception e) {
            // A null blueToothBean, which handleBluetoothAction passes when the request has no
            // obj, throws here as a NullPointerException and is answered with status 0.
            e.printStackTrace();
            api.setStatus(0);
            if (callBackFunction != null) {
                callBackFunction.onCallBack(JsonUtils.toJson(api));
            }
        }


    }


    /**
     * 分享卡片
     *
     * @param activity
     * @param api
     * @param callBackFunction
     */
    public static void shareContent(Activity activity, BaseApi api, CallBackFunction callBackFunction) {

        // obj is loosely typed after bridge parsing, so it is serialized back to JSON and parsed
        // as ShareBean to obtain typed share fields.
        ShareBean shareBean = JsonUtils.fromJson(JsonUtils.toJson(api.getApiData().getObj()), ShareBean.class);
        // Each share outcome sets status and a message, then replies once. callBackFunction is
        // used without a null check, so callers must pass one.
        ShareHelper.withActivity(activity).share(shareBean, new ShareCallback() {

            @Override
            public void onCancel() {
                api.setStatus(0);
                api.getApiData().setStr("分享取消");
                callBackFunction.onCallBack(JsonUtils.toJson(api));

            }

            @Override
            public void onSuccess(String msg) {
                api.setStatus(1);
                api.getApiData().setStr("分享成功");
                callBackFunction.onCallBack(JsonUtils.toJson(api));

            }

            @Override
            public void onError(String msg) {
                api.setStatus(0);
                api.getApiData().setStr("分享失败" + msg);
                callBackFunction.onCallBack(JsonUtils.toJson(api));

            }
        });
    }

    /**
     * 开启阿里支付
     * @param activity
     * @param alipayOrderInfo
     */
    public static void startAlipay(final Activity activity, final String alipayOrderInfo) {
        // With no order info, only a toast is shown and nothing is reported to the page. Payment
        // outcomes travel solely through payHandler.
        if (alipayOrderInfo == null){
            Toast.makeText(activity, "支付失败，无参数", Toast.LENGTH_SHORT).show();
            return;
        }

        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 runs on a dedicated thread so the payment call never executes on the main
                // thread.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(alipayOrderInfo, true);

                // The raw result map is sent as what = 1, the only code payHandler turns into a
                // PayResult.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };


        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 异步转同步，setArr异步设置sp，之后通过回调返回数据。
     * @param api
     * @param callBackFunction
     */
    public static void convertArrayValues(BaseApi api, CallBackFunction callBackFunction) {
        // The preference work runs on the IO scheduler, and the reply is delivered on the main
        // thread. The page receives the same request with each arr entry's value replaced by that
        // entry's result.
        Observable
                .just(api)
                .subscribeOn(Schedulers.io())
                .map(api1 -> {
                    // The lambda ignores api1 and works on the captured api; both are the same
                    // object because just(api) emits it unchanged.
                    if (api != null && api.getApiData().getArr() != null) {
                        for (int i = 0; i < api.getApiData().getArr().size(); i++) {

                            StringBuffer stringBuffer = new StringBuffer();
                            // StringBuffer.append(Object) goes through String.valueOf, so every
                            // result becomes text. A type 3 read that returns Integer 5 becomes
                            // "5", and a null result becomes "null".
                            stringBuffer.append(preferenceOp(api.getApiData().getArr().get(i).getType(),
                                    api.getApiData().getArr().get(i).getKey(),
                                    api.getApiData().getArr().get(i).getValue(),
                                    api.getApiData().getArr().get(i).getClassType()));
                            api.getApiData().getArr().get(i).setValue(stringBuffer.toString());

                        }
                        // Status becomes 1 only when an arr is present; with no arr, the request
                        // goes back with whatever status it arrived with.
                        api.setStatus(1);
                    }
                    return api;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    callBackFunction.onCallBack(JsonUtils.toJson(result));
                });


    }

    /**
     * 导航、分享或支付
     * @param activity
     * @param api
     * @param callBackFunction
     */
    public static void handleOrderAction(BaseApi api, CallBackFunction callBackFunction, Activity activity) {
        // Type 1 opens the map dialog and never replies. Type 2 replies through shareContent.
        // Types 3 and 4 reply after the server call. Any other type does nothing and sends no
        // reply.
        if (api.getApiData().getType() == 1) {
            //导航
            GpsBean gpsBean = JsonUtils.fromJson(JsonUtils.toJson(api.getApiData().getObj()), GpsBean.class);

            // When obj cannot be read as a GpsBean, no dialog opens and the page gets no reply.
            if (gpsBean != null) {
                DialogHelper.showMapDialog(activity, gpsBean.getAddress(), gpsBean.getLongitude(), gpsBean.getLatitude());
            }

        } else if (api.getApiData().getType() == 2) {
            //分享
            shareContent(activity, api, callBackFunction);
        } else if (api.getApiData().getType() == 3 || api.getApiData().getType() == 4) {

            // For payment, str is the request URL and obj is the body posted to it. The server's
            // answer drives both the reply and the payment launch.
            ApiRequest.postObject(new StringCallback() {
                @Override
                public void onFailure(Exception e, Exception ex) {
                    super.onFailure(e, ex);
                    api.setStatus(0);
                    // A failed request replies with status 0 and the second exception's message;
                    // no payment is attempted.
                    api.getApiData().setStr(ex.getMessage());
                    callBackFunction.onCallBack(JsonUtils.toJson(api));
                }

                @Override
                public void onResponse(String response, int id) {

                    App.getLogger().log("kr的:" + response);
                    // The parsed response replaces obj, and the page is answered before any
                    // payment starts. The page therefore sees the order data, not the payment
                    // outcome, and status keeps the value it arrived with.
                    api.getApiData().setObj(JsonUtils.fromJson(response, Object.class));
                    callBackFunction.onCallBack(JsonUtils.toJson(api));
                    App.getLogger().log(JsonUtils.toJson(api));
                    // The same response is parsed a second time into PayBaseBean to obtain typed
                    // payment fields for the launchers below.
                    PayBaseBean payBaseBean = JsonUtils.fromJson(response, PayBaseBean.class);
                    //支付,先判断支付类型：3=微信，4=支付宝
                    if (api.getApiData().getType()== 3){
                        // startWechatPay performs its own null check on resultData, so none is
                        // needed here.
                        startWechatPay(activity,payBaseBean.getBody().getResultData());
                    }
                    if (api.getApiData().getType()== 4){
                        // This guard rejects a null resultData as well as missing order info;
                        // startAlipay itself only checks the string for null.
                        if (payBaseBean.getBody().getResultData()==null||payBaseBean.getBody().getResultData().getOrderInfor()==null){
                            Toast.makeText(activity, "支付失败，无参数", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startAlipay(activity,payBaseBean.getBody().getResultData().getOrderInfor());
                    }
                }
            }, api.getApiData().getStr(), api.getApiData().getObj());
        }

    }
    /**
     * 蓝牙登陆
     *
     * @param activity
     * @param api
     * @param blueToothBean
     * @param type
     * @param callBackFunction
     */
    @SuppressLint("HandlerLeak")
    private static void bluetoothLogin(final MainActivity activity, final BaseApi api, final BlueToothBean blueToothBean, final int type, final CallBackFunction callBackFunction) {
        // Login replies directly unless the code is 3. Code 3 with type 1 continues into
        // bindBluetoothDevice, which sends the reply instead. Code 3 with type 10 ends with no
        // reply at all.
        try {
            BleVehicleManager.getInstance().login(blueToothBean.getPhone(), blueToothBean.getCheckCode(), blueToothBean.getVin(), ApiRequest.getServerUrl(), new Handler() {
                                                      @Override
                                                      public void handleMessage(Message msg) {
                                                          super.handleMessage(msg);
                                                          if (msg.what == 3) {
                                                              if (type == 1) {

                                                                  bindBluetoothDevice(activity, api, blueToothBean, callBackFunction);
                                                              }

                                                          } else {
                                                              // Status is 1 only for code 1, and str holds the
                                                              // bare code, for example "1". When msg.obj is
                                                              // present, the failure reason replaces it, even if
                                                              // the login succeeded.
                                                              api.setStatus(msg.what == 1 ? 1 : 0);
                                                              api.getApiData().setStr(msg.what + "");
                                                              if (msg.obj != null) {
                                                                  api.getApiData().setStr("蓝牙登陆失败\n失败原因：" + msg.obj.toString());
                                                              }
                                                              if (callBackFunction != null) {
                                                                  callBackFunction.onCallBack(JsonUtils.toJson(api));
                                                              }
                                                              // saveCode(401, vin) runs after the reply on every
                                                              // non-3 result, success included.
                                                              PreferenceHelper.saveCode(401, blueToothBean.getVin());

                                                          }

                                                      }
                                                  }
            );
        } catch (Exception e) {
            // If login throws, including for a null blueToothBean, the reply has status 0 and str
            // is left as the page sent it.
            e.printStackTrace();
            api.setStatus(0);
            if (callBackFunction != null) {
                callBackFunction.onCallBack(JsonUtils.toJson(api));
            }
        }
    }

    /**
     * 解除蓝牙钥匙授权
     *
     * @param activity
     * @param api
     * @param blueToothBean
     * @param callBackFunction
     */
    @SuppressLint("HandlerLeak")
    private static void revokeBluetoothKey(final MainActivity activity, final BaseApi api, final BlueToothBean blueToothBean, final CallBackFunction callBackFunction) {
        try {
            // Revocation logs in with the owner's phone rather than getPhone, then revokes the
            // user phone's access to the vehicle identified by vin.
            BleVehicleManager.getInstance().login(blueToothBean.getOwerPhone(), blueToothBean.getCheckCode(), blueToothBean.getVin(),ApiRequest.getServerUrl(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        //撤销权限
                        BleVehicleManager.getInstance().revokePermission(blueToothBean.getOwerPhone(), blueToothBean.getVin(), blueToothBean.getUserPhone(),ApiRequest.getServerUrl(), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);

                                // Only code 1 counts as revoked. A failure sets a reason in str
                                // only when msg.obj is present.
                                if (msg.what == 1) {
                                    api.setStatus(1);


                                } else {
                                    api.setStatus(0);
                                    if (msg.obj != null) {
                                        api.getApiData().setStr("解除蓝牙钥匙授权失败\n失败原因：" + msg.obj.toString());
                                    }
                                }

                                // One reply is sent after either branch of the revoke result.
                                if (callBackFunction != null) {
                                    callBackFunction.onCallBack(JsonUtils.toJson(api));
                                }
                            }


                        });


                    } else {
                        api.setStatus(0);
                        if (msg.obj != null) {
                            api.getApiData().setStr("检查蓝牙绑定失败" + "\n失败原因" + msg.obj.toString());
                        }
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(JsonUtils.toJson(api));
                        }

                    }
                }


            });
        } catch (Exception e) {
            // An exception from login is only printed, so the page receives no reply in that case.
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    public static void handleBluetoothAction(MainActivity activity, final BaseApi api, final CallBackFunction callBackFunction) {
        // blueToothBean stays null when the request carries no obj; the cases that read it then
        // depend on their own exception handling.
        BlueToothBean blueToothBean = null;
        if (api.getApiData().getObj() != null) {
            blueToothBean = JsonUtils.fromJson(JsonUtils.toJson(api.getApiData().getObj()), BlueToothBean.class);
        }
        // Dispatch by type. Types 4, 5 and 9 reply right here. Types 0, 1, 10, 2, 3, 6 and 11
        // reply from their helpers. Type 8 and any unlisted type, such as 7, send no reply.
        switch (api.getApiData().getType()) {
            case 0:
                //上锁。解锁
                sendLockCommand(activity, api, blueToothBean, callBackFunction);
                break;
            case 1:
            case 10:
                //蓝牙登录
                bluetoothLogin(activity, api,blueToothBean,api.getApiData().getType(),callBackFunction);
                break;
            case 2:
                //授权蓝牙钥匙
                grantBluetoothKey(activity, api, blueToothBean, callBackFunction);
                break;
            case 3:
                //解除蓝牙钥匙授权
                revokeBluetoothKey(activity, api, blueToothBean, callBackFunction);
                break;
            case 4:
                if (callBackFunction != null) {

                    callBackFunction.onCallBack(JsonUtils.toJson(api));
                }
                break;
            case 5:
                //检查蓝牙是否开启
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // getDefaultAdapter returns null on devices without Bluetooth, which is reported
                // exactly like a switched-off adapter.
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    api.setStatus(1);
                    api.getApiData().setStr("蓝牙已开启");
                } else {
                    api.setStatus(0);
                    api.getApiData().setStr("蓝牙未开启");
                }
                if (callBackFunction != null) {

                    callBackFunction.onCallBack(JsonUtils.toJson(api));
                }

                break;
            case 6:
                //查询蓝牙绑定情况
                bindBluetooth((Activity) activity, api, blueToothBean, api.getApiData().getType(), callBackFunction);
                break;
            case 8:
                // Unbinding sends no reply to the page.
                BleVehicleManager.getInstance().unbind();

                break;
            case 9:
                // The request is echoed back unchanged once disconnect has been called.
                BleVehicleManager.getInstance().disconnect();
                if (callBackFunction != null) {

                    callBackFunction.onCallBack(JsonUtils.toJson(api));
                }
                break;
            case 11:
                //连接蓝牙并上传离线记录
                connectAndSyncBluetooth(activity, api, blueToothBean ,api.getApiData().getType(),callBackFunction );
                break;
        }


    }

    @SuppressLint("HandlerLeak")
    private static void connectAndSyncBluetooth(Activity activity, BaseApi api, BlueToothBean blueToothBean, int type, CallBackFunction callBackFunction) {
        // Offline lock records are read oldest first, in ascending id order.
        List<BlueToothSQLBean> blueToothBeans= SQLite.select().from(BlueToothSQLBean.class).orderBy(BlueToothSQLBean_Table.id,true).queryList();
        // The upload runs only when rows exist, and the connection request below proceeds at once
        // without waiting for it.
        if (blueToothBeans!=null&&blueToothBeans.size()!=0){
            ApiRequest.uploadBluetoothRecords(new StringCallback() {

                @Override
                public void onResponse(String response, int id) {
                    //成功就删除
                    AdsBean base = JsonUtils.fromJson(response, AdsBean.class);
                    // Only a successful body deletes rows. An unsuccessful body or an onError
                    // keeps every row for the next call.
                    if (base.getBody().isSuccessful()) {
                        // only the rows that were sent; rows saved meanwhile wait for the next upload
                        for (BlueToothSQLBean sent : blueToothBeans) {
                            SQLite.delete(BlueToothSQLBean.class).where(OperatorGroup.clause().and(BlueToothSQLBean_Table.id.eq(sent.id))).execute();
                        }
                    }
                }
                @Override
                public void onError(Call call, Exception e, int id) {
                    super.onError(call, e, id);
                }
            }, blueToothBeans);
        }
        // busy is read as "connected" here and in sendLockCommand, so the page is told about an
        // existing connection before another connection is requested.
        if (BleVehicleManager.getInstance().busy) {
            ((MainActivity)activity).sendToWeb("APP_BlueToothIsConnect","1");
        }
        try {
            // Codes 0, 2 and unknown values are ignored while the handler waits for a final code.
            // Code 8 replies with success and keeps the link. Codes 7, 9 and 10 reply with failure
            // and break out to the disconnect below.
            Handler connectRequestListener = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0 :
                        case 2 :
                            return;
                        case 8 : //连接成功
                            api.setStatus(1);
                            if (callBackFunction != null) {

                                callBackFunction.onCallBack(JsonUtils.toJson(api));
                            }
                            return;
                        case 10:
                            api.setStatus(0);

                            if (msg.obj != null) {
                                api.getApiData().setStr("蓝牙链接失败\n失败原因：" + msg.obj.toString());
                            }
                            if (callBackFunction != null) {

                                callBackFunction.onCallBack(JsonUtils.toJson(api));
                            }
                            break;
                        case 9:
                            api.setStatus(0);

                            if (msg.obj != null) {
                                api.getApiData().setStr("蓝牙链接失败\n失败原因：" + msg.obj.toString());
                            }
                            if (callBackFunction != null) {

                                callBackFunction.onCallBack(JsonUtils.toJson(api));
                            }
                            break;
                        case 7:
                            api.setStatus(0);
                            if (msg.obj != null) {
                                api.getApiData().setStr("蓝牙链接失败\n失败原因：" + msg.obj.toString());
                            }
                            if (callBackFunction != null) {

                                callBackFunction.onCallBack(JsonUtils.toJson(api));
                            }
                            break;
                        default:
                            return;
                    }

                    // Only the break in cases 7, 9 and 10 reaches this line; all other paths
                    // return before it.
                    BleVehicleManager.getInstance().disconnect();
                }
            };
            BleVehicleManager.getInstance().requestConnection(ApiRequest.getServerUrl(), connectRequestListener);
            // After the request is issued, the handler owns the reply; the catch below covers only
            // exceptions thrown while setting it up.
            return;
        } catch (Exception e) {
            e.printStackTrace();

            // The exception path answers with status 0 and the exception's message as str.
            api.setStatus(0);
            api.getApiData().setStr(e.getMessage().toString());
            if (callBackFunction != null) {

                callBackFunction.onCallBack(JsonUtils.toJson(api));
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private static void bindBluetoothDevice(Activity activity, BaseApi api, BlueToothBean blueToothBean, CallBackFunction callBackFunction) {

        App.getLogger().log("走到这里了没");
        // The device list is queried by the bean's sn. The handler can receive several messages,
        // and each one that is not skipped sends a reply.
        BleVehicleManager.getInstance().queryBtList(blueToothBean.getSn(), ApiRequest.getServerUrl(),new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Type is forced to 1 on every message, before any filtering, so every reply
                // reports type 1.
                api.getApiData().setType(1);
                // Codes 1 and 11 are treated as intermediate and produce no reply; a later message
                // decides the outcome.
                if (msg.what == 1) {
                    return;

                }
                if (msg.what == 11) {
                    return;
                }

                // Code 8 is the only success. Every other code replies with failure, and msg.obj
                // is concatenated as is, giving the text "null" when it is absent.
                if (msg.what  == 8) {
                    api.setStatus(1);
                    if (callBackFunction != null) {

                        callBackFunction.onCallBack(JsonUtils.toJson(api));
                    }
                    return;
                } else {

                    api.setStatus(0);
                    api.getApiData().setStr("绑定蓝牙失败\n失败原因：" + msg.obj);
                }
                if (callBackFunction != null) {

                    callBackFunction.onCallBack(JsonUtils.toJson(api));
                }


            }
        });
    }

    /**
     * 打开网页或者pdf
     *
     * @param activity
     * @param api
     * @param callBackFunction
     */
    public static void openWebOrPdf(Activity activity, BaseApi api, CallBackFunction callBackFunction) {


        // str is the target URL and obj optionally holds the flag that selects the PDF viewer.
        SkipBean skipBean = new SkipBean();
        skipBean.setUrl(api.getApiData().getStr());
        Intent intent = null;
        HardwareBean hardwareBean = JsonUtils.fromJson(JsonUtils.toJson(api.getApiData().getObj()), HardwareBean.class);
        // A null isPDF, or the value "0", opens the web view; any other value, such as "1", opens
        // the PDF viewer.
        if (hardwareBean != null && hardwareBean.getIsPDF() != null && !"0".equals(hardwareBean.getIsPDF())) {

            intent = new Intent(activity, ShowPdfActivity.class);
        } else {
            intent = new Intent(activity, WebViewActivity.class);
        }
        if (intent != null) {
            // Both target activities receive the URL wrapped in a SkipBean under the "skip_url"
            // extra.
            intent.putExtra("skip_url", skipBean);
            activity.startActivity(intent);
        }

    }


    /**
     * 开启微信支付
     *
     * @param activity
     * @param resultData
     */
    private static void startWechatPay(Activity activity, PayBaseBean.ResultData resultData) {
        // The app is registered with the WeChat SDK before the parameters are checked, so
        // registration happens even when the payment is then rejected.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, ThirdPartyConfig.getWechatAppId());
        api.registerApp(ThirdPartyConfig.getWechatAppId());
        // A missing resultData or prepay id shows a toast and sends no request; the page has
        // already been answered by handleOrderAction.
        if (resultData==null||resultData.getPrepay_id()==null){
            Toast.makeText(activity, "支付失败，无参数", Toast.LENGTH_SHORT).show();
            return;
        }
        PayReq request = new PayReq();
        request.appId = ThirdPartyConfig.getWechatAppId();
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";
        request.prepayId = resultData.getPrepay_id();

        // packageValue is the fixed value the WeChat app-pay request uses, not a value from the
        // server.
        request.packageValue = "Sign=WXPay";
        // nonce, timestamp and sign are copied unchanged from the server response. None are
        // computed here, so they must match what the server signed.
        request.nonceStr = resultData.getNonce_str();
        request.timeStamp = resultData.getTimeStamp();
        request.sign = resultData.getSign();

        api.sendReq(request);
    }

    /**
     * 阿里支付结果
     */
    @SuppressLint("HandlerLeak")
    private  static Handler payHandler = new Handler() {
        // payHandler is built with the no-argument Handler constructor during class
        // initialization, so it dispatches on the looper of the thread that first initializes this
        // class. It only logs the payment outcome; the page is not notified.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Only startAlipay posts messages here, always as what = 1; code 2 and any other code
            // are ignored.
            switch (msg.what) {
                case 1:
                    // msg.obj must be the Map returned by payV2, because it is cast without a
                    // check.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        App.getLogger().log("支付成功");
                    } else {
                        App.getLogger().log("支付失败 memo"+payResult.getMemo() +"   resultInfo:"+resultInfo+"   resultStatus:"+resultStatus);
                    }
                    break;
                case 2:
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * 获取当前定位
     */
    public static void getLocation(BaseApi api, CallBackFunction callBackFunction) {
        // obj may carry fields the page already filled in; when it cannot be parsed, an empty
        // AmapBean is used instead.
        AmapBean amapBean = JsonUtils.fromJson(JsonUtils.toJson(api.getApiData().getObj()), AmapBean.class);
        if (amapBean == null) {
            amapBean = new AmapBean();
        }
        if (amapBean != null) {
            // Only the last known location is read, and no new fix is requested; a null location
            // is treated as a failure.
            BDLocation mLocation = LocationHelper.getClient().getLastKnownLocation();
            String str;
            if (mLocation != null) {

                amapBean.setAdCode(mLocation.getAdCode());
                amapBean.setCity(mLocation.getCity());
                amapBean.setCityCode(mLocation.getCityCode());
                amapBean.setCountry(mLocation.getCountry());
                amapBean.setCountryCode(mLocation.getCountryCode());
                amapBean.setDistrict(mLocation.getDistrict());
                amapBean.setLatitude(String.valueOf(mLocation.getLatitude()));
                amapBean.setLocationDescribe(mLocation.getLocationDescribe());
                amapBean.setLongitude(String.valueOf(mLocation.getLongitude()));
                amapBean.setLoginGis(mLocation.getAddrStr());
                // ostype is "1" on success and "0" on failure, so the page can tell the two reply
                // shapes apart.
                amapBean.setOstype("1");
                amapBean.setProvince(mLocation.getProvince());
                api.setStatus(1);
                api.getApiData().setObj(amapBean);

                App.getLogger().log("json成功："+JsonUtils.toJson(api));
                // On success the reply is the whole request, with status 1 and obj replaced by the
                // filled AmapBean.
                str = JsonUtils.toJson(api);

            } else {
                amapBean.setOstype("0");
                api.setStatus(0);
                api.getApiData().setStr("定位失败，请检查是否给予定位权限");
                App.getLogger().log("json失败："+JsonUtils.toJson(api));
                // On failure the reply is the bare AmapBean JSON, so the status and message set on
                // api reach only the log, and the page must rely on ostype "0".
                str = JsonUtils.toJson(amapBean);
            }
            // callBackFunction is used without a null check, so callers must pass one.
            callBackFunction.onCallBack(str);

        }
    }


    public static void openUrlInBrowser(Activity activity, BaseApi api, CallBackFunction callBackFunction){
        //调用系统浏览器
        Intent intent = new Intent();
        // The system picks the app for the VIEW action, and no reply is sent. If no app can handle
        // the URI, startActivity throws ActivityNotFoundException.
        intent.setAction("android.intent.action.VIEW");
        // str is parsed as the URI exactly as the page sent it.
        Uri contentUrl = Uri.parse(api.getApiData().getStr());
        intent.setData(contentUrl);
        activity.startActivity(intent);
    }

    /**
     * 授权蓝牙钥匙
     * @param activity
     * @param api
     * @param blueToothBean
     */
    @SuppressLint("HandlerLeak")
    private static void grantBluetoothKey(final MainActivity activity, final BaseApi api, final BlueToothBean blueToothBean, final CallBackFunction callBackFunction) {
        try {
            // Granting logs in as the owner, then grants the user phone the "USER" role on the
            // vehicle identified by vin.
            BleVehicleManager.getInstance().login(blueToothBean.getOwerPhone(), blueToothBean.getCheckCode(), blueToothBean.getVin(),ApiRequest.getServerUrl(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // After login, a non-empty user phone is required. startTime and expireTime
                    // must be decimal integer strings, because Long.valueOf throws
                    // NumberFormatException inside handleMessage otherwise.
                    if (msg.what == 1) {
                        //登录成功

                        if (blueToothBean.getUserPhone()!=null&& !"".equals(blueToothBean.getUserPhone())){
                            //授权
                            BleVehicleManager.getInstance().grantPermission(blueToothBean.getOwerPhone(), blueToothBean.getVin(), blueToothBean.getUserPhone(), "USER",
                                    Long.valueOf(blueToothBean.getStartTime()), Long.valueOf(blueToothBean.getExpireTime()),ApiRequest.getServerUrl(), new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);

                                            // Only code 1 counts as granted. A failure sets a
                                            // reason in str only when msg.obj is present, and one
                                            // reply follows either branch.
                                            if (msg.what == 1) {
                                                api.setStatus(1);

                                            } else {
                                                api.setStatus(0);
                                                if (msg.obj != null) {
                                                    api.getApiData().setStr("授权蓝牙失败\n失败原因：" + msg.obj.toString());
                                                }
                                            }
                                            if (callBackFunction != null) {
                                                callBackFunction.onCallBack(JsonUtils.toJson(api));
                                            }

                                        }
                                    });
                        }else {
                            // An empty or null user phone ends the flow with a reply and no grant
                            // call.
                            api.setStatus(0);
                            api.getApiData().setStr("手机号不能为空");
                            if (callBackFunction != null) {
                                callBackFunction.onCallBack(JsonUtils.toJson(api));
                            }
                            return;
                        }

                    } else {
                        // A failed login reports its code in str, and the reason is added when
                        // msg.obj is present.
                        api.setStatus(0);
                        api.getApiData().setStr("检查蓝牙绑定失败" + " 失败码：" + msg.what);
                        if (msg.obj != null) {
                            api.getApiData().setStr("检查蓝牙绑定失败" + " 失败码：" + msg.what + "失败原因" + msg.obj.toString());
                        }
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(JsonUtils.toJson(api));
                        }

                    }
                }


            });
        } catch (Exception e) {
            // An exception from login is only printed, so the page receives no reply in that case.
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private static void sendLockCommand(final Activity activity, final BaseApi api, final BlueToothBean blueToothBean, final CallBackFunction callBackFunction) {
        // Without a connection, no command is sent and no record is made; a reply goes out only if
        // a callback exists.
        if (!BleVehicleManager.getInstance().busy) {
            if (callBackFunction != null) {
                api.setStatus(0);
                api.getApiData().setStr("蓝牙未连接");
                callBackFunction.onCallBack(JsonUtils.toJson(api));
            }

            return;
        }
        // The record is created before the command is sent, so createTime marks when the command
        // was issued and endTime, set in the handler, marks when its result arrived.
        final  BlueToothSQLBean blueToothSQLBean = new BlueToothSQLBean();
        blueToothSQLBean.createTime = LocationFormatter.formatTime(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss");
        
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);


                // A result counts as success only when it matches the instruction sent: code 1 for
                // a lock request "1", code 2 for an unlock request "2". For example, an unlock
                // request answered with code 1 gives status 0 and "失败". Codes 3 to 10 and 13 carry
                // specific failure texts, and everything else is a generic failure.
                switch (msg.what) {
                    case 1:
                        if ("1".equals(blueToothBean.getInstuctionCode())) {
                            //上锁成功
                            api.setStatus(1);
                            api.getApiData().setStr("上锁成功");
                        } else {
                            api.setStatus(0);
                            api.getApiData().setStr("失败");
                        }
                        break;

                    case 2:
                        if ("2".equals(blueToothBean.getInstuctionCode())) {
                            //解锁成功
                            api.setStatus(1);
                            api.getApiData().setStr("解锁成功");
                        } else {
                            api.setStatus(0);
                            api.getApiData().setStr("失败");
                        }
                        break;
                    case 3:
                        //左前车门开
                        api.setStatus(0);
                        api.getApiData().setStr("上锁失败_左前车门开");
                        break;

                    case 4:
                        //右前车门开
                        api.setStatus(0);

                        api.getApiData().setStr("上锁失败_右前车门开");
                        break;
                    case 5:
                        //左后车门开
                        api.setStatus(0);
                        api.getApiData().setStr("上锁失败_左后车门开");

                        break;
                    case 6:
                        //右后车门开
                        api.setStatus(0);
                        api.getApiData().setStr("上锁失败_右后车门开");
                        break;
                    case 7:
                        //后备车门开
                        api.setStatus(0);
                        api.getApiData().setStr("上锁失败_后备门开");
                        break;
                    case 8:
                        //前舱门开
                        api.setStatus(0);
                        api.getApiData().setStr("上锁失败_前舱门开");
                        break;
                    case 9:
                        api.setStatus(0);
                        api.getApiData().setStr("设防未反馈");
                        break;
                    case 10:
                        api.setStatus(0);
                        api.getApiData().setStr("解防未反馈");
                        break;
                    case 13:
                        //电源不在OFF档
                        api.setStatus(0);
                        api.getApiData().setStr("电源不工作于OFF");
                        break;
                    default:
                        api.setStatus(0);
                        api.getApiData().setStr("失败");
                        break;
                }
                if (callBackFunction != null) {

                    // The reply is delayed 2000 ms on the same looper, because this Handler is
                    // created inside handleMessage. api is serialized when the delay ends, while
                    // the record upload below starts immediately.
                    new Handler().postDelayed(new Runnable() {

                        public void run() {

                            callBackFunction.onCallBack(JsonUtils.toJson(api));

                        }

                    }, 2000);
                }


                //上传操作记录，上传失败时存到本地数据库，联网时再上传
                List<BlueToothSQLBean> listBean = new ArrayList<>();
                // action becomes "on" for instruction "1", "off" for "2", and stays empty for any
                // other code.
                String action ="";
                //"1"=上锁，"2"=解锁
                if ("1".equals(blueToothBean.getInstuctionCode())){
                    action ="on";
                }
                if ("2".equals(blueToothBean.getInstuctionCode())){
                    action ="off";
                }
                //status 2=操作成功，3=操作失败
                int bluetoothStatus = 0;
                // The switch above always leaves status at 0 or 1, so bluetoothStatus always ends
                // as 2 or 3, never 0.
                if (api.getStatus() == 1){
                    //成功
                    bluetoothStatus = 2;
                }
                if (api.getStatus() == 0){
                    bluetoothStatus = 3;
                }

                blueToothSQLBean.vin = blueToothBean.getVin();
                blueToothSQLBean.action = action;
                blueToothSQLBean.status = bluetoothStatus;
                // endTime is taken when the result message is handled.
                blueToothSQLBean.endTime = LocationFormatter.formatTime(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss");
                listBean.add(blueToothSQLBean);
                // Only this one record is uploaded. An unsuccessful body or a network error saves
                // it to the local table, where connectAndSyncBluetooth later uploads and deletes
                // it.
                ApiRequest.uploadBluetoothRecords(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        //失败就存到本地
                        AdsBean base = JsonUtils.fromJson(response, AdsBean.class);

                        if (!base.getBody().isSuccessful()) {
                            listBean.get(0).save();
                        }


                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        if (listBean.get(0)!=null){
                            //local database
                            listBean.get(0).save();
                        }
                    }
                }, listBean);

            }

        };
        // The instruction code must be numeric, because Integer.valueOf throws on anything else.
        // "0" sends no command and therefore never produces a reply; "1" or "2" is passed to
        // genKeyWithHandler with the handler above.
        int cmd = Integer.valueOf(blueToothBean.getInstuctionCode());
        if (cmd!=0){
            BleVehicleManager.getInstance().genKeyWithHandler(cmd, handler);
        }
    }
}
