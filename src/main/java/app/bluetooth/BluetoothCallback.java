/*
 * Listener that BluetoothService.bind hands to the bound service for incoming text, file and
 * response bytes.
 */
package app.bluetooth;

public interface BluetoothCallback {

    void onTextReceived(String data);

    void onFileDataReceived(byte[] fileData);

    void onResponseReceived(byte[] data);
}
