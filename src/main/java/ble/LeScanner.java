/*
 * Runs a BLE scan through the default adapter's BluetoothLeScanner, with this object as the
 * ScanCallback, and stops it after a timeout posted on the main looper. Each result whose record
 * passes HexUtils.hasFfMarker is reported to the listener, then its advertising record is parsed
 * to store one byte per device address. stopScan clears the listener, so after a stop or a timeout
 * no further results are reported until setListener is called again.
 */
package ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import app.usb.HexUtils;
import app.usb.LogUtils;

/**
 * 蓝牙框架的扫描封装类
 */
@SuppressLint("NewApi")
public class LeScanner extends ScanCallback {

    private BluetoothLeScanner scanner;
    private ScanListener listener;
    private int timeoutMs = 10000;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps an upper-cased device address to byte 11 of that device's 16-byte 0xFF advertising
     * structure.
     */
    private HashMap<String, Byte> devices = new HashMap<>();

    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            onTimeout();
        }
    };

    public LeScanner(int timeoutMs, ScanListener listener) {
        this.timeoutMs = timeoutMs;
        this.listener = listener;
        initScanner();
    }

    /**
     * The listener gets the timeout error before stopScan clears it.
     */
    void onTimeout() {
        String tag = LogUtils.EMPTY;
        if (listener != null) {
            listener.onError(new BleError("扫描超时"));
        }

        stopScan();
    }

    /**
     * Walks the record as length-type-data structures, where len counts the type byte plus the
     * data, so it is decremented to the data length. Example: bytes 11 FF followed by 16 data
     * bytes give len 17, then 16, and data byte 11 is stored for the device.
     */
    private void parseScanRecord(ScanResult result) {
        byte[] scanRecord = result.getScanRecord().getBytes();
        byte len, type;

        ByteBuffer buf = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);

        // More than two bytes must remain to read a length and a type; a zero length ends the
        // walk.
        while (buf.remaining() > 2) {
            len = buf.get();
            if (len == 0)
                break;
            type = buf.get();

            len--;
            switch (type) {
                case (byte) 0xFF:
                    // Any 0xFF record whose data is not exactly 16 bytes, or is truncated, ends parsing.
                    if (len != 16 || buf.remaining() < 16)
                        return;
                    byte[] idBytes = new byte[16];
                    for (int i = 0; i < idBytes.length; ++i) {
                        idBytes[i] = buf.get();
                        if (i == 11) {
                            devices.put(result.getDevice().getAddress().toUpperCase(), ((Byte) idBytes[11]).byteValue());
                        }
                    }
                    // Resetting len stops the skip step below from moving past data already read.
                    len = 0;
                    break;
                default:
                    break;
            }
            if (len > 0) {
                // Other structures' data is skipped, but parsing stops if the skip would go past
                // position 62.
                if (buf.position() + len > 62)
                    return;
                buf.position(buf.position() + len);
            }
        }
    }

    private void initScanner() {
        if (scanner == null) {
            scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        }
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * The timeout is posted only for a positive timeoutMs. If getBluetoothLeScanner returned null,
     * neither the scan nor the timeout starts.
     */
    public void startScan() {
        initScanner();
        String tag = LogUtils.EMPTY;
        if (scanner == null) {
            return;
        }
        scanner.startScan(this);
        if (timeoutMs > 0) {
            handler.postDelayed(timeoutTask, timeoutMs);
        }
    }

    public void stopScan() {
        String tag = LogUtils.EMPTY;
        // The listener is cleared first, so results that arrive afterwards are dropped. The
        // scanner is told to stop only while the adapter is enabled.
        listener = null;
        initScanner();
        handler.removeCallbacks(timeoutTask);
        if (scanner == null) {
            return;
        }
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            scanner.stopScan(this);
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);

        try {
            // The listener runs before parsing, so the devices map may not yet hold this device's
            // byte. A null scan record throws NullPointerException, which is caught and ignored.
            if (HexUtils.hasFfMarker(result.getScanRecord().getBytes())) {
                if (listener != null) {
                    listener.onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }
                parseScanRecord(result);
            }

        } catch (NullPointerException e) {
            String error = e.toString();
            String tag = LogUtils.EMPTY;
        }
    }

    public interface ScanListener {
        void onDeviceFound(BluetoothDevice device, int rssi, byte[] advertisement);

        void onError(BleError message);
    }
}
