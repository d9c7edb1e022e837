package com.torderix.kr.car.share;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FadeInImageListener extends SimpleImageLoadingListener {
    /**
     * Shared by every listener and never cleared, so each URI fades in only on its first
     * successful load in the process.
     */
    static final List<String> displayedUrls = Collections
            .synchronizedList(new LinkedList<String>());
    private ProgressBar progressBar;

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (loadedImage != null) {
            // The view must be an ImageView, or this cast throws ClassCastException.
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !displayedUrls.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 300);
                displayedUrls.add(imageUri);
            }
        }
    }

    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
