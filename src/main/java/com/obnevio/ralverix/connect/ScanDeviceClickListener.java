/*
 * Reacts to a tap on a row in the scanning fragment's device list. If the presenter is already
 * connected, it finishes binding. Otherwise, once Bluetooth is ready, it marks the presenter as
 * scanning, records the row's displayed name in PenConfig and asks to connect to that row's device
 * address. If the connect call is accepted, it spins the row's circle image.
 */
package com.obnevio.ralverix.connect;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevio.R;
import com.obnevio.ralverix.notebook.PenConfig;

class ScanDeviceClickListener implements AdapterView.OnItemClickListener {
    final RalveRixScanningFragment fragment;

    ScanDeviceClickListener(RalveRixScanningFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        if (this.fragment.scanningActivity.isPresenterConnected()) {
            RalveRixScanningFragment.completeBinding(this.fragment);
        } else if (this.fragment.scanningActivity.ensureBluetoothReady()) {
            this.fragment.scanningActivity.setPresenterScanning(true);
            String deviceAddress = this.fragment.deviceAdapter.getDevice(position).getAddress();
            // The name comes from the tapped row's TextView, while the address comes from the
            // adapter at the same position.
            PenConfig.getInstance().setPenName(true, ((TextView) view.findViewById(R.id.device_name)).getText().toString());
            if (this.fragment.scanningActivity.connectDevice(deviceAddress)) {
                this.fragment.animatedImage = (ImageView) view.findViewById(R.id.ralverix_scanning_circle);
                this.fragment.animatedImage.setVisibility(View.VISIBLE);
                this.fragment.scanAnimator = ObjectAnimator.ofFloat(fragment.animatedImage, "rotation", 0.0f, 360.0f);
                this.fragment.scanAnimator.setDuration(1000L);
                // A repeat count of -1 is ValueAnimator.INFINITE, so the one-second rotation loops
                // until scanAnimator is cancelled.
                this.fragment.scanAnimator.setRepeatCount(-1);
                this.fragment.scanAnimator.start();
            }
        }
    }
}
