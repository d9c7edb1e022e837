/*
 * Parallel address tables, one per environment: ApiRequest.hostIndex picks the same slot from
 * each, so all three arrays must keep the same length and order.
 */
package com.torderix.kr.car.network;

public interface ServerAddresses {
    String[] mqttHosts = {"prod-mqtt.broker-host.example", "192.168.4.144", "203.0.113.10"};
    String[] apiBaseUrls = {"http://prod.portal-host.example/service-portal/api", "http://dev.portal-host.example:81/service-portal/api", "http://demo.portal-host.example/service-portal/api"};
    String[] fileServerUrls = {"https://records.example/bluetooth", "http://203.0.113.20:9002", "http://203.0.113.20:9002"};
}
