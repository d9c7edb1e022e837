/*
 * Assembles server requests for three operations: a token request, registration and binding. The
 * build*Request methods take a fresh request id, timestamp and random string from CommandUtils, a
 * sign from BleSdkImpl and a body encrypted with the check code, and pass them all to
 * buildSignedRequest. The *Params methods build plain maps with the same envelope keys but an
 * empty sign and an unencrypted JSON body.
 */
package com.dorvavel.Utils;

import com.alibaba.fastjson.JSONObject;
import com.dorvavel.config.AppConfig;
import com.dorvavel.service.BleSdkImpl;

import java.util.HashMap;
import java.util.Map;

public class RequestBuilder {
    public static Map paramMap = new HashMap();

    public static JSONObject buildRequest(String phone, String token,
                                          String checkCode) {
        // Java evaluates these arguments left to right, so the id, timestamp and random string are
        // generated before the sign and body; if encryption fails, CryptoUtils.encrypt returns
        // null and null is passed as the body.
        return BleSdkImpl.getInstance().buildSignedRequest(
                CommandUtils.buildRequestId(),
                CommandUtils.formatTimestamp(),
                CommandUtils.newRandomToken(),
                AppConfig.appId,
                phone,
                BleSdkImpl.getInstance().signValue(phone, token),
                CryptoUtils.encrypt(checkCode,
                        CommandUtils.buildTokenJson(phone, token)));
    }

    /**
     * 注册
     */
    public static JSONObject buildRegisterRequest(String phone,
                                                  String phoneSn, String vin,
                                                  String checkCode) {
        // Registration passes checkCode to the signer and to the body builder, besides using it as
        // the encryption key.
        return BleSdkImpl.getInstance().buildSignedRequest(
                CommandUtils.buildRequestId(),
                CommandUtils.formatTimestamp(),
                CommandUtils.newRandomToken(),
                AppConfig.appId,
                phone,
                BleSdkImpl.getInstance().signParams(phone, phoneSn, vin, checkCode),
                CryptoUtils.encrypt(
                        checkCode,
                        CommandUtils.buildRegisterJson(phone, phoneSn,
                                vin, checkCode)));
    }

    public static JSONObject buildExtendedRequest(String phone,
                                                  String checkCode, String token, String bindNo,
                                                  String authCode) {

        // This method's parameter order differs from signWithKey's (phone, bindNo, authCode,
        // token); the arguments are reordered here, so callers must follow this method's order.
        return BleSdkImpl.getInstance().buildSignedRequest(
                CommandUtils.buildRequestId(),
                CommandUtils.formatTimestamp(),
                CommandUtils.newRandomToken(),
                AppConfig.appId,
                phone,
                BleSdkImpl.getInstance().signWithKey(phone, bindNo, authCode, token),
                CryptoUtils.encrypt(checkCode,
                        CommandUtils.buildBindJson(bindNo, authCode, token)));
    }

    /**
     * Reads CommandUtils.requestId, formattedTime and randomToken as stored fields instead of
     * calling the generators, so the map carries whatever values those fields hold at call time.
     */
    public static Map buildBodyParams(String phone, String token) {
        final Map params = new HashMap();
        if (!params.isEmpty()) {
            params.clear();
        }
                            params.put("transationid",
                                    CommandUtils.requestId);
                            params.put("timestamp",
                                    CommandUtils.formattedTime);
                            params.put("randomstr",
                                    CommandUtils.randomToken);
                            params.put("appId", AppConfig.appId);
                            // The sign stays empty and the body is plain JSON, unlike the signed,
                            // encrypted JSON variant.
                            params.put("sign", "");

                            params.put("phone", phone);
                            params.put("body",
                                    CommandUtils.buildTokenJson(phone, token));

        return params;
    }

    public static Map buildParamsMap(String phone, String phoneSn,
                                     String vin, String checkCode) {
        Map params = new HashMap();
        if (!params.isEmpty()) {
            params.clear();
        }
        params.put("transationid",
                CommandUtils.requestId);
        params.put("timestamp",
                CommandUtils.formattedTime);
        params.put("randomstr",
                CommandUtils.randomToken);
        params.put("appId", AppConfig.appId);
        params.put("sign", "");
        params.put("phone", phone);
        // Same envelope as buildBodyParams, with the registration JSON as body.
        params.put("body",
                CommandUtils.buildRegisterJson(phone, phoneSn, vin,
                        checkCode));
        return params;
    }

    public static Map buildAltParams(String phone, String bindNo,
                                       String authCode, String token) {

        Map params = new HashMap();
        if (!params.isEmpty()) {
            params.clear();
        }

        params.put("transationid",
                CommandUtils.requestId);

        params.put("timestamp", CommandUtils.formattedTime);

        params.put("randomstr",
                CommandUtils.randomToken);

        params.put("appId", AppConfig.appId);
        params.put("sign", "");
        params.put("phone", phone);
        // Binding body built from bindNo, authCode and token; phone appears only in the envelope.
        params.put("body",
                CommandUtils.buildBindJson(bindNo, authCode, token));

        return params;
    }
}
