/*
 * Scans for nearby scanning-pen devices over BLE, lists them, and binds the tapped one to the
 * signed-in account through a server request, then follows the device's Wi-Fi and TCP connection
 * results. BleScanner reports devices to onDeviceFound, which fills DeviceListAdapter; a tap goes
 * through onDeviceClicked into bindPen, whose server reply either shows a dialog or saves the
 * device and opens EverScanActivity. The bound BleGattService reports progress as broadcasts to
 * gattReceiver, and TCP outcomes arrive as RxBus events on syncCompleteRefresh and syncDeviceInfo.
 * The isBinding flag and the rotating circle of the tapped row are shared by all of these paths,
 * and the failure branches reset them. Companion functions take the activity as a parameter and
 * reach its private members.
 */
package com.obnevio.everscan.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import blescan.BleScanner
import blescan.ScanError
import blescan.ScanListener
import com.obnevio.rxbus.RxBus
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.Evernote
import com.evernote.android.camera.HexUtil
import com.evernote.android.permission.PermissionHelper.PermissionResult
import com.evernote.client.tracker.Tracker
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.messages.PermissionExplanationActivity.ExplanationType
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.FeatureGate
import com.evernote.util.StatusBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everscan.BindResultCode
import com.obnevio.everscan.EverScanPresenter
import com.obnevio.everscan.SpCommandType
import com.obnevio.everscan.bean.ResultType
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.everscan.bean.TcpEvent
import com.obnevio.everscan.ble.BleGattService
import com.obnevio.everscan.device.EverScanDeviceInfo
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.device.EverScanType
import com.obnevio.everscan.device.isProOrProPlus
import com.obnevio.everscan.device.isProPlus
import com.obnevio.everscan.tcp.ScanTcpService
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.everscan.util2.getAuthToken
import com.obnevio.everscan.util2.getServiceUrl
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import logging3.Timber as Logger
import org.json.JSONObject
import java.util.ArrayList
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialog

/**
 * Screen that runs the scan, the device list and the bind flow. It acts as the BleScanner's
 * ScanListener, so scan results and scan errors come back through onDeviceFound and onScanError.
 */
class ScanningActivity : EvernoteFragmentActivity(), ScanListener {

    private val gaName = "ScanningActivity"

    /**
     * Holds the scanning animation; it is hidden once the first device is found.
     */
    private var scanningLayout: View? = null
    private var scanningImage: ImageView? = null
    /**
     * Becomes true once the result list has replaced the scanning animation. It is saved and
     * restored across recreation, so the switch happens only once per screen.
     */
    private var scanResultShown = false
    private var scanResultLayout: View? = null
    /**
     * RecyclerView that shows deviceAdapter's devices with a LinearLayoutManager.
     */
    private var deviceList: RecyclerView? = null
    private var deviceAdapter: DeviceListAdapter? = null
    /**
     * Set to the connect circle of the row the user tapped, so setRotationAnimating spins the
     * indicator on that row. It stays null until the first tap.
     */
    private var rotatingImage: ImageView? = null

    /**
     * Recreated each time rotation starts; setRotationAnimating cancels it when rotation stops.
     */
    private var rotateAnimator: ObjectAnimator? = null

    private var bleScanner: BleScanner? = null

    /**
     * Filled in by bleServiceConnection once the bind in onCreate completes, and cleared on
     * disconnect or destroy. Callers must handle null, because a broadcast or tap can come before
     * the connection is made.
     */
    private var bleGattService: BleGattService? = null

    /**
     * Guard against a second tap starting a parallel bind. It is set in onDeviceClicked and
     * cleared by every bind failure, by GATT disconnect or connect-fail broadcasts, and by each
     * SyncEvent.
     */
    private var isBinding = false

    /**
     * Read from the "type" intent extra in onCreate, and used to choose the Pro mask and the
     * ScanFailActivity extra.
     */
    private lateinit var deviceType: EverScanType

    /**
     * Device currently being bound. bindPen replaces it on each attempt, and later TCP and SSID
     * checks read its ssid, tcpConnected and type.
     */
    private var deviceInfo: EverScanDeviceInfo? = null

    /**
     * Four-frame looping animation that onCreate builds and setScanAnimating starts and stops.
     */
    private val scanAnimation = AnimationDrawable()

    private val showScanResultKey = "show_scan_result"

    /**
     * Posted with a 1000 ms delay from onCreate and removed in onDestroy, so a scan never starts
     * after the activity is gone.
     */
    private val startScanRunnable = Runnable { startScanning(this) }

    /**
     * Addresses already reported during the current scan. onDeviceFound uses it to drop repeats,
     * and setScanning(false) clears it, so a later scan reports every device again.
     */
    private val scannedAddresses = arrayListOf<String>()

    /**
     * Connection for the BleGattService bound in onCreate. Its binder is cast to
     * BleGattService.GattBinder to get the service instance.
     */
    private val bleServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
            bleGattService = (binder as BleGattService.GattBinder).getService()
            JLogUtils.i { "everscan onServiceConnected mScanBleService = $bleGattService" }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            JLogUtils.i { "everscan onServiceDisconnected mBleGattService = $bleGattService" }
            bleGattService = null
        }
    }

    /**
     * Receives the BLE service's broadcasts, filtered in onCreate to the five actions checked
     * below. The connected and services-discovered actions are received but take no action here.
     */
    private val gattReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            JLogUtils.i { "everscan received action = $action" }
            when {
                "com.obnevio.everscan.ble.ACTION_GATT_CONNECTED" == action -> {

                }
                "com.obnevio.everscan.ble.ACTION_GATT_SERVICES_DISCOVERED" == action -> {

                }
                "com.obnevio.everscan.ble.ACTION_DATA_AVAILABLE" == action -> {
                    // The type extra defaults to -1 when absent. 101 goes on to the Wi-Fi SSID
                    // check and 102 to the TCP connect; any other value is ignored.
                    val extraType = intent.getIntExtra("com.obnevio.everscan.ble.EXTRA_TYPE", -1)
                    if (extraType == 101) {
                        onWifiRequested(this@ScanningActivity)
                    } else if (extraType == 102) {
                        connectTcp(this@ScanningActivity, intent)
                    }
                }
                "com.obnevio.everscan.ble.ACTION_GATT_DISCONNECTED" == action -> {
                    JLogUtils.i { "everscan action_gatt_disconnected" }
                    // A dropped GATT link ends the bind attempt: the guard is released so the user
                    // can tap again, and the row's spinner stops.
                    isBinding = false
                    setLoadingIndicator(this@ScanningActivity, false)
                }
                "com.obnevio.everscan.ble.ACTION_CONNECT_FAIL" == action -> {
                    isBinding = false
                    setLoadingIndicator(this@ScanningActivity, false)
                    JLogUtils.i { "everscan isFinishing = $isFinishing" }
                    if (!isFinishing) {
                        setLoadingIndicator(this@ScanningActivity, false)
                        JLogUtils.i { "everscan intent to ConnectFailActivity" }
                        // EverScanType.valueOf needs the device_type extra to match an enum
                        // constant name exactly; the empty-string default does not match any
                        // constant.
                        showConnectFailPage(this@ScanningActivity, EverScanType.valueOf(intent.getStringExtra("device_type")
                                ?: ""))
                    }
                }
            }
        }
    }

    /**
     * Helpers that take the activity explicitly, so they can be called from the receiver, the
     * adapter and callbacks that only hold a reference to it.
     */
    companion object {
        /** Read by the scanning dialogs' listeners (ScanningDismissListener, ...); it carries no state. */
        @JvmField
        val staticInt = 0

        private fun startScanning(activity: ScanningActivity) {
            activity.setScanning(true)
        }

        /**
         * Only a non-empty MAC creates a record. The new info becomes the activity's deviceInfo,
         * is stored through EverScanDeviceManager with the server's active and expire times, and
         * is posted on RxBus for other subscribers.
         */
        internal fun saveDeviceInfo(activity: ScanningActivity, macAddress: String,
                name: String, activeTime: Long, expireTime: Long) {
            JLogUtils.i { "everscan save macAddress = $macAddress, name = $name" }
            if (!macAddress.isNullOrEmpty()) {
                val info = activity.createDeviceInfo(macAddress, name)
                activity.deviceInfo = info
                EverScanDeviceManager.run { info.updateDevice(false) {
                    this.activeTime = activeTime
                    this.expireTime = expireTime
                } }
                RxBus.getDefault().post(info)
            }
        }

        /**
         * Does nothing when no device has been saved. Otherwise it stores the device again with an
         * empty update block and opens EverScanActivity with the type name, the info object and
         * connect=true, clearing activities above it.
         */
        internal fun startDetailActivity(activity: ScanningActivity) {
            activity.deviceInfo?.let {
                EverScanDeviceManager.run { it.updateDevice(false) {} }
                val intent = Intent(activity, EverScanActivity::class.java)
                intent.putExtra("type", it.everScanType.name)
                intent.putExtra("info", it)
                intent.putExtra("connect", true)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivity(intent)
            }
        }

        /**
         * Sets the guard against a second tap starting a parallel bind; a bind's result clears it.
         */
        internal fun setBinding(activity: ScanningActivity, binding: Boolean) {
            activity.isBinding = binding
        }

        internal fun setLoadingIndicator(activity: ScanningActivity, loading: Boolean) {
            activity.setRotationAnimating(loading)
        }

        private fun showConnectFailPage(activity: ScanningActivity, type: EverScanType) {
            activity.openConnectFailActivity(type)
        }

        private fun onWifiRequested(activity: ScanningActivity) {
            activity.checkWifiSsid()
        }

        private fun connectTcp(activity: ScanningActivity, intent: Intent) {
            JLogUtils.i { "start connect tcp tcpConnected = ${activity.deviceInfo?.tcpConnected}" }
            val ip = intent.getStringExtra("extra_value_ip") ?: ""
            val port = intent.getIntExtra("extra_value_port", -1)
            JLogUtils.i {
                "saved ip = ${activity.deviceInfo?.let { EverScanDeviceManager.getEquipmentName(it) }}, " +
                        "port = ${activity.deviceInfo?.let { EverScanDeviceManager.getEquipmentCode(it) }}"
            }
            JLogUtils.i { "new ip = $ip, port = $port" }
            if (!TextUtils.isEmpty(ip) && port > 0) {
                activity.deviceInfo?.let { EverScanDeviceManager.setEquipmentName(it, ip) }
                activity.deviceInfo?.let { EverScanDeviceManager.setEquipmentCode(it, port) }
                val ssid = intent.getStringExtra("extra_value_ssid")
                // The SSID is only overwritten when the broadcast carries one; otherwise the value
                // already on the device is kept.
                ssid?.let { activity.deviceInfo?.ssid = ssid }
                activity.deviceInfo?.let { ScanTcpService.enqueueWork(SpCommandType.CONNECT, it, false) }
            } else {
                activity.isBinding = false
                activity.setRotationAnimating(false)
            }
        }

        internal fun getBleGattService(activity: ScanningActivity) : BleGattService? {
            return activity.bleGattService
        }

        /**
         * Handler for the stop-scan text: stops the animation and the scan, leaves the screen, and
         * records a tracking event.
         */
        private fun handleStopClick(activity: ScanningActivity, v: View) {
            activity.setScanAnimating(false)
            activity.setScanning(false)
            activity.onBackPressed()
            Tracker.trackEvent("EverSCAN", "connect_page", "scan_stop", null)
        }

        /** Starts or stops the BLE scan and its animation state. */
        internal fun setScanningState(activity: ScanningActivity, scanning: Boolean) {
            activity.setScanning(scanning)
        }

        /** Stops the scan animation and the scan, then leaves the screen. */
        internal fun exitScanning(activity: ScanningActivity) {
            activity.setScanAnimating(false)
            activity.setScanning(false)
            activity.onBackPressed()
        }

        /** Binds the pen [deviceMac] named [deviceName]; [isResetDevice] tells the server the device was reset. */
        internal fun connectDevice(activity: ScanningActivity, deviceMac: String, deviceName: String, isResetDevice: Boolean) {
            activity.bindPen(deviceName, deviceMac, isResetDevice)
        }

        /**
         * Runs on a row tap. Taps are ignored while isBinding is set. Scanning stops first so the
         * list stays stable. The bind only starts when Bluetooth is on and the network is
         * reachable; otherwise the guard is released at once.
         */
        internal fun onDeviceClicked(activity: ScanningActivity, holder: DeviceHolder, position: Int) {
            JLogUtils.i { "everscan onItemClick position = $position, isBinding = ${activity.isBinding}" }
            if (!activity.isBinding) {
                activity.isBinding = true
                activity.rotatingImage = holder.connectCircle
                activity.setScanning(false)
                // isBluetoothEnabled also shows the enable-Bluetooth dialog when it returns false.
                if (!activity.isBluetoothEnabled()) {
                    activity.isBinding = false // 没有打开蓝牙
                    return
                }
                activity.deviceAdapter?.getDevice(position)?.let {
                    val address = it.address
                    if (address != null) {
                        // A device without a name is bound under the default name "EverSCAN", the
                        // same default the list rows show.
                        val name = it.name.let {
                            if (TextUtils.isEmpty(it)) {
                                "EverSCAN"
                            } else {
                                it
                            }
                        }
                        if (DisplayUtils.isNetworkUnreachable(activity)) {
                            activity.isBinding = false
                            ToastUtils.show(R.string.generic_communications_error)
                        } else {
                            activity.setRotationAnimating(true)
                            // The type is derived from the BLE name and address. ProPlus devices
                            // are bound on the IO dispatcher with reset=true; other types pass
                            // null, so bindPen leaves the reset field out of the request body.
                            if (EverScanDeviceManager.getTypeByBleName(name, address).isProPlus()) {
                                activity.lifecycleScope.launch(Dispatchers.IO) {
                                    activity.bindPen(name, address, true)
                                }
                            } else {
                                activity.bindPen(name, address, null)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds this screen's own dialogs only when the base class returns none for the id. 6611 and
     * 6605 share one account-already-bound layout that differs only in its message; 6604 reports a
     * device that is already bound; 6601, 6602 and 6603 each have a button that opens the
     * Bluetooth, location or Wi-Fi settings page.
     */
    public override fun buildDialog(id: Int): Dialog? {
        if (super.onCreateDialog(id) == null) {
            when (id) {
                6611, 6605 -> {
                    return ENAlertDialogBuilder(this)
                            .setCancelable(true)
                            .setTitle(R.string.everscan_connect_fail)
                            .setMessage(if (6611 == id) R.string.everscan_tip_account_already_binded_pro else R.string.everscan_tip_account_already_binded)
                            .setPositiveButton(R.string.confirm) { dialog, _ -> dialog.dismiss() }
                            .create()
                }
                6604 -> return ENAlertDialogBuilder(this)
                        .setCancelable(true)
                        .setTitle(R.string.everscan_connect_fail)
                        .setMessage(R.string.everscan_tip_device_already_binded)
                        .setPositiveButton(R.string.confirm) { dialog, _ -> dialog.dismiss() }
                        .create()
                6601 -> {
                    val bleView = LayoutInflater.from(this).inflate(R.layout.everscan_enable_ble_dialog, null, false)
                    val dialog = ENAlertDialogBuilder(this)
                            .setView(bleView)
                            .setCancelable(true)
                            .create()
                    val everscanOpenBleTv = bleView.findViewById<TextView>(R.id.everscan_open_ble_tv)
                    val everscanCancelTv = bleView.findViewById<TextView>(R.id.everscan_cancel_tv)
                    everscanOpenBleTv.setOnClickListener {
                        dialog.dismiss()
                        startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                    }
                    everscanCancelTv.setOnClickListener { dialog.dismiss() }
                    return dialog
                }
                6602 -> {
                    val gpsView = LayoutInflater.from(this).inflate(R.layout.everscan_enable_gps_dialog, null, false)
                    val dialog = ENAlertDialogBuilder(this)
                            .setView(gpsView)
                            .setCancelable(true)
                            .create()
                    val everscanOpenGpsTv = gpsView.findViewById<TextView>(R.id.everscan_open_gps_tv)
                    val everscanCancelTv = gpsView.findViewById<TextView>(R.id.everscan_cancel_tv)
                    everscanOpenGpsTv.setOnClickListener {
                        dialog.dismiss()
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                    everscanCancelTv.setOnClickListener { dialog.dismiss() }
                    return dialog
                }
                6603 -> {
                    val netView = LayoutInflater.from(this).inflate(R.layout.everscan_enable_net_dialog, null, false)
                    val dialog = ENAlertDialogBuilder(this)
                            .setView(netView)
                            .setCancelable(true)
                            .create()
                    val everscanOpenNetTv = netView.findViewById<TextView>(R.id.everscan_open_net_tv)
                    val everscanCancelTv = netView.findViewById<TextView>(R.id.everscan_cancel_tv)
                    everscanOpenNetTv.setOnClickListener {
                        dialog.dismiss()
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    }
                    everscanCancelTv.setOnClickListener { dialog.dismiss() }
                    return dialog
                }
                else -> {
                    super.buildDialog(id)
                    return super.onCreateDialog(id)
                }
            }
        }

        return super.onCreateDialog(id)
    }

    override fun getGAName(): String = gaName

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    /**
     * Order matters here: the RxBus registration, the service bind and the receiver registration
     * come before any scan can start, so results and broadcasts have somewhere to go. The scan
     * itself starts after a one-second delay, and only when Bluetooth is already on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
        setContentView(R.layout.everscan_scanning_fragment)
        deviceType = intent.getSerializableExtra("type") as EverScanType
        RxBus.getDefault().register(this@ScanningActivity)
        val bindService = bindService(Intent(this, BleGattService::class.java), bleServiceConnection, Context.BIND_AUTO_CREATE)
        JLogUtils.i { "everscan start service ${if (bindService) "success" else "failed"}" }
        val filter = IntentFilter().apply {
            addAction("com.obnevio.everscan.ble.ACTION_GATT_CONNECTED")
            addAction("com.obnevio.everscan.ble.ACTION_GATT_SERVICES_DISCOVERED")
            addAction("com.obnevio.everscan.ble.ACTION_DATA_AVAILABLE")
            addAction("com.obnevio.everscan.ble.ACTION_GATT_DISCONNECTED")
            addAction("com.obnevio.everscan.ble.ACTION_CONNECT_FAIL")
        }
        // Registered as not exported, so only broadcasts from inside this app reach gattReceiver.
        registerReceiver(gattReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setTitle(R.string.everscan_connect)
        ViewCompat.setElevation(mToolbar, 0f)
        mToolbar.setNavigationIcon(R.drawable.ic_back_green)

        savedInstanceState?.let {
            scanResultShown = savedInstanceState.getBoolean(showScanResultKey, false)
        }

        scanningLayout = findViewById(R.id.everscan_scanning_layout)
        scanningImage = findViewById(R.id.everscan_scanning_image)

        // Pro and ProPlus devices get a mask drawn over the scanning image frame.
        if (deviceType.isProOrProPlus()) {
            findViewById<FrameLayout>(R.id.everscan_scanning_image_frame).foreground = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_everscan_scanning_pro_mask,
                    null)
        }


        // Looks up the drawables everscan_scanning_1 to everscan_scanning_4 by name and adds each
        // one for 150 ms, which gives a 600 ms animation cycle.
        for (i in 1..4) {
            val id = resources.getIdentifier("everscan_scanning_$i", "drawable", packageName)
            val drawable = resources.getDrawable(id, theme)
            scanAnimation.addFrame(drawable, 150)
        }

        findViewById<TextView>(R.id.everscan_stop_scan)?.setOnClickListener { handleStopClick(this, it) }
        scanResultLayout = findViewById(R.id.everscan_scan_result)
        deviceList = findViewById(R.id.everscan_list)
        deviceAdapter = DeviceListAdapter()
        deviceList?.layoutManager = LinearLayoutManager(this)
        deviceList?.adapter = deviceAdapter
        val application = application
        // The scanner comes from a getInstance call made with the application context, not the
        // activity.
        bleScanner = BleScanner.getInstance(application)
        if (isBluetoothEnabled()) {
            mHandler.postDelayed(startScanRunnable, 1000)
        }

    }

    /**
     * Undoes the setup from onCreate: it cancels a pending delayed scan, clears the seen addresses
     * and the list, unregisters from RxBus and the receiver, stops scanning, unbinds, and then
     * stops the GATT service.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacks(startScanRunnable)
        scannedAddresses.clear()
        deviceAdapter?.clearDevices()
        RxBus.getDefault().unregister(this@ScanningActivity)
        unregisterReceiver(gattReceiver)
        setScanning(false)
        unbindService(bleServiceConnection)
        bleGattService?.stopSelf()
        bleGattService = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (EvernoteUtils.getPermissionResult(permissions, grantResults)) {
            // Once permission is granted, the SSID check that asked for it runs again.
            PermissionResult.GRANTED -> checkWifiSsid()
            // Below API level S an explanation screen is shown; from S on, showPermissionDialog is called
            // instead.
            PermissionResult.EXPLAIN -> if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                PermissionExplanationActivity.startFromActivity(this,
                        ExplanationType.LOCATION_REFINE_SEARCH)
            } else {
                this.showPermissionDialog()
            }
            PermissionResult.DENIED -> if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                PermissionExplanationActivity.startFromActivity(this,
                        ExplanationType.LOCATION_REFINE_SEARCH_DENIED)
            } else {
                this.showPermissionDialog()
            }
            else -> {
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(showScanResultKey, scanResultShown)
    }

    /**
     * RxBus handler for TCP sync results. Every event first clears the binding guard and the
     * spinner, whatever its result.
     */
    @Keep
    @RxBusSubscribe
    fun syncCompleteRefresh(event: SyncEvent) {
        JLogUtils.i { "everscan sync tcp callback syncResult ${event.syncResult}" }
        isBinding = false
        setRotationAnimating(false)
        when (event.syncResult) {
            // On success the device screen is opened above a cleared stack, an ACTION_FINISH
            // broadcast is sent, and this activity finishes.
            ResultType.CONNECT_TCP_SUCCESS -> {
                JLogUtils.i { "everscan connect tcp success" }
                JLogUtils.i { "ScanningActivity   intentToDetailActivity" }
                val intent = Intent(this@ScanningActivity, EverScanActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                sendBroadcast(Intent("com.obnevio.everscan.ACTION_FINISH"))
                finish()
            }
            ResultType.CONNECT_TCP_FAILED -> {
                JLogUtils.i { "everscan connect tcp failed" }
                // Maps the saved device's numeric type back to an EverScanType, falling back to
                // STD when there is no device or no value matches.
                val everScanType = EverScanType.values().firstOrNull {
                    it.value == deviceInfo?.type
                } ?: EverScanType.STD
                // Each of the first three branches clears the binding state, shows its own
                // prompt and returns. A false result then leads to the connect-fail
                // page below.
                val phoneCanReadle: Boolean = when {
                    !EvernoteUtils.hasNearbyPermission() -> {
                        isBinding = false
                        setRotationAnimating(false)
                        EvernoteUtils.requestNearbyPermission(this)
                        return
                    }
                    DisplayUtils.isNetworkUnreachable(this@ScanningActivity) -> {
                        isBinding = false
                        setRotationAnimating(false)
                        betterShowDialog(6603)
                        return
                    }
                    else -> {
                        val phoneSsid = HexUtil.getWifiSsid(this)
                        JLogUtils.i { "everscan phone ssid = $phoneSsid" }
                        if (TextUtils.equals("<unknown ssid>", phoneSsid)
                                && !com.evernote.util.AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.LOCATION, account)) {
                            isBinding = false
                            setRotationAnimating(false)
                            betterShowDialog(6602)
                            return
                        } else {
                            JLogUtils.i { "everscan received ssid = ${deviceInfo?.ssid}" }
                            val bleSsid = Settings.Secure.getString(contentResolver, "bluetooth_name")
                            JLogUtils.i { "everscan bluetooth_name = $bleSsid" }
                            // Valid means the phone's Wi-Fi SSID matches the SSID the device
                            // reported. When the phone reports an empty SSID, the phone's
                            // Bluetooth name is compared instead. Example: phoneSsid "" with
                            // bluetooth_name "Pen-1" and device ssid "Pen-1" gives true; phoneSsid
                            // "Home" with device ssid "Pen-1" gives false.
                            var isValid: Boolean = if (phoneSsid.isEmpty()) TextUtils.equals(bleSsid, deviceInfo?.ssid) else false
                            if (TextUtils.equals(phoneSsid, deviceInfo?.ssid)) {
                                isValid = true
                            }
                            JLogUtils.i { "everscan isValid = $isValid" }
                            isValid
                        }
                    }
                }
                // Either branch opens the connect-fail page, and openConnectFailActivity returns
                // early while tcpConnected is true. So the page appears unless the device is
                // already connected over TCP.
                if (!phoneCanReadle) {
                    JLogUtils.i { "everscan intent to ConnectFailActivity" }
                    openConnectFailActivity(everScanType)
                } else if (deviceInfo?.tcpConnected == false) {
                    JLogUtils.i { "everscan intent to ConnectFailActivity" }
                    openConnectFailActivity(everScanType)
                }

            }
            else -> if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "do nothing")
            }
        }
    }

    /**
     * RxBus handler for TCP data. It only acts on device-info replies that carry data, while a
     * device is set and connected over TCP. Because apply is inline, the return exits this whole
     * method.
     */
    @Keep
    @RxBusSubscribe
    fun syncDeviceInfo(event: TcpEvent) {
        JLogUtils.i { "syncDeviceInfo event.command = ${event.command}" }
        event.data?.let {
            JLogUtils.i { "syncDeviceInfo event.data = ${String(it)}" }
            if (event.command == SpCommandType.YX_SP_CMD_GET_DEVICE_INFO) {
                deviceInfo?.apply {
                    if (!tcpConnected) {
                        return
                    }
                    // Creates the shared presenter lazily. The second null check inside the lock
                    // stops two threads from each creating one.
                    if (EverScanPresenter.instance == null) {
                        synchronized(EverScanPresenter::class.java) {
                            if (EverScanPresenter.instance == null) {
                                EverScanPresenter.instance = EverScanPresenter()
                            }
                        }
                    }
                    EverScanPresenter.instance!!.handleDeviceInfo(this, it)
                }
            }
        }
    }

    /**
     * BleScanner callback for each scan hit. Unnamed devices and addresses already seen in this
     * scan are dropped; the type and bond state are only logged.
     */
    override fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
        // 有些无效的结果，想办法去掉
        val address = device.address
        if (TextUtils.isEmpty(device.name)) return
        if (scannedAddresses.contains(address)) return
        scannedAddresses.add(address)
        JLogUtils.i { "everscan onScanResult device name = ${device.name}, address = $address" }
        when (device.type) {
            BluetoothDevice.DEVICE_TYPE_CLASSIC -> JLogUtils.i { "everscan onScanResult type = ${device.type}, DEVICE_TYPE_CLASSIC" }
            BluetoothDevice.DEVICE_TYPE_DUAL -> JLogUtils.i { "everscan onScanResult type = ${device.type}, DEVICE_TYPE_DUAL" }
            BluetoothDevice.DEVICE_TYPE_LE -> JLogUtils.i { "everscan onScanResult type = ${device.type}, DEVICE_TYPE_LE" }
            BluetoothDevice.DEVICE_TYPE_UNKNOWN -> JLogUtils.i { "everscan onScanResult type = ${device.type}, DEVICE_TYPE_UNKNOWN" }
        }

        when (device.bondState) {
            BluetoothDevice.BOND_BONDED -> JLogUtils.i { "everscan onScanResult bondState = ${device.bondState}, BOND_BONDED" }
            BluetoothDevice.BOND_BONDING -> JLogUtils.i { "everscan onScanResult bondState = ${device.bondState}, BOND_BONDING" }
            BluetoothDevice.BOND_NONE -> JLogUtils.i { "everscan onScanResult bondState = ${device.bondState}, BOND_NONE" }
        }

        // The first accepted device swaps the scanning animation for the result list; after that,
        // devices are only appended.
        if (!scanResultShown) {
            setScanAnimating(false)
            scanningLayout?.visibility = View.GONE
            scanResultLayout?.visibility = View.VISIBLE
            scanResultShown = true
        }
        deviceAdapter?.addDevice(device)
        // Rebinds every row, so each row's click listener is recreated with its current position.
        deviceAdapter?.notifyDataSetChanged()
    }

    /**
     * A scan error stops scanning. The scan-fail page replaces this screen only when nothing has
     * been listed yet and the activity is still alive; with devices already listed, the user stays
     * on the list.
     */
    override fun onScanError(e: ScanError) {
        JLogUtils.i { "everscan onScanFailed exception = $e" }
        setScanning(false)
        setScanAnimating(false)
        // When the adapter is null, the safe call yields null, the comparison is false, and no
        // page is opened.
        if (0 == deviceAdapter?.itemCount && !isDestroyed) {
            val type = deviceType
            val intent = Intent(this@ScanningActivity, ScanFailActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("type", type)
            startActivity(intent)
            finish()
        }
    }

    override fun isPinLockable(): Boolean = false

    /**
     * 扫描笔wifi
     */
    private fun checkWifiSsid() {
        JLogUtils.i { "everscan handle wifi ssid" }
        if (deviceInfo?.ssid.isNullOrEmpty()) {
            isBinding = false
            setRotationAnimating(false)
            ToastUtils.show("请先开启扫译笔WiFi", Toast.LENGTH_LONG)
        } else {
            bleGattService?.readDeviceInfo()
        }
    }

    /**
     * Ble 服务是否已打开
     */
    private fun isBluetoothEnabled(): Boolean {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = bluetoothManager.adapter
        return if (null != adapter && adapter.isEnabled) {
            true
        } else {
            betterShowDialog(6601)
            false
        }
    }

    /**
     * Does nothing while the device is connected over TCP. Otherwise it replaces this screen with
     * the connect-fail page and broadcasts ACTION_FINISH to other listeners.
     */
    private fun openConnectFailActivity(type: EverScanType) {
        if (deviceInfo?.tcpConnected == true) return

        val intent = Intent(this@ScanningActivity, ConnectFailActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("type", type)
        startActivity(intent)
        sendBroadcast(Intent("com.obnevio.everscan.ACTION_FINISH"))
        finish()
    }

    /**
     * Builds a fresh record from the BLE name and MAC. The vendor string depends on the type (Pro
     * and ProPlus share one), while the protocol version and model are fixed.
     */
    private fun createDeviceInfo(macAddress: String, name: String): EverScanDeviceInfo {
        val everScanType = EverScanDeviceManager.getTypeByBleName(name, macAddress)
        val type = everScanType.value
        val vendor = when (everScanType) {
            EverScanType.PRO, EverScanType.PRO_PLUS -> "com.xuezhiyou.everscan.pro"
            EverScanType.STD -> "xuezhiyou"
        }
        val protocolVersion = "0.0.0"
        val model = "EverSCAN"
        return EverScanDeviceInfo(macAddress, name, type, vendor, protocolVersion, model)
    }

    /**
     * Replaces deviceInfo with a new record and posts it to the bind endpoint with the auth
     * header. The callback's result code decides the next step. When the network is unreachable,
     * no request is sent and the failure path runs directly with status 404.
     */
    private fun bindPen(name: String, macAddress: String, reset: Boolean?) {
        val info = createDeviceInfo(macAddress, name)
        deviceInfo = info
        val callback = object : Callback() {

            override fun onSuccess(statusCode: Int, response: String) {
                JLogUtils.i { "everscan bindEverScan userId:${account.userId}, response = $response" }
                try {
                    val jsonObject = JSONObject(response)
                    // 解析失败时按 0 处理
                    val expireTime = runCatching { jsonObject.optString("expireTime").toLong() }.getOrDefault(0L)
                    val activeTime = runCatching { jsonObject.optString("activeTime").toLong() }.getOrDefault(0L)
                    // When commonResponse is absent, the next line throws. The catch below then
                    // handles it like a failed parse: the guard is cleared, the spinner stops and
                    // an error toast is shown.
                    val commonResponse = jsonObject.optJSONObject("commonResponse")
                    val code = commonResponse.optInt("code")
                    val msg = commonResponse.optString("msg")
                    JLogUtils.i { "everscan bindEverScan code = $code, msg = $msg" }

                    // Already-bound codes show their dialogs and end the bind. MY_PEN and SUCCESS
                    // follow the same path: save the device, open the detail screen and track the
                    // bind. Those two leave isBinding set. Any other code just ends the bind.
                    when (code) {
                        BindResultCode.PEN_BINDED.id -> {
                            isBinding = false
                            setRotationAnimating(false)
                            betterShowDialog(6604)
                        }
                        BindResultCode.ACCOUNT_BINDED_STD.id -> {
                            isBinding = false
                            setRotationAnimating(false)
                            betterShowDialog(6605)
                        }
                        BindResultCode.ACCOUNT_BINDED_PRO.id -> {
                            isBinding = false
                            setRotationAnimating(false)
                            betterShowDialog(6611)
                        }
                        BindResultCode.MY_PEN.id -> {
                            saveDeviceInfo(this@ScanningActivity, macAddress, name, activeTime, expireTime)
                            JLogUtils.i { "everscan connectPen mBleGattService = ${getBleGattService(this@ScanningActivity)}" }
                            startDetailActivity(this@ScanningActivity)
                            Tracker.trackEvent("EverSCAN", "bind_pen", macAddress, null)

                        }
                        BindResultCode.SUCCESS.id -> {
                            saveDeviceInfo(this@ScanningActivity, macAddress, name, activeTime, expireTime)
                            JLogUtils.i { "everscan connectPen mBleGattService = ${getBleGattService(this@ScanningActivity)}" }
                            startDetailActivity(this@ScanningActivity)
                            Tracker.trackEvent("EverSCAN", "bind_pen", macAddress, null)

                        }
                        else -> {
                            isBinding = false
                            setRotationAnimating(false)
                        }
                    }
                } catch (ex: Exception) {
                    isBinding = false
                    JLogUtils.i { "everscan bindPen ex = $ex" }
                    setRotationAnimating(false)
                    ToastUtils.show(R.string.generic_communications_error)
                }
            }

            override fun onFailure(statusCode: Int, error: String) {
                isBinding = false
                JLogUtils.i { "everscan bindPen failure statusCode = $statusCode, error = $error" }
                setRotationAnimating(false)
                ToastUtils.show(R.string.generic_communications_error)
            }

        }

        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onFailure(404, "")
        } else {
            val json = JSONObject()
            // The body fields come from the record built above. The reset field is only included
            // when the caller passes a value.
            json.put("equipmentId", info.equipmentId)
            json.put("equipmentName", info.equipmentName)
            json.put("type", info.type)
            json.put("vendor", info.vendor)
            json.put("version", info.firmware_version)
            json.put("equipmentInfo", info.equipmentInfo)
            reset?.let { json.put("reset", it) }
            JLogUtils.i { "serviceUrl = ${getServiceUrl()}, json = $json" }
            val request = AppEventBusHolder.getInstance().post()
            request.url(getServiceUrl() + "/third/equipment/bindEquipment")
            request.addHeader("auth", getAuthToken())
            request.body(json.toString())
            request.execute(callback)
        }

    }

    /**
     * Starting turns on the animation before the scan. Stopping halts the scan, stops the
     * animation and clears the seen addresses, so a restarted scan can list the same devices
     * again.
     */
    private fun setScanning(isScanning: Boolean) {
        if (isScanning) {
            setScanAnimating(true)
            bleScanner?.startScan(this)
        } else {
            bleScanner?.stopScan()
            setScanAnimating(false)
            scannedAddresses.clear()
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun setRotationAnimating(isAnimating: Boolean) {
        if (isAnimating) {
            rotatingImage?.visibility = View.VISIBLE
            rotateAnimator = ObjectAnimator.ofFloat(rotatingImage, "rotation", 0f, 360f).apply {
                duration = 1000
                repeatCount = ValueAnimator.INFINITE
            }
            rotateAnimator?.start()
        } else {
            rotateAnimator?.cancel()
            rotatingImage?.visibility = View.GONE
        }
    }

    /**
     * Both branches reattach the looping drawable and stop it first. Starting therefore always
     * begins again from the first frame, and stopping leaves the image on the current frame.
     */
    private fun setScanAnimating(isAnimating: Boolean) {
        if (isAnimating) {
            scanAnimation.isOneShot = false // 设置循环播放
            scanAnimation.let { scanningImage?.setImageDrawable(it) } // 设置动画图片
            scanAnimation.stop() // 先停止播放
            scanAnimation.start() // 开始播放
        } else {
            scanAnimation.isOneShot = false // 设置循环播放
            scanAnimation.let { scanningImage?.setImageDrawable(it) } // 设置动画图片
            scanAnimation.stop() // 先停止播放

        }
    }

    /**
     * Holds the devices found in insertion order. It has no removal except clearDevices, so
     * positions stay stable while a scan runs.
     */
    internal inner class DeviceListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val devices = ArrayList<BluetoothDevice>()
        val activity: ScanningActivity get() = this@ScanningActivity

        /**
         * Skips a device the list already holds. The check relies on BluetoothDevice equality.
         */
        fun addDevice(result: BluetoothDevice) {
            // 有些无效的结果，想办法去掉
            if (!devices.contains(result)) {
                devices.add(result)
            }
        }

        fun clearDevices() {
            devices.clear()
        }

        override fun getItemCount(): Int = devices.size

        /**
         * Positions must lie in 0 until itemCount; the list access throws for anything else.
         */
        fun getDevice(position: Int): BluetoothDevice = devices[position]

        /**
         * Shows the name, or "EverSCAN" when the name is empty, followed by a space and the
         * address. For example, "Pen-1 AA:BB:CC:DD:EE:FF". A tap passes this row's holder so its
         * connect circle becomes the spinner.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val deviceHolder = holder as DeviceHolder
            val bleDevice = devices[position]
            val deviceName = bleDevice.name
            val addr = bleDevice.address
            var text = if (TextUtils.isEmpty(deviceName)) "EverSCAN" else deviceName
            text = "$text $addr"
            if (text.isNotEmpty()) {
                deviceHolder.nameText.text = text
            } else {
                deviceHolder.nameText.setText("EverSCAN")
            }
            deviceHolder.itemView.setOnClickListener { onDeviceClicked(this@ScanningActivity, deviceHolder, position) }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(this@ScanningActivity).inflate(R.layout.everscan_device_list_item, viewGroup, false)
            return DeviceHolder(view)
        }
    }

    /**
     * Looks up the row's name text and connect circle once, when the holder is created.
     */
    inner class DeviceHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val nameText: TextView
        val connectCircle: ImageView

        init {
            nameText = view.findViewById(R.id.everscan_device_name)
            connectCircle = view.findViewById(R.id.everscan_connect_circle)
        }
    }
}

/**
 * 输出带 "[SCAN_PEN]" 前缀的 info 日志
 */
private object JLogUtils {
    /**
     * Inline, so the message lambda is only evaluated when the logger reports level 4 as loggable.
     * Each message gets the "[SCAN_PEN] - " prefix.
     */
    inline fun i(message: () -> String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - " + message())
        }
    }
}
