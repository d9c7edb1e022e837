/*
 * Wraps one Paho Android client together with a handle, its connection status, its subscriptions
 * and its message listeners. ActionListener moves the status, and each change is announced to the
 * registered PropertyChangeListeners. Subscriptions go to the client before they are remembered.
 * An arriving message is wrapped once and passed to every listener, and each action is logged
 * under the handle.
 */
package com.torderix.kr.car.poho.mqtt;

import android.content.Context;

import com.torderix.kr.car.App;
import com.torderix.kr.car.poho.mqtt.internal.ReceivedMessageListener;
import com.torderix.kr.car.poho.mqtt.model.ReceivedMessage;
import com.torderix.kr.car.poho.mqtt.model.Subscription;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个 MQTT 连接：客户端、连接状态、订阅、收到消息的监听；操作记入日志
 */
public class Connection {
    public enum ConnectionStatus {CONNECTING, CONNECTED, DISCONNECTED}

    private final String clientHandle;
    private final String clientId;
    private final MqttAndroidClient client;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final ArrayList<Subscription> subscriptions = new ArrayList<>();
    private final List<ReceivedMessageListener> receivedMessageListeners = new ArrayList<>();
    /**
     * Starts as DISCONNECTED; only changeConnectionStatus moves it.
     */
    private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private MqttConnectOptions connectionOptions;

    private Connection(String clientHandle, String clientId, MqttAndroidClient client) {
        this.clientHandle = clientHandle;
        this.clientId = clientId;
        this.client = client;
    }

    public static Connection createConnection(String clientHandle, String clientId, String host, int port, Context context, boolean tlsConnection) {
        String uri = (tlsConnection ? "ssl://" : "tcp://") + host + ":" + port;
        return new Connection(clientHandle, clientId, new MqttAndroidClient(context, uri, clientId));
    }

    public String handle() {
        return clientHandle;
    }

    public String getId() {
        return clientId;
    }

    public MqttAndroidClient getClient() {
        return client;
    }

    public void changeConnectionStatus(ConnectionStatus connectionStatus) {
        ConnectionStatus old = status;
        status = connectionStatus;
        // PropertyChangeSupport sends no event when the old and new status are equal, so listeners
        // hear only real changes.
        changeSupport.firePropertyChange("connectionStatus", old, connectionStatus);
    }

    public void registerChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Whether the client is connected now. A second connect made while the first is still under way
     * fails without breaking the first, so the last status change alone cannot tell.
     */
    public boolean isConnected() {
        return client.isConnected();
    }

    /** The connection's trace of what it did, in the app's log. */
    public void addAction(String action) {
        // Prefixing the handle keeps lines from different connections apart in the shared log.
        App.getLogger().log(clientHandle + ": " + action);
    }

    public void addConnectionOptions(MqttConnectOptions options) {
        connectionOptions = options;
    }

    public MqttConnectOptions getConnectionOptions() {
        return connectionOptions;
    }

    public ArrayList<Subscription> getSubscriptions() {
        // Returns a copy, so callers can read the list but cannot change what is stored.
        return new ArrayList<>(subscriptions);
    }

    public void addNewSubscription(Subscription subscription) throws MqttException {
        // The subscribe call comes first, so a call that throws leaves the list unchanged, and the
        // list holds only topics whose subscribe call did not throw.
        client.subscribe(subscription.getTopic(), subscription.getQos());
        subscriptions.add(subscription);
    }

    public void addReceivedMessageListener(ReceivedMessageListener listener) {
        receivedMessageListeners.add(listener);
    }

    public void messageArrived(String topic, MqttMessage message) {
        // One wrapper is built, and that same object goes to every listener in the order the
        // listeners were added.
        ReceivedMessage received = new ReceivedMessage(topic, message);
        for (ReceivedMessageListener listener : receivedMessageListeners) {
            listener.onMessageReceived(received);
        }
    }
}
