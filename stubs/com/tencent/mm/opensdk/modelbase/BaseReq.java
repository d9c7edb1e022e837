/*
 * Stand-in for the WeChat open SDK (a share and pay service with no app or account here): a request.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
