/*
 * Screen that gates the start of a pen scan. onStartScanClick checks Bluetooth LE support and
 * state, nearby permission, network reachability and Wi-Fi SSID visibility. Only when all pass
 * does it open ScanningActivity with the scan type this activity received. Each failed check shows
 * one of three dialogs by id through betterShowDialog, and buildDialog creates the matching dialog
 * with its action and cancel listeners. scanType is lateinit and is set in onCreate, so onCreate
 * must run before the start check. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy lets other screens close this one.
 */
package com.obnevio.everscan.ui

import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.obnevio.everscan.util.WifiUtils
import com.evernote.client.tracker.Tracker
import com.evernote.engine.gnome.GnomeActionClickListener
import com.evernote.messages.freetrial.ActionClickListener
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.landing.LandingActionClickListener
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.StatusBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everscan.device.EverScanType
import com.obnevio.everscan.device.isProOrProPlus
import dorrino.OtaDialogDismissListener
import dorrino.ScanDialogDismissListener
import logging3.Timber as Logger

class StartScanActivity : EvernoteFragmentActivity() {
    companion object {
        const val DEFAULT_CODE = 0

        /**
         * The checks run in a fixed order and stop at the first failure. Example: BLE supported
         * and on, permission granted, network reachable, SSID "<unknown ssid>" and no location
         * feature access leads to dialog 6602, with no navigation and no tracking event.
         */
        @JvmStatic
        fun onStartScanClick(activity: StartScanActivity, view: View) {
            with(activity) {
                // 检查系统是否支持蓝牙，如果不支持，则提示不支持蓝牙

                val bleEnabled = if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    // Without the BLE feature only a toast appears. A null or disabled adapter
                    // instead shows dialog 6601, and both cases leave bleEnabled false.
                    ToastUtils.show(R.string.telmero_error_ble_not_supported)
                    false
                } else {
                    // 获取蓝牙管理员
                    val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                    // adapter can be null on devices without Bluetooth, so the null check below
                    // must come before isEnabled.
                    val ba = bluetoothManager.adapter

                    // 检查蓝牙是否可用，如果不可用，则弹出dialog提示，让用户去打开蓝牙
                    if (ba != null && ba.isEnabled) {
                        true
                    } else {
                        // Dialog：打开蓝牙
                        betterShowDialog(6601)
                        false
                    }
                }

                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - everscan bleEnabled = $bleEnabled")
                }
                // When bleEnabled is false nothing more happens in this call; the toast or dialog
                // above is the only feedback.
                if (bleEnabled) {
                    // 检查权限，如果没有，则向系统申请权限
                    if (!com.clj.fastble.utils.EvernoteUtils.hasNearbyPermission()) {
                        // After the request the call ends, so none of the later checks run in this
                        // invocation.
                        com.clj.fastble.utils.EvernoteUtils.requestNearbyPermission(this)
                        return
                    } else {
                        // 检查手机网络连接及Wi-Fi定位权限，
                        if (DisplayUtils.isNetworkUnreachable(this)) {
                            // 网络不可用时，提示打开网络
                            betterShowDialog(6603)
                        } else {
                            // ssid等于"<unknown ssid>"并且用户没有打开“Wi-Fi定位”权限时，需要提示去打开"Wi-Fi定位"功能
                            val ssid = WifiUtils.getWifiSsid(this)
                            if (Logger.isLoggable(4, null)) {
                                Logger.log(4, null, null, "[SCAN_PEN] - everscan phone ssid = $ssid")
                            }
                            // Only the literal "<unknown ssid>" triggers this branch, and only
                            // when location feature access is also missing. TextUtils.equals
                            // returns false for a null SSID, so null passes on to the scan screen.
                            if (TextUtils.equals("<unknown ssid>", ssid) &&
                                    !AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.LOCATION, account)) {
                                // DIALOG：打开Wi-Fi定位功能
                                betterShowDialog(6602)
                                return
                            }
                            // 跳转到扫描连接界面
                            val intent = Intent(this, ScanningActivity::class.java)
                            // ScanningActivity receives the same EverScanType that arrived in this
                            // activity's "type" extra, stored as a Serializable.
                            intent.putExtra("type", scanType)
                            startActivity(intent)
                            Tracker.trackEvent("EverSCAN", "connect_page", "scan_start", null)
                        }
                    }
                }
            }
        }
    }
    /**
     * Views are cached by id; onCreate reads the intro image through this map.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private val gaName = StartScanActivity::class.java.simpleName
    private lateinit var scanType: EverScanType
    /**
     * Closes the activity when the finish action is broadcast. Registration spans onCreate to
     * onDestroy, so it acts only during that window.
     */
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals("com.obnevio.everscan.ACTION_FINISH", intent.action)) {
                finish()
            }
        }
    }

    /**
     * override 基类方法
     */
    override fun getGAName(): String {
        return gaName
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
        setContentView(R.layout.everscan_start_scan_fragment)
        // The launching intent must carry a "type" extra holding an EverScanType. If it is absent,
        // the cast throws here and onCreate fails.
        scanType = intent.getSerializableExtra("type") as EverScanType
        // Pro and Pro Plus types replace the intro image with the pro artwork; other types keep
        // the layout's image.
        if (scanType.isProOrProPlus()) {
            viewCache.getOrPut(R.id.telmero_intro_img) { findViewById(R.id.telmero_intro_img) }.run {
                (this as ImageView).setImageResource(R.drawable.telmero_square_pro)
            }
        }
        val filter = IntentFilter("com.obnevio.everscan.ACTION_FINISH")
        registerReceiver(finishReceiver, filter)
        // mToolbar is a base-class field and must be assigned before setSupportActionBar and the
        // elevation and icon calls below.
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setTitle(R.string.everscan_connect)
        }
        ViewCompat.setElevation(mToolbar, 0f)
        mToolbar.setNavigationIcon(R.drawable.ic_back_green)
        findViewById<TextView>(R.id.everscan_start_scan)?.setOnClickListener(GnomeActionClickListener(this, 4))
    }

    /**
     * Creates the three precondition dialogs for the ids passed to betterShowDialog: 6601 for
     * Bluetooth, 6602 for location and 6603 for network. Each one inflates its own layout, is
     * cancelable and wires an open button and a cancel button. Any other id goes to the base
     * class.
     */
    override fun buildDialog(dialogId: Int): Dialog? {
        return when (dialogId) {
            6601 -> {
                LayoutInflater.from(this)
                        .inflate(R.layout.everscan_enable_ble_dialog, null, false).let {
                            ENAlertDialogBuilder(this)
                                    .setView(it)
                                    .setCancelable(true)
                                    .create().apply {
                                        // The dialog and this activity are passed with type 0, so
                                        // the click dismisses the dialog and opens Bluetooth
                                        // settings.
                                        it.findViewById<TextView>(R.id.everscan_open_ble_tv).setOnClickListener(BluetoothOrAudioClickListener(this, this@StartScanActivity, 0))
                                        it.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener(LandingActionClickListener(this, 7))
                                    }
                        }
            }
            6602 -> {
                LayoutInflater.from(this)
                        .inflate(R.layout.everscan_enable_gps_dialog, null, false).let {
                            ENAlertDialogBuilder(this)
                                    .setView(it)
                                    .setCancelable(true)
                                    .create().apply {
                                        it.findViewById<TextView>(R.id.everscan_open_gps_tv).setOnClickListener(ActionClickListener(this, this@StartScanActivity, 3))
                                        it.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener(ScanDialogDismissListener(this, 1))
                                    }
                        }

            }
            6603 -> {
                LayoutInflater.from(this)
                        .inflate(R.layout.everscan_enable_net_dialog, null, false).let {
                            ENAlertDialogBuilder(this)
                                    .setView(it)
                                    .setCancelable(true)
                                    .create().apply {
                                        // Type 0 here dismisses this dialog and opens Wi-Fi
                                        // settings, which fits the unreachable-network case that
                                        // shows dialog 6603.
                                        it.findViewById<TextView>(R.id.everscan_open_net_tv).setOnClickListener(DialogActionClickListener(this, this@StartScanActivity, 0))
                                        it.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener(OtaDialogDismissListener(this, 1))
                                    }
                        }
            }
            else -> super.buildDialog(dialogId)
        }

    }

    override fun onBackPressed() {
        // Back always reports RESULT_OK to the caller before the base back handling runs.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registerReceiver call in onCreate.
        unregisterReceiver(finishReceiver)
    }
}
