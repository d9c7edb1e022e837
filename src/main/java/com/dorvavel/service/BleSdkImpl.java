/*
 * Builds and signs request envelopes for the service's HTTP calls and is exposed as a lazily
 * created RequestSigner singleton. buildSignedRequest only copies its seven arguments into a JSON
 * object under fixed keys. Each sign method assembles a parameter map with RequestBuilder and
 * signs it with AppConfig.signKey, returning an empty string if anything throws. The static
 * pendingItems, busy and params fields are shared by every user of the class.
 */
package com.dorvavel.service;

import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Interface.RequestSigner;
import com.dorvavel.Utils.RequestBuilder;
import com.dorvavel.Utils.SignUtils;
import com.dorvavel.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BleSdkImpl implements RequestSigner {
    public static  RequestSigner instance = null;
    public static ArrayList pendingItems;
    public static Boolean busy;
    public static Map params ;

    static {
        pendingItems = new ArrayList();
        busy = false;
        params = new HashMap();
    }

    /**
     * The method is synchronized, so concurrent first calls create only one instance. Because
     * instance is public and static, any code that assigns it directly changes what this method
     * returns.
     */
    public static synchronized RequestSigner getInstance() {
        if (instance == null) {
            instance = new BleSdkImpl();
        }
        return instance;
    }

    @Override
    public JSONObject buildSignedRequest(String transationid, String timestamp, String randomstr, String appId, String phone, String sign, String body) {
        JSONObject jsonreq = new JSONObject();
        jsonreq.put("transationid", transationid);
        jsonreq.put("timestamp", timestamp);
        jsonreq.put("randomstr", randomstr);
        jsonreq.put("appId", appId);
        jsonreq.put("phone", phone);
        jsonreq.put("sign", sign);
        jsonreq.put("body", body);
        return jsonreq;
    }

    @Override
    public String signValue(String phone, String token) {
        try {
            // If building or signing throws, the trace is printed and callers get an empty
            // signature instead of an exception; the two methods below do the same.
            return SignUtils.buildSignature(RequestBuilder.buildBodyParams(phone, token), AppConfig.signKey);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String signWithKey(String phone, String bindNo, String authCode, String token) {
        try {
            return SignUtils.buildSignature(RequestBuilder.buildAltParams(phone, bindNo, authCode, token), AppConfig.signKey);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String signParams(String phone, String phoneSn, String vin, String checkCode) {
        // pendingItems is emptied on every call, before signing and whether or not signing
        // succeeds.
        pendingItems.clear();
        try {
            return SignUtils.buildSignature(RequestBuilder.buildParamsMap(phone, phoneSn, vin, checkCode), AppConfig.signKey);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
