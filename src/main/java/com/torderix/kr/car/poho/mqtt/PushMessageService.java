/*
 * Runs a bound Android service that keeps one MQTT connection and relays its traffic to clients
 * through the PushStub binder. onCreate builds the default model from MqttConfigFactory, connects,
 * and takes a partial wake lock. From then on, the first handle in clientHandles names the
 * connection that publish, reconnect, broadcast and onDestroy look up in ConnectionRegistry.
 * Connection results and received messages go to every registered PushCallback as numbered events
 * through broadcastToListeners, and each message is also sent as two app broadcasts. A lost
 * connection reconnects at once, while a failed connect retries every five seconds until the
 * service is destroyed.
 */
package com.torderix.kr.car.poho.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.torderix.kr.car.App;
import com.torderix.kr.car.PushCallback;
import com.torderix.kr.car.R;
import com.torderix.kr.car.aidl.PushStub;
import com.torderix.kr.car.aidl.model.Message;
import com.torderix.kr.car.poho.mqtt.internal.ConnectionRegistry;
import com.torderix.kr.car.poho.mqtt.internal.ReceivedMessageListener;
import com.torderix.kr.car.poho.mqtt.model.ConnectionModel;
import com.torderix.kr.car.poho.mqtt.model.ReceivedMessage;
import com.torderix.kr.car.poho.mqtt.model.Subscription;
import com.torderix.kr.car.push.PushReceiver;
import com.torderix.kr.car.utils.DeviceInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 *  监听 接收消息 的 服务
 */
public class PushMessageService extends Service {

    private ConnectionStatusListener propertyListener = new ConnectionStatusListener();
    /**
     * Filled by registerCallback; a recipient removes itself from this list when its binderDied
     * runs.
     */
    private CopyOnWriteArrayList<ClientDeathRecipient> deathRecipients = new CopyOnWriteArrayList<>();
    /**
     * RemoteCallbackList tracks callback binders across processes and drops those whose process
     * dies; kill in onDestroy unregisters all of them.
     */
    private RemoteCallbackList<PushCallback> remoteListeners = new RemoteCallbackList<>();
    /**
     * Handles of the connections made here, in creation order, and index 0 is the one every later
     * operation uses. The list is created in connectDefault, so it stays null until onCreate has
     * run.
     */
    private ArrayList<String> clientHandles;
    /**
     * Set to the subscription list of the connection last used by subscribe; each new Subscription
     * is added both through addNewSubscription and to this list.
     */
    private ArrayList<Subscription> subscriptions;
    /**
     * The binder given to bound clients. Each override calls the PushStub super method first, then
     * acts on this service's state.
     */
    private final PushStub binder = new PushStub() {
        @Override
        public void unregisterCallback(PushCallback listener) {
            super.unregisterCallback(listener);
            // 卸载 监听接口
            if (listener != null) {
                try {
                    // 卸载广播监听
                    boolean unregistered = remoteListeners.unregister(listener);
                    int N = remoteListeners.getRegisteredCallbackCount();
                    if (unregistered) {
                        App.getLogger().log("卸载成功" + unregistered + "---registerListener, current size:" + N);
                    } else {
                        App.getLogger().log("卸载失败" + unregistered + "---registerListener, current size:" + N);
                    }
                } catch (IllegalArgumentException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        @Override
        public void registerCallback(PushCallback listener, String clientHandler) {
            super.registerCallback(listener, clientHandler);
            IBinder binder = this;
            // A recipient is recorded on every call, whether or not listener is null, and the
            // binder it holds is this stub.
            final ClientDeathRecipient deathRecipient = new ClientDeathRecipient(binder, clientHandler);
            deathRecipients.add(deathRecipient);
            // 注册 订阅服务 监听接口
            if (listener != null) {
                try {
                    // 注册广播监听
                    remoteListeners.register(listener);
                    int N = remoteListeners.getRegisteredCallbackCount();
                    // Event 9 is sent to all listeners, including earlier ones, right after a
                    // registration.
                    broadcastToListeners(9, getString(R.string.mqtt_notify_connection), true);
                    App.getLogger().log("注册成功registerListener, current size:" + N);
                } catch (IllegalArgumentException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        @Override
        public void reset() {
            // reset goes through reconnect: if the first connection is up, it only reports event 1
            // again; otherwise it reports event 2 and connects again.
            super.reset();
            // 从新连接服务
            reconnect();
        }

        @Override
        public void sendMessage(Message message) {
            // 发布消息
            super.sendMessage(message);
            // A null message or null content is ignored; the content is published to a fixed
            // resource topic at QoS 1, not retained.
            if (message != null && message.getContent() != null) {
                publish(getString(R.string.mqtt_publish_message), message.getContent(), 1, false);
            }

        }

        @Override
        public void broadcast(String message) {
            super.broadcast(message);
            // The string from the client is used as a topic name, formatted through
            // R.string.mqtt_topic, and subscribed on the first connection; with no connection
            // handles nothing happens.
            try {
                // 订阅消息
                if (clientHandles != null && clientHandles.size() > 0) {
                    subscribe(message, clientHandles.get(0));
                    App.getLogger().log("添加订阅成功");
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };
    /**
     * Static, so one wake lock is shared by all instances; acquireWakeLock does nothing while one
     * is held.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Delayed reconnect attempts run on the main thread through this handler; onDestroy clears it.
     */
    private final Handler reconnectHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onDestroy and checked by the connect-failure path so that no retry is scheduled
     * afterwards; volatile so callbacks on other threads see the write.
     */
    private volatile boolean destroyed;

    public static void acquireWakeLock(Context context) {
        try {
            if (wakeLock == null) { // 如果当前没有 wakeLock 则新建一个
                PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                // acquire is called without a timeout, so the lock stays held until
                // releaseWakeLock.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, "WakeLock");
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void releaseWakeLock() {
        if (wakeLock != null) { // 释放当前持有的 wakeLock
            // Clearing the field lets the next acquireWakeLock create and acquire a fresh lock.
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Sends one event to every registered PushCallback. The codes used in this class are 1
     * connected, 2 connect failed, 3 connection lost, 4 message payload and 9 callback registered.
     * The method is synchronized because RemoteCallbackList allows one broadcast at a time.
     * finishBroadcast sits in finally so it always pairs with beginBroadcast, even when a callback
     * throws.
     */
    private synchronized void broadcastToListeners(int msgType, String content, boolean success) {
        try {
            int N = remoteListeners.beginBroadcast();
            for (int i = 0; i < N; i++) {
                PushCallback listener = remoteListeners.getBroadcastItem(i);
                if (listener != null) {
                    listener.onEvent(msgType, content, success);
                    App.getLogger().log(" 回调 信息监听接口:" + msgType);
                }
            }
        } catch (RemoteException e) {
            ThrowableExtension.printStackTrace(e);
            App.getLogger().log("Error while diffusing message to listener", e);
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
            App.getLogger().log("Error while diffusing message to listener", e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                remoteListeners.finishBroadcast();
                App.getLogger().log(" finishBroadcast  mRemoteListeners ");
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
                App.getLogger().log("Error while diffusing message to listener  finishBroadcast ", e);
            }
        }
    }

    /**
     * Builds the connect-result listener used by both connect and reconnect. On success it
     * subscribes the device-id topic, which is needed after every connect because sessions are
     * clean, and reports event 1. On failure it reports event 2 and, unless the service is
     * destroyed, schedules reconnect 5000 ms later.
     */
    private ActionListener createConnectListener(final Connection connection) {
        return new ActionListener(this, ActionListener.Action.CONNECT, connection, new String[]{connection.getId()}) {
            @Override
            public void onSuccess(IMqttToken token) {
                super.onSuccess(token);
                subscribe(DeviceInfo.getDeviceId(), connection.handle());
                broadcastToListeners(1,
                        getString(R.string.mqtt_notify_success), true);
                App.getLogger().log("连接成功");
            }

            @Override
            public void onFailure(IMqttToken token, Throwable throwable) {
                super.onFailure(token, throwable);
                broadcastToListeners(2,
                        getString(R.string.mqtt_notify_failure), false);
                // the next attempt waits, so an unreachable broker is not tried without pause
                if (!destroyed) {
                    reconnectHandler.postDelayed(PushMessageService.this::reconnect, 5000);
                }
                App.getLogger().log("连接失败");
            }
        };
    }

    private void subscribe(String topic, String clientHandler) {
        // topic arrives raw, for example the device id after a connect, and R.string.mqtt_topic
        // formats it into the full topic before subscribing at QoS 1.
        Connection c = ConnectionRegistry.getInstance(this).getConnections().get(clientHandler);
        subscriptions = c.getSubscriptions();
        if (c != null) {
            try {
                topic = getString(R.string.mqtt_topic, topic);
                // 订阅 固定的 topic
                Subscription subscription = new Subscription(topic, 1, c.handle(), true);
                c.addNewSubscription(subscription);
                subscriptions.add(subscription);
            } catch (MqttException e) {
                ThrowableExtension.printStackTrace(e);
                System.out.println("MqttException whilst subscribing: " + e.getMessage());
            }
        }
    }

    private void prepareConnection(ConnectionModel model) {
        // The handle joins a 10-character random prefix, the host and the client id, for example
        // "K3Z9QA0B1C-host-ANDROID_abc", so repeated host and client-id pairs still get distinct
        // handles.
        String clientHandle = RandomIdGenerator.randomString(RandomIdGenerator.defaultLength) + "-"
                + model.getServerHostName()
                + "-"
                + model.getClientId();
        model.setClientHandle(clientHandle);
        connect(model);
    }

    private void connectDefault() {
        // clientHandles is created here, and connect adds to it, so connect relies on this having
        // run first.
        clientHandles = new ArrayList<>();
        prepareConnection(MqttConfigFactory.createDefaultModel());
    }

    /**
     * The callback, trace handler and options are attached, and the connection is registered and
     * its handle recorded, all before connect is called. That order means callbacks fired by the
     * connect already find the Connection in ConnectionRegistry.
     */
    public void connect(ConnectionModel model) {
        String clientHandle = model.getClientHandle();

        // 建造一个 连接对象
        final Connection connection = getConnection(model);

        // 注册连接状态监听
        connection.registerChangeListener(propertyListener);
        // 更新连接状态为 连接中
        connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
        // 添加回调任务    连接失败 - 连接分发 - 接收推送
        connection.getClient().setCallback(new MqttCallbackHandler(this, clientHandle) {
            @Override
            public void connectionLost(Throwable throwable) {
                // super marks the connection DISCONNECTED first; reconnect then tries again at
                // once, without the five-second delay used after a failed connect.
                super.connectionLost(throwable);
                broadcastToListeners(3,
                        getString(R.string.mqtt_notify_lost), true);
                reconnect();
                App.getLogger().log("连接丢失后,进行重连");
            }
        });
        connection.getClient().setTraceCallback(new PahoServiceLogger());
        // 初始化 MqttConnectOptions 参数实体类
        MqttConnectOptions mqttConnectOptions = MqttConfigFactory.createConnectOptions(model, this);
        // The options are kept on the Connection so reconnect can reuse them, including any TLS
        // socket factory.
        connection.addConnectionOptions(mqttConnectOptions);
        ConnectionRegistry registry = ConnectionRegistry.getInstance(this);
        // 缓存连接  以便在任何地方 获取订阅/监听
        registry.addConnection(connection);
        // 记录当前有几个连接
        clientHandles.add(model.getClientHandle());

        // 监听接收到的消息
        connection.addReceivedMessageListener(new ReceivedMessageListener() {
            @Override
            public void onMessageReceived(ReceivedMessage value) {
                // 分发service 接收到的消息广播
                String msgContent = new String(value.getMessage().getPayload());
                // Each message goes to three places: binder callbacks as event 4, an
                // action.update.ui broadcast with extra "content", and PushReceiver with extra
                // "pushMsg". Separate try blocks keep one failure from stopping the others.
                try {
                    broadcastToListeners(4, msgContent, true);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction("action.update.ui");
                    // setPackage limits the action broadcast to receivers in this app.
                    intent.setPackage(getPackageName());
                    intent.putExtra("content", msgContent);
                    PushMessageService.this.sendBroadcast(intent);
                    PushMessageService.this.sendBroadcast(new Intent(PushMessageService.this, PushReceiver.class).putExtra("pushMsg", msgContent));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    App.getLogger().log("收到订阅消息广播异常");
                }
                App.getLogger().log("收到订阅消息" + msgContent);
            }
        });
        try {
            // connect returns at once, and the result arrives through the listener from
            // createConnectListener; an MqttException thrown right away is only printed and
            // schedules no retry.
            connection.getClient().connect(mqttConnectOptions, null, createConnectListener(connection));
        } catch (MqttException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private class ConnectionStatusListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (!(event.getPropertyName().equals("connectionStatus"))) {
                return;
            }
        }
    }

    public void publish(String topic, String message, int qos, boolean retained) {
        // Always publishes on the first connection, so connectDefault must have run.
        Connection c = ConnectionRegistry.getInstance(this).getConnections().get(clientHandles.get(0));

        String activityToken = getString(R.string.mqtt_publish_message);
        try {
            // The listener only logs the outcome, with the client id when a token is present.
            ActionListener listener = new ActionListener(this, ActionListener.Action.PUBLISH, c, new String[]{message, activityToken}) {
                @Override
                public void onSuccess(IMqttToken token) {
                    super.onSuccess(token);
                    App.getLogger().log("onSuccess：" + (token!=null?token.getClient().getClientId():""));
                }

                @Override
                public void onFailure(IMqttToken token, Throwable throwable) {
                    super.onFailure(token, throwable);
                    App.getLogger().log("onFailure：" + (token!=null?token.getClient().getClientId():""));
                }
            };
            // Payload bytes use the platform default charset.
            c.getClient().publish(topic, message.getBytes(), qos, retained, null, listener);
        } catch (MqttException e) {
            ThrowableExtension.printStackTrace(e);
            App.getLogger().log("Exception occurred during publish: " + e);
        }
    }


    public void reconnect() {
        // Reconnect does nothing to a live connection beyond reporting event 1. Otherwise it
        // reports event 2 and installs a new callback handler that handles a lost connection the
        // same way connect does. It then connects again with the stored options.
        Connection c = ConnectionRegistry.getInstance(this).getConnections().get(clientHandles.get(0));
        if (c.isConnected()) { //如果处于以连接状态
            // 广播连接成功
            broadcastToListeners(1,
                    getString(R.string.mqtt_notify_success), true);
        } else {
            // 广播连接失败
            broadcastToListeners(2,
                    getString(R.string.mqtt_notify_failure), false);

            // 添加回调任务    连接失败 - 连接分发 - 接收推送 - (重连->失败/分发)
            c.getClient().setCallback(new MqttCallbackHandler(this, c.handle()) {
                @Override
                public void connectionLost(Throwable throwable) {
                    super.connectionLost(throwable);
                    broadcastToListeners(3,
                            getString(R.string.mqtt_notify_lost), true);
                    reconnect();
                    App.getLogger().log("连接丢失后,进行重连");
                }
            });
            try {
                // The result comes back through a new connect listener, so a failure here
                // schedules the next attempt five seconds later.
                c.getClient().connect(c.getConnectionOptions(), null, createConnectListener(c));
            } catch (MqttException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

    }

    private Connection getConnection(ConnectionModel model) {
        String clientHandle = model.getClientHandle();
        // Only the handle, client id, host, port and TLS flag are taken from the model here; the
        // other fields reach Paho through MqttConnectOptions.
        Connection connection = Connection.createConnection(clientHandle, model.getClientId(),
                model.getServerHostName(), model.getServerPort(), this,
                model.isTlsConnection());
        return connection;
    }

    /**
     * Every bind returns the same stub, so all clients share this service's single connection.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // 返回 Binder 对象
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Setup errors are printed and the service keeps running; the wake lock is taken
            // either way.
            connectDefault();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        acquireWakeLock(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Callbacks are killed, destroyed is set and pending retries are removed before the
            // disconnect, so no delayed reconnect runs after teardown.
            remoteListeners.kill();
            releaseWakeLock();
            destroyed = true;
            reconnectHandler.removeCallbacksAndMessages(null);
            if (clientHandles != null && !clientHandles.isEmpty()) {
                Connection c = ConnectionRegistry.getInstance(this).getConnections().get(clientHandles.get(0));
                c.getClient().disconnect();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Pairs a binder with the client handle given at registration; binderDied removes the entry
     * from deathRecipients.
     */
    final class ClientDeathRecipient implements IBinder.DeathRecipient {
        public final IBinder binder;
        public final String clientHandle;

        public ClientDeathRecipient(IBinder binder, String clientHandle) {
            this.binder = binder;
            this.clientHandle = clientHandle;
        }

        @Override
        public void binderDied() {
            // indexOf and remove use equals, which is identity for this class, so only this exact
            // recipient is removed.
            if (deathRecipients.indexOf(this) >= 0) deathRecipients.remove(this);
            App.getLogger().log("客户端异常销毁");
        }
    }
}
