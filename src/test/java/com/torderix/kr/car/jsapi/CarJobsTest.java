/*
 * Drives the page's APP_BlueTooth calls end to end. Host starts the portal and the key server, and
 * a Car object records the frames written to it and can send frames back. setUp binds the owner to
 * a device at MAC, launches MainActivity and places a Car at that address. After that the tests
 * talk to the app only through Page. Results are checked three ways: the JSON answers and events
 * the page receives, the frames the car got, and the records that reach the portal or stay in the
 * local SQLite table.
 */
package com.torderix.kr.car.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.dorvavel.Utils.CommandUtils;
import com.dorvavel.Utils.TeaCipher;
import com.dorvavel.service.BleVehicleManager;
import com.dorvavel.service.ScanService;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.torderix.kr.car.database.BlueToothSQLBean;
import com.torderix.kr.car.host.Car;
import com.torderix.kr.car.host.Host;
import com.torderix.kr.car.host.Page;
import com.torderix.kr.car.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import standin.KeyServer;
import standin.PortalServer;

/** The page's Bluetooth jobs that need the car: connect, lock and unlock, records, link state. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {
    /**
     * OWNER, VIN and MAC tie setUp's binding, the Car and every request together. The connect for
     * VIN can only reach a car at this MAC.
     */
    static final String OWNER = "13800000001";
    static final String VIN = "LKRCAR00000000001";
    static final String MAC = "C0:11:22:33:44:55";
    private PortalServer portal;
    private KeyServer keys;
    private Page page;
    private Car car;

    @Before
    public void setUp() throws Exception {
        portal = Host.startPortal();
        keys = Host.startKeyServer();
        keys.addUser(OWNER, "246810");
        // Binding the owner to SN0001 links this VIN to MAC and PIN 123456, which are the values
        // the Car below is created with.
        keys.bind(OWNER, keys.addDevice("SN0001", VIN, MAC, "123456", "KRBIND0001", "粤B12345"), "SUCCESS");
        Host.provideServices(false);
        MainActivity main = Host.launchMain();
        page = new Page(main);
        // Placed at the bound MAC so that login and connect can reach it. Tests that must not
        // connect simply skip loginAndConnect.
        car = new Car(MAC, "123456", -50, true);
    }

    private JSONObject bluetooth(int type, String obj) {
        return page.callAndWait(call(type, obj));
    }

    private static String call(int type, String obj) {
        // obj is spliced in raw, so it must already be JSON text. For example, call(11, "{}")
        // gives {"apiCode":"APP_BlueTooth","apiData":{"type":11,"obj":{}}}.
        return "{\"apiCode\":\"APP_BlueTooth\",\"apiData\":{\"type\":" + type + ",\"obj\":" + obj + "}}";
    }

    private void loginAndConnect() throws Exception {
        // The type 1 login must answer status 1 first. It stores the bindNo and key the connect
        // relies on, and connectNeedsATokenAndAStoredBinding shows the connect fails without them.
        assertEquals(1, bluetooth(1, "{\"phone\":\"" + OWNER + "\",\"checkCode\":\"246810\",\"vin\":\"" + VIN + "\"}").getInt("status"));
        // The type 11 connect is not awaited here. Readiness is judged by the manager's busy flag,
        // and the connect's own answer is left unread.
        page.call(call(11, "{\"vin\":\"" + VIN + "\"}"));
        Host.waitFor("the car to connect", () -> BleVehicleManager.getInstance().busy);
    }

    @Test
    public void connectFindsTheStoredCarAndTellsThePage() throws Exception {
        loginAndConnect();
        assertTrue(car.connected());
        Host.waitFor("the page to hear of it", () -> !page.events("APP_BlueToothIsConnect").isEmpty());
        assertEquals("1", page.events("APP_BlueToothIsConnect").get(0).getJSONObject("apiData").getString("str"));
        assertEquals("蓝牙连接成功！", ShadowToast.getTextOfLatestToast());
        Host.waitFor("heartbeat frames", () -> !car.framesOf("801").isEmpty());
    }

    private JSONObject lock(String code) {
        // Waits up to 20 s, longer than answer()'s 15 s. The no-feedback answers only come after
        // the car stays silent.
        return page.answers(page.call(call(0, "{\"vin\":\"" + VIN + "\",\"instuctionCode\":\"" + code + "\"}")), 1, 20000).get(0);
    }

    /** A car status frame (0394) whose fourth status byte carries the arming result. */
    private static String status(String armingByte) {
        // status("02") gives "0000000002" "0394" "000000" "02" "00000000" "00". Three zero bytes
        // come first, so the argument lands as the fourth status byte.
        return "0000000002" + "0394" + "000000" + armingByte + "00000000" + "00";
    }

    @Test
    public void lockingWithADoorOpenFailsAndTheOfflineRecordIsUploadedOnTheNextConnect() throws Exception {
        loginAndConnect();
        // The portal refuses records here, so the lock result has to stay in the local
        // BlueToothSQLBean table.
        portal.recordsAccepted = false;
        String id = page.call(call(0, "{\"vin\":\"" + VIN + "\",\"instuctionCode\":\"1\"}"));
        Host.waitFor("the lock frame", () -> !car.framesOf("4F2").isEmpty());
        // Answers the lock frame with arming byte 02. The page then gets status 0 and the failure
        // text asserted below.
        car.send(status("02"));
        JSONObject answer = page.answers(id, 1, 20000).get(0);
        assertEquals(0, answer.getInt("status"));
        assertEquals("上锁失败_左前车门开", answer.getJSONObject("apiData").getString("str"));
        Host.waitFor("the record to be kept offline", () -> SQLite.select().from(BlueToothSQLBean.class).queryList().size() == 1);
        BlueToothSQLBean record = SQLite.select().from(BlueToothSQLBean.class).queryList().get(0);
        assertEquals(VIN, record.vin);
        assertEquals("on", record.action);
        // Action "on" belongs to instruction code 1; the unlock test below sees "off" for code 2.
        // The stored status is 3.
        assertEquals(3, record.status);

        portal.recordsAccepted = true;
        // A new connect is what uploads the kept record. The wait needs both a portal record and
        // an empty table, which shows the row is deleted after upload.
        page.call(call(11, "{\"vin\":\"" + VIN + "\"}"));
        Host.waitFor("the offline records to be uploaded", () -> portal.records.size() == 1
                && SQLite.select().from(BlueToothSQLBean.class).queryList().isEmpty());
        assertEquals("on", portal.records.get(0).get("action").getAsString());
    }

    @Test
    public void lockAndUnlockWithoutAnAnswerFromTheCarReportNoFeedback() throws Exception {
        loginAndConnect();
        // The car never answers here, so both instructions end with their no-feedback text. Each
        // still writes a 4F2 frame, and both results reach the portal, the unlock as "off" with
        // status 3.
        JSONObject locked = lock("1");
        assertEquals("设防未反馈", locked.getJSONObject("apiData").getString("str"));
        JSONObject unlocked = lock("2");
        assertEquals("解防未反馈", unlocked.getJSONObject("apiData").getString("str"));
        assertEquals(0, unlocked.getInt("status"));
        assertFalse(car.framesOf("4F2").isEmpty());
        Host.waitFor("both records", () -> portal.records.size() == 2);
        assertEquals("off", portal.records.get(1).get("action").getAsString());
        assertEquals(3, portal.records.get(1).get("status").getAsInt());
    }

    @Test
    public void lockingWhileNotConnectedIsRefused() throws Exception {
        // There is no login or connect, so the refusal comes before any frame is written to the
        // car.
        JSONObject answer = lock("1");
        assertEquals(0, answer.getInt("status"));
        assertEquals("蓝牙未连接", answer.getJSONObject("apiData").getString("str"));
        assertTrue(car.frames.isEmpty());
    }

    @Test
    public void connectNeedsATokenAndAStoredBinding() throws Exception {
        // With no prior login, the reason after the colon is empty.
        JSONObject noToken = bluetooth(11, "{}");
        assertEquals(0, noToken.getInt("status"));
        assertEquals("蓝牙链接失败\n失败原因：", noToken.getJSONObject("apiData").getString("str"));

        keys.addUser("13800000003", "112233");
        // Type 10 is sent for a user with no binding and is not awaited. The test waits for the
        // key server to see the bind-list query, then runs 200 ms more so the reply is handled
        // before the connect is tried.
        page.call(call(10, "{\"phone\":\"13800000003\",\"checkCode\":\"112233\",\"vin\":\"" + VIN + "\"}"));
        Host.waitFor("the login", () -> keys.paths.contains("/bt/key/queryBindLists"));
        Host.run(200);
        assertEquals(0, bluetooth(11, "{}").getInt("status"));
        assertFalse(car.connected());
    }

    @Test
    public void theCarConfirmingThePhoneInfoFinishesTheConnect() throws Exception {
        // With learn status FAILURE, the login must call the key server's genCmd, and the later
        // connect stays open until the car answers.
        keys.bindingOf(VIN).learnStatus = "FAILURE";
        assertEquals(1, bluetooth(1, "{\"phone\":\"" + OWNER + "\",\"checkCode\":\"246810\",\"vin\":\"" + VIN + "\"}").getInt("status"));
        assertTrue(keys.paths.contains("/bt/permission/genCmd"));
        String id = page.call(call(11, "{\"vin\":\"" + VIN + "\"}"));
        Host.waitFor("the car to connect", () -> BleVehicleManager.getInstance().busy);
        // The car's 0805 frame completes the pending connect, and afterwards the key server's
        // learn status reads SUCCESS.
        car.send("0000000002" + "0805" + "0100000000000000" + "00");
        JSONObject answer = page.answers(id, 1, 15000).get(0);
        assertEquals(1, answer.getInt("status"));
        assertEquals("SUCCESS", keys.bindingOf(VIN).learnStatus);
    }

    /** The owner logs in for a second, not yet bound car, which is in range; the phone may fail to enter its PIN. */
    private Car bindNewCar(boolean refusesPin) {
        keys.addDevice("SN0002", "LKRCAR00000000002", "C0:11:22:33:44:66", "654321", "KRBIND0002", "粤B54321");
        // Unlike the bound car, this one is created with false as its last argument. refusesPin is
        // set before the login with sn starts the bind.
        Car newCar = new Car("C0:11:22:33:44:66", "654321", -50, false);
        newCar.refusesPin = refusesPin;
        page.call(call(1, "{\"phone\":\"" + OWNER + "\",\"checkCode\":\"246810\",\"vin\":\"LKRCAR00000000002\",\"sn\":\"SN0002\"}"));
        return newCar;
    }

    @Test
    public void bindingANewCarPairsWithItsPinAndReadsItsInfoFrames() throws Exception {
        Car newCar = bindNewCar(false);
        // Gets 20 s because pairing with the PIN has to happen before this car connects.
        Host.waitFor("the new car to connect", 20000, newCar::connected);
        assertEquals(BluetoothDevice.BOND_BONDED, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:66").getBondState());
        // infoFrames drops repeats and sorts, so three distinct requests must arrive and they must
        // be exactly 1, 2 and 3.
        Host.waitFor("the three info frames", () -> infoFrames(newCar).size() == 3);
        assertEquals(Arrays.asList(1, 2, 3), infoFrames(newCar));
    }

    @Test
    public void aPinThePhoneFailsToEnterIsNoPairing() throws Exception {
        Car newCar = bindNewCar(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:66");
        Host.waitFor("the pairing request", () -> device.getBondState() == BluetoothDevice.BOND_BONDING);
        // Once bonding has started, 1.5 s of run time lets the refused PIN play out. The manager
        // then has no pending pair request, and the car stays unconnected.
        Host.run(1500);
        assertFalse(BleVehicleManager.getInstance().pairRequested);
        assertFalse(newCar.connected());
    }

    @Test
    public void aPhoneWithoutBluetoothClosesItsScanService() {
        // The car is removed and Bluetooth is reported as unsupported before the service exists.
        // Creating the service alone is enough to show the toast checked below.
        car.leave();
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ServiceController<ScanService> scan = Robolectric.buildService(ScanService.class).create();
        assertEquals("不支持的蓝牙设备", ShadowToast.getTextOfLatestToast());
        scan.destroy();
    }

    /** The info requested by each 0803 frame written, decrypted as the module does. */
    private static List<Integer> infoFrames(Car car) {
        // The TreeSet drops repeats and sorts. For example, requests 2, 1, 3, 1 give [1, 2, 3].
        TreeSet<Integer> requested = new TreeSet<>();
        for (String frame : car.framesOf("803")) {
            // The 8-byte encrypted block is the 16 hex characters just before the frame's last
            // byte. For a frame of length n, that is characters n-18 to n-2.
            byte[] block = CommandUtils.hexToBytes(frame.substring(frame.length() - 18, frame.length() - 2));
            // Decrypts in place, so block[0] then holds the requested info number.
            TeaCipher.decrypt(block, 8, TeaCipher.keyOne);
            requested.add((int) block[0]);
        }
        return new ArrayList<>(requested);
    }

    @Test
    public void theLinkStateReachesThePageAndBluetoothComingOnReconnects() throws Exception {
        loginAndConnect();
        car.leave();
        // The second IsConnect event, after the earlier "1", must carry "0" for the lost link.
        Host.waitFor("the link loss", () -> page.events("APP_BlueToothIsConnect").size() == 2);
        assertEquals("0", page.events("APP_BlueToothIsConnect").get(1).getJSONObject("apiData").getString("str"));
        assertEquals("蓝牙链接断开！", ShadowToast.getTextOfLatestToast());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // Losing the link must start a scan for the car.
        Host.waitFor("the reconnect scan", () -> !scanner.getActiveScans().isEmpty());

        // Type 4 sends its obj back inside apiData. Type 9 then stops the scan, and type 5 reports
        // whether the adapter is on.
        JSONObject echo = bluetooth(4, "{\"vin\":\"" + VIN + "\"}");
        assertEquals(VIN, echo.getJSONObject("apiData").getJSONObject("obj").getString("vin"));
        bluetooth(9, "{}");
        Host.waitFor("the scan to stop", () -> scanner.getActiveScans().isEmpty());
        assertEquals("蓝牙已开启", bluetooth(5, "{}").getJSONObject("apiData").getString("str"));

        // A fresh Car on the same MAC. The STATE_ON broadcast alone must lead the app to connect
        // again.
        Car back = new Car(MAC, "123456", -50, true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Host.waitFor("the car to reconnect", back::connected);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("蓝牙未开启", bluetooth(5, "{}").getJSONObject("apiData").getString("str"));

        // After MainActivity is destroyed, no receiver may stay registered whose class name starts
        // with MainActivity's. That prefix also covers nested and anonymous classes such as
        // MainActivity$1.
        Host.mainController.pause().stop().destroy();
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(registered.getBroadcastReceiver().getClass().getName().startsWith(MainActivity.class.getName()));
        }
    }
}
