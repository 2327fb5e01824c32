/*
 * Handles one Bluetooth scan result in the firmware update flow. When the device's address matches
 * the owner's dfuFilePath ignoring case, its name contains "In DFU" and the owner's scanning flag
 * is clear, it sets that flag, connects the pen, stops the BLE scan, looks up the remote device,
 * and reports OTA step 2 with dialog progress 30.
 */
package com.obnevio.ralverix.notebook;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Objects;

import logging2.Logger2;

public final class DfuScanCallbackRunnable implements Runnable {
    public final BluetoothDevice device;
    public final RalveRixNotebookSelectorFragment.DfuScanner scanCallback;

    public DfuScanCallbackRunnable(RalveRixNotebookSelectorFragment.DfuScanner scanCallback, BluetoothDevice device) {
        this.scanCallback = scanCallback;
        this.device = device;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RalveRixNotebookSelectorFragment.DfuScanner scanner = this.scanCallback;
        BluetoothDevice bluetoothDevice = this.device;
        Objects.requireNonNull(scanner);
        Logger2.logInfo("【OTA】OTA Method2 扫描回调,scan result->" + bluetoothDevice.getAddress() + "========" + scanner.owner.dfuFilePath + "===" + bluetoothDevice.getName());
        // react only once, to the target pen advertising itself in DFU mode
        if (bluetoothDevice.getAddress().equalsIgnoreCase(scanner.owner.dfuFilePath) && bluetoothDevice.getName().contains("In DFU") && !scanner.owner.scanning) {
            // The flag is set before anything else, so later results for the same device fail the
            // check above.
            scanner.owner.scanning = true;
            Logger2.logInfo("【OTA】OTA Method2 扫描回调,find DFU device:" + bluetoothDevice.getAddress());
            RalveRixNotebookSelectorFragment ralveRixNotebookSelectorFragment = scanner.owner;
            ralveRixNotebookSelectorFragment.penConnectPresenter.connectPen(ralveRixNotebookSelectorFragment.dfuFilePath, true);
            scanner.owner.scanBle(false);
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                // The default adapter can be null where Bluetooth is absent. The address is
                // upper-cased because getRemoteDevice accepts only upper-case hex addresses.
                scanner.owner.targetDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(scanner.owner.dfuFilePath.toUpperCase());
            }
            // Any failure while reporting the OTA step or progress is logged and swallowed, so the
            // scan callback never throws from here.
            try {
                RalveRixNotebookSelectorFragment.sendOtaMessage(scanner.owner, 2, "");
                RalveRixNotebookSelectorFragment.setDialogProgress(scanner.owner, 30);
                Logger2.logInfo("【OTA】OTA Method2 扫描回调 startDFU");
            } catch (Exception e) {
                Logger2.logError(e, "【OTA】OTA Method2 扫描回调 error");
            }
        }
    }
}
