/*
 * Keeps one process-wide client that binds to the push service by intent action and package, then
 * registers the caller's PushCallback once the connection comes up. bind must run first: it stores
 * the callback and starts binding, and onServiceConnected later fills service, links a death
 * recipient and registers the callback under a generated name. send and reset reach the remote
 * interface only while service is set, and do nothing before connection or after the binder dies.
 * unbind undoes the registration and the binding. Remote errors are printed rather than thrown.
 */
package com.torderix.kr.car.aidl;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torderix.kr.car.App;
import com.torderix.kr.car.PushCallback;
import com.torderix.kr.car.PushInterface;
import com.torderix.kr.car.aidl.model.Message;
import com.torderix.kr.car.poho.mqtt.RandomIdGenerator;

/**
 * 推送服务的客户端：绑定服务端并注册回调
 */

public class PushClient {
    /**
     * Set in onServiceConnected and cleared to null by the death recipient or a disconnect; while
     * it is null, outgoing calls are dropped.
     */
    private PushInterface service;
    private static PushClient instance = new PushClient();
    /**
     * Holds the result of bindService, so unbind calls unbindService only after the system
     * accepted the bind.
     */
    private boolean bound = false;
    private PushCallback callback;

    public static PushClient getInstance() {
        return instance;
    }

    /**
     * Unlinks itself and drops the dead proxy, so later send and reset calls skip the remote call
     * instead of failing on it.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            if (service == null)
                return;
            service.asBinder().unlinkToDeath(deathRecipient, 0);
            service = null;
            App.getLogger().log("binder died. tname:" + Thread.currentThread().getName());
        }
    };

    /**
     * 定义与服务端做连接用来绑定服务端
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder b) {
            PushInterface iintf = PushInterface.Stub.asInterface(b);
            service = iintf;
            try {
                service.asBinder().linkToDeath(deathRecipient, 0);
                if (service != null)
                    if (callback != null)
                        // 连接上服务端之后应用的事件注册接口，用来接收服务端消息通知的
                        service.registerCallback(callback, RandomIdGenerator.randomString(RandomIdGenerator.defaultLength));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                if (service != null)
                    if (callback != null) {
                        service.unregisterCallback(callback);
                        App.getLogger().log("断开连接调用");
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared only after the unregister attempt, because that attempt needs the old
            // reference.
            service = null;
        }
    };

    private PushClient() {
    }

    public void unbind(Application app) {
        try {
            if (app != null && service != null) {
                // Unbinding needs a successful bind; the callback is unregistered only from a live
                // remote binder.
                if (bound) {
                    if (service.asBinder().isBinderAlive()) {
                        service.unregisterCallback(callback);
                    }
                    app.unbindService(connection);
                    bound = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定服务端
     *
     * @param app      用于绑定服务的 Application
     * @param callback 需要在客户端定义 回调函数 供客户端监听服务器消息
     */
    public void bind(final Application app, PushCallback callback) {
        // Stored before binding because registration happens later, asynchronously, in
        // onServiceConnected.
        this.callback = callback;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.push.mqtt");
        intent.setPackage("com.torderix.kr.car");

        // 绑定服务端
        bound = app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void send(Message msg) {

        try {
            if (service != null) {
                service.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        try {
            if (service != null)
                service.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
