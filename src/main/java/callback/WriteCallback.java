package callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import ble.BleError;

/**
 * Result of a characteristic write to the pen (ble.GattWriter, ble.GattCallback): success once the whole packet is
 * written, or the error that ended it.
 */
public interface WriteCallback {
    void onError(BleError error);

    void onSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
