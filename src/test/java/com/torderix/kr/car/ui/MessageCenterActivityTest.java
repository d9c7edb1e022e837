/*
 * Opens the message center screen on a message whose content is a URL, and checks that its web
 * bridge handles the same network, storage and map calls as the main screen. The main screen is
 * launched first with services, and the map package is installed so the chooser can start it.
 * Answers come from the portal started at the top.
 */
package com.torderix.kr.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.torderix.kr.car.R;
import com.torderix.kr.car.bean.ShareBean;
import com.torderix.kr.car.host.Host;
import com.torderix.kr.car.host.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @Test
    public void theMessagePageLoadsPostsStoresAndNavigatesToThePointItGives() throws Exception {
        PortalServer portal = Host.startPortal();
        Host.provideServices(false);
        Host.launchMain();
        Host.installApp("com.baidu.BaiduMap");
        ShareBean message = new ShareBean();
        message.setHwTitle("活动通知");
        message.setHwContent(portal.url("/files/notice.html"));
        // The message is passed as the shareBean extra, and its hwContent is the URL the screen's
        // WebView loads.
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class).putExtra("shareBean", message)).setup().get();
        assertEquals(portal.url("/files/notice.html"), shadowOf((WebView) center.findViewById(R.id.bridgeWebView)).getLastLoadedUrl());

        Page page = new Page(center);
        JSONObject posted = page.callAndWait("{\"apiCode\":\"APP_NetWork\",\"apiData\":{\"type\":0,\"str\":\"KR-USER-INFO\",\"obj\":{\"userId\":\"u2\"}}}");
        assertEquals("u2", posted.getJSONObject("apiData").getJSONObject("obj").getJSONObject("body").getJSONObject("resultData").getString("userId"));
        // KR-NOWHERE matches no row and answers status 0 on this screen too.
        JSONObject unknown = page.callAndWait("{\"apiCode\":\"APP_NetWork\",\"apiData\":{\"type\":0,\"str\":\"KR-NOWHERE\",\"obj\":{}}}");
        assertEquals(0, unknown.getInt("status"));
        // The type 0 entry stores m1 under read, and the type 3 entry at index 1 reads it back.
        JSONObject stored = page.callAndWait("{\"apiCode\":\"APP_DB\",\"apiData\":{\"arr\":[{\"type\":0,\"key\":\"read\",\"value\":\"m1\"},"
                + "{\"type\":3,\"key\":\"read\",\"classType\":\"String\"}]}}");
        assertEquals("m1", stored.getJSONObject("apiData").getJSONArray("arr").getJSONObject(1).getString("value"));

        // Type 1 opens the map chooser. The baidu link carries the point unchanged, latitude
        // first, then longitude.
        page.call("{\"apiCode\":\"APP_ThirdPart\",\"apiData\":{\"type\":1,\"obj\":{\"address\":\"4S店\",\"longitude\":\"113.9\",\"latitude\":\"22.5\"}}}");
        Host.waitFor("the map chooser", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_baidu_map).performClick();
        // Read directly instead of through a wait, since the click has already queued the map
        // intent.
        String map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        assertTrue(map, map.contains("destination=latlng:22.5,113.9|name:4S店"));
    }
}
