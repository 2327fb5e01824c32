/*
 * Pen pairing detail screen that hosts RalveRixDetailFragment and exposes pen operations (bind,
 * disconnect, unpair, auto-connect, service stop) by delegating to the shared
 * RalveRixConnectPresenter obtained in onCreate. While resumed, it listens for Bluetooth adapter
 * state and ACL connection broadcasts; a BLE ACL disconnect stops sync, and an adapter state
 * change that leaves Bluetooth disabled also stops the pen service. On each resume it shows dialog
 * 6457, which links to the system Bluetooth settings, if there is no adapter or it is off. The
 * receiver registrations in onResume are undone by the single unregister in onPause.
 */
package com.obnevio.ralverix.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.StatusBarUtils;
import com.obnevio.R;
import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import com.obnevio.ralverix.notebook.RalveRixDetailFragment;

import java.util.Objects;

/**
 * 展示手写笔配对详情
 */
public class RalveRixDetailActivity extends EvernoteFragmentActivity  {

    /**
     * Set in onCreate from the shared RalveRixConnectPresenter instance. Every method here
     * dereferences it without a null check, so all of them assume onCreate has run.
     */
    RalveRixConnectPresenter connectPresenter;
    //蓝牙开关状态变化事件
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The ACL connect and disconnect branches only log; the last two branches act on the
            // presenter.
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                LOGGER.debug("RALVERIX::onReceive: 蓝牙连接上了", null);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                LOGGER.debug("RALVERIX::onReceive: 蓝牙连接被切断", null);
            } else if (action.equals("android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED")) {
                LOGGER.debug("RALVERIX::onReceive: 蓝牙关闭了", null);
                connectPresenter.stopSync();
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                if (!connectPresenter.checkBluetoothEnabled()) {
                    connectPresenter.stopSync();
                    connectPresenter.stopPenService();
                }
            }
        }
    };

    /**
     * Runs the same check as the receiver's adapter-state branch, for callers that want the
     * current state instead of waiting for a broadcast.
     */
    public void syncBluetoothState() {
        if (!connectPresenter.checkBluetoothEnabled()) {
            connectPresenter.stopSync();
            connectPresenter.stopPenService();
        }
    }

    /**
     * Unpairing here consists only of clearing the presenter's offline JSON; this method makes no
     * disconnect call.
     */
    public void unpairPen() {
        LOGGER.debug("ralverix, clearOfflineJson: 【笔详情页】解绑笔", null);
        connectPresenter.clearOfflineJson();
    }

    public void connectPen(String address, boolean fromBind) {
        connectPresenter.bindPen(address, fromBind);
    }
    /**
     * Throws NullPointerException if onCreate has not yet set the presenter.
     */
    public void requirePresenter() {
        Objects.requireNonNull(connectPresenter);
    }

    public void disconnectPen() {
        connectPresenter.disconnectPen();
    }

    public boolean isPenConnected() {
        return connectPresenter.isServiceConnected();
    }

    public void resetPen() {
        connectPresenter.stopPenService();
    }

    public void setPenEnabled(boolean enable) {
        connectPresenter.setAutoConnect(enable);
    }

    /**
     * Auto-connect is turned on before the scanned-pen attempt, and the attempt's result is
     * returned to the caller.
     */
    public boolean applyPenSetting(boolean needPopup) {
        connectPresenter.setAutoConnect(true);
        return connectPresenter.tryAutoConnectScannedPen(needPopup);
    }

    @Override
    public Dialog buildDialog(int i, int i2) {
        // 6457 is the id onResume passes to betterShowDialog for the Bluetooth-off prompt; any
        // other id goes to the parent.
        if (i != 6457) {
            return super.buildDialog(i, i2);
        }
        return new ENAlertDialogBuilder(this).setMessage(R.string.ralverix_bluetooth_tip)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override // android.content.DialogInterface.OnClickListener
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The prompt is closed before system Bluetooth settings open, and onResume
                        // checks the adapter again when the user comes back.
                        startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public EvernoteFragment createFragment() {
        return new RalveRixDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.yxcommon_day_ffffff));
        // Every pen method above dereferences this field, so none may run before this assignment.
        connectPresenter = RalveRixConnectPresenter.getInstance(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // One unregisterReceiver call removes this receiver for all four filters registered in
        // onResume.
        unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter bluetoothIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter connectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter disConnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        IntentFilter disConnectedBleFilter = new IntentFilter("android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED");
        // Registering in onResume and unregistering in onPause means broadcasts are handled only
        // while this screen is in the foreground.
        registerReceiver(bluetoothReceiver, bluetoothIntentFilter);
        registerReceiver(bluetoothReceiver, connectedFilter);
        registerReceiver(bluetoothReceiver, disConnectedFilter);
        registerReceiver(bluetoothReceiver, disConnectedBleFilter);
        // The prompt reappears on every resume while Bluetooth is absent or off, including after a
        // return from settings with it still off.
        if (BluetoothAdapter.getDefaultAdapter() == null
                || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            betterShowDialog(6457);
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
