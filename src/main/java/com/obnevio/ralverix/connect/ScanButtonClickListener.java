/*
 * Gates the start of a scan from the intro screen behind three checks, in order: Bluetooth on, the
 * nearby permission, and, below API 31, the GPS provider. Each failed check shows a dialog from
 * the fragment's activity and stops the scan for that click. When Bluetooth is off, the later
 * checks are skipped. The fragment's startScanning runs only when every check passes.
 */
package com.obnevio.ralverix.connect;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;

import com.clj.fastble.utils.EvernoteUtils;
import com.obnevio.R;
import com.obnevio.ralverix.activity.RalveRixScanIntroActivity;
import com.obnevio.ralverix.activity.ScanIntroClickListener;
import com.obnevio.ralverix.activity.ScanIntroDismissListener;

class ScanButtonClickListener implements View.OnClickListener {
    final RalveRixScanIntroFragment fragment;

    ScanButtonClickListener(RalveRixScanIntroFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // 先检查权限
        // 蓝牙
        BluetoothAdapter bluetoothAdapter;
        // A null default adapter is treated the same as Bluetooth being off.
        boolean bluetoothOK = (bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()) != null
                && bluetoothAdapter.isEnabled();
        if (!bluetoothOK) {
            // After this dialog the method still runs to the end, but bluetoothOK stays false, so
            // nothing else is checked or started.
            fragment.activity.betterShowDialog(6457);
        }
        // 位置权限
        boolean locationOK = true;
        if (bluetoothOK) {
            if (!EvernoteUtils.hasNearbyPermission()) {
                // When hasNearbyPermission() fails, versions below API 31 show a settings dialog and later ones
                // call showPermissionDialog. Either way, no scan starts on this click.
                if (Build.VERSION.SDK_INT < 31) {
                    RalveRixScanIntroActivity activity = fragment.activity;
                    new AlertDialog.Builder(activity)
                            .setMessage(R.string.everscan_location_goto_setting)
                            .setPositiveButton(R.string.yes,
                                    new ScanIntroClickListener(activity, 0))
                            .setNegativeButton(R.string.cancel, ScanIntroDismissListener.instance)
                            .show();
                } else {
                    EvernoteUtils.showPermissionDialog(fragment.activity);
                }
                // Set after either dialog, so the final check skips the scan.
                locationOK = false;
            } else if (Build.VERSION.SDK_INT < 31) {
                LocationManager locationManager = (LocationManager) fragment.activity.getSystemService(
                        Context.LOCATION_SERVICE);
                boolean GPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!GPSEnabled) {
                    fragment.activity.betterShowDialog(6602);
                    locationOK = false;
                }
            }
        }
        if (bluetoothOK && locationOK) {
            RalveRixScanIntroFragment.startScanning(fragment);
        }
    }
}
