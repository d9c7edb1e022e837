/*
 * Produces the sign strings for the three request kinds (token, registration, bind) and wraps a
 * sign, the envelope fields and a body into one JSON request object.
 */
package com.dorvavel.Interface;

import com.alibaba.fastjson.JSONObject;

/**
 * Request signing.
 */
public interface RequestSigner {

    public String signWithKey(String phone, String bindNo, String authCode, String token);

    public String signParams(String phone, String phoneSn, String vin, String checkCode);

    public String signValue(String phone, String token);

    public JSONObject buildSignedRequest(String transationid, String timestamp, String randomstr, String appId, String phone, String sign, String body);
}
