/*
 * Does no work beyond holding a partial wake lock, which it acquires in onCreate and releases in
 * onDestroy, so the CPU keeps running while the service lives.
 */
package com.dorvavel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

public class TimeService extends Service {
    private PowerManager.WakeLock wakeLock;

    public TimeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is used only by starting it.
        return null;
    }

    @Override
    public void onCreate() {
        // The lock is taken with no timeout, so it stays held until onDestroy.
        if (wakeLock == null) {
            // 获取电源管理器对象
            PowerManager pm = (PowerManager) this
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm
                    .newWakeLock(
                            PowerManager.ON_AFTER_RELEASE
                                    | PowerManager.PARTIAL_WAKE_LOCK, this
                                    .getClass().getCanonicalName());
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defers to Service's default return value, which decides whether the system restarts the
        // service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }
}
