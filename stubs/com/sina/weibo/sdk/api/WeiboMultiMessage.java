/*
 * Stand-in for the Weibo SDK (a share service with no app or account here): a share's content.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
