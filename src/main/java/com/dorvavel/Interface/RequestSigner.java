package com.dorvavel.Interface;

import com.alibaba.fastjson.JSONObject;

/**
 * Request signing.
 */
public interface RequestSigner {

    public String signWithKey(String key, String ts, String appId, String randomToken);

    public String signParams(String carModel, String appId, String carId, String randomToken);

    public String signValue(String fullPublicKey, String randomToken);

    public JSONObject buildSignedRequest(String action, String phone, String password, String ts, String appId, String carModel, String publicKey);
}
