/*
 * Plain holder of the settings for one MQTT connection: identity, broker host and port, session
 * and reconnect flags, credentials, timing, the lwt settings and the TLS options. Setters store
 * values as given, without checks. Unset fields keep the Java defaults of null strings, 0 numbers
 * and false flags, so a model that never had setServerPort called reports port 0.
 */
package com.torderix.kr.car.poho.mqtt.model;

/**
 * MQTT 连接参数
 */
public class ConnectionModel {
    private String clientHandle;
    private String clientId;
    private String serverHostName;
    private int serverPort;
    private boolean cleanSession;
    private boolean automaticReconnect;
    private String username;
    private String password;
    /**
     * timeout, keepAlive and lwtQos hold whatever number was set; this class fixes no unit and no
     * range.
     */
    private int timeout;
    private int keepAlive;
    private String lwtTopic;
    private String lwtMessage;
    private int lwtQos;
    private boolean lwtRetain;
    private boolean tlsConnection;
    private String tlsServerKey;
    private String tlsClientKey;

    public String getClientHandle() {
        return clientHandle;
    }

    public void setClientHandle(String clientHandle) {
        this.clientHandle = clientHandle;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getServerHostName() {
        return serverHostName;
    }

    public void setServerHostName(String serverHostName) {
        this.serverHostName = serverHostName;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public boolean isAutomaticReconnect() {
        return automaticReconnect;
    }

    public void setAutomaticReconnect(boolean automaticReconnect) {
        this.automaticReconnect = automaticReconnect;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    public String getLwtTopic() {
        return lwtTopic;
    }

    public void setLwtTopic(String lwtTopic) {
        this.lwtTopic = lwtTopic;
    }

    public String getLwtMessage() {
        return lwtMessage;
    }

    public void setLwtMessage(String lwtMessage) {
        this.lwtMessage = lwtMessage;
    }

    public int getLwtQos() {
        return lwtQos;
    }

    public void setLwtQos(int lwtQos) {
        this.lwtQos = lwtQos;
    }

    public boolean isLwtRetain() {
        return lwtRetain;
    }

    public void setLwtRetain(boolean lwtRetain) {
        this.lwtRetain = lwtRetain;
    }

    public boolean isTlsConnection() {
        return tlsConnection;
    }

    public void setTlsConnection(boolean tlsConnection) {
        this.tlsConnection = tlsConnection;
    }

    /**
     * The two TLS keys have setters only, so they can be stored but not read back through this
     * class.
     */
    public void setTlsServerKey(String tlsServerKey) {
        this.tlsServerKey = tlsServerKey;
    }

    public void setTlsClientKey(String tlsClientKey) {
        this.tlsClientKey = tlsClientKey;
    }
}
