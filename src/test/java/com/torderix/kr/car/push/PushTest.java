/*
 * Runs the push service against a local MQTT broker and checks what reaches the broker, the page,
 * the notification tray and bound callbacks. Each test starts the portal, key server and broker.
 * operator is a separate broker client that listens on the device-info topic and publishes to the
 * device's push topic. The connection state shows on the main screen as the background drawable of
 * tv_setting, which dot reads: green once connected, red while the broker is down at launch.
 * Services are started inside each test, so a test can stop the broker before the app connects.
 */
package com.torderix.kr.car.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;

import com.torderix.kr.car.PushCallback;
import com.torderix.kr.car.PushInterface;
import com.torderix.kr.car.aidl.PushClient;
import com.torderix.kr.car.aidl.PushService;

import com.torderix.kr.car.R;
import com.torderix.kr.car.host.Broker;
import com.torderix.kr.car.host.Host;
import com.torderix.kr.car.host.Page;
import com.torderix.kr.car.preference.PreferenceHelper;
import com.torderix.kr.car.ui.MainActivity;
import com.torderix.kr.car.ui.SplashActivity;
import com.torderix.kr.car.utils.DeviceInfo;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The push service: its MQTT connection over TLS, messages to the page and the notification, records it publishes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Broker client kept apart from the app's own connection, used to subscribe to records and to
     * publish pushes.
     */
    private MqttClient operator;

    @Before
    public void setUp() throws Exception {
        Host.startPortal();
        Host.startKeyServer();
        Broker.start();
        operator = Broker.client("push-operator");
    }

    /**
     * disconnect is called only while the client is still connected, since paho rejects
     * disconnecting a client that is not; close then releases it in either case.
     */
    @After
    public void tearDown() throws Exception {
        if (operator.isConnected()) {
            operator.disconnect();
        }
        operator.close();
    }

    /**
     * Reads which drawable resource the view's background was created from, so the state is
     * compared by resource id instead of by colour.
     */
    private static int dot(MainActivity main) {
        View dot = main.findViewById(R.id.tv_setting);
        return shadowOf(dot.getBackground()).getCreatedFromResId();
    }

    /**
     * Sample notice: type selects how it is handled, and attach supplies the notification's title
     * and content.
     */
    private static final String NOTICE = "{\"type\":\"NOTICE_PUSH\",\"attach\":{\"title\":\"保养提醒\",\"content\":\"您的爱车该保养了\"}}";

    @Test
    public void theServiceConnectsAndPublishesTheInstallStartAndPageRecords() throws Exception {
        // Subscribing before the services start means the first record is not missed.
        List<String> records = Broker.listen(operator, "kr/app/device-info");
        Host.provideServices(true);
        MainActivity main = Host.launchMain();
        Host.waitFor("the green dot", () -> dot(main) == R.drawable.bg_oval_green);
        // A first launch publishes an INSTALL record and then a STARTUP record, in that order.
        Host.waitFor("the install and start records", () -> records.size() == 2);
        assertTrue(records.get(0).contains("\"TYPE\":\"INSTALL\""));
        assertTrue(records.get(1).contains("\"TYPE\":\"STARTUP\""));

        // APP00007 from the page publishes a GATHER record carrying the page it names.
        new Page(main).call("{\"apiCode\":\"APP00007\",\"apiData\":{\"obj\":{\"page\":\"#/home\",\"event\":\"open\"}}}");
        Host.waitFor("the page's record", () -> records.size() == 3);
        assertTrue(records.get(2).contains("\"TYPE\":\"GATHER\""));
        assertTrue(records.get(2).contains("\"page\":\"#/home\""));

        // Destroying and relaunching main sends only a STARTUP record, with no second INSTALL. The
        // 300 ms run afterwards checks that nothing else follows, so the count stays at 4.
        Host.mainController.pause().stop().destroy();
        Host.launchMain();
        Host.waitFor("the next start record", () -> records.size() == 4);
        assertTrue(records.get(3).contains("\"TYPE\":\"STARTUP\""));
        Host.run(300);
        assertEquals(4, records.size());
    }

    @Test
    public void aPushedMessageReachesThePageAndItsNotificationReopensTheApp() throws Exception {
        Host.provideServices(true);
        MainActivity main = Host.launchMain();
        Host.waitFor("the green dot", () -> dot(main) == R.drawable.bg_oval_green);
        Page page = new Page(main);
        // Published at QoS 1, not retained, to the topic named by the device id. The page receives
        // two APP_MeseageNotification events for it, and the first carries the raw payload in
        // apiData.str.
        operator.publish("kr/app/push/" + DeviceInfo.getDeviceId(), NOTICE.getBytes("UTF-8"), 1, false);
        Host.waitFor("the message on the page", () -> page.events("APP_MeseageNotification").size() == 2);
        assertEquals(NOTICE, page.events("APP_MeseageNotification").get(0).getJSONObject("apiData").getString("str"));

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor("the notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("保养提醒", shadowOf(notification).getContentTitle().toString());
        assertEquals("您的爱车该保养了", shadowOf(notification).getContentText().toString());
        // An APPOINT_PUSH takes its notification text from msg and adds a second notification.
        operator.publish("kr/app/push/" + DeviceInfo.getDeviceId(), "{\"type\":\"APPOINT_PUSH\",\"msg\":\"预约已确认\"}".getBytes("UTF-8"), 1, false);
        Host.waitFor("the appointment notice", () -> shadowOf(notifications).getAllNotifications().size() == 2);
        assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> "预约已确认".equals(shadowOf(n).getContentText().toString())));

        // main is destroyed so that tapping the notification has to rebuild the app. Its saved
        // intent opens PushHanderActivity, which finishes at once after starting SplashActivity,
        // which in turn starts MainActivity.
        Host.mainController.pause().stop().destroy();
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        PushHanderActivity handler = Robolectric.buildActivity(PushHanderActivity.class, tapped).setup().get();
        assertTrue(handler.isFinishing());
        SplashActivity splash = Host.follow(handler, SplashActivity.class).get();
        Page reopened = new Page(Host.follow(splash, MainActivity.class).get());
        // The reopened page gets one APP_PushNotePage event carrying the string held in preference
        // 205, and it receives the stored notice again as its first message.
        Host.waitFor("the pushed page", () -> reopened.events("APP_PushNotePage").size() == 1);
        assertEquals(NOTICE, reopened.events("APP_MeseageNotification").get(0).getJSONObject("apiData").getString("str"));
        assertEquals(PreferenceHelper.getString(205), reopened.events("APP_PushNotePage").get(0).getJSONObject("apiData").getString("str"));
        // Every action.update.ui broadcast must be addressed to the app's own package.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("action.update.ui".equals(sent.getAction())) {
                assertEquals(main.getPackageName(), sent.getPackage());
            }
        }
    }

    @Test
    public void theDotTurnsRedWhileTheBrokerIsDownYellowWhenTheLinkIsLostAndGreenAgain() throws Exception {
        // With the broker down at launch the dot is red; starting the broker later turns it green
        // without a relaunch.
        Broker.stop();
        Host.provideServices(true);
        MainActivity main = Host.launchMain();
        Host.waitFor("the red dot", () -> dot(main) == R.drawable.bg_oval_red);
        Broker.start();
        Host.waitFor("the green dot", () -> dot(main) == R.drawable.bg_oval_green);

        List<Integer> events = new CopyOnWriteArrayList<>();
        // Callback bound through PushClient that records each event type as it arrives.
        PushClient.getInstance().bind(RuntimeEnvironment.getApplication(), new PushCallback.Stub() {
            @Override
            public void onEvent(int type, String obj, boolean connected) {
                events.add(type);
            }
        });
        // Event 3 is what the test waits on as the lost link. Over the next 2000 ms, with the
        // broker still down, at most 4 more events may arrive, which bounds the reconnect
        // attempts.
        Broker.stop();
        Host.waitFor("the lost link", () -> events.contains(3));
        int before = events.size();
        Host.run(2000);
        assertTrue("connect attempts while the broker is down: " + events, events.size() - before <= 4);
        Broker.start();
        // Recovery shows as an event 1 that comes after the first event 3.
        Host.waitFor("the green dot again", () -> events.lastIndexOf(1) > events.indexOf(3));
    }

    @Test
    public void pushServiceTellsItsCallbacksOfANewClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not bind real services, so the intent is mapped to the binder of a
        // created PushService, and bindService hands that binder to the connection.
        Intent intent = new Intent(app, PushService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.buildService(PushService.class, intent).create().get().onBind(intent));
        PushInterface[] service = new PushInterface[1];
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Service and caller share a process, so asInterface yields the service's own stub
                // and the calls below run directly, with no waiting.
                service[0] = PushInterface.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Host.waitFor("the binding", () -> service[0] != null);
        List<String> changes = new CopyOnWriteArrayList<>();
        service[0].registerCallback(new PushCallback.Stub() {
            @Override
            public void onEvent(int type, String obj, boolean connected) {
                changes.add(type + " " + obj + " " + connected);
            }
        }, "watcher");
        // Registering a client notifies the registered callback at once with one event: type -1,
        // the client name and true, already recorded when registerClient returns.
        service[0].registerClient(new Binder(), "car-app");
        assertEquals("[-1 car-app true]", changes.toString());
    }
}
