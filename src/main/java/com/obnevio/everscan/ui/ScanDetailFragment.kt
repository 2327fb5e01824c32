/*
 * Shows and drives the detail screen for one scan pen, chosen by a device-type argument. onCreate
 * finds the device in EverScanDeviceManager, binds BleGattService and registers a receiver for
 * GATT broadcasts, and onViewCreated wires the views and starts a silent connect. A connect runs
 * from autoConnect through a BLE GATT link to a DATA_AVAILABLE broadcast carrying an IP and port,
 * then a TCP CONNECT job, whose result comes back as an RxBus SyncEvent. The flags isFirstConnect,
 * isConnectingGatt, pendingGattConnect and hasRetriedTcp are shared across these callbacks and
 * decide which dialogs, retries and failure screens appear. Device state redraws go through
 * deviceLiveData, and onDestroy releases the BLE link, receiver and binding.
 */
package com.obnevio.everscan.ui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DownloadManager
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.print.ToastUtils2
import com.bumptech.glide.Glide
import com.evernote.AppPrefs
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper as PermissionManager
import app.config2.ConfigManager as RemoteConfig
import app.image.ServiceLevel
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.provider.PronunciationDbUpdater
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.FeatureGate
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.ralverix.util.ProgressDialogHelper
import com.obnevio.everscan.SpCommandType as CommandType
import com.obnevio.everscan.EverTelmeRoManager
import com.obnevio.everscan.ScanEventTracker
import com.obnevio.everscan.bean.BusEvent
import com.obnevio.everscan.bean.BusEventType
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.everscan.bean.ResultType as SyncResult
import com.obnevio.everscan.bean.TcpEvent
import com.obnevio.everscan.ble.BleGattService
import com.obnevio.everscan.device.EverScanType as DeviceType
import com.obnevio.everscan.device.EverScanDeviceInfo
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.sync.ScanSyncManager
import kotlin.jvm.internal.Ref
import com.obnevio.everscan.tcp.HeartBeatManager
import com.obnevio.everscan.tcp.ScanTcpService
import com.obnevio.everscan.tcp.TcpRequestManager
import com.obnevio.everscan.util.WifiUtils
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import logging3.Timber as Logger
import org.jetbrains.anko.AnkoLogger
import org.json.JSONObject

class ScanDetailFragment : EvernoteFragment(), AnkoLogger {

    /**
     * Static forwarders that let code holding a fragment reference reach its private and internal
     * members.
     */
    companion object {
        /** Read by the screen's dialog and touch listeners (ScanDetailDismissListener, ...); it carries no state. */
        @JvmField
        val staticInt = 0

        /** The GATT connect run by connectBleGatt on the io scheduler (FragmentSubscriber kind 0); it emits nothing. */
        @JvmStatic
        fun onSubscribe(fragment: ScanDetailFragment, emitter: ObservableEmitter<Unit>) {
            fragment.bleGattService?.connectGatt(fragment.deviceInfo.equipmentId, fragment.deviceInfo.everScanType, false)
        }

        /** The sync button's click, as the button's own listener does. */
        @JvmStatic
        fun onSyncButtonClick(fragment: ScanDetailFragment, view: View) = fragment.onSyncButtonClick()

        /** A posted sync retry: starts the sync again (a user-started connect), as the sync button does. */
        @JvmStatic
        fun onSyncRetry(fragment: ScanDetailFragment) = fragment.startSync()

        /**
         * A delete dialog's confirm button: the same as the pen-only row of the delete dialog
         * (DeleteConfirmListener type 1): tracked, dismissed, then the pen is unbound.
         */
        @JvmStatic
        fun onDeleteConfirm(fragment: ScanDetailFragment, dialog: android.content.DialogInterface, which: Int) {
            com.evernote.client.analytics.AnalyticsTracker.trackEvent("EverSCAN", "details_page", "delete_pen", null)
            dialog.dismiss()
            fragment.unbindPen(true)
        }

        /** The edit-name icon's click: the rename dialog, as ScanDetailActionListener's rename action shows it. */
        @JvmStatic
        fun showRenameDialog(fragment: ScanDetailFragment, view: View) =
            ScanDetailActionListener(ScanDetailActionListener.RENAME_ACTION, fragment).onClick(view)

        /**
         * Stores the enum constant's name under "type"; onCreate turns it back with valueOf and
         * throws IllegalStateException when the argument is missing.
         */
        @JvmStatic
        fun newInstance(everScanType: DeviceType): ScanDetailFragment {
            val fragment = ScanDetailFragment()
            val args = Bundle()
            args.putString("type", everScanType.name)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in onCreate only when the device lookup succeeds; onCreateView checks isInitialized to
     * detect the early-return case.
     */
    private lateinit var deviceLiveData: MutableLiveData<EverScanDeviceInfo>
    private var rootView: View? = null
    private var autoDeleteCheckBox: CheckBox? = null
    /**
     * The spinning ring shown while a connect is in progress; showConnectingAnimation toggles its
     * visibility.
     */
    private var connectCircleView: ImageView? = null
    /**
     * Recreated on every show; the previous animator is cancelled first, so at most one rotation
     * runs on the ring at a time.
     */
    private var rotateAnimator: ObjectAnimator? = null
    private var syncButton: TextView? = null
    /**
     * Null until onServiceConnected and again after onServiceDisconnected, so every use goes
     * through a null-safe call.
     */
    private var bleGattService: BleGattService? = null
    /**
     * The binder is cast to BleGattService.GattBinder, so this works only for an in-process bind.
     * bleGattService stays null until the bind completes.
     */
    private val bleServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
            bleGattService = (service as BleGattService.GattBinder).getService()
            // If autoConnect found the service unbound, it left pendingGattConnect set; the
            // connect runs here only if no failure or restart has cleared isConnectingGatt in the
            // meantime. Clearing the flag first stops the 350 ms fallback in autoConnect from
            // connecting a second time.
            if (pendingGattConnect && isConnectingGatt) {
                pendingGattConnect = false
                connectBleGatt()
            }
            if (Logger.isLoggable(Log.INFO, null)) {
                // startTime is taken just before bindService in onCreate, so this logs how long
                // the bind took.
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan onServiceConnected spent time = ${System.currentTimeMillis() - startTime}, mScanBleService = $bleGattService")
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            bleGattService = null
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan onServiceDisconnected mScanBleService = $bleGattService")
            }
        }
    }

    /**
     * Holds the subscription of the latest connectBleGatt; releaseBleConnection disposes it and
     * sets it back to null.
     */
    private var disposable: Disposable? = null
    private var destroyStartTime: Long = 0L
    private var startTime: Long = 0
    private lateinit var originDeviceInfo: EverScanDeviceInfo
    /**
     * Prefers the live data's latest value and falls back to the object found in onCreate. Both
     * backing fields are set only in onCreate's success branch, so reading this after an early
     * return in onCreate throws.
     */
    val deviceInfo: EverScanDeviceInfo
        get() = deviceLiveData.value ?: originDeviceInfo
    internal var progressDialog: AlertDialog? = null
    private val screenName = ScanDetailFragment::class.java.simpleName

    /**
     * Receives GATT broadcasts for both pen types; the device_type extra decides whether one
     * belongs to this page.
     */
    private val bleReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val deviceType = intent.getStringExtra("device_type")
            // A broadcast for the other pen type, or one with no device_type extra, never equals
            // this name and is ignored.
            if (deviceInfo.everScanType.name != deviceType) {
                return
            }
            val action = intent.action
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan received action = $action")
            }
            when (action) {
                "com.obnevio.everscan.ble.ACTION_GATT_CONNECTED", "com.obnevio.everscan.ble.ACTION_GATT_SERVICES_DISCOVERED" -> {
                }
                "com.obnevio.everscan.ble.ACTION_DATA_AVAILABLE" -> {
                    // Any data arrival ends the GATT connecting phase, so the handlers below
                    // already see isConnectingGatt as false.
                    isConnectingGatt = false
                    // EXTRA_TYPE 101 leads to the Wi-Fi SSID check and 102 carries the pen's IP
                    // and port; a missing extra gives -1 and nothing else happens.
                    when (intent.getIntExtra("com.obnevio.everscan.ble.EXTRA_TYPE", -1)) {
                        101 -> {
                            handleWifiSsid()
                        }
                        102 -> {
                            handleReconnectTcp(intent)
                        }
                    }
                }
                "com.obnevio.everscan.ble.ACTION_GATT_DISCONNECTED" -> {
                    isConnectingGatt = false
                    refreshDeviceState()
                }
                "com.obnevio.everscan.ble.ACTION_CONNECT_FAIL" -> {
                    isConnectingGatt = false
                    // A failed GATT connect stops the spinner and redraws the state on every
                    // connect, automatic or user-started.
                    showConnectingAnimation(false)
                    refreshDeviceState()
                    // isFirstConnect stays true until the user presses connect, so the automatic
                    // connect on opening the page fails silently.
                    if (!isFirstConnect) {
                        showConnectFailActivity()
                    }
                }
            }
        }
    }

    /**
     * Asks the device manager to update this device with the false flag and a no-op callback, the
     * same call onCreate and the ConnectStateLiveData observer make.
     */
    internal fun refreshDeviceState() {
        EverScanDeviceManager.run { deviceInfo.updateDevice(false) { } }
    }

    /**
     * Bound to viewLifecycleOwner, so redraws stop at onDestroyView and start again with a new
     * view; every emission refreshes name, status, recycled layout, checkbox touch handling and
     * button text.
     */
    private fun observeDeviceInfo() {
        deviceLiveData.observe(viewLifecycleOwner, Observer<EverScanDeviceInfo> { info ->
            requireView().findViewById<ImageView>(R.id.telmero_edit_device_name_img).isEnabled = !info.recycled
            // A recycled pen hides the delete-after-sync option and disables renaming.
            requireView().findViewById<LinearLayout>(R.id.delete_after_sync_layout).visibility = if (info.recycled) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.telmero_device_name)?.text = info.equipmentName
            requireView().findViewById<TextView>(R.id.telmero_detail_connect_status)?.setText(if (info.tcpConnected) R.string.ralverix_detail_connected else R.string.ralverix_detail_not_connected)
            requireView().findViewById<TextView>(R.id.telmero_detail_connect_status)?.isSelected = info.tcpConnected
            updateRecycledState()
            updateTouchListener()
            updateSyncButtonText()
            // A TCP connection ends any connect animation still running.
            if (info.tcpConnected) {
                showConnectingAnimation(false)
            }
            val deviceInfo = EverScanDeviceManager.getCurrentDevice()
            // When the manager's current device is a different pen, this page's connect is no
            // longer the active one, so its spinner is stopped.
            if (null != deviceInfo && deviceInfo.equipmentId != this.deviceInfo.equipmentId) {
                showConnectingAnimation(false)
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun updateTouchListener() {
        if (!deviceInfo.tcpConnected) {
            autoDeleteCheckBox?.setOnTouchListener { _, _ -> true }
        } else {
            autoDeleteCheckBox?.setOnTouchListener(null)
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun showConnectingAnimation(show: Boolean) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            // The serialized device and a stack trace are built only when debug logging is
            // enabled.
            Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - " + "showConnectingAnimation : $show - $this\n ${Gson().toJson(deviceInfo)}  \n${Log.getStackTraceString(RuntimeException())}")
        }
        if (show) {
            rotateAnimator?.cancel()
            connectCircleView?.visibility = View.VISIBLE
            rotateAnimator = ObjectAnimator.ofFloat(connectCircleView, "rotation", 0f, 360f)
            rotateAnimator?.duration = 1000
            rotateAnimator?.repeatCount = ObjectAnimator.INFINITE
            rotateAnimator?.start()
        } else {
            rotateAnimator?.cancel()
            connectCircleView?.visibility = View.GONE
            updateSyncButtonText()
        }
    }

    /**
     * The label reads sync when TCP is connected and connect otherwise. Size is 14sp only for the
     * connected label in a language not starting with "zh"; for example connected in "en" gives
     * 14sp, connected in "zh" gives 16sp and any disconnected state gives 16sp.
     */
    private fun updateSyncButtonText() {
        if (deviceInfo.tcpConnected) {
            syncButton?.setText(R.string.everscan_detail_sync)
        } else {
            syncButton?.setText(R.string.everscan_connect)
        }
        if (deviceInfo.tcpConnected && !Locale.getDefault().language.startsWith("zh")) {
            syncButton?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        } else {
            syncButton?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
    }

    /**
     * Runs connectGatt on the io scheduler through onSubscribe. The emitter never emits or
     * completes, so the stored disposable stays live until releaseBleConnection disposes it.
     */
    private fun connectBleGatt() {
        Observable.create<Unit> {
            onSubscribe(this, it)
        }.subscribeOn(Schedulers.io()).doOnSubscribe { c ->
            disposable = c
        }.subscribe {
        }
    }

    /**
     * Starts a connect unless TCP is already up. The location permission request and the network
     * check happen only on a user-started connect, since isFirstConnect is still true during the
     * automatic connect on opening.
     */
    private fun autoConnect() {
        if (deviceInfo.tcpConnected) {
            isConnectingGatt = false
            showConnectingAnimation(false)
            return
        }
        // Marks this pen as the manager's current device before any connect work;
        // observeDeviceInfo and syncCompleteRefresh compare against it.
        EverScanDeviceManager.setCurrentConnectedDevice(deviceInfo)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "connectTcp try auto connect ip = , port = -1")
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "connectTcp go to connect ble gatt, tcpConnected = ${deviceInfo.tcpConnected}")
        }
        if (deviceInfo.tcpConnected) {
            return
        }

        // With no network on a user-started connect, the offline dialog replaces the connect and
        // the spinner is stopped.
        if (!isFirstConnect && DisplayUtils.isNetworkUnreachable(mActivity)) {
            refreshDeviceState()
            showConnectingAnimation(false)
            openNetDialog()
        } else if (!deviceInfo.tcpConnected) {  // double check.
            val hasLocationPermission = PermissionManager.instance().hasPermission(Permission.LOCATION)
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan startConnectGatt hasLocationPermission = " + hasLocationPermission)
            }
            // Without location permission a user-started connect only requests it;
            // onRequestPermissionsResult continues with handleWifiSsid once it is granted.
            if (!isFirstConnect && !hasLocationPermission) {
                PermissionManager.instance().requestPermission(Permission.LOCATION, mActivity)
                refreshDeviceState()
            } else {
                isConnectingGatt = true
                showConnectingAnimation(true)
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "detail auto connect deviceMac = ${deviceInfo.equipmentId}, deviceName = ${deviceInfo.equipmentName}")
                }
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "startConnectGatt mBleGattService = $bleGattService")
                }
                // Whichever of this delayed check or onServiceConnected sees pendingGattConnect
                // first clears it and connects, so the connect runs once. If the bind completes
                // after 350 ms, onServiceConnected handles it.
                if (bleGattService == null) {
                    // The service may not be bound yet, so the connect runs once it is bound.
                    pendingGattConnect = true
                    mHandler.postDelayed({
                        if (pendingGattConnect && isConnectingGatt && bleGattService != null) {
                            pendingGattConnect = false
                            connectBleGatt()
                        }
                    }, 350)
                } else {
                    connectBleGatt()
                }
            }
        }
    }

    /**
     * True from the start of a GATT connect until data arrives, the link drops or fails, TCP
     * succeeds, or startSync restarts the flow; TCP failure handling and onServiceConnected read
     * it.
     */
    private var isConnectingGatt = false
    /**
     * Set when a connect was requested before the service was bound; cleared by whichever path
     * performs the delayed connect.
     */
    private var pendingGattConnect = false
    /**
     * Runs on the io scheduler: clears the connecting flag, disconnects GATT and disposes the
     * pending connect subscription. onDestroy calls it first, while bleGattService is still set.
     */
    private fun releaseBleConnection() {
        Observable.create<Unit> {
            isConnectingGatt = false
            bleGattService?.disconnectGatt()
            disposable?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
            disposable = null
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "onDestroy spent time = ${System.currentTimeMillis() - destroyStartTime}")
            }
        }
    }

    /**
     * True until startSync runs, marking the connect as automatic. It suppresses the failure
     * screen, permission requests, offline dialog and SSID toast for that connect.
     */
    private var isFirstConnect = true
    /**
     * Allows exactly one automatic resend of the TCP CONNECT job after CONNECT_TCP_FAILED; every
     * new connect attempt resets it to false.
     */
    private var hasRetriedTcp = false

    /**
     * When connected, the button requests a sync check unless one is running. Otherwise it checks
     * the account tier and Bluetooth, and asks for confirmation before dropping another pen's TCP
     * link.
     */
    internal fun onSyncButtonClick() {
        // Taps that ToastUtils2 flags as a repeat are ignored.
        if (ToastUtils2.isRepeatedClick) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan checkTwice true in click sync button")
            }
            return
        }
        if (deviceInfo.tcpConnected) {
            if (!ScanSyncManager.instance.isSyncingNow()) {
                ScanTcpService.enqueueWork(CommandType.YX_SP_CMD_CHECK_SYNC, deviceInfo, false)
            }
            ScanEventTracker.trackScanDetail(this, "sync_data")
        } else {
            ScanEventTracker.trackScanDetail(this, "connect")
            // Accounts that are neither business nor pro are sent to the tier carousel and no
            // connect starts.
            if (!account.info().isBusinessOrPro()) {
                startActivity(NewTierCarouselActivity.createIntent(account, requireActivity(), true, ServiceLevel.PRO, "everscan"))
                return
            }
            // Bluetooth off shows the enable dialog and stops here; the spinner is reset in case
            // an earlier connect left it running.
            if (!checkBluetoothEnabled(true)) {
                showConnectingAnimation(false)
                return
            }
            // An open TCP connection here belongs to some other pen, because this device is not
            // connected.
            if (TcpRequestManager.instance.isConnected()) {
                // The labels are split by this pen's typeNameRes, which must be one of the two
                // entries or [0] fails on an empty list. For a pen whose typeNameRes is
                // everscan_pro, currentDevice is the pro label and lastDevice the std label, and
                // the message uses current, last, current.
                val names = arrayOf(R.string.everscan_std, R.string.everscan_pro)
                val lastDevice = getString(names.filter { it != deviceInfo.typeNameRes }[0])
                val currentDevice = getString(names.filter { it == deviceInfo.typeNameRes }[0])
                val message = getString(R.string.everscan_change_connect, currentDevice, lastDevice, currentDevice)
                AlertDialog.Builder(requireContext())
                        .setMessage(message)
                        .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                        .setPositiveButton(android.R.string.ok) { dialog, _ ->
                            TcpRequestManager.instance.disconnectTcp()
                            // Each time, the old pen's TCP link is closed before the new connect
                            // starts.
                            startSync()
                            dialog.dismiss()
                        }
                        .show()
            } else {
                startSync()
            }
        }
    }

    /**
     * Handles the IP and port the pen reports over GATT. A valid pair (non-empty ip and port > 0)
     * starts TCP if not yet connected; anything else ends the attempt.
     */
    private fun handleReconnectTcp(intent: Intent) {
        // A recycled (removed) pen never reconnects.
        if (deviceInfo.recycled) {
            return
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan reconnect tcp tcpConnected = ${deviceInfo.tcpConnected}")
        }
        val ip = intent.getStringExtra("extra_value_ip") ?: ""
        val port = intent.getIntExtra("extra_value_port", -1)
        if (Logger.isLoggable(Log.INFO, null)) {
            // Reads back the previously stored values through the same getters whose setters store
            // the new ip and port below.
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan saved ip = ${EverScanDeviceManager.getEquipmentName(deviceInfo)}, port = ${EverScanDeviceManager.getEquipmentCode(deviceInfo)}")
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan new ip = $ip, port = $port")
        }
        if (!TextUtils.isEmpty(ip) && port > 0) {
            // The SSID extra is optional; when absent, the device keeps its previous ssid, which
            // the TCP failure check compares with the phone's.
            intent.getStringExtra("extra_value_ssid")?.let {
                deviceInfo.ssid = it
            }
            if (!deviceInfo.tcpConnected) {
                // The ip goes through setEquipmentName and the port through setEquipmentCode, as
                // the manager's API stands.
                EverScanDeviceManager.setEquipmentName(deviceInfo, ip)
                EverScanDeviceManager.setEquipmentCode(deviceInfo, port)
                // A fresh address gets its own single retry in syncCompleteRefresh.
                hasRetriedTcp = false
                EverScanDeviceManager.setCurrentConnectedDevice(deviceInfo)
                ScanTcpService.enqueueWork(CommandType.CONNECT, deviceInfo, false)
            } else {
                refreshDeviceState()
                if (isConnectingGatt) {
                    isConnectingGatt = false
                    releaseBleConnection()
                }
            }
        } else {
            // For example, ip "" or port -1 lands here: the spinner stops and only a user-started
            // connect shows the failure screen.
            showConnectingAnimation(false)
            if (!isFirstConnect) {
                showConnectFailActivity()
            }
        }
    }

    /**
     * Reached on DATA_AVAILABLE type 101 and after the location permission is granted. A device
     * with no stored ssid ends the attempt; otherwise the GATT service is asked to read the device
     * info.
     */
    private fun handleWifiSsid() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - everscan handle wifi ssid")
        }
        val ssid = deviceInfo.ssid
        if (ssid.isNullOrEmpty()) {
            refreshDeviceState()
            if (!isFirstConnect) {
                // The toast appears only for user-started connects.
                ToastUtils.show("请先开启扫译笔WiFi", 1)
            }
            return
        }
        bleGattService?.readDeviceInfo()
    }

    /**
     * Returns true only when a default adapter exists and is enabled; a device without Bluetooth
     * counts as disabled. showDialog is false for the silent check in onViewCreated and true for
     * the button.
     */
    private fun checkBluetoothEnabled(showDialog: Boolean): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        return if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            true
        } else {
            if (showDialog) {
                val view = LayoutInflater.from(context).inflate(R.layout.everscan_enable_ble_dialog, null, false)
                // The open and cancel rows get their own listeners, and
                // BluetoothSettingsClickListener also receives the fragment.
                val dialog = ENAlertDialogBuilder(context)
                        .setView(view)
                        .setCancelable(true)
                        .create()
                val openBleTv = view.findViewById<TextView>(R.id.everscan_open_ble_tv)
                val cancelTv = view.findViewById<TextView>(R.id.everscan_cancel_tv)
                openBleTv.setOnClickListener(BluetoothSettingsClickListener(this, dialog))
                cancelTv.setOnClickListener(DismissDialogClickListener2(dialog))
                dialog.show()
            }
            false
        }
    }

    override fun getToolbarTitle(): String {
        return mActivity.getString(R.string.everscan_detail)
    }

    /**
     * The order matters: the type argument and device lookup must succeed before deviceLiveData,
     * the service binding and the receiver exist. A missing device finishes the activity and
     * returns with none of them set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val deviceType = arguments?.getString("type") ?: throw IllegalStateException("Type cannot be null")
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "deviceType: detail  $deviceType")
        }
        everScanType = DeviceType.valueOf(deviceType)
        val deviceInfo = EverScanDeviceManager.getDeviceByType(everScanType)
        if (null == deviceInfo) {
            finishActivity()
            return
        } else {
            originDeviceInfo = deviceInfo
            deviceLiveData = EverScanDeviceManager.getConnectStateLiveData(deviceInfo)
        }
        EverScanDeviceManager.run { deviceInfo.updateDevice(false) { } }

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "detail:$this-${Gson().toJson(this.deviceInfo)}")
        }

        // Heartbeat starts with 2L only for a connected pen while no sync and no heartbeat are
        // running, so opening the page never starts a second one.
        if (this.deviceInfo.tcpConnected) {
            if (!ScanSyncManager.instance.isSyncingNow() && !HeartBeatManager.isHeartBeatRunning) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "start heart beat from everscan detail fragment.")
                }
                HeartBeatManager.startHeartBeat(2L)
            }
        }

        startTime = System.currentTimeMillis()
        val gattServiceIntent = Intent(mActivity, BleGattService::class.java)
        // b is null when mActivity is null and false when the bind fails; in both cases the log
        // reports failed.
        val b = (mActivity as EvernoteFragmentActivity?)?.bindService(gattServiceIntent, bleServiceConnection, Context.BIND_AUTO_CREATE)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan start service ${if (b == true) "success" else "failed"}")
        }
        val intent = IntentFilter()
        intent.addAction("com.obnevio.everscan.ble.ACTION_GATT_CONNECTED")
        intent.addAction("com.obnevio.everscan.ble.ACTION_GATT_DISCONNECTED")
        intent.addAction("com.obnevio.everscan.ble.ACTION_GATT_SERVICES_DISCOVERED")
        intent.addAction("com.obnevio.everscan.ble.ACTION_CONNECT_FAIL")
        intent.addAction("com.obnevio.everscan.ble.ACTION_DATA_AVAILABLE")
        intent.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from this app.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            mActivity.registerReceiver(bleReceiver, intent, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mActivity.registerReceiver(bleReceiver, intent)
        }

        getEffectiveIntent()?.getBooleanExtra("from_scanning", false)

        // Double-checked locking ensures that only one EverTelmeRoManager is installed even if two
        // pages are created at once.
        if (null == EverTelmeRoManager.getInstance()) {
            synchronized(EverTelmeRoManager::class.java) {
                if (null == EverTelmeRoManager.getInstance()) {
                    EverTelmeRoManager.setInstance(EverTelmeRoManager())
                }
            }
        }
        // The check above leaves an instance in place, so the !! here reads back the one set there
        // or earlier.
        everScanManager = EverTelmeRoManager.getInstance()!!
        val state = AppPrefs.pronunciationCreated.value
        // A missing value counts as not created, so both null and any value other than 1 start the
        // pronunciation database update.
        if (null == state || state != 1) {
            PronunciationDbUpdater(AccountUtils.accountManager().getAccount()).updatePronunciationDb(VocabularySyncCallback())
        } else {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - " + "VocabularySyncService do not need copy db")
            }
        }
        ScanEventTracker.trackScanDetail(this, "show_details_page")
    }

    /**
     * Returning null after an early return in onCreate means no view exists, so onViewCreated is
     * not called and the view code never runs without device data.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        if (!::deviceLiveData.isInitialized) return null
        rootView = inflater.inflate(R.layout.everscan_detail_fragment, container, false)
        val toolbar = rootView?.findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        return rootView
    }

    override fun onDestroy() {
        releaseBleConnection()
        super.onDestroy()
        // On an instance whose onCreate returned early, the receiver was never registered and the
        // service never bound, and unregisterReceiver throws; the catch only logs it.
        try {
            destroyStartTime = System.currentTimeMillis()
            mActivity.unregisterReceiver(bleReceiver)
            mActivity.unbindService(bleServiceConnection)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "onDestroy ex = $e")
            }
        }
    }

    /**
     * Pairs with register in onViewCreated, so RxBus handlers that touch requireView stop before
     * the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A null result means the callback was not for the location request, and nothing happens.
        val result = PermissionManager.instance().getPermissionResult(Permission.LOCATION, permissions, grantResults)
        result?.let {
            when (result) {
                PermissionManager.PermissionResult.GRANTED -> {
                    // Granting location resumes the connect at the SSID step.
                    handleWifiSsid()
                }
                PermissionManager.PermissionResult.DENIED -> {
                    PermissionExplanationActivity.startFromSupportFragment(this, PermissionExplanationActivity.ExplanationType.LOCATION_REFINE_SEARCH_DENIED)
                }
                PermissionManager.PermissionResult.EXPLAIN -> {
                    PermissionExplanationActivity.startFromSupportFragment(this, PermissionExplanationActivity.ExplanationType.LOCATION_REFINE_SEARCH)
                }
                else -> {}
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Consumes every touch that reaches the root, so touches never pass to views beneath this
        // page.
        view.setOnTouchListener { _, _ -> true }
        val bgIv = rootView?.findViewById<ImageView>(R.id.everscan_home_bg)
        val layoutParams = bgIv?.layoutParams
        val display = (mActivity as EvernoteFragmentActivity).windowManager.defaultDisplay
        // The background keeps a 36:52 aspect ratio at full screen width; for example a 1080 px
        // wide display gives 1080 * 52 / 36 = 1560 px height.
        val screenWidth = display.width
        layoutParams?.width = screenWidth
        layoutParams?.height = screenWidth * 52 / 36
        bgIv?.layoutParams = layoutParams
        requireView().findViewById<TextView>(R.id.everscan_entrance_buy).setOnClickListener(InvokeClickListener(BuyButtonFunction(this)))
        updateRecycledState()
        requireView().findViewById<ImageView>(R.id.telmero_edit_device_name_img).setOnClickListener(ScanDetailActionListener(0, this))
        autoDeleteCheckBox = rootView?.findViewById(R.id.telmero_detail_auto_delete_synced_datas)
        // The initial checked state is set before the change listener is attached, so
        // DeleteAfterSyncListener does not fire for the stored value.
        autoDeleteCheckBox?.isChecked = deviceInfo.deleteAfterSync
        updateTouchListener()
        autoDeleteCheckBox?.setOnCheckedChangeListener(DeleteAfterSyncListener(this))
        connectCircleView = rootView?.findViewById(R.id.everscan_connect_circle)
        if (deviceInfo.tcpConnected) {
            connectCircleView?.visibility = View.GONE
        } else {
            connectCircleView?.visibility = View.VISIBLE
        }

        syncButton = rootView?.findViewById(R.id.telmero_detail_sync_tv)
        updateSyncButtonText()
        syncButton?.setOnClickListener { onSyncButtonClick() }
        val deleteButton = rootView?.findViewById<TextView>(R.id.telmero_detail_delete_pen_tv)
        deleteButton?.setOnClickListener(NoOpClickListener)
        // If a sync is already running when the page opens, its progress dialog is shown at once
        // instead of waiting for a START event.
        if (ScanSyncManager.instance.isSyncingNow()) {
            showSyncDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.glossary).setOnClickListener(ScanDetailActionListener(2, this))
        requireView().findViewById<LinearLayout>(R.id.audio).setOnClickListener(ScanDetailActionListener(3, this))
        requireView().findViewById<TextView>(R.id.everscan_entrance_connect).setOnClickListener(InvokeClickListener(AutoConnectFunction(this)))
        RxBus.getDefault().register(this)

        // The STD pen has no glossary or audio actions, so their list is hidden.
        if (everScanType == DeviceType.STD) {
            requireView().findViewById<LinearLayout>(R.id.action_list).run {
                visibility = View.GONE
            }
        }

        // The when covers all three device types, so tips is always a string resource.
        val tips = when (everScanType){
            DeviceType.STD-> {
                R.string.everscan_detail_sync_tips_normal
            }
            DeviceType.PRO, DeviceType.PRO_PLUS -> {
                R.string.everscan_detail_sync_tips_pro
            }
        }
        requireView().findViewById<TextView>(R.id.tips).setText(tips)

        // Any change to the shared connect state triggers a device update for this pen.
        ConnectStateLiveData.observe(viewLifecycleOwner, Observer {
            EverScanDeviceManager.run { deviceInfo.updateDevice(false) { } }
        })

        showConnectingAnimation(false)
        observeDeviceInfo()

        // Skips the silent connect on opening when the pen is removed, any TCP link is already
        // open, this is the STD page while a pro pen is still bound, or the account tier or
        // Bluetooth would not allow it. No dialog is shown for any of these.
        if (deviceInfo.recycled || TcpRequestManager.instance.isConnected() || (deviceInfo.everScanType == DeviceType.STD && EverScanDeviceManager.getProDevice() != null && !EverScanDeviceManager.getProDevice()!!.recycled) || !(account.info().isBusinessOrPro() && checkBluetoothEnabled(false))) {
            return
        }
        if (!TcpRequestManager.instance.isConnected()) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan click sync button isConnectGatt = $isConnectingGatt")
            }
            if (!isConnectingGatt) {
                showConnectingAnimation(true)
                hasRetriedTcp = false
                autoConnect()
            } else {
                showConnectingAnimation(true)
            }
            // If autoConnect returned without connecting and the network is unreachable, the
            // offline dialog appears even on this first, automatic connect.
            if (!deviceInfo.tcpConnected) {
                if (DisplayUtils.isNetworkUnreachable(mActivity)) {
                    refreshDeviceState()
                    showConnectingAnimation(false)
                    openNetDialog()
                } else {
                    showConnectingAnimation(true)
                }
            }
        }
    }

    /**
     * Marks the connect as user-started and clears isConnectingGatt first, so a new connect always
     * starts, even if an earlier one is still marked in progress.
     */
    private fun startSync() {
        isFirstConnect = false
        isConnectingGatt = false
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan click sync button isConnectGatt = $isConnectingGatt")
        }
        if (!isConnectingGatt) {
            showConnectingAnimation(true)
            hasRetriedTcp = false
            autoConnect()
        } else {
            showConnectingAnimation(false)
        }
    }

    /**
     * A recycled pen shows the removed status, the purchase entrance and the connect entrance, and
     * hides delete and sync. A live pen shows the sync frame and hides the connect entrance.
     */
    private fun updateRecycledState() {
        if (deviceInfo.recycled) {
            requireView().findViewById<TextView>(R.id.telmero_detail_connect_status).isEnabled = false
            updateBuyEntrance(true)

            requireView().findViewById<TextView>(R.id.everscan_entrance_connect).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.telmero_detail_delete_pen_tv).visibility = View.GONE
            requireView().findViewById<CardView>(R.id.telmero_detail_sync_tv_frame).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.telmero_detail_connect_status)?.setText(R.string.everscan_detail_removed)
        } else {
            requireView().findViewById<TextView>(R.id.telmero_detail_connect_status).isEnabled = true
            updateBuyEntrance(false)

            requireView().findViewById<TextView>(R.id.everscan_entrance_connect).visibility = View.GONE
            requireView().findViewById<CardView>(R.id.telmero_detail_sync_tv_frame).visibility = View.VISIBLE
        }
    }

    /**
     * Blank names are ignored. On success only the name label is updated here, and the tracking
     * event is sent as soon as the request is made, whatever its outcome.
     */
    fun rename(newName: String) {
        if (TextUtils.isEmpty(newName)) {
            return
        }
        everScanManager?.renamePen(deviceInfo, newName, object : ScanListener {
            override fun onSuccess() {
                view?.findViewById<TextView>(R.id.telmero_device_name)?.text = newName
            }
            override fun onError() {
                ToastUtils.show(R.string.everscan_rename_pen_fail)
            }
        })
        ScanEventTracker.trackScanDetail(this, "change_name_save")
    }

    fun getProgressDialog(): AlertDialog? {
        return progressDialog
    }

    fun setProgressDialog(progressDialog: AlertDialog?) {
        this.progressDialog = progressDialog
    }

    /**
     * Always stops the spinner. The failure screen opens only for a user-started connect on a live
     * pen with no open TCP link, and ACTION_FINISH is broadcast after it starts.
     */
    private fun showConnectFailActivity() {
        showConnectingAnimation(false)
        if (deviceInfo.recycled || isFirstConnect || TcpRequestManager.instance.isConnected()) {
            return
        }
        ConnectFailActivity.start(requireActivity(), deviceInfo.everScanType)
        mActivity.sendBroadcast(Intent("com.obnevio.everscan.ACTION_FINISH"))
    }

    private var isUserVisible = false
    /**
     * Keeps the visibility hint that buildDialog reads.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isUserVisible = isVisibleToUser
    }

    /**
     * While the page is not visible to the user, dialog requests return null, so no dialog is
     * built.
     */
    override fun buildDialog(id: Int): Dialog? {
        return if (isUserVisible) {
            super.buildDialog(id)
        } else {
            null
        }
    }

    private lateinit var everScanType: DeviceType

    private var everScanManager: EverTelmeRoManager? = null

    /**
     * RxBus request to delete a pen; only requests for this page's device type open the dialog.
     */
    @RxBusSubscribe
    @Keep
    fun deletePen(deletePen: FormDialogRequest) {
        if (deletePen.type == deviceInfo.everScanType) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "delete : $this")
            }

            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "dialog:$this")
            }

            val context = this@ScanDetailFragment.requireContext()
            val view = LayoutInflater.from(context).inflate(R.layout.everscan_delete_dialog, null, false)
            val dialog = ENAlertDialogBuilder(context)
                    .setView(view)
                    .setCancelable(true)
                    .create()

            val deleteAllTv = view.findViewById<TextView>(R.id.everscan_delete_pen_and_data)
            val deletePenTv = view.findViewById<TextView>(R.id.everscan_delete_pen)
            val cancelTv = view.findViewById<TextView>(R.id.everscan_delete_cancel)

            // Deleting the pen together with its data is offered only while TCP is connected; the
            // pen-only row is always available.
            if (deviceInfo.tcpConnected) {
                deleteAllTv.visibility = View.VISIBLE
            } else {
                deleteAllTv.visibility = View.GONE
            }
            // Type 0 is the pen-and-data row, type 1 the pen-only row, which onDeleteConfirm also
            // performs.
            deleteAllTv.setOnClickListener(DeleteConfirmListener(0, this, dialog))
            deletePenTv.setOnClickListener(DeleteConfirmListener(1, this, dialog))
            cancelTv.setOnClickListener(CloseDialogListener(dialog))
            dialog.show()
            ScanEventTracker.trackScanDetail(this, "delete_pen")
        }
    }

    /**
     * everScanDeleteAll is passed to the manager unchanged. On success the pen is marked recycled
     * and stored, which redraws this page as removed; on cancel a generic error toast is shown.
     */
    fun unbindPen(everScanDeleteAll: Boolean) {
        ProgressDialogHelper.showProgressDialog()
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "unbind:$this-${Gson().toJson(deviceInfo)}")
        }
        everScanManager?.deletePen(deviceInfo, everScanDeleteAll, object : ScanSyncCallback {
            override fun onSuccess() {
                if (deviceInfo.tcpConnected) {
                    // The TCP DISCONNECT job is delayed 500 ms and sent only if the pen was
                    // connected when the delete succeeded.
                    mHandler.postDelayed({
                        ScanTcpService.enqueueWork(CommandType.DISCONNECT, deviceInfo, false)
                    }, 500)
                }
                ProgressDialogHelper.dismissProgressDialog()
                // deviceInfo is read again here through its getter, so the latest live value is
                // the one marked recycled.
                EverScanDeviceManager.upsertDevice(deviceInfo.apply { recycled = true })
                EverScanDeviceManager.run { deviceInfo.updateDevice(true) { } }
            }

            override fun onCancel() {
                ProgressDialogHelper.dismissProgressDialog()
                ToastUtils.show(R.string.generic_communications_error)
            }
        })
    }

    @RxBusSubscribe
    @SuppressLint("SetTextI18n")
    @Keep
    fun syncProgress(event: BusEvent) {
        // START opens the progress dialog, PROCESS updates it, and END closes it; other event
        // types are ignored.
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "syncProgress type = ${event.type}, progress = ${event.progress}")
        }
        when (event.type) {
            BusEventType.START -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "show progress dialog")
                }
                showSyncDialog()
            }

            BusEventType.PROCESS -> {
                // Progress is shown only while this pen is connected; events for a disconnected
                // pen are dropped.
                if (deviceInfo.tcpConnected) {
                    val progress = event.progress
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "progress dialog = $progressDialog")
                    }
                    // A dialog that exists but was hidden is shown again; if none exists yet, the
                    // view updates below do nothing.
                    if (null != progressDialog && !progressDialog!!.isShowing) {
                        showSyncDialog()
                    }

                    progressDialog?.findViewById<TextView>(R.id.everscan_progress_percentage)?.let {
                        // One decimal for the label and truncation for the bar: progress 42.37
                        // shows "42.4%" and sets the bar to 42.
                        it.text = "%.1f%%".format(progress)
                    }

                    progressDialog?.findViewById<ProgressBar>(R.id.everscan_progressbar)?.let {
                        it.progress = progress.toInt()
                    }

                    // Reaching 100 closes the dialog without waiting for END.
                    if (progress >= 100) {
                        dismissSyncDialog()
                    }
                }
            }
            BusEventType.END -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "dismiss progress dialog.")
                }
                dismissSyncDialog()
            }
            else -> {}
        }
    }

    @RxBusSubscribe
    @Keep
    fun syncCompleteRefresh(syncEvent: SyncEvent) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "syncResult ${syncEvent.syncResult}")
        }
        if (EverScanDeviceManager.getCurrentDevice()?.equipmentId != deviceInfo.equipmentId) {
            return
        }
        when (syncEvent.syncResult) {

            SyncResult.TCP_DISCONNECTED, SyncResult.TCP_ERROR -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "tcp error or disconnected")
                }
                // Posting END closes an open progress dialog through syncProgress.
                RxBus.getDefault().post(BusEvent().apply {
                    type = BusEventType.END
                    progress = 0.0
                })
                if (syncEvent.syncResult == SyncResult.TCP_DISCONNECTED) {
                    EverScanDeviceManager.run { deviceInfo.updateDevice(false) { } }
                } else {
                    refreshDeviceState()
                }
            }

            SyncResult.CONNECT_TCP_FAILED -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "connect tcp failed spent time = ${System.currentTimeMillis() - 0}, hasRetried = $hasRetriedTcp")
                }
                // The first TCP failure resends CONNECT once; only a second failure reaches the
                // checks below.
                if (!hasRetriedTcp) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "再次尝试连接tcp")
                    }
                    ScanTcpService.enqueueWork(CommandType.CONNECT, deviceInfo, false)
                    hasRetriedTcp = true
                } else {
                    refreshDeviceState()
                    showConnectingAnimation(false)
                    // Only a user-started connect with no GATT link in progress is checked
                    // further. A missing permission or lost network leaves isValid false, so those
                    // paths also end in the failure screen after their request or dialog.
                    if (!isFirstConnect && !isConnectingGatt) {
                        var isValid = false
                        if (!PermissionManager.instance().hasPermission(Permission.LOCATION)) {
                            isConnectingGatt = false
                            refreshDeviceState()
                            PermissionManager.instance().requestPermission(Permission.LOCATION, mActivity)
                        } else if (DisplayUtils.isNetworkUnreachable(mActivity)) {
                            isConnectingGatt = false
                            refreshDeviceState()
                            openNetDialog()
                        } else {
                            val ssid = WifiUtils.getWifiSsid(mActivity as Context)
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan phone ssid = $ssid")
                            }

                            // "<unknown ssid>" is what Android reports when the app cannot read
                            // the Wi-Fi name; if the location feature is also unavailable, the GPS
                            // dialog is shown instead of a comparison.
                            if (TextUtils.equals("<unknown ssid>", ssid) && !AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.LOCATION, account)) {
                                isConnectingGatt = false
                                refreshDeviceState()
                                val view = LayoutInflater.from(mActivity).inflate(R.layout.everscan_enable_gps_dialog, null, false)
                                val dialog = ENAlertDialogBuilder(mActivity)
                                        .setView(view)
                                        .setCancelable(true)
                                        .create()
                                val connectStaTv = view.findViewById<TextView>(R.id.everscan_open_gps_tv)
                                val cancelTv = view.findViewById<TextView>(R.id.everscan_cancel_tv)
                                connectStaTv.setOnClickListener(LocationSettingsClickListener(this, dialog))
                                cancelTv.setOnClickListener(CloseDialogListener(dialog))
                                dialog.show()
                                isValid = false
                            } else {
                                if (Logger.isLoggable(Log.INFO, null)) {
                                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan received ssid = ${deviceInfo.ssid}")
                                }
                                // The phone's SSID must equal the one the pen reported. An empty
                                // phone SSID also passes when the phone's Bluetooth name equals
                                // it; for example ssid "" and bluetooth_name "Pen-A" with device
                                // ssid "Pen-A" gives isValid = true.
                                isValid = TextUtils.equals(ssid, deviceInfo.ssid)
                                val bluetoothName = Settings.Secure.getString((mActivity as EvernoteFragmentActivity).contentResolver, "bluetooth_name")
                                if (Logger.isLoggable(Log.INFO, null)) {
                                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan bluetooth_name = $bluetoothName")
                                }
                                if (ssid.isEmpty() && TextUtils.equals(bluetoothName, deviceInfo.ssid)) {
                                    isValid = true
                                }
                                if (TextUtils.equals(ssid, deviceInfo.ssid)) {
                                    isValid = true
                                }
                                if (Logger.isLoggable(Log.INFO, null)) {
                                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan isValid = $isValid")
                                }
                            }
                        }

                        if (!isValid) {
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "intent to ConnectFailActivity")
                            }
                            showConnectFailActivity()
                            return
                        }
                    }

                    // A valid SSID does not end the failure handling: if TCP is still down, the
                    // failure screen opens anyway.
                    if (!isFirstConnect && !isConnectingGatt && !deviceInfo.tcpConnected) {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "everscan intent to ConnectFailActivity")
                        }
                        showConnectFailActivity()
                    }
                }
            }

            SyncResult.SYNC_DATA_COMPLETED -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "SYNC_DATA_COMPLETED")
                }
                dismissSyncDialog()
            }

            SyncResult.CONNECT_TCP_SUCCESS -> {
                // Shows the guide dialog only the first time each device type connects.
                val context = requireContext()
                val everScanType = deviceInfo.everScanType
                val sp = GuidePrefsProvider(context)
                var url: String? = null
                when (everScanType) {
                    DeviceType.STD -> {
                        if (!sp().getBoolean("ever_scan_first_connected_std", false)) {
                            val editor = sp().edit()
                            editor.putBoolean("ever_scan_first_connected_std", true)
                            editor.commit()
                            // The guide link comes from remote config, with a built-in default
                            // when the key is absent.
                            url = RemoteConfig.getInstance().getValue("scan_pen_strategy_url", "https://shop.example/scan-pen-guide")
                            AlertDialog.Builder(context)
                                    .setMessage(R.string.everscan_guide_dialog_message)
                                    .setPositiveButton(R.string.everscan_guide_dialog_positive_text,
                                            OpenUrlClickListener(Ref.ObjectRef<String?>().apply { element = url }, context)
                                    )
                                    .create().show()
                        }
                    }
                    DeviceType.PRO, DeviceType.PRO_PLUS -> {
                        if (!sp().getBoolean("ever_scan_first_connected_pro", false)) {
                            val editor = sp().edit()
                            editor.putBoolean("ever_scan_first_connected_pro", true)
                            editor.commit()
                            url = RemoteConfig.getInstance().getValue("scan_pen_pro_strategy_url", "https://shop.example/scan-pen-pro-guide")
                            AlertDialog.Builder(context)
                                    .setMessage(R.string.everscan_guide_dialog_message)
                                    .setPositiveButton(R.string.everscan_guide_dialog_positive_text,
                                            OpenUrlClickListener(Ref.ObjectRef<String?>().apply { element = url }, context)
                                    )
                                    .create().show()
                        }
                    }
                }
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "connect tcp success spent time = ${System.currentTimeMillis() - 0}")
                }
                refreshDeviceState()
                // Once TCP is up, a GATT link still marked as connecting is no longer needed and
                // is released.
                if (isConnectingGatt) {
                    isConnectingGatt = false
                    releaseBleConnection()
                }
            }
            else -> {}
        }
    }

    @RxBusSubscribe
    @Keep
    fun eventConnect(event: call.ServiceCall<*, *, *>) {
        throw NullPointerException()
    }

    @RxBusSubscribe
    @Keep
    fun syncDeviceInfo(event: TcpEvent) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "syncDeviceInfo event.command = ${event.command}")
        }
        val toByteArray = event.data ?: return
        if (Logger.isLoggable(Log.INFO, null)) {
            // The bytes are decoded with the platform default charset just for the log.
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + "syncDeviceInfo event.data = ${String(toByteArray)}")
        }
        if (event.command == CommandType.YX_SP_CMD_GET_DEVICE_INFO) {
            if (!deviceInfo.tcpConnected) {
                return
            }
            everScanManager?.handleDeviceInfo(deviceInfo, event.data)
        }
    }

    /**
     * The dialog id this fragment reports to its base class.
     */
    override fun getDialogId(): Int = 6600

    fun getGAName(): String = screenName

    override fun getFragmentName(): String = screenName

    /**
     * With show false both purchase entrances are hidden. With show true the image entrance is
     * tried first and the text entrance is the fallback.
     */
    fun updateBuyEntrance(show: Boolean) {
        if (!show) {
            requireView().findViewById<TextView>(R.id.everscan_entrance_buy).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.everscan_pen_buy_8th).visibility = View.GONE
        } else {
            runCatching {
                val type = everScanType
                val key = when (type) {
                    DeviceType.STD -> {
                        "scan_pen_guide_purchase_icon"
                    }
                    DeviceType.PRO, DeviceType.PRO_PLUS -> {
                        "scan_pen_pro_guide_purchase_icon"
                    }
                }
                val defaultValue = ""
                // The remote value must be JSON with a "3x" object holding a "light" string. Any
                // missing key or malformed value throws inside runCatching and selects the text
                // entrance.
                val json = RemoteConfig.getInstance().getValue(key, defaultValue)
                val url = JSONObject(json).getJSONObject("3x").getString("light")
                // Glide loads asynchronously, so a failed image download does not reach onFailure;
                // the image entrance stays visible even if the download fails.
                Glide.with(requireView().findViewById<ImageView>(R.id.everscan_pen_buy_8th)).load(url).into(requireView().findViewById<ImageView>(R.id.everscan_pen_buy_8th))
                requireView().findViewById<ImageView>(R.id.everscan_pen_buy_8th).setOnClickListener(this::startPurchase)
            }.onSuccess {
                requireView().findViewById<TextView>(R.id.everscan_entrance_buy).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.everscan_pen_buy_8th).visibility = View.VISIBLE
            }.onFailure {
                requireView().findViewById<TextView>(R.id.everscan_entrance_buy).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.everscan_pen_buy_8th).visibility = View.GONE
            }
        }
    }
}
