/*
 * Runs the app end to end on Robolectric with native graphics rendering. It starts the simulated
 * portal and key server, the MQTT broker and the app's bound services with push enabled, then
 * launches the app twice on those same servers and services. Each launch waits for the splash ad's
 * skip label and image, follows the splash to the main screen, answers its permission dialog with
 * allow, and waits until the main screen shows the push connection. A screenshot is saved at each
 * step.
 */
package com.torderix.kr.car;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.torderix.kr.car.host.Broker;
import com.torderix.kr.car.host.Host;
import com.torderix.kr.car.host.Screens;
import com.torderix.kr.car.ui.MainActivity;
import com.torderix.kr.car.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        // Set before anything launches, so Host.launch also saves the guide pages it passes.
        Host.showScreens = true;
        Host.startPortal();
        Host.startKeyServer();
        Broker.start();
        // Must follow Broker.start, so the services wait for the push client to connect to a
        // running broker.
        Host.provideServices(true);
        System.out.println("portal stand-in at " + Host.portal.apiBaseUrl() + ", key server stand-in at " + Host.keys.baseUrl()
                + ", push broker at ssl://127.0.0.1:" + Broker.PORT);
        launch("first run");
        launch("second run");
    }

    private void launch(String run) {
        SplashActivity splash = Host.launch();
        Host.waitFor("the ad", () -> ((TextView) splash.findViewById(R.id.btn_splash_jump)).getText().toString().startsWith("跳过 "));
        Host.waitFor("the ad image", () -> ((ImageView) splash.findViewById(R.id.iv_splash_ad)).getDrawable() != null);
        Screens.show(run + " ad", splash);
        MainActivity main = Host.follow(splash, MainActivity.class).get();
        Host.allowPermissions(main);
        // The wait ends when the settings view's background was created from the green oval
        // drawable, which is how this screen shows a connected push client; the check reads the
        // drawable's source resource, not its pixels.
        Host.waitFor("the push connection", () -> shadowOf(main.findViewById(R.id.tv_setting).getBackground()).getCreatedFromResId() == R.drawable.bg_oval_green);
        Screens.show(run + " main", main);
    }
}
