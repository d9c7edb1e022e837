/*
 * Lazily created, process-wide map from a connection's handle to its Connection, so other code can
 * look a connection up by handle.
 */
package com.torderix.kr.car.poho.mqtt.internal;

import android.content.Context;

import com.torderix.kr.car.poho.mqtt.Connection;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的连接表，按 clientHandle 保存
 */
public class ConnectionRegistry {
    private static ConnectionRegistry instance;
    private final Map<String, Connection> connections = new HashMap<>();

    /**
     * Synchronized so that two threads cannot each create a registry on first use.
     */
    public static synchronized ConnectionRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionRegistry();
        }
        return instance;
    }

    public Map<String, Connection> getConnections() {
        // Returns the live map, not a copy: changes made through it change the registry.
        return connections;
    }

    public Connection getConnection(String handle) {
        return connections.get(handle);
    }

    public void addConnection(Connection connection) {
        // A second connection with the same handle replaces the first; getConnection returns null
        // for an unknown handle.
        connections.put(connection.handle(), connection);
    }
}
