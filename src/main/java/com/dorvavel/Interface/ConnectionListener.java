/*
 * Callback pair an implementation receives when a connection opens or closes.
 */
package com.dorvavel.Interface;

public interface ConnectionListener {

    /**
     * 连接成功
     */
    public void onConnected();

    /**
     * 断开连接
     */
    public void onDisconnected();
}
