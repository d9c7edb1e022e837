/*
 * Builds and sends the app's server requests. Most calls go through queryApiInfo, which finds the
 * URL and HTTP method registered for an api code in App.getApiList() on an IO thread and passes
 * the match to a callback on the main thread. requestApi then POSTs JSON, and uploadFiles posts
 * multipart form data. The update and config queries skip this lookup and POST straight to the
 * base URL. hostIndex picks the environment for every address and third-party key.
 */
package com.torderix.kr.car.network;

import android.text.TextUtils;

import com.torderix.kr.car.App;
import com.torderix.kr.car.bean.ApiListBean;
import com.torderix.kr.car.bean.BaseApi;
import com.torderix.kr.car.bean.BlueToothRecordAllBean;
import com.torderix.kr.car.bean.UpdateBean;
import com.torderix.kr.car.database.BlueToothSQLBean;
import com.torderix.kr.car.utils.FileHelper;
import com.torderix.kr.car.utils.JsonUtils;
import com.torderix.kr.car.utils.PackageUtil;
import com.torderix.kr.car.utils.ZipUtil;
import com.cqzs.okhttp.OkHttpHelper;
import com.cqzs.okhttp.OkHttpUtil;
import com.cqzs.okhttp.builder.PostFormBuilder;
import com.cqzs.okhttp.callback.Callback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * @desc: 统一接口接口请求类
 */
public class ApiRequest {
    /**
     * Shared index into the ServerAddresses and ThirdPartyConfig arrays, which have three entries
     * each, so it must stay between 0 and 2 or the getters throw ArrayIndexOutOfBoundsException.
     */
    public static int hostIndex;

    /**
     * 获取ip方法
     **/
    public static String getMqttHost() {
        return ServerAddresses.mqttHosts[hostIndex];
    }

    public static String getApiBaseUrl() {
        return ServerAddresses.apiBaseUrls[hostIndex];
    }

    public static String getServerUrl() {
        return ServerAddresses.fileServerUrls[hostIndex];
    }

    public static void postObject(Callback callback, String apiCode, Object object) {
        requestApi(callback, apiCode, JsonUtils.toJson(object));
    }

    public static void postString(Callback callback, String apiCode, String jsonString) {
        requestApi(callback, apiCode, jsonString);
    }


    /**
     * 上传文件
     *
     * @param apicode    接口在app内部的唯一标识
     * @param filePath   上传时携带的token
     * @param baseApiArr 附属参数列表Key，Value键值对
     */
    public static void uploadFiles(Callback callback, String apicode, String filePath, List<BaseApi.ApiArray> baseApiArr) {
        queryApiInfo(apiListBean -> {
            if (apiListBean == null || TextUtils.isEmpty(apiListBean.getApiData())) {
                callback.onError(null, new Exception("没有找到对应的URL"), -1);
                return;
            }
            LinkedHashMap<String, String> token = new LinkedHashMap<>();
            // A null token is sent as an empty string rather than left out.
            if (filePath == null) {
                token.put("token", "");
            } else {
                token.put("token", filePath);
            }
            OkHttpHelper.getInstance();
            PostFormBuilder postFormBuilder = OkHttpHelper.post();
            if (baseApiArr != null && baseApiArr.size() > 0) {
                for (int i = 0; i < baseApiArr.size(); i++) {
                    // Each field name adds the list index to the key, so key img at index 1
                    // becomes field img1 with file name img1.jpg; the value is the file path.
                    postFormBuilder.addFile(baseApiArr.get(i).getKey() + i, baseApiArr.get(i).getKey() + i + ".jpg", new File(baseApiArr.get(i).getValue()));
                }
            } else {
                // With no list, a single pic.png from the image cache directory is sent under the
                // field fileName.
                postFormBuilder.addFile("fileName", "fileName.png", new File(FileHelper.getImageCacheDir(), "pic.png"));
            }
            postFormBuilder.params(token);
            postFormBuilder.url(apiListBean.getApiData());
            postFormBuilder.build().execute(callback);
        }, apicode);
    }

    /**
     * 上传蓝牙记录
     */
    public static void uploadBluetoothRecords(Callback callback, List<BlueToothSQLBean> inspectionMenuList) {
        BlueToothRecordAllBean allBean = new BlueToothRecordAllBean();
        BlueToothRecordAllBean.Header header = new BlueToothRecordAllBean.Header();
        BlueToothRecordAllBean.Body body = new BlueToothRecordAllBean.Body();
        // The command code travels in the header; the URL comes from looking up the kr-app-gateway
        // api code.
        header.setCode("KR-CMD-BLUETOOTH");
        body.setList(inspectionMenuList);
        allBean.setHeader(header);
        allBean.setBody(body);
        postString(callback, "kr-app-gateway", JsonUtils.toJson(allBean));
    }

    /**
     * 获取升级信息
     */
    public static void queryAppUpdate(Callback callback) {
        UpdateBean updateBean = new UpdateBean();
        UpdateBean.Header header = new UpdateBean.Header();
        header.setCode("PUB-APP-BBJC");
        UpdateBean.Body body = new UpdateBean.Body();
        body.setProductCode("KRAPP");
        body.setAppCode("KRQC");
        body.setChannelCode(App.currentChannelId);
        body.setVersion(PackageUtil.getVersionName());
        body.setOstype("1");
        updateBean.setHeader(header);
        updateBean.setBody(body);
        // Sent straight to the current environment's base URL, so it does not depend on the api
        // list.
        OkHttpUtil.post(callback, getApiBaseUrl(), JsonUtils.toJson(updateBean));
    }

    /**
     * 获取配置文件
     */
    public static void queryConfigFile(Callback callback) {
        UpdateBean updateBean = new UpdateBean();
        UpdateBean.Header header = new UpdateBean.Header();
        header.setCode("PUB-APP-PZWJ");
        UpdateBean.Body body = new UpdateBean.Body();
        body.setVersion(PackageUtil.getVersionName());
        body.setAppCode("KRQC");
        updateBean.setHeader(header);
        updateBean.setBody(body);
        // Same direct base-URL post as queryAppUpdate, with only the version and app code in the
        // body.
        OkHttpUtil.post(callback, getApiBaseUrl(), JsonUtils.toJson(updateBean));
    }


    /**
     * 广告页面里面的广告图片
     */
    public static void queryAdvertisementImage(Callback callback) {
        UpdateBean updateBean = new UpdateBean();
        UpdateBean.Header header = new UpdateBean.Header();
        header.setCode("KR-Advertise-IMG");
        updateBean.setHeader(header);
        postObject(callback, "KR-Advertise-IMG", updateBean);
    }


    /**
     * 接口统一请求入口
     */
    private static void requestApi(Callback callback, String apiCode, String jsonParam) {
        queryApiInfo(apiListBean -> {
            // Rejects a missing bean or one without a URL, reporting to the caller's callback with
            // code -1.
            if (apiListBean == null || TextUtils.isEmpty(apiListBean.getApiData())) {
                callback.onError(null, new Exception("没有找到对应的URL"), -1);
                return;
            }
            // Method 1 is POST and 0 is GET, which is rejected; any other value ends in the
            // missing-URL error.
            if (apiListBean.getApiRequestMethod() == 1) {
                OkHttpUtil.post(callback, apiListBean.getApiData(), jsonParam);
            } else if (apiListBean.getApiRequestMethod() == 0) {
                callback.onError(null, new Exception("暂不支持GET请求"), -1);
            } else {
                callback.onError(null, new Exception("没有找到对应的URL"), -1);
            }
        }, apiCode);
    }

    /**
     * 查询API信息
     */
    public static void queryApiInfo(Consumer<ApiListBean> onResult, String apiCode) {
        Observable.just(apiCode)
                .subscribeOn(Schedulers.io())
                .map(item -> {
                    // Matching ignores case, and the first entry wins when codes repeat; a null
                    // list or no match gives a placeholder built from empty strings and -1,
                    // because RxJava map may not return null.
                    if (App.getApiList() != null) {
                        for (ApiListBean apiListBean : App.getApiList()) {
                            if (apiListBean.getApiCode().equalsIgnoreCase(apiCode)) {
                                return apiListBean;
                            }
                        }
                    }
                    return new ApiListBean("", "", -1);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult);
    }

    /**
     * 用异步写入磁盘文件
     */
    public static void writeFileAsync(Consumer<Boolean> onResult, String unzipFilePath, String unzipDirPath) {
        // Unzips on an IO thread and reports true, or false after an IOException, on the main
        // thread.
        Observable.just(unzipFilePath)
                .subscribeOn(Schedulers.io())
                .map(item -> {
                    try {
                        ZipUtil.unzip(item, unzipDirPath);
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return false;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult);
    }

}
