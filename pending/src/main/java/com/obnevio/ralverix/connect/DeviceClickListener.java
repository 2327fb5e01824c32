/*
 * Forwards a click on one scanned-device row to the scanning fragment, passing that row's view and
 * the Bluetooth device it was built for.
 */
package com.obnevio.ralverix.connect;

import android.bluetooth.BluetoothDevice;
import android.view.View;

public final class DeviceClickListener implements View.OnClickListener {

    public final RalveRixScanningFragment.DeviceListAdapter owner;

    public final RalveRixScanningFragment.ViewHolder item;

    public final BluetoothDevice device;

    @Override
    public final void onClick(View v) {
        // Reaches the fragment through the adapter's field rather than holding a reference of its
        // own.
        owner.fragment.onDeviceClicked(item.itemView, device);
    }

    public DeviceClickListener(RalveRixScanningFragment.DeviceListAdapter owner,
            RalveRixScanningFragment.ViewHolder item, BluetoothDevice device) {
        this.owner = owner;
        this.item = item;
        this.device = device;
    }
}
