/*
 * Handles one Bluetooth scan result during an OTA update and starts the DFU step once. The step
 * starts only when the found device has the fragment's address, ignoring case, and a name
 * containing "In DFU". The fragment's dfuStarted flag is shared by all results and stops repeats.
 * The step stops scanning, looks up the DFU device by upper-cased address, sets OTA state 2 and
 * starts a countdown of 30.
 */
package com.obnevio.ralverix.notebook;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import logging2.Logger2;

/**
 * OTA扫描回调：发现处于DFU模式的设备后开始DFU
 */
public final class DfuScanRunnable implements Runnable {

    public final BluetoothDevice device;
    public final RalveRixDetailFragment.DfuScanCallback scanCallback;

    public DfuScanRunnable(RalveRixDetailFragment.DfuScanCallback scanCallback, BluetoothDevice device) {
        this.scanCallback = scanCallback;
        this.device = device;
    }


    @Override
    public final void run() {

        RalveRixDetailFragment.DfuScanCallback scanCallback = this.scanCallback;
        BluetoothDevice device = this.device;

        Logger2.logDebug("【OTA】OTA Method2 扫描回调," +"scan result->" + device.getAddress()+
                "========" + scanCallback.getFragment().deviceAddress
                + "===" + device.getName());

        // A null device name fails this check, so unnamed devices are skipped even when the
        // address matches.
        if (device.getAddress().equalsIgnoreCase(scanCallback.getFragment().deviceAddress)
                && device.getName() != null && device.getName().contains("In DFU")
                && !scanCallback.getFragment().dfuStarted) {
            // Set before any further work, so a later matching result sees the flag and does
            // nothing.
            scanCallback.getFragment().dfuStarted = true;
            Logger2.logDebug("【OTA】OTA Method2 扫描回调,"+"find DFU device:"+device.getAddress());

            scanCallback.getFragment().otaManager.setDfuMode(scanCallback.getFragment().deviceAddress,true);

            scanCallback.getFragment().setScanning(false);

            // Without a default adapter, dfuDevice keeps whatever value it had before.
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                scanCallback.getFragment().dfuDevice = BluetoothAdapter.getDefaultAdapter()
                        .getRemoteDevice(scanCallback.getFragment().deviceAddress.toUpperCase());
            }
            // An exception from setting the state or starting the countdown is only logged, and
            // dfuStarted stays true.
            try {
                //设置OTA状态
                RalveRixDetailFragment.setOtaState(scanCallback.getFragment(), 2, "");
                RalveRixDetailFragment.startCountdown(scanCallback.getFragment(), 30);

                Logger2.logDebug("【OTA】OTA Method2 扫描回调 startDFU");
            } catch (Exception error) {
                Logger2.logError(error, "【OTA】OTA Method2 扫描回调 error");
            }
        }

    }
}
