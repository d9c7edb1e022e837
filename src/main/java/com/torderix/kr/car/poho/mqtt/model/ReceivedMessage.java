/*
 * Wraps one arrived MQTT message for listeners; only the message is kept, and the topic argument
 * is not stored.
 */
package com.torderix.kr.car.poho.mqtt.model;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 收到的消息
 */
public class ReceivedMessage {
    private final MqttMessage message;

    public ReceivedMessage(String topic, MqttMessage message) {
        this.message = message;
    }

    public MqttMessage getMessage() {
        return message;
    }
}
