/*
 * Checks that Bluetooth is on, then that fine-location permission is granted, then that the GPS
 * provider is enabled, before it starts a scan from the intro fragment. When a check fails, it
 * shows a prompt and the later checks are skipped. Scanning therefore starts only when all three
 * checks pass.
 */
package com.obnevio.ralverix.connect;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;

import androidx.core.content.PermissionChecker;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.R;
import com.obnevio.ralverix.activity.RalveRixScanIntroActivity;

class ScanIntroClickListener implements View.OnClickListener {

    final RalveRixScanIntroFragment fragment;

    ScanIntroClickListener(RalveRixScanIntroFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        BetterFragmentActivity bluetoothActivity = this.fragment.activity;
        boolean enabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
        boolean locationReady = false;
        boolean bluetoothReady;
        if (!enabled) {
            // asks the user to turn Bluetooth on
            bluetoothActivity.betterShowDialog(6457);
            bluetoothReady = false;
        } else {
            bluetoothReady = true;
        }
        if (bluetoothReady) {
            RalveRixScanIntroActivity activity = this.fragment.activity;
            int myPid = android.os.Process.myPid();
            int myUid = android.os.Process.myUid();
            // From API 23 the activity's own checkPermission is used; older versions go through
            // PermissionChecker with the package name. A result of 0 means PERMISSION_GRANTED in
            // both.
            if (!(Build.VERSION.SDK_INT >= 23
                    ? activity.checkPermission("android.permission.ACCESS_FINE_LOCATION", myPid, myUid) == 0
                    : PermissionChecker.checkPermission(activity, "android.permission.ACCESS_FINE_LOCATION", myPid,
                    myUid, activity.getPackageName()) == 0)) {
                // Without permission, Yes hands off to the activity package's
                // ScanIntroClickListener with argument 0, and Cancel uses the shared dismiss
                // listener.
                new AlertDialog.Builder(activity).setMessage(R.string.everscan_location_goto_setting)
                        .setPositiveButton(R.string.yes, new com.obnevio.ralverix.activity.ScanIntroClickListener(activity, 0))
                        .setNegativeButton(R.string.cancel, com.obnevio.ralverix.activity.ScanIntroDismissListener.instance).show();
            } else if (!((LocationManager) activity.getSystemService("location")).isProviderEnabled("gps")) {
                // asks the user to turn GPS on
                activity.betterShowDialog(6602);
            } else {
                locationReady = true;
            }
            // locationReady is still false after either prompt, so only the final branch reaches
            // startScanning.
            if (locationReady) {
                RalveRixScanIntroFragment.startScanning(fragment);
            }
        }
    }
}
