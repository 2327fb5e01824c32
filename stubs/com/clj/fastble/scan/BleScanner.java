// Stand-in for FastBle's com.clj.fastble.scan.BleScanner: the one running scan. No radio is used, so a scan sees no
// device and ends with an empty result list when its time is up or when it is stopped.
package com.clj.fastble.scan;

import android.os.Handler;
import android.os.Looper;
import app.status.ScanState;
import com.clj.fastble.callback.BleScanCallback;
import java.util.Collections;

public class BleScanner {

    private static final BleScanner INSTANCE = new BleScanner();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable finishScan = this::stopLeScan;
    private ScanState scanState = ScanState.STATE_IDLE;
    private BleScanCallback callback;

    public static BleScanner getInstance() {
        return INSTANCE;
    }

    public ScanState getScanState() {
        return scanState;
    }

    /** Starts a scan that ends after the rule's time; a scan already running is ended first. */
    public void scan(BleScanRuleConfig rule, BleScanCallback callback) {
        if (scanState == ScanState.STATE_SCANNING) {
            stopLeScan();
        }
        this.callback = callback;
        scanState = ScanState.STATE_SCANNING;
        mainHandler.postDelayed(finishScan, rule.getScanTimeOut());
    }

    /** Ends the running scan and reports what it saw (nothing). */
    public void stopLeScan() {
        mainHandler.removeCallbacks(finishScan);
        if (scanState != ScanState.STATE_SCANNING) {
            return;
        }
        scanState = ScanState.STATE_IDLE;
        BleScanCallback finished = callback;
        callback = null;
        if (finished != null) {
            finished.onScanFinished(Collections.emptyList());
        }
    }
}
