/*
 * Checks the key-server side of APP_BlueTooth. Each test sends page calls and compares the answer
 * with the key server's recorded state or with values BleVehicleManager keeps in shared
 * preferences. setUp registers an owner and a friend and binds the owner to the first VIN. It also
 * adds a second device that stays unbound, which gives the binding check its negative case.
 */
package com.torderix.kr.car.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dorvavel.Utils.PrefsUtils;
import com.dorvavel.service.BleVehicleManager;
import com.torderix.kr.car.host.Host;
import com.torderix.kr.car.host.Page;
import com.torderix.kr.car.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.KeyServer;

/** The key-server jobs of the page's APP_BlueTooth call: login, binding check, grant, revoke, unbind. */
@RunWith(RobolectricTestRunner.class)
public class KeyServerJobsTest {
    static final String OWNER = "13800000001";
    static final String FRIEND = "13800000002";
    static final String VIN = "LKRCAR00000000001";
    private KeyServer keys;
    private Page page;

    @Before
    public void setUp() throws Exception {
        Host.startPortal();
        keys = Host.startKeyServer();
        keys.addUser(OWNER, "246810");
        keys.addUser(FRIEND, "135790");
        keys.bind(OWNER, keys.addDevice("SN0001", VIN, "C0:11:22:33:44:55", "123456", "KRBIND0001", "粤B12345"), "SUCCESS");
        keys.addDevice("SN0002", "LKRCAR00000000002", "C0:11:22:33:44:66", "654321", "KRBIND0002", "粤B54321");
        Host.provideServices(false);
        MainActivity main = Host.launchMain();
        page = new Page(main);
    }

    private JSONObject bluetooth(int type, String obj) {
        return page.callAndWait("{\"apiCode\":\"APP_BlueTooth\",\"apiData\":{\"type\":" + type + ",\"obj\":" + obj + "}}");
    }

    private String manager(String key) {
        // Reads the manager's preferences with "" as the default, so a missing key and a cleared
        // one both come back as "".
        return PrefsUtils.getValue(BleVehicleManager.getInstance().context, key, "").toString();
    }

    @Test
    public void aKnownUserLogsInAndGetsTheKey() throws Exception {
        JSONObject answer = bluetooth(1, "{\"phone\":\"" + OWNER + "\",\"checkCode\":\"246810\",\"vin\":\"" + VIN + "\"}");
        assertEquals(1, answer.getInt("status"));
        // A successful login leaves the server's bindNo and key for this binding in preferences.
        assertEquals(keys.bindingOf(VIN).bindNo, manager("bindNo"));
        assertEquals(keys.bindingOf(VIN).key, manager("key"));
    }

    @Test
    public void anUnknownUserGetsTheServersReason() throws Exception {
        JSONObject answer = bluetooth(1, "{\"phone\":\"13900000009\",\"checkCode\":\"000000\",\"vin\":\"" + VIN + "\"}");
        assertEquals(0, answer.getInt("status"));
        // The server's reason text is appended after the app's fixed failure prefix.
        assertEquals("蓝牙登陆失败\n失败原因：用户不存在", answer.getJSONObject("apiData").getString("str"));

        keys.expiredLogins = true;
        // paths is cleared so only this login's requests are counted. With an expired token, the
        // app calls sdkLogin twice.
        keys.paths.clear();
        JSONObject expired = bluetooth(1, "{\"phone\":\"" + OWNER + "\",\"checkCode\":\"246810\",\"vin\":\"" + VIN + "\"}");
        assertEquals(0, expired.getInt("status"));
        assertEquals("蓝牙登陆失败\n失败原因：token已过期，请重新登录", expired.getJSONObject("apiData").getString("str"));
        assertEquals(2, Collections.frequency(keys.paths, "/bt/user/sdkLogin"));
    }

    @Test
    public void theBindingCheckTellsABoundVinFromAnUnboundOne() throws Exception {
        JSONObject bound = bluetooth(6, "{\"phone\":\"" + OWNER + "\",\"checkCode\":\"246810\",\"vin\":\"" + VIN + "\"}");
        assertEquals(1, bound.getInt("status"));
        // Type 6 answers 1 for the bound VIN and 0 for the unbound second device, each with its
        // own text.
        assertEquals("蓝牙失败码1蓝牙失败原因已绑定", bound.getJSONObject("apiData").getString("str"));
        JSONObject unbound = bluetooth(6, "{\"phone\":\"" + OWNER + "\",\"checkCode\":\"246810\",\"vin\":\"LKRCAR00000000002\"}");
        assertEquals(0, unbound.getInt("status"));
        assertEquals("检查蓝牙绑定失败\n 失败原因蓝牙设备未绑定", unbound.getJSONObject("apiData").getString("str"));
    }

    private String grantObj(String userPhone) {
        long now = System.currentTimeMillis();
        // The grant window starts a minute in the past and ends 86400000 ms (one day) later, so it
        // already covers the moment it is sent. owerPhone is spelled as the request uses it.
        return "{\"owerPhone\":\"" + OWNER + "\",\"checkCode\":\"246810\",\"vin\":\"" + VIN + "\",\"userPhone\":\"" + userPhone
                + "\",\"startTime\":" + (now - 60000) + ",\"expireTime\":" + (now + 86400000) + "}";
    }

    @Test
    public void theOwnerGrantsAKeyAndRevokesIt() throws Exception {
        assertEquals(1, bluetooth(2, grantObj(FRIEND)).getInt("status"));
        assertEquals(FRIEND, keys.bindingOf(VIN).grants.get(FRIEND).userPhone);

        // Type 3 with the same obj revokes, and the grant entry disappears. A second revoke finds
        // nothing and is refused with the server's reason.
        assertEquals(1, bluetooth(3, grantObj(FRIEND)).getInt("status"));
        assertEquals(null, keys.bindingOf(VIN).grants.get(FRIEND));

        JSONObject refused = bluetooth(3, grantObj(FRIEND));
        assertEquals(0, refused.getInt("status"));
        assertEquals("解除蓝牙钥匙授权失败\n失败原因：未找到该手机号的授权", refused.getJSONObject("apiData").getString("str"));
    }

    @Test
    public void aGrantNeedsAPhoneNumber() throws Exception {
        // An empty userPhone is refused with status 0, and the binding keeps no grant.
        JSONObject answer = bluetooth(2, grantObj(""));
        assertEquals(0, answer.getInt("status"));
        assertEquals("手机号不能为空", answer.getJSONObject("apiData").getString("str"));
        assertEquals(0, keys.bindingOf(VIN).grants.size());
    }

    @Test
    public void unbindClearsTheStoredBinding() throws Exception {
        bluetooth(1, "{\"phone\":\"" + OWNER + "\",\"checkCode\":\"246810\",\"vin\":\"" + VIN + "\"}");
        // Login fills address_list, so an empty value afterwards shows that unbind cleared it.
        assertNotEquals("", manager("address_list"));
        // Type 8 needs no obj and is not awaited. 100 ms of run time lets it finish before
        // preferences are read.
        page.call("{\"apiCode\":\"APP_BlueTooth\",\"apiData\":{\"type\":8}}");
        Host.run(100);
        assertEquals("", manager("bindNo"));
        assertEquals("", manager("authCode"));
        assertEquals("", manager("address_list"));
    }
}
