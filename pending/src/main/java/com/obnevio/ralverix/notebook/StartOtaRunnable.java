/*
 * Starts the OTA connection for a BLE device. It logs the step through the detail fragment, then
 * connects the device with the fragment's gattCallback, so later connection events arrive at that
 * callback.
 */
package com.obnevio.ralverix.notebook;

import com.clj.fastble.data.BleDevice;
import logging2.Logger2;

public final class StartOtaRunnable implements Runnable {
    public final RalveRixDetailFragment.OtaCallback callback;
    public final BleDevice device;

    public StartOtaRunnable(RalveRixDetailFragment.OtaCallback detailFragment, BleDevice bleDevice) {
        this.callback = detailFragment;
        this.device = bleDevice;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RalveRixDetailFragment.OtaCallback detailFragment = this.callback;
        BleDevice bleDevice = this.device;
        RalveRixDetailFragment.logStep(detailFragment.fragment, 10000, "start ota");
        bleDevice.connect(detailFragment.fragment.gattCallback);
        // Logged once connect has been called; connection results come later through gattCallback.
        Logger2.logDebug("【OTA】OTA Method3 onServicesDiscovered device:" + bleDevice.getAddress());
    }
}
