package callback;

import android.bluetooth.BluetoothGatt;

/**
 * Told by ble.GattCallback when a pen's GATT connection drops.
 */
public interface ConnectListener {
    void onDisconnected(BluetoothGatt gatt, int status, int newState);
}
