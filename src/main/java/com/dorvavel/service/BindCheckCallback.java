/*
 * Handles the server's answer to a bind-status query for one vin and turns it into a single
 * numbered result that the manager posts to the caller's handler. On a 200 answer the body is
 * decrypted with the stored checkCode, and the bindDtos list is searched for an entry with a
 * macAddress key, a non-empty sn and the same vin. Code 1 means bound, 5 not bound and 4 an empty
 * list. A 504 while manager.authStep is 2 starts a new login instead of posting anything. Any
 * other answer posts code 0 with the server's extMessage, and a transport failure posts code 2.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpCallback;
import com.dorvavel.Utils.CryptoUtils;
import com.dorvavel.Utils.PrefsUtils;
import com.dorvavel.bean.BindVehicleBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

final class BindCheckCallback implements HttpCallback {
    private BleVehicleManager manager;

    private final Handler handler;

    private final String vin;

    BindCheckCallback(BleVehicleManager manager, String vin, Handler handler) {
        this.manager = manager;
        this.vin = vin;
        this.handler = handler;
    }

    @Override
    public final void onFailure(HttpException error, String message) {
        this.manager.postResult(this.handler, 2, "网络异常");
    }

    @Override
    public final void onSuccess(ResponseInfo info) {
        JSONObject content = JSON.parseObject((String) info.result);
        System.out.println("getDeviceInfo_isBleBind:" + content.toJSONString());
        int i;
        JSONObject deviceInfo;
        if ("200".equals(content.getString("errorCode"))) {
            // The decryption key is the checkCode read from preferences, which LoginCallback
            // writes after a successful login; a missing key reads as the empty default.
            String result = CryptoUtils.decrypt(PrefsUtils.getValue(this.manager.context, "checkCode", "").toString(), content.getString("body"));
            result = result.replace("\\", "");
            JSONObject et = JSON.parseObject(result);
            if (et.getJSONArray("bindDtos") != null) {
                JSONArray devArray = et.getJSONArray("bindDtos");
                if (devArray.size() > 0) {
                    // The first entry with a macAddress key, a non-empty sn and this vin decides
                    // the result. For example, with vin B and entries [{vin:A}, {vin:B, sn:"x",
                    // macAddress:[m]}], the first entry is skipped for lacking macAddress and the
                    // second posts code 1. An entry without macAddress is skipped even when its
                    // vin matches.
                    for (i = 0; i < devArray.size(); ++i) {
                        deviceInfo = devArray.getJSONObject(i);
                        BindVehicleBean bindVehicle = JSON.parseObject(devArray.getString(i), BindVehicleBean.class);
                        if (deviceInfo.containsKey("macAddress")) {
                            if (!bindVehicle.getSn().equals("") && this.vin.equals(bindVehicle.getVin())) {
                                // If that entry's macAddress list is empty, the vin counts as
                                // not bound (5).
                                if (deviceInfo.getJSONArray("macAddress").size() > 0) {
                                    this.manager.postResult(this.handler, 1, "已绑定");
                                } else {
                                    this.manager.postResult(this.handler, 5, "未绑定");
                                }
                                return;
                            }
                        }
                    }

                    // Reached when the list has entries but none matched, so the vin is reported
                    // as not bound.
                    this.manager.postResult(this.handler, 5, "未绑定");
                    return;
                }

                // An empty bindDtos array gives code 4, while a missing array falls through to
                // code 5 below.
                this.manager.postResult(this.handler, 4, "暂无车辆绑定信息");
                return;
            }

            this.manager.postResult(this.handler, 5, "未绑定");
            return;
        } else if ("504".equals(content.getString("errorCode"))) {
            // With authStep 2, login is re-run with the manager's phone, the stored checkCode and
            // hostAddress, and this vin and handler. Nothing is posted from this query, so the
            // handler hears only what the new login reports.
            if (this.manager.authStep == 2) {
                try {
                    this.manager.login(this.manager.phone, PrefsUtils.getValue(this.manager.context, "checkCode", "").toString(), this.vin, PrefsUtils.getValue(this.manager.context, "hostAddress", "").toString(), this.handler);
                } catch (Exception e) {
                    // An exception from login is printed and swallowed, so in that case the
                    // handler receives no message at all.
                    e.printStackTrace();
                }

                return;
            }

            this.manager.postResult(this.handler, 0, content.getString("extMessage"));
            return;
        }

        this.manager.postResult(this.handler, 0, content.getString("extMessage"));
    }
}
