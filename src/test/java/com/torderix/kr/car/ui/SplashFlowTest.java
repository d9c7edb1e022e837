/*
 * Drives SplashActivity under Robolectric against a PortalServer that each test configures before
 * launch. The tests cover the first-run guide, the ad countdown, update dialogs with the APK
 * download, bundle and server errors, and the offline fallback. Results are read from numbered
 * preference keys, from dialogs recorded by Robolectric's shadows, and from the last URL loaded by
 * the BridgeWebView of the MainActivity the splash starts. Background work is awaited with
 * Host.waitFor, whose first argument names the awaited state.
 */
package com.torderix.kr.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.torderix.kr.car.App;
import com.torderix.kr.car.R;
import com.torderix.kr.car.host.Host;
import com.torderix.kr.car.preference.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import standin.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    /**
     * A new portal is started before every test, and tests change its public fields before
     * launch() to shape what it answers.
     */
    private PortalServer portal;

    @Before
    public void servers() throws Exception {
        portal = Host.startPortal();
        Host.provideServices(false);
    }

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Follows splash to the MainActivity it started and returns the URL last loaded in that
     * screen's BridgeWebView. The tests compare this URL with key 204.
     */
    private static String mainPage(SplashActivity splash) {
        MainActivity main = Host.follow(splash, MainActivity.class).get();
        BridgeWebView web = main.findViewById(R.id.bridgeWebView);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void firstRunGoesThroughTheGuideUnpacksTheBundleAndShowsTheAdBeforeTheMainScreen() throws Exception {
        SplashActivity splash = launch();
        ViewPager pager = splash.findViewById(R.id.vp_pager);
        // Item 2 is the pager's third page, and the open button is awaited there before it is
        // clicked.
        pager.setCurrentItem(2);
        View open = splash.findViewById(R.id.tv_open);
        Host.waitFor("the open button", () -> open.getVisibility() == View.VISIBLE);
        open.performClick();

        // The ad is running once the skip button exists and its text begins with "跳过 ".
        Host.waitFor("the ad countdown", () -> splash.findViewById(R.id.btn_splash_jump) != null
                && ((TextView) splash.findViewById(R.id.btn_splash_jump)).getText().toString().startsWith("跳过 "));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_splash_ad).getVisibility());
        assertTrue(PreferenceHelper.getBoolean(101));
        assertEquals(1, PreferenceHelper.getInt(201));
        byte[] zip = Files.readAllBytes(new File(PreferenceHelper.getString(206)).toPath());
        // Key 206 holds the downloaded zip's path and key 202 holds its MD5. %032x pads the digest
        // to 32 hex digits, so a digest whose first byte is 0x0a still reads "0a…".
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip))), PreferenceHelper.getString(202));
        assertTrue(PreferenceHelper.getString(203).contains("KR-Advertise-IMG"));
        String page = PreferenceHelper.getString(204);
        assertTrue(new String(Files.readAllBytes(new File(page.substring("file://".length())).toPath()), "UTF-8").contains("KR车主 v1"));
        assertEquals(page + "#/warn", PreferenceHelper.getString(205));

        assertEquals(page, mainPage(splash));
    }

    @Test
    public void theSkipButtonGoesToTheMainScreenBeforeTheCountdownEnds() {
        // Setting key 101 skips the guide, which the null pager confirms.
        PreferenceHelper.putBoolean(101, true);
        // With a 30-second ad, the click lands well before the countdown ends.
        portal.adSeconds = 30;
        SplashActivity splash = launch();
        assertNull(splash.findViewById(R.id.vp_pager));
        TextView skip = splash.findViewById(R.id.btn_splash_jump);
        Host.waitFor("the ad countdown", () -> skip.getText().toString().startsWith("跳过 "));
        skip.performClick();
        // The skip click must finish the splash at once and still open the main screen on the page
        // of key 204.
        assertTrue(splash.isFinishing());
        assertEquals(PreferenceHelper.getString(204), mainPage(splash));
    }

    /**
     * Waits until Robolectric has recorded a dialog, then requires its update text to equal
     * describe before returning the dialog.
     */
    private static Dialog updateDialog(String describe) {
        Host.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(describe, ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
        return dialog;
    }

    @Test
    public void anOptionalUpdateShowsItsDescriptionAndCancelGoesOn() {
        PreferenceHelper.putBoolean(101, true);
        // A latest version of 1.1.0 without forceUpdate must give a dialog whose cancel button
        // lets the flow go on to the main screen.
        portal.latestVersion = "1.1.0";
        portal.adSeconds = 0;
        SplashActivity splash = launch();
        Dialog dialog = updateDialog(portal.describe);
        dialog.findViewById(R.id.bt_update_id_cancel).performClick();
        String page = mainPage(splash);
        assertEquals(PreferenceHelper.getString(204), page);
    }

    @Test
    public void cancellingAForcedUpdateClosesTheApp() {
        PreferenceHelper.putBoolean(101, true);
        portal.latestVersion = "2.0.0";
        portal.forceUpdate = true;
        SplashActivity splash = launch();
        TextView cancel = updateDialog(portal.describe).findViewById(R.id.bt_update_id_cancel);
        assertEquals("退出", cancel.getText().toString());
        cancel.performClick();
        assertTrue(splash.isFinishing());
        // Host.run(500) comes before the check so that a start arriving after the click would also
        // be caught. Key 204 staying empty shows that no page was unpacked.
        Host.run(500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("", PreferenceHelper.getString(204));
    }

    @Test
    public void updatingNowDownloadsTheApkWithProgressAndHandsItToTheInstaller() throws Exception {
        // An installer activity is registered that answers VIEW intents for content: URIs with the
        // APK MIME type, so the install intent has somewhere to resolve.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        apk.addDataScheme("content");
        apk.addDataType("application/vnd.android.package-archive");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(installer);
        packages.addIntentFilterForActivity(installer, apk);
        PreferenceHelper.putBoolean(101, true);
        portal.latestVersion = "1.1.0";
        launch();
        Dialog dialog = updateDialog(portal.describe);
        TextView update = dialog.findViewById(R.id.bt_update_id_now);
        ProgressBar progress = dialog.findViewById(R.id.progress_bar2);

        // Changing the portal's version after the dialog opened must make the first download fail,
        // which the onFailure button text shows. The retry then runs with 1.1.0 restored.
        portal.latestVersion = "1.2.0";
        update.performClick();
        Host.waitFor("the failed download", () -> update.getText().toString().equals(App.getResString(R.string.onFailure)));
        portal.latestVersion = "1.1.0";
        update.performClick();
        Host.waitFor("the downloaded APK", () -> update.getText().toString().equals(App.getResString(R.string.onSuccess)));
        assertEquals(100, progress.getProgress());
        // The install intent passes the APK through the app's FileProvider path
        // app_cache/kr-user.apk. Reading it back must give text naming 1.1.0, which proves the
        // retry fetched the restored version.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.torderix.kr.car.fileprovider/app_cache/kr-user.apk", install.getDataString());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            assertEquals("KR车主 1.1.0", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /**
     * Waits until Robolectric has recorded an AlertDialog and returns the latest one.
     */
    private static AlertDialog alert() {
        Host.waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aBundleWhoseMd5DoesNotMatchShowsAnErrorAndNoPage() {
        PreferenceHelper.putBoolean(101, true);
        // With publishedMd5 replaced, the app must show network_no, store no page in key 204, and
        // close the splash once the alert is confirmed.
        portal.publishedMd5 = "00000000000000000000000000000000";
        SplashActivity splash = launch();
        AlertDialog alert = alert();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_no), shadowOf(alert).getMessage().toString());
        assertEquals("", PreferenceHelper.getString(204));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("the splash to close", splash::isFinishing);
    }

    @Test
    public void aServerRefusalShowsItsMessage() {
        PreferenceHelper.putBoolean(101, true);
        portal.errorMsg = "系统维护中，请稍后再试";
        launch();
        assertEquals("系统维护中，请稍后再试", shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void withoutNetworkTheCachedBundleIsUsed() {
        PreferenceHelper.putBoolean(101, true);
        portal.adSeconds = 0;
        SplashActivity online = launch();
        String page = mainPage(online);

        // The portal is stopped, the unpacked page deleted and the active network removed, so the
        // second launch has only what was cached.
        portal.stop();
        App.setMenuRows(null);
        new File(page.substring("file://".length())).delete();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity offline = launch();
        assertEquals(page, mainPage(offline));
        // The offline launch must open the same URL and recreate the deleted page, with no alert
        // showing.
        assertTrue(new File(page.substring("file://".length())).isFile());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With the cached zip of key 206 gone, there is nothing to fall back on. reset() drops
        // earlier dialogs so that alert() waits for a new one.
        new File(PreferenceHelper.getString(206)).delete();
        ShadowAlertDialog.reset();
        launch();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_no), shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void leavingDuringTheAdCountdownOpensNoMainScreen() {
        PreferenceHelper.putBoolean(101, true);
        // A one-second ad is left running while the activity is paused, stopped and destroyed.
        // Host.run(3000) outlasts the countdown, and no MainActivity may be started.
        portal.adSeconds = 1;
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        TextView skip = splash.get().findViewById(R.id.btn_splash_jump);
        Host.waitFor("the ad countdown", () -> skip.getText().toString().startsWith("跳过 "));
        splash.pause().stop().destroy();
        Host.run(3000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
