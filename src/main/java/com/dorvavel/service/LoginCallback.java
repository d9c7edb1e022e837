/*
 * Handles the login answer. On 200 the body is decrypted with the checkCode passed to login. The
 * returned token and the login arguments are saved to preferences, the token's exp field is
 * decoded and saved, and the bind list is then queried through manager.queryBindListsByHost with
 * the same handler. A 504 retries the login once. Other errors, or a second 504, post code 0 with
 * the server's extMessage, and a transport failure is logged and posts code 2.
 */
package com.dorvavel.service;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.HttpCallback;
import com.dorvavel.Utils.CryptoUtils;
import com.dorvavel.Utils.FileUtils;
import com.dorvavel.Utils.PrefsUtils;
import com.dorvavel.codec.token.TokenCodec;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Date;

final class LoginCallback implements HttpCallback {
    /** Logins repeated after a 504 since the last answer that was not one. */
    private static int loginRetries;

    private final Handler handler;

    private final String checkCode;

    private BleVehicleManager manager;

    private final String hostAddress;

    private final String phone;

    private final String phoneSn;

    private final String vin;

    LoginCallback(BleVehicleManager manager, String checkCode, String phone, String hostAddress, String phoneSn, String vin, Handler handler) {
        this.manager = manager;
        this.checkCode = checkCode;
        this.phone = phone;
        this.hostAddress = hostAddress;
        this.phoneSn = phoneSn;
        this.vin = vin;
        this.handler = handler;
    }

    @Override
    public final void onFailure(HttpException error, String message) {
        FileUtils.writeLog("login:SDK登录网络异常" + this.manager.logDateFormat.format(new Date()));
        this.manager.postResult(this.handler, 2, "网络异常");
    }

    @Override
    public final void onSuccess(ResponseInfo info) {
        JSONObject content = JSON.parseObject((String) info.result);

        System.out.println("getDeviceInfo_login:" + content.toJSONString());
        StringBuilder logBuilder;
        if ("200".equals(content.getString("errorCode"))) {
            loginRetries = 0;
            // Decryption uses the checkCode given to this login rather than the stored one,
            // because the new value is only saved a few lines below.
            String result = CryptoUtils.decrypt(this.checkCode, content.getString("body"));
            result = result.replace("\\", "");
            JSONObject decrypted = JSON.parseObject(result);
            PrefsUtils.putValue(this.manager.context, "token", decrypted.get("token"), "String");
            PrefsUtils.putValue(this.manager.context, "checkCode", this.checkCode, "String");
            PrefsUtils.putValue(this.manager.context, "phone", this.phone, "String");
            PrefsUtils.putValue(this.manager.context, "hostAddress", this.hostAddress, "String");
            PrefsUtils.putValue(this.manager.context, "phoneSn", this.phoneSn, "String");
            PrefsUtils.putValue(this.manager.context, "vin", this.vin, "String");
            // The token's bytes are decoded by TokenCodec and parsed as JSON, and only exp is
            // kept. If this throws, the preferences written above stay saved but the bind list is
            // never queried.
            String bodyStr = new String(TokenCodec.decode(decrypted.get("token").toString().getBytes()));
            JSONObject body = JSON.parseObject(bodyStr);
            PrefsUtils.putValue(this.manager.context, "exp", body.getString("exp"), "String");
            if (this.manager.debugLog) {
                // the decrypted payload carries the token, so it is not written to the log
                logBuilder = (new StringBuilder()).append("login:SDK登录成功").append(":");
                FileUtils.writeLog(logBuilder.append(this.manager.logDateFormat.format(new Date())).toString());
            }

            // On success control passes to the bind-list query, which posts to the same handler,
            // so this callback posts nothing itself.
            this.manager.queryBindListsByHost(this.hostAddress, this.handler);
        } else {
            if (this.manager.debugLog) {
                logBuilder = (new StringBuilder()).append("login:SDK登录服务器反馈").append(content.getString("extMessage")).append(":").append(content.getString("errorCode")).append(":");
                FileUtils.writeLog(logBuilder.append(this.manager.logDateFormat.format(new Date())).toString());
            }

            // A 504 repeats login once with the same values; phoneSn is not passed. A second 504
            // is reported as code 0.
            if ("504".equals(content.getString("errorCode")) && loginRetries++ < 1) {
                try {
                    this.manager.login(this.phone, this.checkCode, this.vin, this.hostAddress, this.handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                loginRetries = 0;
                this.manager.postResult(this.handler, 0, content.getString("extMessage"));
            }
        }

    }
}
