/*
 * Answers Bluetooth pairing-request broadcasts by entering a PIN stored under the matchCode
 * preference, then announces success with an action_bluttoothService broadcast carrying
 * isSucess=true.
 */
package com.dorvavel.Utils;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class BluetoothConnectActivityReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
            BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int type = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT",
                    BluetoothDevice.ERROR);
            // Aborted before any check, so even the variants this receiver then ignores stop
            // reaching lower-priority receivers of an ordered broadcast.
            abortBroadcast();
            try {
                if (type != 0)// 只处理 PIN 码配对
                    return;
                // An empty stored code shows a toast instead; a failed setPin sends nothing, so
                // listeners hear only of success. Exceptions are printed and dropped.
                if (!PrefsUtils.getValue(context, "matchCode", "").toString().equals("")){
                    boolean m=  BluetoothPairUtils.setPairingPin(btDevice.getClass(),btDevice, PrefsUtils.getValue(context, "matchCode", "").toString());
                    if(m){
                        Intent intent1=new Intent("action_bluttoothService");
                        intent1.putExtra("isSucess", true);
                        context.sendBroadcast(intent1);
                    }

                }else{
                    Toast.makeText(context,"获取配对码失败！无法进行连接", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
