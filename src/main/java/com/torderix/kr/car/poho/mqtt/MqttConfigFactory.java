/*
 * Builds MQTT connection settings. createDefaultModel returns a ConnectionModel with fixed
 * defaults, taking the device id from DeviceInfo and the host from ApiRequest.
 * createConnectOptions turns such a model into Paho MqttConnectOptions. When the model asks for
 * TLS, the options get an SSLSocketFactory whose trust store is a BKS keystore read from the app
 * assets, so the broker certificate is checked against that store. The expected order is
 * createDefaultModel, then createConnectOptions with a Context that can open assets.
 */
package com.torderix.kr.car.poho.mqtt;

import android.content.Context;
import android.content.res.AssetManager;

import com.torderix.kr.car.network.ApiRequest;
import com.torderix.kr.car.poho.mqtt.model.ConnectionModel;
import com.torderix.kr.car.utils.DeviceInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class MqttConfigFactory {

    /**
     * Mqtt 参数实体
     */
    public static ConnectionModel createDefaultModel() {
        ConnectionModel model = new ConnectionModel();
        String clientId = DeviceInfo.getDeviceId();
        // The same device id becomes the last-will payload below, so id "abc" gives client id
        // "ANDROID_abc" and will message "ANDROID_abc".
        model.setClientId("ANDROID_" + clientId);
        // 配置服务器 IP
        model.setServerHostName(ApiRequest.getMqttHost());
        // 配置 服务器端口号
        model.setServerPort(8883);
        // With a clean session the broker keeps no subscriptions across connects, which is why
        // PushMessageService subscribes again each time a connect succeeds.
        model.setCleanSession(true);
        // 是否自动重连
        model.setAutomaticReconnect(true);
        // 用户名
        model.setUsername("");
        // 密码
        model.setPassword("");
        // The empty username and password above are skipped by createConnectOptions, so the
        // connect carries no credentials.
        model.setTlsServerKey("");
        model.setTlsClientKey("");
        // 连接超时
        model.setTimeout(Integer.parseInt("80"));
        // 心跳时间 秒
        model.setKeepAlive(Integer.parseInt("20"));
        // Both will topic and will message are non-empty, which createConnectOptions needs before
        // it sets a will; QoS 1 asks for at-least-once delivery of the will.
        model.setLwtTopic("ANDROID_WILL");
        model.setLwtMessage("ANDROID_" + clientId);
        model.setLwtQos(1);
        model.setLwtRetain(false);
        // 开启 TLS 连接
        model.setTlsConnection(true);

        return model;
    }

    /**
     * Returns a TLS socket factory whose trust managers come only from the certificates in the
     * given BKS keystore. The null key managers and null random source let the provider choose its
     * defaults. Any keystore, certificate, I/O or algorithm failure is rethrown as
     * MqttSecurityException, so callers handle a single exception type.
     */
    public static SSLSocketFactory createSocketFactory(InputStream bks, String password)
            throws MqttSecurityException {
        try {
            TrustManager[] trustManagers = null;
            KeyStore ks = KeyStore.getInstance("BKS");
            // password must be non-null. A wrong password makes load throw IOException, which is
            // then wrapped as MqttSecurityException.
            ks.load(bks, password.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(ks);
            trustManagers = tmf.getTrustManagers();

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, null);
            SSLSocketFactory sslSocketFactory = context.getSocketFactory();
            return sslSocketFactory;
        } catch (KeyStoreException | CertificateException
                | IOException | NoSuchAlgorithmException
                | KeyManagementException e) {
            throw new MqttSecurityException(e);
        }
    }


    /**
     * 创建 MqttConnectOptions
     */
    public static MqttConnectOptions createConnectOptions(ConnectionModel model, Context context) {
        MqttConnectOptions conOpt = new MqttConnectOptions();

        conOpt.setCleanSession(model.isCleanSession());
        conOpt.setAutomaticReconnect(model.isAutomaticReconnect());
        conOpt.setConnectionTimeout(model.getTimeout());
        conOpt.setKeepAliveInterval(model.getKeepAlive());

        // Each optional field is applied only when non-empty, so an empty string means Paho's
        // default is kept; the getters must not return null, since equals is called on their
        // result.
        if (!(model.getUsername().equals(""))) {
            conOpt.setUserName(model.getUsername());
        }

        if (!(model.getPassword().equals(""))) {
            conOpt.setPassword(model.getPassword().toCharArray());
        }


        // A will is set only when both topic and message are non-empty; the message bytes use the
        // platform default charset.
        if (!(model.getLwtTopic().equals("")) && !(model.getLwtMessage().equals(""))) {
            conOpt.setWill(model.getLwtTopic(), model.getLwtMessage().getBytes(),
                    model.getLwtQos(), model.isLwtRetain());
        }

        if (model.isTlsConnection()) {
            SSLSocketFactory sslSocketFactory = null;
            InputStream bks = null;
            try {
                AssetManager assetManager = context.getAssets();
                // The keystore is read from the app's assets under this fixed name.
                bks = assetManager.open("debug_mqtt.bks");
                sslSocketFactory = MqttConfigFactory.createSocketFactory(bks,
                        "YOUR_BKS_PASSWORD");
                conOpt.setSocketFactory(sslSocketFactory);
            } catch (IOException | MqttSecurityException e) {
                // On an asset or keystore failure the error is only printed, and the options are
                // returned without a custom socket factory.
                ThrowableExtension.printStackTrace(e);
            }
        }

        return conOpt;
    }
}
