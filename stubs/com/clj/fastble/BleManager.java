// Stand-in for FastBle's com.clj.fastble.BleManager (BLE device access). A plain stand-in: no device is found or
// connected through it, so each request reports its failure to the caller's callback on the main thread.
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.scan.BleScanner;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BleManager {

    private static final BleManager INSTANCE = new BleManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** MACs of the devices a connect was started for and not yet removed by the caller. */
    private final Set<String> connectingMacs = new HashSet<>();

    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** The application the manager was set up for (Application.onCreate); null before that. */
    private android.app.Application application;

    /** Sets the manager up for the application; it still finds and connects no device. */
    public void init(android.app.Application application) {
        this.application = application;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** No device is ever connected through this stand-in. */
    public boolean isConnected(BleDevice bleDevice) {
        return false;
    }

    /** No device is ever connected through this stand-in. */
    public List<BleDevice> getAllConnectedDevice() {
        return Collections.emptyList();
    }

    /** Nothing to disconnect: no device is ever connected through this stand-in. */
    public void disconnect(BleDevice bleDevice) {
    }

    /** Reports the start, then a failure: the device is not reachable. */
    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        callback.onStartConnect();
        mainHandler.post(() -> callback.onConnectFail(bleDevice, notConnected(bleDevice)));
    }

    /** Connects by MAC address: reports the start, then a failure, as for a device. */
    public void connect(String mac, BleGattCallback callback) {
        connectingMacs.add(mac);
        connect(new BleDevice(getBluetoothAdapter().getRemoteDevice(mac), 0, null, 0L), callback);
    }

    /** Forgets a device whose connect has ended. */
    public void removeConnecting(BleDevice bleDevice) {
        if (bleDevice != null) {
            connectingMacs.remove(bleDevice.getMac());
        }
    }

    /** No link exists to tune, so the priority is never applied. */
    public boolean requestConnectionPriority(BleDevice bleDevice, int connectionPriority) {
        return false;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public void scan(BleScanCallback callback) {
        BleScanner.getInstance().scan(scanRule, callback);
    }

    public void cancelScan() {
        BleScanner.getInstance().stopLeScan();
    }

    /** Drops every connect in progress and stops the scan. */
    public void destroy() {
        connectingMacs.clear();
        cancelScan();
    }

    public void setMtu(final BleDevice bleDevice, int mtu, final BleMtuChangedCallback callback) {
        mainHandler.post(() -> callback.onSetMTUFailure(notConnected(bleDevice)));
    }

    public void notify(final BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        mainHandler.post(() -> callback.onNotifyFailure(notConnected(bleDevice)));
    }

    public void write(final BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, boolean split,
                      final BleWriteCallback callback) {
        mainHandler.post(() -> callback.onWriteFailure(notConnected(bleDevice)));
    }

    private static BleException notConnected(BleDevice bleDevice) {
        return new BleException(BleException.ERROR_CODE_NOT_CONNECTED,
                "device " + (bleDevice == null ? null : bleDevice.getMac()) + " is not connected");
    }
}
