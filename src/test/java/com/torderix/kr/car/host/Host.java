/*
 * Shared test harness that plays the phone's side for the app. It starts the simulated portal and
 * key server, binds the app's services by hand, grants or answers permissions, and follows
 * activity starts. All waiting goes through waitFor, which moves the main looper's clock in step
 * with real time, so posted work and replies from server threads both make progress. The usual
 * order is startPortal, startKeyServer, optionally Broker.start, then provideServices, then launch
 * or launchMain. State lives in static fields and survives from test to test in one JVM.
 */
package com.torderix.kr.car.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;

import android.Manifest;

import com.dorvavel.config.AppConfig;
import com.dorvavel.service.BleVehicleManager;
import com.dorvavel.service.BluetoothService;
import com.dorvavel.service.ScanService;

import com.torderix.kr.car.network.ApiRequest;
import com.torderix.kr.car.poho.mqtt.Connection;
import com.torderix.kr.car.poho.mqtt.PushMessageService;
import com.torderix.kr.car.poho.mqtt.internal.ConnectionRegistry;
import com.torderix.kr.car.network.ServerAddresses;
import com.torderix.kr.car.R;
import com.torderix.kr.car.ui.MainActivity;
import com.torderix.kr.car.ui.SplashActivity;
import com.torderix.kr.car.utils.LocationHelper;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.KeyServer;
import standin.PortalServer;

/**
 * The phone's part, shared by the tests and the start: stand-in servers on 127.0.0.1 with their
 * addresses in ServerAddresses at ApiRequest.hostIndex, waiting with the main looper and clock
 * running, and following the activities the app starts.
 */
public final class Host {
    /**
     * Real time slept, and looper time advanced, per waitFor step.
     */
    private static final long STEP_MS = 25;
    public static PortalServer portal;
    public static KeyServer keys;
    /** Print and save each screen on the way (the start does). */
    public static boolean showScreens;
    /**
     * Controller of the main screen opened by the last launchMain.
     */
    public static ActivityController<MainActivity> mainController;
    /** The services Android created for the app; a new app start ends those of the last. */
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * Created once per JVM and reused for every later phone.
     */
    private static File storage;

    private Host() {
    }

    public static File dataDir(String name) throws IOException {
        // Each call makes a new, uniquely named temporary directory, so each server or broker gets
        // its own files.
        return Files.createTempDirectory("kr-" + name).toFile();
    }

    public static PortalServer startPortal() throws IOException {
        portal = new PortalServer(dataDir("portal"));
        // Only the entry at ApiRequest.hostIndex is replaced; start this before launching the app,
        // so the app sees the local address.
        ServerAddresses.apiBaseUrls[ApiRequest.hostIndex] = portal.apiBaseUrl();
        return portal;
    }

    /** The key server, knowing the app's secret and the blank one of the SDK's own requests. */
    public static KeyServer startKeyServer() throws IOException {
        keys = new KeyServer(AppConfig.appId, AppConfig.signKey);
        keys.appSecrets.put("", "");
        ServerAddresses.fileServerUrls[ApiRequest.hostIndex] = keys.baseUrl();
        return keys;
    }

    /**
     * The launcher starts the app. On a first run the user pages through the guide and taps
     * "立即体验". Returns the splash screen.
     */
    public static SplashActivity launch() {
        // setup takes the splash through creation to a resumed, visible state, with its first
        // posted work queued on the looper.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager guide = splash.findViewById(R.id.vp_pager);
        // The pager is found only when the splash shows the guide; otherwise the splash moves on
        // by itself.
        if (guide != null) {
            show("guide", splash);
            // Jumps straight to the last page rather than paging through each one.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            View open = splash.findViewById(R.id.tv_open);
            // The button may become visible only after the page change has been processed on the
            // looper, hence the wait.
            waitFor("the open button", () -> open.getVisibility() == View.VISIBLE);
            show("guide, last page", splash);
            open.performClick();
        }
        return splash;
    }

    private static void show(String title, Activity activity) {
        if (showScreens) {
            Screens.show(title, activity);
        }
    }

    /**
     * Starts the app as a user who allowed its permissions on an earlier launch, with the Bluetooth key
     * manager and location client fresh as after a process start and an ad without countdown, and
     * returns the main screen once the app reaches it.
     */
    public static MainActivity launchMain() {
        // Clears busy on the old manager before dropping it, so anything still holding that
        // instance sees it idle; nulling the field drops the old manager as a process start would.
        if (BleVehicleManager.instance != null) {
            BleVehicleManager.instance.busy = false;
        }
        BleVehicleManager.instance = null;
        // The earlier Car no longer receives writes or pairing requests.
        Car.current = null;
        try {
            // The location client is a static field, set to null by reflection.
            Field location = LocationHelper.class.getDeclaredField("client");
            location.setAccessible(true);
            location.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // No ad countdown, so the splash can leave at once.
        portal.adSeconds = 0;
        // The same six permissions PermissionUtil.requestStoragePermission asks for, so the
        // storage, location and Bluetooth checks there all return true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Goes through launch, including the guide if shown, and fails if the splash starts
        // anything but MainActivity.
        mainController = follow(launch(), MainActivity.class);
        MainActivity main = mainController.get();
        // Reports the main screen as both base and top of the only task, so code asking
        // ActivityManager which activity is in front finds this one.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = main.getComponentName();
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the main looper and its clock in step with real time until the condition holds. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idles first, so a condition already met returns at once without sleeping, and the
            // condition is checked at least once even with a zero timeout.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // Listing the portal's calls helps tell whether the app reached the server at all.
                throw new AssertionError("timed out waiting for " + what + (portal == null ? "" : "; portal calls: " + portal.calls));
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // After 25 ms of real sleep, the looper clock also moves 25 ms and runs what came due,
            // so delayed posts such as Car's 100 ms advertisements fire at about their real pace.
            ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 15000, condition);
    }

    /** Lets the app run for a while with nothing to wait for. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The extra 5 s keeps the timeout from firing before the wanted time has passed.
        waitFor("time to pass", ms + 5000, () -> System.currentTimeMillis() >= end);
    }

    /**
     * Android's part: the media player plays the app's clips, and when the app binds its own services
     * each is created and its binder handed to the caller. The push service is only there once its
     * broker is; until then it cannot be bound. The app's classes live on from test to test as in
     * one process, and FileHelper keeps the storage it saw first, so each phone gets that storage.
     */
    public static void provideServices(boolean push) throws IOException {
        if (storage == null) {
            storage = dataDir("storage");
        }
        // Points public external storage at the same directory on every call.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        // Destroys the previous start's services first, as if the old process had ended, and
        // empties the list before new ones are added.
        for (ServiceController<? extends Service> running : services) {
            running.destroy();
        }
        services.clear();
        // Every clip reports a 60 s duration and no preparation delay, so playback does not depend
        // on a real media file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // Declares Bluetooth LE support on the package manager, so feature checks for it succeed.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        provide(app, BluetoothService.class);
        provide(app, ScanService.class);
        if (!push) {
            // With push off, binding the push action fails as if no such service existed, and the
            // method stops before any MQTT setup.
            shadowOf(app).declareActionUnbindable("android.intent.action.push.mqtt");
            return;
        }
        // Each start is a phone of its own, so the push clients of earlier starts in this JVM, which
        // live on as no killed process would, keep their own MQTT client ids.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        provide(app, MqttService.class);
        Intent bind = new Intent("android.intent.action.push.mqtt").setPackage(app.getPackageName());
        // Built and created but not started; its binder is handed to whoever binds the push action
        // in this package.
        ServiceController<PushMessageService> pushService = Robolectric.buildService(PushMessageService.class, bind).create();
        services.add(pushService);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, PushMessageService.class), pushService.get().onBind(bind));
        // A connection can appear only when a broker is up; without one, the wait would end in a
        // timeout after 15 s.
        if (Broker.running()) {
            // The splash starts the push service well before the main screen binds it.
            waitFor("the push connection", () -> ConnectionRegistry.getInstance(app).getConnections().values().stream().anyMatch(Connection::isConnected));
        }
    }

    /** Installs another app on the phone, as the map apps the app hands navigation to. */
    public static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void provide(Application app, Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
        services.add(service);
        // Maps the explicit intent to this instance's binder, so a bind with it connects to the
        // service created here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
    }

    /** The user answers the permission dialog the activity opened, if any, with "allow". */
    public static void allowPermissions(Activity activity) {
        // Only the last request is answered; earlier ones stay unanswered, and with no request the
        // method does nothing.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Calls the result handler directly with the original request code (e.g. 4369 from
        // PermissionUtil.requestStoragePermission) and a granted result for each permission, in
        // request order.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Waits until the activity starts another one, then builds and shows that one as Android would.
     * Permission dialogs are the system's and are skipped here.
     */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        waitFor(expected.getSimpleName() + " to start", () -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            // Started intents without a component, such as implicit ones, are consumed and
            // skipped; each call pops its intent, so it is not seen again.
            while (next[0] != null && next[0].getComponent() == null) {
                next[0] = shadowOf(from).getNextStartedActivity();
            }
            return next[0] != null;
        });
        // An activity of another class fails the test, and the message names both classes.
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName() + ", not " + expected.getName());
        }
        // Builds the activity from the started intent, so it gets the extras the app put in, and
        // takes it through setup.
        return Robolectric.buildActivity(expected, next[0]).setup();
    }
}
