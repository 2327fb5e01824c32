/*
 * Shows the detail screen for the bound smart pen and drives its firmware upgrade (OTA). It covers
 * the pen's name, connection state, battery and storage, renaming and removal. A confirmed upgrade
 * downloads the firmware over HTTPS into the app's files directory, and the completed download is
 * reported back through the broadcast receiver. onDownloadComplete then routes the file by pen
 * type to one of three transfer paths: a DfuTask on the raw bytes, the DFU service after a BLE
 * scan finds the pen, or an OtaConnection. Progress and results from all three paths come back
 * through listeners and the static OtaHandler to one shared progress dialog and to the success or
 * failure dialogs. The firmware directory, URL and handler live in the companion object, so every
 * instance of the fragment shares them.
 */
package com.obnevio.ralverix.notebook

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DownloadManager
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.util.CrashReporter
import com.evernote.util.DialogFactory
import com.evernote.util.FileUtils2
import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.tencent.tpns.baseapi.base.util.Md5
import com.midera.tqlpencomm.pen.PenModel
import com.obnevio.R
import com.obnevio.ralverix.activity.RalveRixDetailActivity
import com.obnevio.ralverix.connect.DfuService
import com.obnevio.ralverix.connect.RalveRixConnectPresenter
import com.obnevio.ralverix.connect.guide.RalveRixTypeSelectActivity
import com.obnevio.ralverix.database.OfflineFetchSubscriber
import com.obnevio.ralverix.request.PenApi
import com.obnevio.ralverix.util.incrementMacAddress
import com.obnevio.ralverix.util.loadOtaInfo
import com.obnevio.ralverix.util.readFileBytes
import com.obnevio.ralverix.util.extractPayload
import com.obnevio.ralverix.util.saveOtaData
import com.obnevio.ralverix.util.ProgressDialogHelper
import app.config2.ConfigManager
import logging3.Timber as AppLogger
import ble.PenAgent
import app.net.callback.ResponseHandler as Callback
import dfu.DfuTask
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.ObservableCreate
import logging2.Logger2
import ota.OtaConnection
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import schedulers.RxSchedulers as UiSchedulers
import schedulers.RxSchedulers
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import java.util.Locale
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

/**
 * Most pen facts are read from PenBindingManager when needed. Only the pen type, the two MAC
 * addresses, the target firmware version and the OTA bytes are kept in fields of the fragment.
 */
class RalveRixDetailFragment : EvernoteFragment() {

    override fun getFragmentName(): String? = null

    /**
     * Reads from the activity field set in onAttach, so the title is only available after the
     * fragment is attached.
     */
    override fun getToolbarTitle(): String = activity.getString(R.string.ralverix_detail)
    override fun getDialogId(): Int {
       return 6450
    }

    override fun getOptionsMenuResId(): Int {
        return R.menu.ralverix_pen_detail_menu
    }

    /**
     * Maps each dialog id to a dialog: 6452 rename, 6454 remove confirmation, 6462 upgrade
     * confirmation, 6459 and 6461 upgrade outcome, 6460 upgrade progress, 6458 no upgrade
     * available and 6463 low battery. Any other id returns null.
     */
    override fun buildDialog(id: Int): Dialog? {
        if (super.onCreateDialog(id) != null) {
            return null
        }

        when (id) {
            6452 -> {
                val mDialogView = LayoutInflater.from(activity).inflate(
                        R.layout.notebook_edit_dialog, null)
                return DialogFactory.createPaddedEnAlertDialogBuilder(activity)
                    .setView(mDialogView)
                        .setTitle(R.string.ralverix_modify_pen_name)
                        .setPositiveButton(R.string.confirm) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            // The name is read from the inflated layout when the button is
                            // pressed, not when the dialog is built.
                            val name = mDialogView.findViewById<TextView>(R.id.name).text.toString()
                            PenBindingManager.getInstance().run {
                                // Sends the new name together with the bound MAC and the current
                                // defaultOid. PenNameModifyCallback receives the fragment, the
                                // name and the binding manager instance.
                                PenApi.updatePenInfo(penMac, name, defaultOid, "", PenNameModifyCallback(this@RalveRixDetailFragment, name, this))
                            }
                            // The visible name changes right away, without waiting for the update
                            // request to answer.
                            rootView.findViewById<TextView>(R.id.pen_detail_name).run {
                                text = name
                            }
                        }
                    .setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                    .create()
            }
            6454 -> {
                return DialogFactory.createPaddedEnAlertDialogBuilder(activity).setTitle(R.string.ralverix_pen_delete)
                        .setMessage(R.string.ralverix_pen_delete_desc)
                        .setPositiveButton(R.string.pen_remove) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            unbindPen()
                        }
                        .setNegativeButton(R.string.cancel){ dialog: DialogInterface, _: Int -> dialog.dismiss() }
                    .create()
            }
            6462 -> {
                return DialogFactory.createPaddedEnAlertDialogBuilder(activity).setTitle(R.string.ralverix_ota_confirm_title)
                        .setMessage(R.string.ralverix_ota_confirm_desc)
                        .setPositiveButton(R.string.ralverix_ota_do_button){
                            dialog: DialogInterface, _ : Int ->
                            dialog.dismiss()
                            // startFirmwareDownload re-checks every upgrade condition itself, so
                            // confirming never starts a download when the URL or version data is
                            // not usable.
                            startFirmwareDownload(this@RalveRixDetailFragment)
                        }
                        .setNegativeButton(R.string.ralverix_ota_cancel_button) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                    .create()
            }
            6459 -> {
                // Building either outcome dialog (6459 or 6461) deletes the downloaded firmware
                // file first, so no stale file is left for the next attempt.
                deleteFirmwareFile()
                return DialogFactory.createPaddedEnAlertDialogBuilder(activity).setMessage(R.string.ralverix_ota_success)
                        .setPositiveButton(R.string.confirm){ dialog: DialogInterface, _ : Int ->
                            dialog.dismiss()
                        }.create()
            }
            6461 -> {
                deleteFirmwareFile()
                return DialogFactory.createPaddedEnAlertDialogBuilder(activity).setMessage(R.string.ralverix_ota_failed)
                        .setPositiveButton(R.string.confirm){ dialog: DialogInterface, _ : Int ->
                            dialog.dismiss()
                        }.create()
            }
            6460 -> {
                // Stored in progressDialog so that updateProgress, setProgressMax,
                // showProgressDialog and dismissProgressDialog can reach it from OTA callbacks.
                // Each time id 6460 is built, the field is replaced.
                progressDialog = ProgressDialog(activity)
                progressDialog?.run {
                    setTitle(R.string.ralverix_doing_ota_title)
                    // Pen types 18, 23 and 24 get a separate message text. These same types are
                    // the ones onDownloadComplete sends to startLocalOta with connectedAddress.
                    setMessage(activity.getString(when(penType){
                        18, 23, 24 -> {
                            R.string.ralverix_doing_ota_c2
                        }
                        else -> {R.string.ralverix_doing_ota}
                    }))
                    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    // Passing null hides the "current/max" number text, so only the bar and the
                    // percentage remain.
                    setProgressNumberFormat(null)
                    max = 100
                    progress = 0
                    // The dialog cannot be cancelled by the user. Only the OTA callbacks or
                    // betterRemoveAllDialogs close it.
                    setCancelable(false)
                    progressDialog?.setProgress(1)
                }
                return progressDialog
            }
            6458 -> {
                return DialogFactory.createPaddedEnAlertDialogBuilder(activity).setMessage(R.string.ralverix_no_available_ota)
                        .setPositiveButton(R.string.confirm){
                            dialog: DialogInterface, _: Int -> dialog.dismiss()
                        }.create()
            }
            6463 ->{
                return DialogFactory.createPaddedEnAlertDialogBuilder(activity).setTitle(R.string.ralverix_ota_low_battery)
                        .setMessage(R.string.ralverix_ota_low_battery_desc)
                        .setPositiveButton(R.string.confirm){
                            dialog: DialogInterface, _: Int -> dialog.dismiss()
                        }.create()
            }
        }
        return null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast fails if the fragment is attached to any other activity type, so this fragment
        // only works inside RalveRixDetailActivity.
        activity = context as RalveRixDetailActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.smart_pen_detail, container, false)
        setupToolbar(rootView.findViewById<Toolbar>(R.id.pen_detail_toolbar))
        toolbar?.setTitleTextColor(resources.getColor(R.color.yxcommon_day_333333))
        // otaHelper is used later only to stop the pen agent's own connection before a Method2 or
        // Method3 transfer.
        otaHelper = PenAgent.getInstance(Evernote.getInstance())
        // Firmware is stored under the app's private files directory, for example
        // "<filesDir>/Firmware/". firmwarePath appends the hash of the URL to this prefix.
        firmwareDir = requireContext().filesDir.path + "/Firmware/"
        // The handler is created here on the main thread, so its messages and delayed runnables
        // run there. Because it is stored in the companion object, a newer fragment's handler
        // replaces an older one.
        uiHandler = OtaHandler(this)
        initViews()
        // At this point penType is still -1, so penAddress is computed again in refreshPenState
        // from onResume once the type is known.
        loadPenInfo()
        return rootView
    }

    /**
     * Cancels the 5-second connect timer and the download subscription so neither can call back
     * into a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        val timer = scanTimer
        timer?.cancel()
        val current = disposable
        if (current != null && !current.isDisposed) {
            current.dispose()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ralverix_pen_delete -> {
                // Removal is only confirmed through dialog 6454, which calls unbindPen.
                betterShowDialog(6454)
                Tracker.trackEvent("yx_pen", "pen_setting", "pen_remove", null)
            }
            R.id.ralverix_pen_switch -> {
                // Switching pens opens the type selection screen and finishes this activity. The
                // detail screen is not kept in the back stack.
                RalveRixTypeSelectActivity.launch(activity)
                activity.finish()
                Tracker.trackEvent("yx_pen", "pen_setting", "pen_switch", null)
            }
            R.id.ralverix_pen_upgrade -> {
                onUpgradeClicked()
            }
        }
        // The base class still receives every item, including the ones already handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // refreshPenState runs first so that penType and penAddress match the currently selected
        // pen before a connection attempt starts.
        refreshPenState()
        startScanForPen()
        val bluetoothManager: BluetoothManager = requireActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
        val filter = IntentFilter()
        // The custom "ACTION_PEN_*" actions are the app's own pen broadcasts.
        // DownloadManager.ACTION_DOWNLOAD_COMPLETE is the system broadcast handled by
        // onDownloadComplete.
        filter.addAction("ACTION_PEN_CONNECTED")
        filter.addAction("ACTION_PEN_CONNCT_FAILED")
        filter.addAction("ACTION_PEN_STATUS_CHANGE")
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        filter.addAction("ACTION_PEN_DISCONNECTED")
        filter.addAction("ACTION_PEN_FIRMWARE_RECEIVED")
        filter.addAction("ACTION_PEN_BATTERY_CHANGE")
        filter.addAction("ACTION_PEN_BLE_CHANGE")
        // The flag pairs this registration with onPause, so the receiver is unregistered at most
        // once per resume.
        requireActivity().registerReceiver(penReceiver, filter)
        receiverRegistered = true

        // DFU progress is only observed between onResume and onPause. Events that arrive while the
        // screen is paused are not seen by dfuListener.
        DfuServiceListenerHelper.registerProgressListener(requireActivity(), dfuListener)
    }

    override fun onPause() {
        super.onPause()
        DfuServiceListenerHelper.unregisterProgressListener(requireActivity(), dfuListener)
        if (receiverRegistered) {
            requireActivity().unregisterReceiver(penReceiver)
            receiverRegistered = false
        }
    }

    /**
     * Target firmware version supplied by loadOtaInfo through storeFirmwareInfo. isUpgradeBlocked
     * compares it with the pen's defaultOid.
     */
    private var newVersion: String? = null
    /**
     * Listener for the DFU service used by OTA Method2. Its flags feed onScanTimeout:
     * connectedFlag shows that the service reached the pen, and hasError shows that a failure
     * dialog is already shown.
     */
    private val dfuListener = object : DfuProgressListener {
        override fun onDeviceConnected(deviceAddress: String) {
            // connectedFlag stops onScanTimeout from reporting a failure once the DFU service has
            // reached the pen.
            connectedFlag = true
            AppLogger.i { "【OTA】OTA Method2 onDeviceConnected deviceAddress:$deviceAddress" }
        }

        override fun onDeviceConnecting(deviceAddress: String) {
            connectedFlag = true
            AppLogger.i { "【OTA】OTA Method2 onDeviceConnecting deviceAddress:$deviceAddress" }
        }

        override fun onDeviceDisconnected(deviceAddress: String) {
            AppLogger.i { "【OTA】OTA Method2 onDeviceDisconnected deviceAddress:$deviceAddress" }
            // Removing all dialogs on disconnect also closes the progress dialog 6460.
            betterRemoveAllDialogs()
        }

        override fun onDeviceDisconnecting(deviceAddress: String) {
            AppLogger.i { "【OTA】OTA Method2 onDeviceDisconnecting deviceAddress:$deviceAddress" }
        }

        override fun onDfuAborted(deviceAddress: String) {
            AppLogger.i { "【OTA】OTA Method2 onDfuAborted deviceAddress:$deviceAddress" }
        }

        override fun onDfuCompleted(deviceAddress: String) {
            // The UI work is moved to the main thread before it touches dialogs. Order: close
            // progress, delete the file, clear leftovers, then show success 6459.
            activity.runOnUiThread {
                dismissProgressDialog(this@RalveRixDetailFragment)
                deleteFirmwareFile()
                betterRemoveAllDialogs()
                betterShowDialog(6459)
            }
            AppLogger.i { "【OTA】OTA Method2 onDfuCompleted deviceAddress:$deviceAddress" }
        }

        override fun onDfuProcessStarted(deviceAddress: String) {
            AppLogger.i { "【OTA】OTA Method2 onDfuProcessStarted deviceAddress:$deviceAddress" }
        }

        override fun onDfuProcessStarting(deviceAddress: String) {
            AppLogger.i { "【OTA】OTA Method2 onDfuProcessStarting deviceAddress:$deviceAddress" }
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
            AppLogger.i { "【OTA】OTA Method2 onEnablingDfuMode deviceAddress:$deviceAddress" }
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String) {
            // hasError stops the later scan timeout from showing a second failure dialog.
            hasError = true
            betterRemoveAllDialogs()
            scanning = false
            betterShowDialog(6461)
            AppLogger.i { "【OTA】OTA Method2 onError deviceAddress:$deviceAddress;error:$error;errorType:$errorType;message:$message" }
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            AppLogger.i { "【OTA】OTA Method2 onFirmwareValidating deviceAddress:$deviceAddress" }
        }

        override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            connectedFlag = true
            // The percentage goes straight into the progress dialog, whose max is 100 unless
            // startLocalOta changed it.
            activity.runOnUiThread { updateProgress(this@RalveRixDetailFragment, percent) }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.pen_detail_upgrade_available -> {
                onUpgradeClicked()
            }
        }
    }

    /**
     * Hides the upgrade menu item when the remote config key "pen_upgrade_enabled" is false. The
     * value defaults to true.
     */
    override fun onPrepareToolbarMenu(menu: Menu) {
        menu?.run {
            for (i in 0 until size()) {
                val item = getItem(i)
                if (item.itemId == R.id.ralverix_pen_upgrade) {
                    // The config value is cast to Boolean, so a non-Boolean value stored under
                    // this key throws here.
                    val upgradeEnabled = ConfigManager.getInstance().getValue("pen_upgrade_enabled", true) as Boolean
                    EvernoteFragment.LOG.info("ralverix, pen upgrade enabled is :$upgradeEnabled", null)
                    item.isVisible = upgradeEnabled
                }
            }
        }
    }

    private lateinit var rootView: View
    private lateinit var operationButton: TextView

    private lateinit var statusText: TextView
    private lateinit var errorText: TextView
    private lateinit var circleImage: ImageView

    private lateinit var upgradeText: TextView
    private lateinit var storageText: TextView
    private lateinit var batteryText: TextView
    private lateinit var activity: RalveRixDetailActivity
    /**
     * Stays -1 until refreshPenState copies PenBindingManager.selectedIndex. While it is -1, none
     * of the type branches in onDownloadComplete match.
     */
    private var penType: Int = -1
    private var rotateAnimator: ObjectAnimator? = null
    /**
     * penAddress is the address derived by incrementMacAddress, which the Method2 scan looks for.
     * connectedAddress is the bound pen's MAC, used by the other transfer paths.
     */
    private var penAddress: String? = null
    private var connectedAddress: String = ""
    private var receiverRegistered = false
    private lateinit var otaHelper: PenAgent
    /**
     * Shared progress dialog for all OTA paths. It is null until dialog 6460 has been built.
     */
    internal var progressDialog: ProgressDialog? = null

    /**
     * Deletes the file at firmwarePath if it exists and logs whether the delete succeeded. Nothing
     * happens when the file is missing.
     */
    internal fun deleteFirmwareFile(){
        val path = firmwarePath()
        val file = File(path)
        if(file.exists()){
            val result = file.delete()
            AppLogger.i { "【OTA】删除文件 result:$result === $path" }
        }
    }

    /**
     * Asks the server to unbind the pen's current MAC. Local state is only changed in onSuccess.
     */
    private fun unbindPen() {
        val macAddress = PenBindingManager.getInstance().penMac
        EvernoteFragment.LOG.info("ralverix, try delte pen:$macAddress", null)
        PenApi.unbindPen(macAddress, object : Callback(){
            override fun onSuccess(code: Int, message: String?) {
                activity.disconnectPen()
                // Removes the MAC from the stored list of bound pens and from the MAC-to-type
                // mapping.
                AppPreferences.updateKeyValueList("RALVERIX_PEN_BINDED", macAddress, null, 3)
                AppPreferences.accessMacTypeMap(macAddress, null, 3)
                // The UI steps run on the main thread because the request callback may arrive on
                // another thread.
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        RalveRixConnectPresenter.getInstance(activity)?.unbindPen()
                        activity.onBackPressed()
                        activity.resetPen()
                        activity.unpairPen()
                        val intent = Intent("PEN_REMOVED")
                        // The "PEN_REMOVED" broadcast lets other parts of the app react to the
                        // removal.
                        activity.sendBroadcast(intent)
                    }
                })
            }

            override fun onFailure(code: Int, message: String?) {
            }
        })
    }

    /**
     * Scan callback for OTA Method2. It waits for the pen to advertise under penAddress and then
     * hands off to the DFU service.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val scanRecord = result.scanRecord!!.bytes
            AppLogger.i { "【OTA】OTA Method2 扫描回调 " + scanRecord.size + "===" + result.device.address }
            val device = result.device
            activity.runOnUiThread {
                // Only a device whose address equals penAddress ends the scan. Results from any
                // other device are only logged.
                if (device.address == penAddress) {
                    setScanning(false)
                    // Message 2 makes OtaHandler call startDfuService with firmwarePath, so the
                    // DFU starts on the main thread.
                    uiHandler!!.sendEmptyMessage(2)
                }
            }
        }

        override fun onScanFailed(errorCode: Int) {
            AppLogger.i { "【OTA】OTA Method2 扫描回调失败 errorCode:$errorCode" }
        }
    }


    //==================== OTA Method2 ====================
    private var scanning: Boolean = false

    private var leScanner: BluetoothLeScanner? = null
    private var hasError = false
    private lateinit var dfuTask: DfuTask
    private lateinit var bluetoothAdapter: BluetoothAdapter
    private var connectedFlag: Boolean = false

    /**
     * Starts or stops the Method2 scan. The enable branch needs bluetoothAdapter, which is set in
     * onResume. The disable branch needs leScanner to have been set by an earlier enable.
     */
    internal fun setScanning(enable: Boolean) {
        if (enable) {
            leScanner = bluetoothAdapter.bluetoothLeScanner
            scanning = false
            // start scanning shortly, and give up after the timeout
            uiHandler!!.postDelayed({ startScan(this) }, 1000)
            // The timeout runs from the moment scanning is enabled. Together with the 2000 ms
            // delay in onDownloadComplete, the scan starts about 3 s after the download and times
            // out about 47 s after it.
            uiHandler!!.postDelayed(scanTimeoutRunnable, 45000)
        } else {
            // Removing the timeout is needed; otherwise onScanTimeout would later show failure
            // 6461 after a successful match.
            uiHandler!!.removeCallbacks(scanTimeoutRunnable)
            leScanner!!.stopScan(scanCallback)
        }
    }

    /**
     * Built once, so removeCallbacks can find the same Runnable instance that postDelayed queued.
     */
    private val scanTimeoutRunnable = Runnable { onScanTimeout(this) }

    /**
     * Runs OTA steps on the main thread. It holds the fragment through a WeakReference, so delayed
     * messages do not keep a destroyed fragment alive. Messages that arrive after it is collected
     * are dropped.
     */
    class OtaHandler internal constructor(fragment: RalveRixDetailFragment) : Handler() {
        private val fragmentRef = WeakReference(fragment)
        override fun handleMessage(msgRec: Message) {
            val fragment = fragmentRef.get() ?: return
            when (msgRec.what) {
                //==================== OTA Method2 ====================
                2 -> startDfuService(fragment, firmwarePath())
                10000 -> Logger2.logInfo("RALVERIX::: OTA UIHandler MESSAGE_UPDATE_TIP:${msgRec.obj}")
                20000 -> {
                    fragment.showProgressDialog()
                    updateProgress(fragment, msgRec.obj as Int)
                }
                40000 -> finishOta(fragment)
                50000 -> {
                    finishOta(fragment)
                    // The outcome dialog is requested from the activity, not from the fragment.
                    fragment.activity.betterShowDialog(6459)
                }
                60000 -> {
                    finishOta(fragment)
                    fragment.activity.betterShowDialog(6461)
                }
            }
        }

        /**
         * Closes the progress dialog and deletes the file at the same path that deleteFirmwareFile
         * uses.
         */
        private fun finishOta(fragment: RalveRixDetailFragment) {
            dismissProgressDialog(fragment)
            FileUtils2.deletePath(firmwarePath())
        }
    }


    /**
     * Does nothing until dialog 6460 has been built, and does nothing if it is already showing.
     */
    internal fun showProgressDialog() {
        if (null != progressDialog && !progressDialog!!.isShowing) {
            progressDialog!!.show()
        }
    }

    /**
     * A 5 s one-shot timer for a pen connection attempt. onTick is empty, and onFinish resets the
     * spinner and button. Calling start again restarts the full 5 s.
     */
    private var scanTimer: CountDownTimer? = object : CountDownTimer(5000, 1000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            resetConnectingState(this@RalveRixDetailFragment)
        }
    }

    /**
     * Bluetooth device that startOtaConnect connects to. It is set only when connectedAddress is
     * not empty.
     */
    internal var pendingDevice: BluetoothDevice? = null

    /**
     * Only a bound pen updates the addresses. Otherwise the previous values are kept.
     */
    private fun loadPenInfo(){
        if (PenBindingManager.getInstance().isPenBound()) {
            connectedAddress = PenBindingManager.getInstance().penMac
            // penAddress depends on penType, so it must be recomputed whenever the type changes.
            penAddress = incrementMacAddress(penType, connectedAddress)
        }
    }
    /**
     * Binds the views and fills them from PenBindingManager. The receiver calls it again after
     * each connection event to refresh the screen.
     */
    private fun initViews(){
        val penNameText = rootView.findViewById<TextView>(R.id.pen_detail_name)
        batteryText = rootView.findViewById(R.id.pen_detail_battery_remain_num)
        storageText = rootView.findViewById(R.id.pen_detail_storage_remain_num)
        operationButton = rootView.findViewById(R.id.pen_detail_operation)
        upgradeText = rootView.findViewById(R.id.pen_detail_upgrade_available)
        upgradeText.setOnClickListener(this)

        penNameText.text = PenBindingManager.getInstance().penName

        // The battery text is only filled when bindingChanged is set. Otherwise the text from the
        // layout or an earlier update stays.
        if (PenBindingManager.getInstance().bindingChanged) {
            updateBatteryText()
        }
        // Storage shows the remainder of bindStatus against 100. For example, bindStatus 30 shows
        // "70".
        storageText.text = "${100 - PenBindingManager.getInstance().bindStatus}"

        statusText = rootView.findViewById(R.id.pen_detail_connect_status)
        errorText = rootView.findViewById(R.id.pen_detail_error)
        circleImage = rootView.findViewById(R.id.pen_detail_circle)

        // When not connected, battery and storage become "_", the upgrade link is hidden and the
        // error text is shown.
        if(activity.isPenConnected()){
            statusText.setText(R.string.ralverix_detail_connected)
            statusText.isSelected = true
            errorText.visibility = View.GONE
        } else {
            statusText.setText(R.string.ralverix_detail_not_connected)
            statusText.isSelected = false
            batteryText.text = "_"
            storageText.text = "_"
            upgradeText.visibility = View.GONE
            errorText.visibility = View.VISIBLE
        }


        rootView.findViewById<View>(R.id.pen_detail_name_edit).setOnClickListener {
            betterShowDialog(6452)
            Tracker.trackEvent("yx_pen", "pen_setting", "pen_rename", null)
        }

        operationButton.setOnClickListener {
            if (activity.isPenConnected()) {
                activity.onBackPressed()
                Tracker.trackEvent("yx_pen", "pen_setting", "view_note", null)
            } else {
                // Without an adapter or with Bluetooth off, the activity is asked to show dialog
                // 6457 and no connection attempt starts.
                val bluetoothReady = BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled
                if (!bluetoothReady) {
                    activity.betterShowDialog(6457)
                    return@setOnClickListener
                }
                startScanForPen()
            }
        }
    }

    /**
     * Starts a connection attempt. It needs the nearby-devices permission, and it requests that
     * permission and returns if it is missing.
     */
    private fun startScanForPen() {
        if (!EvernoteUtils.hasNearbyPermission()) {
            EvernoteUtils.requestNearbyPermission(requireActivity())
            return
        }

        // If applyPenSetting(false) refuses, the button is restored to its normal state without
        // showing the spinner.
        if (!activity.applyPenSetting(false)) {
            updateOperationButton()
            return
        }

        circleImage.visibility = View.VISIBLE
        // The spinner turns once every 1000 ms and repeats until resetConnectingState cancels it.
        rotateAnimator = ObjectAnimator.ofFloat(circleImage, "rotation", 0f, 360f)
        rotateAnimator?.let {
            it.duration = 1000
            it.repeatCount = ValueAnimator.INFINITE
            it.start()
        }
        operationButton.text = ""
        // The button stays empty and disabled until resetConnectingState calls
        // updateOperationButton.
        operationButton.isEnabled = false
        // scanTimer resets the state after 5 s, even if no connect broadcast arrives.
        scanTimer?.start()
    }

    /**
     * Re-enables the button and sets its label from the current connection state.
     */
    private fun updateOperationButton() {
        operationButton.isEnabled = true
        if (activity.isPenConnected()) {
            operationButton.setText(R.string.ralverix_view_note)
        } else {
            operationButton.setText(R.string.ralverix_connect)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateBatteryText() {
        // A syncCount of 0 or less leaves the battery text unchanged.
        if (PenBindingManager.getInstance().syncCount > 0) {
            batteryText.text = "${PenBindingManager.getInstance().syncCount}"
        }
    }

    /**
     * Needs a connected pen. The checks run in order: blocked shows 6458, then a syncCount under
     * 50 shows low battery 6463, otherwise confirmation 6462 is shown. For example, syncCount 49
     * gives 6463 and 50 gives 6462. The tracking event is logged in every case.
     */
    private fun onUpgradeClicked() {
        if(::activity.isInitialized && activity.isPenConnected()){
            if(isUpgradeBlocked()) {
                betterShowDialog(6458)
            } else if(PenBindingManager.getInstance().syncCount < 50) {
                betterShowDialog(6463)
            } else {
                betterShowDialog(6462)
            }
        } else {
            ToastUtils.show(R.string.ralverix_connect_pen_first)
        }
        Tracker.trackEvent("yx_pen", "pen_setting", "firmware_update", null)
    }

    /**
     * OTA Method1: reads the file, extracts its payload, saves it with saveOtaData and gives the
     * saved path to DfuTask.
     */
    private fun startLocalOta(filePath: String, address: String?) {
        val firmware = readFileBytes(filePath)
        // firmwareBytes first holds the raw file and then the extracted payload. It becomes null
        // when either step fails.
        firmwareBytes = firmware
        if (firmware == null) {
            Toast.makeText(activity, "OTA mFirmware null !", Toast.LENGTH_SHORT).show()
            return
        }
        val parsed = extractPayload(firmware)
        firmwareBytes = parsed
        if (parsed == null) {
            Toast.makeText(activity, "OTA 文件中格式错误, 请用最新版bin文件 !", Toast.LENGTH_SHORT).show()
        } else {
            // If saveOtaData returns null, nothing happens: there is no transfer, toast or dialog.
            val outputFile = saveOtaData(parsed)
            AppLogger.i { "【OTA】OTA Method1 outputFile:$outputFile" }
            if (outputFile != null) {
                dfuTask = DfuTask(activity, address, outputFile, object : DfuTask.Callback {
                    override fun onProgress(progress: Int, max: Int) {
                        activity.runOnUiThread {
                            // DfuTask's own max replaces the dialog's 100, so the bar follows the
                            // task's units.
                            setProgressMax(this@RalveRixDetailFragment, max)
                            updateProgress(this@RalveRixDetailFragment, progress)
                        }
                    }

                    override fun onFinish(status: Int) {
                        AppLogger.i { "【OTA】OTA Method1 onFinish status:$status" }
                        // A non-zero status counts as failure: the task is stopped, the saved
                        // payload file is deleted and failure 6461 is shown. Status 0 shows
                        // success 6459.
                        if (status != 0) {
                            dfuTask.stop()
                            dismissProgressDialog(this@RalveRixDetailFragment)
                            hasError = true
                            val file = File(outputFile)
                            if (file.exists()) {
                                AppLogger.i { "【OTA】删除文件 result:" + file.delete() + " === " + outputFile }
                            }
                            betterShowDialog(6461)
                        } else {
                            activity.runOnUiThread {
                                dismissProgressDialog(this@RalveRixDetailFragment)
                                betterShowDialog(6459)
                            }
                        }
                    }
                })
                dfuTask.start()
                // The progress dialog was built by startFirmwareDownload, so it appears again here
                // if it was hidden.
                showProgressDialog()
            }
        }
    }

    private var firmwareBytes: ByteArray? = null
    /**
     * OTA Method3 listener. Every event becomes a message on OtaHandler, so dialogs change only on
     * the main thread.
     */
    private val otaCallback = object : OtaConnection.Listener {
        override fun onDisconnected(device: OtaConnection) {
            postUiMessage(this@RalveRixDetailFragment, 40000, "disconnected")
            AppLogger.i { "【OTA】OTA Method3 onDisconnected device:" + device.getDeviceInfo() }
        }

        override fun onConnected(device: OtaConnection) {
            postUiMessage(this@RalveRixDetailFragment, 10000, "connected")
            AppLogger.i { "【OTA】OTA Method3 onConnected device:" + device.getDeviceInfo() }
        }

        override fun onOtaStateChanged(device: OtaConnection, state: Int) {
            when (state) {
                0 -> {
                    // State 0 maps to failure (60000), 1 to success (50000) and 2 to a progress
                    // update (20000) that carries device.getProgress(). Other states are only
                    // logged.
                    postUiMessage(this@RalveRixDetailFragment, 60000, "ota failure")
                }

                1 -> {
                    postUiMessage(this@RalveRixDetailFragment, 50000, "ota success")
                }

                2 -> {
                    postUiMessage(this@RalveRixDetailFragment, 20000, device.getProgress())
                }
            }
            AppLogger.i { "【OTA】OTA Method3 onOtaStateChanged device:" + device.getDeviceInfo() + ";state=" + state }
        }

        override fun onReady(device: OtaConnection) {
            // The transfer starts on the main thread with the bytes that onDownloadComplete read
            // into firmwareBytes.
            uiHandler!!.post { device.startOta(firmwareBytes) }
        }
    }

    /**
     * Firmware info is reloaded only when the selected pen type differs from penType. Addresses
     * are refreshed every time.
     */
    private fun refreshPenState(){
        if(penType != PenBindingManager.getInstance().selectedIndex){
            connectedAddress = PenBindingManager.getInstance().penMac
            penType = PenBindingManager.getInstance().selectedIndex
            // The callback stores the version and download URL that loadOtaInfo found for this
            // type.
            loadOtaInfo(penType) { version, url -> storeFirmwareInfo(this, version, url) }
        }
        loadPenInfo()
    }

    /**
     * Blocked when pen data is not ready, the pen version or target version is empty, the URL is
     * empty, or the pen already runs the target. For example, defaultOid "1.2" with newVersion
     * "1.2" is blocked.
     */
    private fun isUpgradeBlocked(): Boolean {
        val currentOid = PenBindingManager.getInstance().defaultOid
        return !PenBindingManager.getInstance().dataReady ||
                StringUtils2.isEmpty(currentOid) ||
                StringUtils2.isEmpty(newVersion) ||
                newVersion == currentOid ||
                StringUtils2.isEmpty(firmwareUrl)
    }

    /**
     * State in the companion object is shared by every instance of the fragment. The latest
     * onCreateView sets firmwareDir and uiHandler, and the latest storeFirmwareInfo sets
     * firmwareUrl.
     */
    companion object {
        // ota下载信息
        private var firmwareDir: String? = null
        /**
         * Download URL. Its hash also names the local file in firmwarePath, so changing the URL
         * changes the file path.
         */
        private var firmwareUrl: String? = null
        private var uiHandler: OtaHandler? = null
        const val noneType = 0

        @JvmStatic
        fun storeFirmwareInfo(
            fragment: RalveRixDetailFragment, config: String?, firmware: String?
        ) {
            fragment.newVersion = config
            // newVersion is stored per fragment, while firmwareUrl is stored for all instances.
            firmwareUrl = firmware
        }

        /**
         * Checks the upgrade conditions again, then downloads the firmware. Only an https URL is
         * accepted; anything else shows 6458.
         */
        internal fun startFirmwareDownload(fragment: RalveRixDetailFragment) {
            // Clearing connectedFlag makes sure a value left from an earlier run cannot hide a
            // later scan timeout.
            fragment.connectedFlag = false

            if (StringUtils2.isEmpty(fragment.newVersion) || fragment.isUpgradeBlocked() || StringUtils2.isEmpty(firmwareUrl)
                || !URLUtil.isHttpsUrl(firmwareUrl)
            ) {
                fragment.betterShowDialog(6458)
                return
            }

            // The progress dialog is shown before the download starts and stays open through the
            // transfer that follows.
            fragment.betterShowDialog(6460)
            AppLogger.i { "【OTA】开始下载文件" }
            val firmwarePath = firmwarePath()
            val url = firmwareUrl!!
            val observer = OtaDownloadObserver(fragment)
            val subscriber = OfflineFetchSubscriber(firmwarePath, url, 1)
            // onAssembly applies any RxJava assembly hooks. subscribeOn runs the download on the
            // io scheduler, and observeOn delivers OtaDownloadObserver's events on the main
            // thread.
            ObservableFactory.onAssembly(ObservableCreate(subscriber))
                .observeOn(UiSchedulers.mainThread())
                .subscribeOn(RxSchedulers.io())
                .subscribe(observer)
        }

        /**
         * OTA Method2: starts the DFU service on the firmware at the given path.
         */
        internal fun startDfuService(fragment: RalveRixDetailFragment, filename: String) {
            // On API level 31 and above, nothing starts while the app is not in the foreground.
            // The progress dialog then stays at its current value.
            if (!Evernote.isForeground() && Build.VERSION.SDK_INT >= 31) {
                return
            }
            fragment.hasError = false;
            if (CrashReporter.isOreoOrLater()) {
                DfuServiceInitiator.createDfuNotificationChannel(fragment.activity)
            }
            // The target is the bound MAC in upper case, not penAddress. DFU notifications are off
            // and the bond is not kept.
            DfuServiceInitiator(PenBindingManager.getInstance().penMac.uppercase(Locale.getDefault()))
                    .setDisableNotification(true)
                    .setKeepBond(false)
                    .setZip(filename)
                    .start(fragment.activity, DfuService::class.java)
            if (null != fragment.progressDialog) {
                // Sets the bar to 50 once the service is started. The service's own progress
                // events then replace that value.
                fragment.progressDialog!!.setProgress(50)
            }
        }

        internal fun updateProgress(fragment: RalveRixDetailFragment, progress: Int) {
            if (null != fragment.progressDialog) {
                fragment.progressDialog!!.setProgress(progress)
            }
        }

        internal fun postUiMessage(fragment: RalveRixDetailFragment, what: Int, obj: Any?) {
            // Requires uiHandler, which onCreateView sets.
            uiHandler!!.obtainMessage(what, obj).sendToTarget()
        }

        /** The firmware download failed: marks the OTA as failed and closes the download progress. */
        @JvmStatic
        fun onOtaDownloadError(fragment: RalveRixDetailFragment) {
            fragment.hasError = true
            fragment.betterRemoveAllDialogs()
        }

        @JvmStatic
        fun onDownloadComplete(fragment: RalveRixDetailFragment) {
            // Reached from the DownloadManager completion broadcast. The file's existence at
            // firmwarePath is the only sign of success that is checked.
            val firmwareFile = File(firmwarePath())
            if (!firmwareFile.exists()) {
                fragment.hasError = true
                fragment.betterShowDialog(6461)
                EvernoteFragment.LOG.info("ralverix,after download file,file does not exists", null)
                return
            }

            // penAddress is recomputed with the current penType before it is passed to the
            // transfer paths.
            fragment.loadPenInfo();
            AppLogger.i { "【OTA】开始OTA mAddress=${fragment.penAddress};pAddress=${fragment.connectedAddress};pType=${fragment.penType}" }
            AppLogger.i { "【OTA】当前笔版本：" + PenBindingManager.getInstance().defaultOid }
            AppLogger.i { "【OTA】阿波罗配置新版本：" + fragment.newVersion + ":::" + firmwareUrl }
            // Type routing: 0, 1 and 3 use Method1 to penAddress; 2 and 16 use the Method2 scan
            // and DFU; 18, 23 and 24 use Method1 to connectedAddress; 8 to 11, or any type when
            // PenModel.pendingFlag is set, use Method3.
            if (fragment.penType == 0 || fragment.penType == 1 || fragment.penType == 3){
                fragment.startLocalOta(firmwareFile.absolutePath, fragment.penAddress)
            }else if (fragment.penType == 2 || fragment.penType == 16){
                AppLogger.i { "【OTA】OTA Method2" }
                // The pen agent is stopped first. The 2000 ms delay comes before scanning for the
                // pen under penAddress.
                fragment.otaHelper.onStop()
                uiHandler!!.postDelayed({ startScanning(fragment) }, 2000)
                fragment.showProgressDialog()
            }else if (fragment.penType == 18 || fragment.penType == 23 || fragment.penType == 24) {
                fragment.startLocalOta(firmwareFile.absolutePath, fragment.connectedAddress)
            }else if (fragment.penType == 8 || fragment.penType == 9 || fragment.penType == 10 || fragment.penType == 11 || PenModel.pendingFlag) {
                val ota = firmwareFile.absolutePath
                AppLogger.i { "【OTA】OTA Method3 ota:$ota" }
                fragment.otaHelper.onStop()
                if (!TextUtils.isEmpty(fragment.connectedAddress) ) {
                    // If connectedAddress is empty, pendingDevice keeps its previous value.
                    fragment.pendingDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(fragment.connectedAddress)
                }

                // Reads the whole file into memory. runCatching turns any read error into null.
                fragment.firmwareBytes = kotlin.runCatching {
                    val result: ByteArray
                    val stream = FileInputStream(ota)
                    result = ByteArray(stream.available())
                    stream.read(result)
                    stream.close()
                    result
                }.getOrNull()

                if (fragment.firmwareBytes == null) {
                    Toast.makeText(fragment.activity, "OTA mFirmware null !", Toast.LENGTH_SHORT).show()
                } else {
                    // The connection starts 1000 ms later. onReady then begins the transfer with
                    // firmwareBytes.
                    uiHandler!!.postDelayed({ startOtaConnect(fragment) }, 1000)
                }
            }
        }

        /**
         * The upgrade link is visible only for a connected pen whose upgrade is not blocked.
         */
        internal fun updateUpgradeVisibility(fragment: RalveRixDetailFragment) {
            if(fragment.activity.isPenConnected() && !fragment.isUpgradeBlocked()){
                fragment.upgradeText.visibility = View.VISIBLE
            }else{
                fragment.upgradeText.visibility = View.GONE
            }
        }

        internal fun dismissProgressDialog(fragment: RalveRixDetailFragment){
            if (null != fragment.progressDialog && fragment.progressDialog!!.isShowing()) {
                fragment.progressDialog!!.dismiss()
            }
        }

        /**
         * Changes the bar's maximum. Method1 uses it to match DfuTask's progress units.
         */
        internal fun setProgressMax(fragment: RalveRixDetailFragment, max: Int) {
            if (null != fragment.progressDialog) {
                fragment.progressDialog!!.max = max
            }
        }


        /**
         * Connects an OtaConnection to pendingDevice with otaCallback as its listener. It requires
         * pendingDevice to have been set by onDownloadComplete.
         */
        @JvmStatic
        fun startOtaConnect(fragment: RalveRixDetailFragment) {
            val device = fragment.pendingDevice
            val connection = OtaConnection(device, null, 0)
            connection.setListener(fragment.otaCallback)
            connection.connect(fragment.activity.applicationContext)
            val tips = "send connect request to " + device!!.address
            // Message 10000 only logs the tip through Logger2.
            uiHandler!!.obtainMessage(10000, tips).sendToTarget()
            AppLogger.i { "【OTA】OTA Method3 startConnect device:" + connection.getDeviceInfo() }
        }

        /**
         * Combines the static firmwareDir with the MD5 of firmwareUrl, for example
         * "<filesDir>/Firmware/" followed by the hash. Without a URL, the path has no stable file
         * name.
         */
        private fun firmwarePath(): String {
            return "$firmwareDir${Md5.md5(firmwareUrl)}"
        }


        /**
         * Ends a connection attempt: hides and stops the spinner and restores the operation
         * button. The 5 s timer and the connection broadcasts both call it.
         */
        internal fun resetConnectingState(fragment: RalveRixDetailFragment){
            fragment.circleImage.visibility = View.GONE
            fragment.rotateAnimator?.let { it.cancel() }
            fragment.updateOperationButton()
        }


        @JvmStatic
        fun startScanning(fragment: RalveRixDetailFragment) {
            fragment.setScanning(true)
        }

        @JvmStatic
        fun startScan(fragment: RalveRixDetailFragment) {
            // Needs leScanner to have been set by setScanning(true). The 1000 ms delay there
            // happens before this call.
            fragment.leScanner!!.startScan(fragment.scanCallback)
        }

        @JvmStatic
        fun onScanTimeout(fragment: RalveRixDetailFragment) {
            fragment.scanning = false
            AppLogger.i { "【OTA】OTA Method2 超时了结束扫描" }
            fragment.leScanner!!.stopScan(fragment.scanCallback)
            fragment.betterRemoveAllDialogs()
            // Failure 6461 is shown only if no DFU error dialog is already up and the DFU service
            // never reached the pen.
            if ( !fragment.hasError && !fragment.connectedFlag) {
                fragment.betterShowDialog(6461)
            }
        }

    }

    /**
     * Handles pen, download and Bluetooth broadcasts while the screen is resumed.
     */
    private val penReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("ACTION_PEN_CONNECTED" == action || "ACTION_PEN_CONNCT_FAILED" == action || "ACTION_PEN_DISCONNECTED" == action || "ACTION_PEN_STATUS_CHANGE".endsWith(action!!)) {
                if("ACTION_PEN_DISCONNECTED" == action) {
                    // After a disconnect, the activity re-enables the pen so that it can connect
                    // again.
                    activity.setPenEnabled(true)
                }
                // Any connection event closes the shared progress dialog, ends the spinner and
                // rebuilds the view state through initViews.
                ProgressDialogHelper.dismissProgressDialog()
                activity.requirePresenter()
                resetConnectingState(this@RalveRixDetailFragment)
                initViews()
            } else if ("ACTION_PEN_BATTERY_CHANGE" == action) {
                updateBatteryText()
            } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                // Every completed download in the system reaches this handler. onDownloadComplete
                // only goes on if the firmware file exists.
                onDownloadComplete(this@RalveRixDetailFragment)
            } else if ("ACTION_PEN_FIRMWARE_RECEIVED" == action) {
                // Visibility is updated using the version data already loaded. refreshPenState
                // then reloads the data if the pen type changed.
                updateUpgradeVisibility(this@RalveRixDetailFragment)
                refreshPenState()
            } else if("ACTION_PEN_BLE_CHANGE" == action) {
                // Passes Bluetooth state changes on to the activity.
                activity.syncBluetoothState()
            }
        }
    }

    /**
     * Disposed in onDestroy if it is still active.
     */
    @JvmField
    internal var disposable: Disposable? = null

}
