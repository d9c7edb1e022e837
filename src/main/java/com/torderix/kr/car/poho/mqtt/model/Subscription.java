/*
 * Immutable pair of a topic and a QoS used when subscribing; the constructor also takes a client
 * handle and a notification flag but keeps neither.
 */
package com.torderix.kr.car.poho.mqtt.model;

/**
 * 一个订阅：主题与服务质量
 */
public class Subscription {
    private final String topic;
    private final int qos;

    public Subscription(String topic, int qos, String clientHandle, boolean enableNotifications) {
        this.topic = topic;
        this.qos = qos;
    }

    public String getTopic() {
        return topic;
    }

    public int getQos() {
        return qos;
    }
}
