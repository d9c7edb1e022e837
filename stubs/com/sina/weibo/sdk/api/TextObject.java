/*
 * Stand-in for the Weibo SDK (a share service with no app or account here): a share's text.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String title;
    public String actionUrl;
}
