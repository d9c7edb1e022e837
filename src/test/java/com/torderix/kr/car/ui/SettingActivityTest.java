/*
 * Checks the settings screen's debug address end to end: the default label, saving a padded
 * address with the save menu item, that an empty save keeps the stored value, that MainActivity
 * then loads that address in its BridgeWebView, and that the default menu item empties the stored
 * value.
 */
package com.torderix.kr.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.torderix.kr.car.R;
import com.torderix.kr.car.host.Host;
import com.torderix.kr.car.preference.PreferenceHelper;
import com.torderix.kr.car.utils.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void theDebugAddressIsSavedClearedAndLoadedByTheMainScreen() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String shown = ((TextView) setting.findViewById(R.id.tv_url)).getText().toString();
        // The label must name the default address and end with the device id after ANDROID_. The
        // label text is passed as the failure message.
        assertTrue(shown, shown.contains("当前调试地址：默认") && shown.endsWith("ANDROID_" + DeviceInfo.getDeviceId()));
        EditText address = setting.findViewById(R.id.et_custom);
        // The spaces around the address make the assert on key 303 prove that saving trims it.
        address.setText(" http://127.0.0.1:8080/index.html ");
        setting.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Saving an empty field must not overwrite the address saved just before.
        address.setText("");
        setting.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("http://127.0.0.1:8080/index.html", PreferenceHelper.getString(303));

        Host.provideServices(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BridgeWebView web = main.findViewById(R.id.bridgeWebView);
        assertEquals("http://127.0.0.1:8080/index.html", shadowOf(web).getLastLoadedUrl());

        setting.onOptionsItemSelected(new RoboMenuItem(R.id.action_default));
        assertEquals("", PreferenceHelper.getString(303));
    }
}
