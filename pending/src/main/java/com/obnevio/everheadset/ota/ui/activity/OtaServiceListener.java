/*
 * Receives the Bluetooth profile proxy and, for each connected device, copies its name and address
 * into the activity, looks up the matching device object, shows both values and logs them. With no
 * connected device it shows a fixed pairing prompt in the address field and "--" as the name.
 * Disconnection only logs and shows a toast with the profile number.
 */
package com.obnevio.everheadset.ota.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.util.Log;
import android.widget.Toast;

import bluetooth.BluetoothDeviceHelper;

import java.util.Iterator;
import java.util.List;

class OtaServiceListener implements BluetoothProfile.ServiceListener {

    final OtaActivity activity;

    OtaServiceListener(OtaActivity activity) {
        this.activity = activity;
    }

    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        Log.i(this.activity.tag, "onServiceConnected: +++++++++++");
        List devices;
        // A null list and an empty list both take the else branch.
        if ((devices = proxy.getConnectedDevices()) != null && devices.size() > 0) {
            Iterator iterator = devices.iterator();

            // Each device overwrites the same activity fields, so with several connected devices
            // the last one in the list is what remains.
            while(iterator.hasNext()) {
                BluetoothDevice device = (BluetoothDevice)iterator.next();
                this.activity.setDeviceName(device.getName());
                this.activity.setDeviceAddress(device.getAddress());
                this.activity.device = BluetoothDeviceHelper.getDevice(this.activity, device.getAddress().toString());
                this.activity.showDeviceName(device.getName());
                this.activity.showDeviceAddress(device.getAddress());
                this.activity.writeLog("getConnectBtDetails", "mDevice" + this.activity.device + "," + device.getAddress());
            }
        } else {
            this.activity.showDeviceAddress("请在手机端和耳机配对，以使用相应功能");
            this.activity.showDeviceName("--");
        }

    }

    public void onServiceDisconnected(int profile) {
        Log.i(this.activity.tag, "onServiceDisconnected: ++++++");
        // Duration 0 is Toast.LENGTH_SHORT; the empty-string prefix turns the int profile into
        // text.
        Toast.makeText(this.activity, "" + profile, 0).show();
    }

}
