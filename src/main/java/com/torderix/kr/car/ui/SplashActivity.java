/*
 * Launch screen that builds a bare container in code and fills it with one fragment: the splash
 * when preference 101 is true, and the guide otherwise.
 */
package com.torderix.kr.car.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.torderix.kr.car.R;
import com.torderix.kr.car.preference.PreferenceHelper;

/**
 * 启动页：首次启动显示引导页，之后直接进入闪屏(检查更新、加载网页包和广告)
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id lets the fragment manager find the container again and restore its fragment.
        container.setId(R.id.container);
        setContentView(container);
        // After recreation the fragment manager restores the fragment that was already there, so
        // adding one only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PreferenceHelper.getBoolean(101) ? new FragmentSplash() : new SplashGuideFragment())
                    .commit();
        }
    }
}
