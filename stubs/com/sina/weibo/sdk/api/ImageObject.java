/*
 * Stand-in for the Weibo SDK (a share service with no app or account here): a share's picture.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    /**
     * Keeps nothing, where the SDK stores the picture's bytes.
     */
    public void setImageObject(Bitmap bitmap) {
    }
}
