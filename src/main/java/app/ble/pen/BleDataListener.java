/*
 * Callback contract for typed pen data notifications and errors.
 */
package app.ble.pen;

import android.bluetooth.BluetoothDevice;

public interface BleDataListener {

    void onNotify(BluetoothDevice ble, int type, byte[] dataBytes);

    void onError(ErrorMessage error);
}
