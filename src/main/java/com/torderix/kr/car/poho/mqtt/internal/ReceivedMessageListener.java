/*
 * Callback that Connection.messageArrived calls on each registered listener for every arriving
 * message.
 */
package com.torderix.kr.car.poho.mqtt.internal;

import com.torderix.kr.car.poho.mqtt.model.ReceivedMessage;

public interface ReceivedMessageListener {
    void onMessageReceived(ReceivedMessage message);
}
