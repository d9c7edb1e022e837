/*
 * Sends every Paho Android service trace callback to the Android error log under the caller's tag,
 * so debug, error and exception traces all appear at error level. PushMessageService installs it
 * on each client it creates.
 */
package com.torderix.kr.car.poho.mqtt;

import android.util.Log;

import org.eclipse.paho.android.service.MqttTraceHandler;

/**
 * Monitor the {@link org.eclipse.paho.android.service.MqttTraceHandler } and print
 * debug strings.
 */
class PahoServiceLogger implements MqttTraceHandler {

    /**
     * Prints a debug message
     * @param tag The tag to label the message with
     * @param message The debug message to display
     */
    @Override
    public void traceDebug(String tag, String message) {
        // Debug traces are also written at error level, like the other two methods.
        Log.e(tag,message);
    }

    /**
     * Prints a debug message
     * @param tag The tag to label the message with
     * @param message The debug message to display
     * @param exception The exceptional event to display
     */
    @Override
    public void traceException(String tag, String message, Exception exception) {
        Log.e(tag,message,exception);
    }

    /**
     * Prints a debug message
     * @param tag The tag to label the message with
     * @param message The exceptional event to display
     */
    @Override
    public void traceError(String tag, String message) {
        Log.e(tag,message);
    }

}
