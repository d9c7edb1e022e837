/*
 * Receives Paho client callbacks for one connection and passes them to the Connection that
 * ConnectionRegistry holds under the handle given at construction. A lost connection is logged,
 * recorded as an action, and sets the connection to DISCONNECTED. An arriving message goes to the
 * Connection first and is then written to its action trace as a formatted string. Delivery
 * completion is ignored. Subclasses extend connectionLost, as PushMessageService does to start a
 * reconnect.
 */
package com.torderix.kr.car.poho.mqtt;

import android.content.Context;
import android.util.Log;

import com.torderix.kr.car.R;
import com.torderix.kr.car.poho.mqtt.internal.ConnectionRegistry;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 连接回调
 */
class MqttCallbackHandler implements MqttCallback {

    /** {@link Context} for the application used to format and import external strings**/
    private final Context context;
    
    /** {@link String} ID for the MQTT client**/
    private final String clientHandle;

    /**
     * Creates an <code>MqttCallbackHandler</code> object
     * @param context The application's context
     * @param clientHandle The handle to a {@link Connection} object
     */
    public MqttCallbackHandler(Context context, String clientHandle) {
        this.context = context;
        this.clientHandle = clientHandle;
    }

    /**
     * @see org.eclipse.paho.client.mqttv3.MqttCallback#connectionLost(Throwable)
     */
    @Override
    public void connectionLost(Throwable cause) {
        // Only a non-null cause is handled; with a null cause the connection status is left as it
        // was.
        if (cause != null) {

            Log.d("MqttCallbackHandler","Connection Lost: " + cause.getMessage());

            // Get connection object associated with this object
            ConnectionRegistry ss = ConnectionRegistry.getInstance(context);
            // The Connection is looked up on every callback rather than once at construction, so
            // the handler uses whatever is registered under clientHandle at that moment.
            Connection connection = ss.getConnection(clientHandle);

            connection.addAction("Connection Lost");
            
            connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        }
        
    }

    /**
     * @see org.eclipse.paho.client.mqttv3.MqttCallback#messageArrived(java.lang.String, org.eclipse.paho.client.mqttv3.MqttMessage)
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // Get connection object associated with this object
        ConnectionRegistry ss = ConnectionRegistry.getInstance(context);
        Connection connection = ss.getConnection(clientHandle);
        // The Connection is told first, so its received-message listeners run before the trace
        // entry below is added.
        connection.messageArrived(topic, message);

        //  Create arguments to format message arrived
        // notification string
        String[] args = new String[2];
        // The payload is decoded with the platform default charset; for topic "a/b" at QoS 1, not
        // retained, args[1] becomes "a/b;qos:1;retained:false".
        args[0] = new String(message.getPayload());
        args[1] = topic + ";qos:" + message.getQos() + ";retained:" + message.isRetained();

        Log.e("MqttCallbackHandler",context.getString(R.string.messageRecieved, args[0], args[1]));

        // Update the Connection's client trace
        connection.addAction(context.getString(R.string.messageRecieved, args[0], args[1]));

    }

    /**
     * Publish completion is not tracked here; PushMessageService logs it through the
     * ActionListener it passes to publish.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }
}
