// Stand-in for FastBle's com.clj.fastble.BleManager (BLE device access). A plain stand-in: no device is found or
// connected through it, so each request reports its failure to the caller's callback on the main thread.
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import java.util.Collections;
import java.util.List;

public class BleManager {

    private static final BleManager INSTANCE = new BleManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BleManager getInstance() {
        return INSTANCE;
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
