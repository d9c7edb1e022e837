package com.torderix.kr.car;

import com.torderix.kr.car.PushCallback;
import com.torderix.kr.car.aidl.model.Message;

// 推送服务接口
interface PushInterface {
    void registerCallback(PushCallback callback, String name);
    void unregisterCallback(PushCallback callback);
    void registerClient(IBinder client, String name);
    void sendMessage(in Message message);
    void broadcast(String message);
    void reset();
    void removeRandomClient();
}
