/*
 * Handles the server reply after phoneInfo is written back, and reports through
 * manager.replyHandler because this callback has no handler of its own. On a 200 errorCode it logs
 * when debugLog is on, shows a short toast and posts code 8. On any other error it logs the
 * extMessage and then does one of two things: for a 504 during auth step 2 it logs in again, and
 * otherwise it posts code 7 and shows the server message in a toast.
 */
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
    private BleVehicleManager manager;
    /**
     * Reports through manager.replyHandler with 8 on success and 7 on failure. A network failure
     * is ignored and posts nothing.
     */
    WriteTspCallback(BleVehicleManager bleVehicleManager) {
        this.manager=bleVehicleManager;
    }

    @Override
    public final void onFailure(HttpException error, String outStr) {
    }

    @Override
    public final void onSuccess(ResponseInfo responseInfo) {
        JSONObject response = JSON.parseObject((String) responseInfo.result);
        // Only the string 200 counts as success, so a missing errorCode goes to the error branch.
        if ("200".equals(response.getString("errorCode"))) {
            if (manager.debugLog) {
                FileUtils.writeLog("callWriteTSP:" +"回写phoneInfo成功！" + ":" + manager.logDateFormat.format(new Date()));
            }
            // The toast needs the context from the manager and is shown alongside the posted 8.
            Toast.makeText(manager.context, "回写phoneInfo成功！", Toast.LENGTH_SHORT).show();
            manager.postResult(manager.replyHandler, 8, "SUCCESS");

        } else {
            if (manager.debugLog) {
                FileUtils.writeLog("callWriteTSP:" + response.getString("extMessage") + ":" + manager.logDateFormat.format(new Date()));
            }
            // When extMessage is null the method returns before either branch, so neither login
            // nor code 7 follows.
            if(response==null||response.getString("extMessage")==null){
                return;
            }
            if ("504".equals(response.getString("errorCode")) && manager.authStep == 2) {
                try {
                    // The login result also goes to manager.replyHandler, because no other handler
                    // was given to this callback.
                    manager.login(PrefsUtils.getValue(manager.context, "phone", "").toString(),
                            PrefsUtils.getValue(manager.context, "checkCode", "").toString(),
                            PrefsUtils.getValue(manager.context, "vin", "").toString(),
                            PrefsUtils.getValue(manager.context, "hostAddress", "").toString(), manager.replyHandler);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {
                manager.postResult(manager.replyHandler, 7, "FAILED");
                Toast.makeText(manager.context, response.getString("extMessage"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
