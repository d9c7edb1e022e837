package com.torderix.kr.car;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torderix.kr.car.host.Host;
import com.torderix.kr.car.host.Screens;
import com.torderix.kr.car.ui.MainActivity;
import com.torderix.kr.car.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the phone's part. Stand-in servers come up on 127.0.0.1, the launcher starts
 * SplashActivity, each started activity is followed, and each screen is printed and saved under
 * target/screens/. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startPortal();
        Host.provideServices(false);
        System.out.println("portal stand-in at " + Host.portal.apiBaseUrl());
        launch("first run");
        launch("second run");
    }

    private void launch(String run) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager guide = splash.findViewById(R.id.vp_pager);
        if (guide != null) {
            Screens.show(run + " guide", splash);
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            View open = splash.findViewById(R.id.tv_open);
            Host.waitFor("the open button", () -> open.getVisibility() == View.VISIBLE);
            Screens.show(run + " guide last page", splash);
            open.performClick();
        }
        Host.waitFor("the ad", () -> splash.findViewById(R.id.btn_splash_jump) != null
                && ((TextView) splash.findViewById(R.id.btn_splash_jump)).getText().toString().startsWith("跳过 "));
        Host.waitFor("the ad image", () -> ((ImageView) splash.findViewById(R.id.iv_splash_ad)).getDrawable() != null);
        Screens.show(run + " ad", splash);
        MainActivity main = Host.follow(splash, MainActivity.class).get();
        Host.allowPermissions(main);
        Host.run(500);
        Screens.show(run + " main", main);
    }
}
