/*
 * Paho callback for one asynchronous connect or publish. A connect outcome moves the Connection to
 * CONNECTED or DISCONNECTED, and every outcome writes a line to the connection's log.
 */
package com.torderix.kr.car.poho.mqtt;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * 连接与发布操作的结果：更新连接状态并记录操作
 */
public class ActionListener implements IMqttActionListener {
    public enum Action {CONNECT, PUBLISH}

    private final Action action;
    private final Connection connection;
    /**
     * For PUBLISH, index 0 is logged as what was published and index 1 as where it went. CONNECT
     * never reads this array, so it may be null there.
     */
    private final String[] additionalArgs;

    public ActionListener(Context context, Action action, Connection connection, String[] additionalArgs) {
        this.action = action;
        this.connection = connection;
        this.additionalArgs = additionalArgs;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        if (action == Action.CONNECT) {
            connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
            connection.addAction("Client connected");
        } else {
            // Needs at least two entries here, while the failure path needs only one; fewer
            // entries make the access throw ArrayIndexOutOfBoundsException.
            connection.addAction("Published " + additionalArgs[0] + " to " + additionalArgs[1]);
        }
    }

    @Override
    public void onFailure(IMqttToken token, Throwable exception) {
        if (action == Action.CONNECT) {
            connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
            connection.addAction("Client failed to connect");
        } else {
            connection.addAction("Publish failed: " + additionalArgs[0]);
        }
    }
}
