/*
 * Gives PushInterface.Stub an implementation in which every operation does nothing, so a subclass
 * such as the binder in PushService overrides only what it needs.
 */
package com.torderix.kr.car.aidl;

import android.os.IBinder;

import com.torderix.kr.car.PushCallback;
import com.torderix.kr.car.PushInterface;
import com.torderix.kr.car.aidl.model.Message;

public class PushStub extends PushInterface.Stub {

    @Override
    public void registerCallback(PushCallback callback, String name) {
    }

    @Override
    public void broadcast(String message) {
    }

    @Override
    public void unregisterCallback(PushCallback callback) {
    }

    @Override
    public void registerClient(IBinder client, String name) {

    }

    @Override
    public void sendMessage(Message message) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void removeRandomClient() {

    }

    /**
     * Returns itself because the stub is the local Binder object that onBind hands out.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }
}
