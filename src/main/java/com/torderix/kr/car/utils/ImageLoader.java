/*
 * App-wide wrapper around the Universal Image Loader singleton. It sets the library up with a
 * default configuration on first use and shows each image through a fade-in listener.
 */
package com.torderix.kr.car.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torderix.kr.car.App;
import com.torderix.kr.car.share.FadeInImageListener;

/**
 * 网络图片加载，首次显示时淡入
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    private ImageLoader() {
        // Skips init when the library is already set up, keeping whatever configuration was
        // applied first.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        }
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void load(ImageView imageView, String url) {
        // Creates a new listener for every call rather than sharing one.
        loader.displayImage(url, imageView, new FadeInImageListener());
    }
}
