/*
 * Home screen activity that hosts a single fragment and watches the system Bluetooth adapter
 * state. When the adapter turns off while the marker BLE manager still reports a state other than
 * Disconnected, it takes the device from a Connected or ReadyToTalk state and reports the
 * connection as lost. The receiver is registered in onCreate and removed in onDestroy. Denied
 * permission results open a dialog, and onNewIntent replaces the stored intent.
 */
package com.obnevio.cyrilin.home.activity

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.ui.EvernoteFragment
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.cyrilin.ble.MarkerBleManager
import com.obnevio.cyrilin.home.fragment.CyriLinHomeFragment
import cyrilin.model.BleConnectionState
import logging3.Timber as Logger
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialog

/**
 * 主页activity
 */
class CyriLinHomeActivity : BaseActivity() {
    //stateChangeReceiver 如果系统发现状态变了，可以在此处做一些处理
    private val stateChangeReceiver = object : BroadcastReceiver() {
        // Only ACTION_STATE_CHANGED with STATE_OFF is acted on; every other adapter state falls
        // into the empty else branch.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val blueState =
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                when (blueState) {
                    BluetoothAdapter.STATE_OFF -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 BLE STATE_OFF")
                        }
                        // Reads the current value of the shared state flow. For example,
                        // ReadyToTalk yields its bleDevice, while any other non-Disconnected state
                        // yields null, which is then logged and passed to onConnectionLost.
                        val connState = MarkerBleManager.stateFlow.value
                        if (connState != BleConnectionState.Disconnected) {
                            val bleDevice = when (connState) {
                                is BleConnectionState.Connected -> connState.bleDevice
                                is BleConnectionState.ReadyToTalk -> connState.bleDevice
                                else -> null
                            }
                            val message =
                                "BLE STATE_OFF but current state is ${connState.javaClass.simpleName}, disconnect ${bleDevice?.name} ${bleDevice?.mac}"
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
                            }
                            MarkerBleManager.onConnectionLost(bleDevice)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_fafafc))
        val filter = IntentFilter()
        //监听蓝牙状态改变
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay together.
        registerReceiver(stateChangeReceiver, filter)
    }

    override fun createFragment(): EvernoteFragment {
        return CyriLinHomeFragment()
    }

    override fun onDestroy() {
        unregisterReceiver(stateChangeReceiver)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Shows the permission dialog when the isPermissionDenied check on the returned results
        // reports a denial.
        if (EvernoteUtils.isPermissionDenied(permissions, grantResults)) {
            this@CyriLinHomeActivity.showPermissionDialog()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, later getIntent calls would still return the launching intent and
        // miss the new extras.
        setIntent(intent)
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4,
                null,
                null,
                "EVER_MARKER: $tag onNewIntent received mainFragment=$mMainFragment isAdd=${mMainFragment?.isAdded}, isDetach=${mMainFragment?.isDetached}"
            )
        }
    }

    /**
     * Used only as a prefix in the onNewIntent log line.
     */
    private val tag: String = "CyriLinHomeActivity"
    companion object {

        /**
         * Stores isMarkerBind under the "marker_bind" extra; nothing in this activity reads it
         * back.
         */
        fun start(context: Context,isMarkerBind: Boolean) {
            val intent = Intent(context, CyriLinHomeActivity::class.java)
            intent.putExtra("marker_bind", isMarkerBind)
            context.startActivity(intent)
        }
    }
}
