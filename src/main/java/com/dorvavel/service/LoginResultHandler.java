/*
 * Handles a background login answer and reports the outcome only as toasts. On 200 the body is
 * decrypted with the stored checkCode, the new token is saved, and the exp field decoded from the
 * token is saved too. Other codes show a toast with the error code, and a transport failure shows
 * a warning that the login is about to expire.
 */
package com.dorvavel.service;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorvavel.Interface.HttpCallback;
import com.dorvavel.Utils.CryptoUtils;
import com.dorvavel.Utils.PrefsUtils;
import com.dorvavel.codec.token.TokenCodec;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

final class LoginResultHandler implements HttpCallback {
    private final Context context;

    LoginResultHandler(LogUploadReceiver receiver, Context context) {
        this.context = context;
    }

    @Override
    public final void onFailure(HttpException error, String message) {
        Toast.makeText(context, "网络异常，登录即将失效，请检查网络是否正常！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onSuccess(ResponseInfo info) {
        com.alibaba.fastjson.JSONObject content = JSON.parseObject((String) info.result);
        if ("200".equals(content.getString("errorCode"))) {
            // The success toast is shown before decryption, so it appears even if the parsing
            // below throws.
            Toast.makeText(context, "后台登录成功!", Toast.LENGTH_LONG).show();
            // Unlike LoginCallback, the key is the stored checkCode, and only token and exp are
            // updated; the other saved login values stay as they were.
            String result = CryptoUtils.decrypt(PrefsUtils.getValue(context, "checkCode", "").toString(), content.getString("body"));
            result = result.replace("\\", "");
            com.alibaba.fastjson.JSONObject decrypted = JSON.parseObject(result);
            PrefsUtils.putValue(context, "token", decrypted.get("token"), "String");
            String bodyStr = new String(TokenCodec.decode(decrypted.get("token").toString().getBytes()));
            com.alibaba.fastjson.JSONObject body = JSON.parseObject(bodyStr);
            PrefsUtils.putValue(context, "exp", body.getString("exp"), "String");
        } else {
            Toast.makeText(context, "错误码" + content.getString("errorCode"), Toast.LENGTH_SHORT).show();
        }
    }
}
