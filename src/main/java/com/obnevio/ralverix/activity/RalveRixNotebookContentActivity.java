/*
 * Notebook content screen that hosts RalveRixNotebookContentFragment and forwards notebook and pen
 * requests to the shared RalveRixConnectPresenter set in onCreate. While resumed, it handles the
 * same Bluetooth broadcasts as the pen detail screen and requests dialog 6457 through
 * betterShowDialog when Bluetooth is absent or off; this class does not build that dialog itself.
 * When the activity is destroyed, it starts DotCleaner cleanup and runs EverBoardPagesLinkChecker.
 */
package com.obnevio.ralverix.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.StatusBarUtils;
import com.obnevio.R;
import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import com.obnevio.ralverix.notebook.RalveRixNotebookContentFragment;
import com.obnevio.ralverix.notebook.PenStateListener;
import com.obnevio.ralverix.notebook.paper.util.EverBoardPagesLinkChecker;
import com.obnevio.ralverix.util.DotCleaner;

import java.util.Objects;

/**
 * 笔记本详情页，用于展示笔记本内的笔记内容
 */
public class RalveRixNotebookContentActivity extends EvernoteFragmentActivity {

    /**
     * Set in onCreate from the shared RalveRixConnectPresenter instance. Only isPenConnected and
     * setNotebookListener tolerate it being null.
     */
    RalveRixConnectPresenter connectPresenter;

    //蓝牙开关状态变化事件
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACL connect and disconnect only log; the BLE disconnect and adapter state branches
            // stop sync.
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                LOGGER.debug("ralverix,onReceive: 蓝牙连接上了", null);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                LOGGER.debug("ralverix,onReceive: 蓝牙连接被切断", null);
            } else if (action.equals("android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED")) {
                LOGGER.debug("ralverix,onReceive: 蓝牙关闭了", null);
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
     * Polling form of the receiver's adapter-state handling, for callers that need the current
     * state at once.
     */
    public void syncBluetoothState() {
        if (!connectPresenter.checkBluetoothEnabled()) {
            connectPresenter.stopSync();
            connectPresenter.stopPenService();
        }
    }

    /**
     * Answers from hasBindPen, so it is true whenever the presenter has a bound pen.
     */
    public boolean isSyncing(){
        return connectPresenter.hasBindPen();
    }

    /**
     * Finishing offline sync means clearing the presenter's offline JSON, the same call the detail
     * screen uses to unpair.
     */
    public void finishOfflineSync() {
        LOGGER.debug("ralverix, clearOfflineJson: 【内容详情页】完成离线同步", null);
        connectPresenter.clearOfflineJson();
    }

    /**
     * Throws NullPointerException when called before onCreate.
     */
    public void requirePresenter() {
        Objects.requireNonNull(connectPresenter);
    }

    /**
     * Returns false instead of throwing when called before onCreate.
     */
    public boolean isPenConnected() {
        if (connectPresenter == null){
            return false;
        }
        return connectPresenter.isServiceConnected();
    }

    /**
     * Starting a sync here only removes the presenter's stored info for notebookGuid.
     */
    public void startNotebookSync(int type,String notebookGuid) {
        connectPresenter.deleteNotebookInfo(notebookGuid);
    }

    public void updateNotebook(String notebookGuid,String style,int type, boolean needClean) {
        connectPresenter.updateNotebook(notebookGuid, style, type, needClean);
    }

    /**
     * A listener passed before onCreate has set the presenter is dropped, not queued.
     */
    public void setNotebookListener(PenStateListener listener) {
        if (connectPresenter != null){
            connectPresenter.setNotebookCallback(listener);
        }
    }

    public void setPenEnabled(boolean needAutoReconnect) {
        connectPresenter.setAutoConnect(needAutoReconnect);
    }

    public void applyPenSetting(boolean autoReconnect) {
        // Reconnect is always enabled first. The auto-connect result is discarded here, unlike in
        // RalveRixDetailActivity.applyPenSetting.
        connectPresenter.setAutoConnect(true);
        connectPresenter.tryAutoConnectScannedPen(autoReconnect);
    }

    @Override
    public EvernoteFragment createFragment() {
        return new RalveRixNotebookContentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectPresenter = RalveRixConnectPresenter.getInstance(this);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.yxcommon_day_f7fafa));
    }

    @Override
    public void onDestroy() {
        // Both steps run after super.onDestroy each time this screen is destroyed, including a
        // recreation after a configuration change.
        super.onDestroy();
        DotCleaner.INSTANCE.startCleanup();
        EverBoardPagesLinkChecker.INSTANCE.check();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes all four registrations from onResume in a single call.
        unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter bluetoothIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter connectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter disConnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        IntentFilter disConnectedBleFilter = new IntentFilter("android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED");
        // Broadcasts are handled only between onResume and onPause.
        registerReceiver(bluetoothReceiver, bluetoothIntentFilter);
        registerReceiver(bluetoothReceiver, connectedFilter);
        registerReceiver(bluetoothReceiver, disConnectedFilter);
        registerReceiver(bluetoothReceiver, disConnectedBleFilter);
        // Shown on every resume while Bluetooth is absent or off.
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
