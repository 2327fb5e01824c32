package callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Told by ble.GattCallback when a descriptor write (enabling a notification) succeeded.
 */
public interface DescriptorListener {
    void onDescriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
}
