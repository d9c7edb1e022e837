package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpCallback;
import com.dorvavel.Utils.CryptoUtils;
import com.dorvavel.Utils.FileUtils;
import com.dorvavel.Utils.PrefsUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

/**
 * 【获取0805指令回调】
 */
final class Cmd0805Callback implements HttpCallback {
    private BleVehicleManager service;
    /**
     * type picks the follow-up step. 1 scans to reconnect, 2 generates a key for the stored
     * hostAddress, and other values only cache the command.
     */
    Cmd0805Callback(BleVehicleManager bleVehicleManager, int type, Handler handler) {
        this.service=bleVehicleManager;
        this.type=type;
        this.resultHandler=handler;
    }

    private final int type;
    private final Handler resultHandler;

    @Override
    public final void onFailure(HttpException error, String outStr) {
        // On a network failure, type 1 falls back to the cached ssCMD0805 and still scans; it
        // posts 2 only when nothing is cached. Type 2 always posts 2, and other types post
        // nothing.
        switch (type) {
            case 1:
                if (!"".equals(PrefsUtils.getValue(service.context, "ssCMD0805", "").toString())) {
                    service.pendingData = PrefsUtils.getValue(service.context, "ssCMD0805", "").toString();
                    service.startScan();
                } else {
                    service.postResult(resultHandler, 2, "网络异常");
                }
                break;

            case 2:
                service.postResult(resultHandler, 2, "网络异常");
                break;

            default:
                break;
        }
    }

    @Override
    public final void onSuccess(ResponseInfo responseInfo) {
        JSONObject o = JSON.parseObject((String) responseInfo.result);
        if ("200".equals(o.getString("errorCode"))) {
            JSONObject obj = JSONObject.parseObject(CryptoUtils.decrypt(
                    PrefsUtils.getValue(service.context, "checkCode", "").toString(),
                    o.getString("body")).replace("\\", ""));
            // The command is cached before the switch, so a later failed type 1 request can reuse
            // it.
            service.pendingData = obj.get("cmd805").toString();
            PrefsUtils.putValue(service.context, "ssCMD0805", service.pendingData,"String");
            switch (type) {
                case 1:
                    // autoReconnect is set only on this path. The cached fallback in onFailure
                    // leaves it unchanged.
                    service.autoReconnect=true;
                    service.startScan();
                    break;
                case 2:
                    service.genKeyAsync(PrefsUtils.getValue(service.context,"hostAddress","").toString(),resultHandler);
                    break;
                default:
                    break;
            }
            if (service.debugLog) {
                FileUtils.writeLog("get0805CMD:" + obj.toJSONString() + ":" + service.logDateFormat.format(new Date()));
            }

        } else {
            if (service.debugLog) {
                FileUtils.writeLog("get0805CMD:" + o.getString("extMessage") + ":" + service.logDateFormat.format(new Date()));
            }
            // A 504 during auth step 2 logs in again with the stored credentials and resultHandler
            // instead of posting 0.
            if ("504".equals(o.getString("errorCode")) && service.authStep == 2) {
                try {
                    service.login(PrefsUtils.getValue(service.context,"phone","").toString(),
                            PrefsUtils.getValue(service.context,"checkCode","").toString(),
                            PrefsUtils.getValue(service.context,"vin","").toString(),
                            PrefsUtils.getValue(service.context,"hostAddress","").toString(), resultHandler);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            } else {
                service.postResult(resultHandler, 0, o.getString("extMessage"));
            }
        }
    }
}
