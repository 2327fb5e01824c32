// Stand-in for the smart pen SDK's agent (app.ble.pen.PenCommAgent, the pen maker's BLE SDK, which no
// registry serves; the first commit holds only its GATT callback, app/ble/pen/BleGattCallback.java).
// Without the SDK no pen is ever found: a scan runs for the time asked and then tells the listener
// onError, as the SDK does when its scan ends empty (at once when Bluetooth is off or missing). No pen
// is ever connected, so the offline-data calls have no pen to ask and only log that.
package app.ble.pen;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PenCommAgent {

    private static final String TAG = "PenCommAgent";

    private static volatile PenCommAgent instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Ends the running scan; null when no scan runs. */
    private Runnable scanEnd;

    private PenCommAgent() {
    }

    /** The one agent of the process (the SDK keeps the application for its Bluetooth calls). */
    public static PenCommAgent getInstance(Application application) {
        if (instance == null) {
            synchronized (PenCommAgent.class) {
                if (instance == null) {
                    instance = new PenCommAgent();
                }
            }
        }
        return instance;
    }

    /**
     * Scans for pens for scanMillis. No pen is found: once the time is up the listener hears
     * onError("扫描超时"); with Bluetooth off or missing it hears onError at once. A new scan ends
     * the previous one without a report.
     */
    public void startScan(int scanMillis, final BleDataListener listener) {
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.w(TAG, "startScan: Bluetooth is off or missing");
            if (listener != null) {
                listener.onError(new ErrorMessage("蓝牙未开启"));
            }
            return;
        }
        Log.i(TAG, "startScan for " + scanMillis + " ms");
        scanEnd = new Runnable() {
            @Override
            public void run() {
                scanEnd = null;
                Log.i(TAG, "scan ended: no pen found");
                if (listener != null) {
                    listener.onError(new ErrorMessage("扫描超时"));
                }
            }
        };
        handler.postDelayed(scanEnd, Math.max(0, scanMillis));
    }

    /** Ends a running scan; its listener hears nothing more. */
    public void stopScan() {
        if (scanEnd != null) {
            handler.removeCallbacks(scanEnd);
            scanEnd = null;
            Log.i(TAG, "stopScan");
        }
    }

    /** Stops what the agent is doing for the pen: the scan, and an offline transfer (none runs without a pen). */
    public void cancel() {
        stopScan();
        logNoPen("cancel");
    }

    /** Asks the pen to delete its stored (offline) strokes: no pen is connected. */
    public void clearOfflineData() {
        logNoPen("clearOfflineData");
    }

    /** Asks the pen for its stored strokes (withProgress: report the transfer's progress): no pen is connected. */
    public void requestOfflineData(boolean withProgress) {
        logNoPen("requestOfflineData(" + withProgress + ")");
    }

    /** Tells the pen to go on sending stored strokes: no pen is connected. */
    public void syncOfflineData() {
        logNoPen("syncOfflineData");
    }

    /** Asks the pen how many stored strokes it holds, to start the offline transfer: no pen is connected. */
    public void startOfflineData() {
        logNoPen("startOfflineData");
    }

    private void logNoPen(String call) {
        Log.i(TAG, call + ": no pen connected");
    }
}
