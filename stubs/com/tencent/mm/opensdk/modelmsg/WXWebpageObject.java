/*
 * Stand-in for the WeChat open SDK (a share and pay service with no app or account here): a web page.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements IMediaObject {
    public String webpageUrl;
}
