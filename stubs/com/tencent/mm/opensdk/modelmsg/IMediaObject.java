/*
 * Stand-in for the WeChat open SDK (a share and pay service with no app or account here).
 */
package com.tencent.mm.opensdk.modelmsg;

public interface IMediaObject {
}
