/*
 * UUID strings for the key's GATT service, its four characteristics and the client configuration
 * descriptor, written lowercase to match UUID.toString(). The two hex names are aliases of the
 * notify and the read characteristic, so code using them follows any change to those two.
 */
package com.dorvavel.ble;

/**
 * The vehicle key's GATT profile. Lowercase, because matching compares with UUID.toString().
 * Notifications and reads of the two hex characteristics arrive as compact hex.
 */
public class GattUuids {
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String READ_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String INDICATE_UUID = "0000fff3-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static final String PRIMARY_HEX_CHARACTERISTIC = NOTIFY_UUID;
    public static final String SECONDARY_HEX_CHARACTERISTIC = READ_UUID;
    /**
     * The standard 0x2902 descriptor, which a client writes to switch notifications or indications
     * on.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
