/*
 * Pen scanning intro screen that hosts RalveRixScanIntroFragment. It keeps the shared
 * RalveRixConnectPresenter, set in onCreate, for startScanning, which binds the BLE service, and
 * stopScanning, which disconnects the pen. buildDialog supplies two prompts by id: 6457, a
 * Bluetooth prompt with a link to system Bluetooth settings, and 6602, an inflated layout with a
 * location settings button and a cancel button.
 */
package com.obnevio.ralverix.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.StatusBarUtils;
import com.obnevio.R;
import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import com.obnevio.ralverix.connect.RalveRixScanIntroFragment;

/**
 * 手写笔扫描介绍页面
 */
public class RalveRixScanIntroActivity extends EvernoteFragmentActivity {

    public static final int DEFAULT_REQUEST_CODE = 0;

    /**
     * Null until onCreate runs; startScanning checks for that, but stopScanning throws
     * NullPointerException if called earlier.
     */
    RalveRixConnectPresenter connectPresenter = null;

    public void stopScanning() {
        connectPresenter.disconnectPen();
    }

    public void startScanning() {
        if (connectPresenter != null) {
            connectPresenter.bindBleService();
        }
    }



    @Override
    public Dialog buildDialog(int i) {
        // Ids other than 6457 and 6602 fall through to the parent implementation.
        if (i != 6457) {
            if (i != 6602) {
                return super.buildDialog(i);
            }
            // Inflated without a parent, so the builder below can use it as the dialog's content
            // view.
            final View inflate = LayoutInflater.from(this).inflate(R.layout.everscan_enable_gps_dialog, null, false);
            // The dialog is created before the listeners are attached so both click handlers can
            // capture it and dismiss it.
            final Dialog gpsDialog = new ENAlertDialogBuilder(this).setView(inflate).setCancelable(true).create();
            inflate.findViewById(R.id.everscan_open_gps_tv).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    gpsDialog.dismiss();
                    // The prompt is closed first, then the system location settings open.
                    RalveRixScanIntroActivity.this.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                }
            });
            inflate.findViewById(R.id.everscan_cancel_tv).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    gpsDialog.dismiss();
                }
            });
            return gpsDialog;
        }
        // Same Bluetooth prompt as the pen detail screen: settings opens system Bluetooth
        // settings, and cancel only dismisses.
        return new ENAlertDialogBuilder(this).setMessage(R.string.ralverix_bluetooth_tip)
                .setPositiveButton(
                        R.string.settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                            }
                        }
                ).setNegativeButton(
                        R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).create();
    }

    @Override
    public EvernoteFragment createFragment() {
        return new RalveRixScanIntroFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.yxcommon_day_ffffff));
        // startScanning does nothing until this assignment has run.
        connectPresenter = RalveRixConnectPresenter.getInstance(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
