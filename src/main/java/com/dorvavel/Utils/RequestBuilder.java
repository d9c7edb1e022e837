package com.dorvavel.Utils;

import com.alibaba.fastjson.JSONObject;
import com.dorvavel.config.AppConfig;
import com.dorvavel.service.BleSdkImpl;

import java.util.HashMap;
import java.util.Map;

public class RequestBuilder {
    public static Map paramMap = new HashMap();

    public static JSONObject buildRequest(String phone, String pubkey,
                                          String body) {
        return BleSdkImpl.getInstance().buildSignedRequest(
                CommandUtils.buildRequestId(),
                CommandUtils.formatTimestamp(),
                CommandUtils.newRandomToken(),
                AppConfig.appId,
                phone,
                BleSdkImpl.getInstance().signValue(phone, pubkey),
                CryptoUtils.encrypt(body,
                        CommandUtils.buildTokenJson(phone, pubkey)));
    }

    /**
     * 注册
     */
    public static JSONObject buildRegisterRequest(String account,
                                                  String password, String btAddress,
                                                  String pubkey) {
        return BleSdkImpl.getInstance().buildSignedRequest(
                CommandUtils.buildRequestId(),
                CommandUtils.formatTimestamp(),
                CommandUtils.newRandomToken(),
                AppConfig.appId,
                account,
                BleSdkImpl.getInstance().signParams(account, password, btAddress, pubkey),
                CryptoUtils.encrypt(
                        pubkey,
                        CommandUtils.buildRegisterJson(account, password,
                                btAddress, pubkey)));
    }

    public static JSONObject buildExtendedRequest(String account,
                                                  String pubkey, String password, String btAddress,
                                                  String matchCode) {

        return BleSdkImpl.getInstance().buildSignedRequest(
                CommandUtils.buildRequestId(),
                CommandUtils.formatTimestamp(),
                CommandUtils.newRandomToken(),
                AppConfig.appId,
                account,
                BleSdkImpl.getInstance().signWithKey(account, btAddress, matchCode, password),
                CryptoUtils.encrypt(pubkey,
                        CommandUtils.buildBindJson(btAddress, matchCode, password)));
    }

    public static Map buildBodyParams(String phone, String pubkey) {
        final Map periodParami = new HashMap();
        if (!periodParami.isEmpty()) {
            periodParami.clear();
        }
                            periodParami.put("transationid",
                                    CommandUtils.requestId);
                            periodParami.put("timestamp",
                                    CommandUtils.formattedTime);
                            periodParami.put("randomstr",
                                    CommandUtils.randomToken);
                            periodParami.put("appId", AppConfig.appId);
                            periodParami.put("sign", "");

                            periodParami.put("phone", phone);
                            periodParami.put("body",
                                    CommandUtils.buildTokenJson(phone, pubkey));

        return periodParami;
    }

    public static Map buildParamsMap(String account, String password,
                                     String btAddress, String pubkey) {
        Map periodParami = new HashMap();
        if (!periodParami.isEmpty()) {
            periodParami.clear();
        }
        periodParami.put("transationid",
                CommandUtils.requestId);
        periodParami.put("timestamp",
                CommandUtils.formattedTime);
        periodParami.put("randomstr",
                CommandUtils.randomToken);
        periodParami.put("appId", AppConfig.appId);
        periodParami.put("sign", "");
        periodParami.put("phone", account);
        periodParami.put("body",
                CommandUtils.buildRegisterJson(account, password, btAddress,
                        pubkey));
        return periodParami;
    }

    public static Map buildAltParams(String account, String btAddress,
                                       String matchCode, String password) {

        Map periodParami = new HashMap();
        if (!periodParami.isEmpty()) {
            periodParami.clear();
        }

        periodParami.put("transationid",
                CommandUtils.requestId);

        periodParami.put("timestamp", CommandUtils.formattedTime);

        periodParami.put("randomstr",
                CommandUtils.randomToken);

        periodParami.put("appId", AppConfig.appId);
        periodParami.put("sign", "");
        periodParami.put("phone", account);
        periodParami.put("body",
                CommandUtils.buildBindJson(btAddress, matchCode, password));

        return periodParami;
    }
}
