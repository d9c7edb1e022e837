/*
 * Bound push service that keeps a registry of named clients and a RemoteCallbackList of listener
 * callbacks. Clients reach it through the PushStub returned by onBind. Registering a client or
 * randomly removing one notifies every registered callback with pid -1, the client name and
 * whether it became active. reset and sendMessage only defer to PushStub. onDestroy kills the
 * callback list.
 */
package com.torderix.kr.car.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.torderix.kr.car.App;
import com.torderix.kr.car.PushCallback;
import com.torderix.kr.car.aidl.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PushService extends Service {

    /**
     * Plain list of registered clients; entries leave it through removeRandomClient or
     * ClientRecord.binderDied.
     */
    private List<ClientRecord> clients = new ArrayList<ClientRecord>();
    /**
     * RemoteCallbackList matches callbacks by their binder, so a callback that the same client
     * unregisters is found again across IPC.
     */
    private RemoteCallbackList<PushCallback> callbacks = new RemoteCallbackList<PushCallback>();

    private final PushStub binder = new PushStub() {

        @Override
        public void reset() {
            super.reset();
        }

        // 客户端注册：记录客户端并通知已注册的回调
        @Override
        public void registerClient(IBinder binder, final String name) {
            super.registerClient(binder, name);
            ClientRecord record = new ClientRecord(binder, name);
            clients.add(record);
            // notify
            notifyCallbacks(-1, name, true);
            App.getLogger().log(clients.size());
        }

        @Override
        public void sendMessage(Message message) {
            super.sendMessage(message);
        }

        @Override
        public void unregisterCallback(PushCallback event) {
            super.unregisterCallback(event);
            callbacks.unregister(event);
            App.getLogger().log("卸载绑定");
        }

        @Override
        public void registerCallback(PushCallback event, String name) {
            super.registerCallback(event, name);
            // 注册回调
            callbacks.register(event);
            App.getLogger().log("注册成功");
        }

        @Override
        public void removeRandomClient() {
            super.removeRandomClient();
            Random random = new Random();
            // nextInt needs a positive bound, so with no client registered there is none to remove.
            if (clients.isEmpty()) {
                return;
            }
            // Picks an index in [0, size). With three clients it is 0, 1 or 2, and that client is
            // announced inactive before it is dropped.
            int len = random.nextInt(clients.size());
            App.getLogger().log(len);
            notifyCallbacks(-1, clients.get(len).name, false);
            clients.remove(len);
        }
    };


    /**
     * beginBroadcast and finishBroadcast must stay paired or the next beginBroadcast fails. A
     * RemoteException from one callback is printed and the loop goes on to the rest.
     */
    private void notifyCallbacks(int pid, String pkgName, boolean active) {
        int len = callbacks.beginBroadcast();
        for (int i = 0; i < len; i++) {
            try {
                App.getLogger().log("通知回调:" + callbacks.getBroadcastItem(i).toString());
                callbacks.getBroadcastItem(i).onEvent(pid, pkgName, active);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    final class ClientRecord implements IBinder.DeathRecipient {
        public final IBinder binder;
        public final String name;

        public ClientRecord(IBinder b, String n) {
            binder = b;
            name = n;
        }

        @Override
        public void binderDied() {
            // Removal uses equals, which ClientRecord does not override, so only this exact record
            // is removed.
            if (clients.indexOf(this) >= 0)
                clients.remove(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        callbacks.kill();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
