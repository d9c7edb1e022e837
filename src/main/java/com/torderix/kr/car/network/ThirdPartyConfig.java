/*
 * Third-party identifiers kept per environment in parallel arrays indexed by ApiRequest.hostIndex,
 * like ServerAddresses, so each getter returns the entry for the selected environment. Every array
 * needs an entry at each index that hostIndex can take.
 */
package com.torderix.kr.car.network;

public class ThirdPartyConfig {
    public static final String[] qqAppIds = {"YOUR_QQ_APP_ID", "YOUR_QQ_APP_ID", "YOUR_QQ_APP_ID"};
    public static final String[] wechatAppIds = {"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_ID"};
    public static final String[] appKeys = {"YOUR_APP_KEY", "YOUR_APP_KEY", "YOUR_APP_KEY"};
    public static final String[] redirectUrls = {"http://www.sina.com", "http://www.sina.com", "http://www.sina.com"};

    public static String getQqAppId() {
        return qqAppIds[ApiRequest.hostIndex];
    }

    public static String getWechatAppId() {
        return wechatAppIds[ApiRequest.hostIndex];
    }

    public static String getAppKey() {
        return appKeys[ApiRequest.hostIndex];
    }

    public static String getRedirectUrl() {
        return redirectUrls[ApiRequest.hostIndex];
    }
}
