package com.dorvavel.service;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpCallback;
import com.dorvavel.Utils.FileUtils;
import com.dorvavel.Utils.PrefsUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

/**
 * 【回写phoneInfo回调】
 */
final class WriteTspCallback implements HttpCallback {
    private BleVehicleManager service;
    /**
     * Reports through service.replyHandler with 8 on success and 7 on failure. A network failure
     * is ignored and posts nothing.
     */
    WriteTspCallback(BleVehicleManager bleVehicleManager) {
        this.service=bleVehicleManager;
    }

    @Override
    public final void onFailure(HttpException error, String outStr) {
    }

    @Override
    public final void onSuccess(ResponseInfo responseInfo) {
        JSONObject o = JSON.parseObject((String) responseInfo.result);
        if ("200".equals(o.getString("errorCode"))) {
            if (service.debugLog) {
                FileUtils.writeLog("callWriteTSP:" +"回写phoneInfo成功！" + ":" + service.logDateFormat.format(new Date()));
            }
            // The toast needs the context from the service and is shown alongside the posted 8.
            Toast.makeText(service.context, "回写phoneInfo成功！", Toast.LENGTH_SHORT).show();
            service.postResult(service.replyHandler, 8, "SUCCESS");

        } else {
            if (service.debugLog) {
                FileUtils.writeLog("callWriteTSP:" + o.getString("extMessage") + ":" + service.logDateFormat.format(new Date()));
            }
            // With no extMessage, handling ends without posting 7 and without a new login.
            if(o==null||o.getString("extMessage")==null){
                return;
            }
            // A 504 during auth step 2 logs in again through replyHandler. In that case 7 is not
            // posted and no toast is shown.
            if ("504".equals(o.getString("errorCode")) && service.authStep == 2) {
                try {
                    service.login(PrefsUtils.getValue(service.context, "phone", "").toString(),
                            PrefsUtils.getValue(service.context, "checkCode", "").toString(),
                            PrefsUtils.getValue(service.context, "vin", "").toString(),
                            PrefsUtils.getValue(service.context, "hostAddress", "").toString(), service.replyHandler);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {
                service.postResult(service.replyHandler, 7, "FAILED");
                Toast.makeText(service.context, o.getString("extMessage"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
