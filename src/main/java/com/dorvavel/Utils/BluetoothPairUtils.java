/*
 * Reflection helpers that call BluetoothDevice bonding methods by name on the class passed in.
 */
package com.dorvavel.Utils;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射调用 BluetoothDevice 的隐藏方法
 */
public class BluetoothPairUtils {

    /**
     * getMethod finds public methods including inherited ones; reflection failures propagate to
     * the caller, unlike in setPairingPin.
     */
    static public boolean pairDevice(Class btClass,BluetoothDevice device)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(device);
    }
    public static boolean unpairDevice(Class btClass,BluetoothDevice device) throws
            IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Method removeBondMethod = btClass.getMethod("removeBond");
        return (Boolean) removeBondMethod.invoke(device);
    }
    public static boolean setPairingPin(Class btClass,BluetoothDevice device, String strPin)  {
        try {
            // getDeclaredMethod looks only at methods declared by btClass itself, so callers pass
            // device.getClass(); any failure is caught and reported as false.
            Method setPinMethod = btClass.getDeclaredMethod("setPin", byte[].class);
            // The PIN is encoded with the platform default charset.
            boolean returnValue = (Boolean) setPinMethod.invoke(device, strPin.getBytes());//输入配对密钥
            Log.e("returnValue", "" + returnValue);
            return returnValue;
        }catch (Exception s){
            s.printStackTrace();
        }
        return false;
    }
}
