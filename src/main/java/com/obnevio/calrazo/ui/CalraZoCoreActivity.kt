/*
 * Hosts one fragment container that moves between scanning, scan and connect failure, the audio
 * list, device detail, recording detail and translation screens for a Bluetooth LE recording
 * device. onCreate gets the shared view model and observes its connection-state and record-status
 * live data. It then opens scanning or the audio list, depending on whether a device is bound, and
 * binds the GATT service through the view model's service connection. Connection events and
 * record-status events drive showFragment, which builds one transaction per call. When Bluetooth,
 * location permission or the location feature is unavailable, a pending flag lets onResume retry
 * the scan, and onDestroy releases the observer, recorder, caches and service binding.
 */
package com.obnevio.calrazo.ui

import android.app.Dialog
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.clipper.LocationSettingsClickListener
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.note.NoteActionRunnable
import com.evernote.ui.note.nativehistory.NativeHistoryHelper
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.HandlerUtil
import com.evernote.util.StatusBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.calrazo.audio.AudioRecorder
import com.obnevio.calrazo.ble.CalraZoBleGattService
import com.obnevio.calrazo.bean.RecordStatusBean
import com.obnevio.calrazo.helper.CalraZoDispatcher
import com.obnevio.calrazo.sync.OfflineAudioSync
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment
import com.obnevio.calrazo.upgrade.FirmwareUpgrader
import com.obnevio.calrazo.util.DialogDismissFinishListener
import com.obnevio.calrazo.util.DialogDismissListener
import com.obnevio.calrazo.viewmodel.CalraZoViewModel
import com.obnevio.library.bean.Material
import com.obnevio.cyrilin.excerpt.fragment.SwitchClickListener
import com.evernote.util.SoftKeyboardUtils
import logging3.Timber as Logger
import app.util2.DateUtils2
import marker.pen.RalveRixType
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialogWithCallbacks

class CalraZoCoreActivity : EvernoteFragmentActivity() {

    /**
     * Kept across showFragment calls so the same scanning fragment instance is reused rather than
     * recreated; restartScanIfAttached and handleConnectionEvent read it.
     */
    internal var scanningFragment: CalraZoScanningFragment? = null
    /**
     * Assigned in onCreate; the bindService call there and the event 2 branch use !! on it, so
     * both depend on that assignment.
     */
    private var viewModel: CalraZoViewModel? = null
    /**
     * Created on the first showDeviceDetail and reused afterwards.
     */
    private var deviceDetailFragment: CalraZoDeviceDetailFragment? = null
    /**
     * Created the first time the list is shown; showFragment, refreshAudioList and the scanning
     * branch test it to decide what to do.
     */
    private var audioListFragment: CalraZoAudioListFragment? = null
    //  定位权限缺失或者 定位功能关闭 或者 蓝牙关闭的 时候，为true
    private var scanPendingOnResume = false
    /**
     * Filled from the record-status bean right before the recording detail screen is shown, then
     * passed to it as REAL_TIME_FILE_NAME; it starts empty.
     */
    private var recordFileName = ""

    /**
     * True from onStop until the next onResume; handleRecordStatus refuses to open the recording
     * screen while it is set.
     */
    private var inBackground = false


    /**
     * Returned by getGAName.
     */
    private val gaName = "CalraZoCoreActivity"

    /**
     * Held in a field because it is registered with observeForever and must be removed with this
     * same instance in onDestroy; otherwise the live data would keep a reference to the destroyed
     * activity.
     */
    private val recordStatusObserver = Observer<RecordStatusBean> {
        it.apply {
            handleRecordStatus(this)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
        setContentView(R.layout.calrazo_start_scan_activity)
        viewModel = ViewModelProviders.of(this).get(CalraZoViewModel::class.java)

        viewModel?.connectStateLiveData?.observe(this, Observer {
            handleConnectionEvent(it)
        })

        // Unlike the lifecycle-bound observer above, observeForever keeps delivering while the
        // activity is stopped, which is why handleRecordStatus checks inBackground.
        viewModel?.recordStatusLiveData?.observeForever(recordStatusObserver)

        // The !! throws if the device-info singleton has no instance. Only when neither the
        // regular nor the Pro device is bound does the scan flow start.
        if (!CalraZoDeviceInfo.instance!!.isCalraZoBound() && !CalraZoDeviceInfo.instance!!.isCalraZoProBound()) {
            startScanning()
        } else {
            //已经有 设备, 显示 audio list
            showAudioListFragment()
        }

        viewModel?.apply {
            // Auto-reconnect is derived from the account once per activity creation.
            setAutoReconnect(NativeHistoryHelper.isNotBasic(this@CalraZoCoreActivity.account))
        }

        val gattServiceIntent = Intent(this, CalraZoBleGattService::class.java)
        // BIND_AUTO_CREATE creates the service if needed, and the view model's connection receives
        // it; the returned flag only says whether the bind request was accepted and is only
        // logged.
        val isSuccess = bindService(
                gattServiceIntent,
                viewModel!!.serviceConnection, Context.BIND_AUTO_CREATE)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[EVER_PIN] - ever_pin start service ${if (isSuccess) "success" else "failed"}")
        }

        // Keeps the screen on while this activity's window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    }

    /**
     * Reacts only to status -128; any other status is ignored. Each guard that blocks the
     * recording screen sends command -128 with value 1 and returns. The checks run in this order:
     * realtime switch off (with a toast), background, recorder capturing, non-empty back stack,
     * offline sync, firmware upgrade. For example, with device detail open the back stack count is
     * 1, so the device gets 1 and nothing is shown.
     */
    internal fun handleRecordStatus(bean: RecordStatusBean) {

        if (bean.recordStatus == (-128).toByte()) {
            if (!CalraZoDeviceInfo.instance!!.isRealTimeSwitchOn()) {
                viewModel?.sendCommandWithValue((-128).toByte(), 1)
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_PIN] - realtime recording turn off!")
                }
                ToastUtils.show(R.string.calrazo_close_realtime_rec_tip)
                return
            }
            if (inBackground) {
                //后台 操作无效。
                viewModel?.sendCommandWithValue((-128).toByte(), 1)
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_PIN] - realtime recording fail ,because activity is background!")
                }
                return
            }

            if (AudioRecorder.isCapturing) {
                viewModel?.sendCommandWithValue((-128).toByte(), 1)
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_PIN] - is recording")
                }
                return
            }

            // The audio list is placed with replace and no back-stack entry, so any entry means
            // another screen is stacked over it.
            if (supportFragmentManager.backStackEntryCount > 0) {
                viewModel?.sendCommandWithValue((-128).toByte(), 1)
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_PIN] - audio list is not foreGround")
                }
                return
            }

            if (OfflineAudioSync.isSyncActive()) {
                viewModel?.sendCommandWithValue((-128).toByte(), 1)
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_PIN] - is sync offline file!")
                }
                return
            }
            if (FirmwareUpgrader.isUpgrading()) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_PIN] - is upgrade !")
                }
                viewModel?.sendCommandWithValue((-128).toByte(), 1)
                return
            }
            // Value 0 is sent only after every guard passes. The file name must be stored before
            // showFragment, which reads recordFileName when building the fragment arguments.
            viewModel?.sendCommandWithValue((-128).toByte(), 0)
            //保存文件名
            recordFileName = bean.recordFileName
            showFragment(FRAGMENT_AUDIO_DETAIL)
        }


    }


    /**
     * An intent carrying is_start_scanning = true restarts the scan flow; any other intent is only
     * logged.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "[EVER_PIN] - onNewIntent ..... ")
        }
        intent?.apply {
            if (getBooleanExtra("is_start_scanning", false)) {
                startScanning()
            }
        }
    }


    /**
     * Does nothing unless a scanning fragment exists and reports itself attached.
     */
    fun restartScanIfAttached() {
        if (scanningFragment?.isAttachedToActivity == true) {
            scanningFragment?.startScan()
        }
    }


    /**
     * Maps the view model's connection-state integers to navigation; null and unlisted values do
     * nothing. 0 starts scanning. 1 shows scan failure unless the attached scanning fragment
     * already has devices. 5 goes back. 3 pops one back-stack entry, or shows the list when the
     * stack is empty. 6 goes back, posts a runnable after 300 ms and tracks an event. 2 shows
     * connect failure only for scan-result attempts. 7 goes back and reconnects.
     */
    fun handleConnectionEvent(event: Int?) {
        when (event) {
            0 -> {
                startScanning()
            }
            1 -> {
                if (scanningFragment?.isAttachedToActivity == true && scanningFragment?.hasDevices() == true) {

                } else {
                    showFragment(FRAGMENT_SCAN_FAIL)
                }
            }
            5 -> {
                onBackPressed()
            }

            3 -> {
                // Popping reveals the audio list beneath, since it was placed with replace and
                // later screens were added on top.
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                } else {
                    showAudioListFragment()
                }
            }

            6 -> {
                // onBackPressed may stop at the recording dialog without navigating; the delayed
                // post and tracking below still run in that case.
                onBackPressed()

                // Any exception from posting is only logged, so the tracking event is still sent.
                try {
                    rootView.postDelayed(NoteActionRunnable(this, 2), 300)
                } catch (e: Exception) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, null, "[EVER_PIN] - rescan error:$e")
                    }
                }
                Tracker.trackEvent("calrazo", "connect_page", "rescan", null)
            }
            2 -> {
                // The flag gates the failure screen to connections started from a scan result and
                // is reset afterwards, so a later failure needs a fresh scan-result connection to
                // show it.
                if (viewModel?.isFromScanResult!!) {
                    showFragment(FRAGMENT_CONNECT_FAILED)
                    viewModel?.resetFromScanResult()
                }
            }
            7 -> {
                onBackPressed()
                // Reconnects only when the active device has an equipment id, passing
                // fromScanResult = false and asking for settings to be rediscovered after
                // connecting.
                val info = CalraZoDeviceInfo.getActiveDevice()
                info.equipmentId?.let {
                    viewModel?.connectGatt(it, fromScanResult = false, sourceType = info.sourceType(), rediscoverSettingAfterConnect = true)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Pops only the topmost back-stack entry, not the whole stack, then replaces the container
     * with the list and broadcasts finish_entrance_activity.
     */
    private fun showAudioListFragment() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
        showFragment(FRAGMENT_AUDIO_LIST)
        //通知关闭入口 activity
        sendBroadcast(Intent("finish_entrance_activity"))
    }



    fun showDeviceDetail() {
        showFragment(FRAGMENT_DEVICE_DETAIL)
    }

    /**
     * A device without the BLE feature gets a toast and false without setting the pending flag, so
     * onResume never retries that case. A missing or disabled adapter sets the flag and shows the
     * enable-Bluetooth dialog.
     */
    private fun isBluetoothReady(): Boolean {
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtils.show(R.string.telmero_error_ble_not_supported)
            return false
        }

        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            markScanPending("blueTooth disabled")
            betterShowDialog(DIALOG_BLE_DISABLE)
            return false
        }

        return true
    }

    /**
     * Every call builds one transaction and commits it with commitAllowingStateLoss, so calls from
     * live-data callbacks after state is saved do not throw; such a change can be lost if the
     * activity is recreated.
     */
    private fun showFragment(fragmentName: String) {
        val transaction = supportFragmentManager.beginTransaction()
        //force refresh
        if (fragmentName != FRAGMENT_AUDIO_LIST) {
            audioListFragment?.refreshAudioList()
        }
        when (fragmentName) {
            FRAGMENT_SCANNING -> {
                StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
                // With the list present, scanning is added on top with a back-stack entry so back
                // returns to the list, and nothing is added if scanning is already there. Without
                // the list, scanning replaces the container with no entry and becomes the base
                // screen.
                if (audioListFragment?.isAdded == true) {
                    if (scanningFragment?.isAdded != true) {
                        scanningFragment = scanningFragment ?: CalraZoScanningFragment()
                        transaction.add(R.id.ever_pin_scan_container, scanningFragment as CalraZoScanningFragment)
                        transaction.addToBackStack(FRAGMENT_SCANNING)
                    }
                } else {
                    scanningFragment = scanningFragment ?: CalraZoScanningFragment()
                    transaction.replace(R.id.ever_pin_scan_container, scanningFragment as CalraZoScanningFragment)
                }
            }
            FRAGMENT_SCAN_FAIL -> {
                StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
                // Each call adds a new failure fragment with its own back-stack entry, so repeated
                // events stack further copies.
                transaction.add(R.id.ever_pin_scan_container, CalraZoScanFailFragment())
                transaction.addToBackStack(FRAGMENT_SCAN_FAIL)
            }
            FRAGMENT_CONNECT_FAILED -> {
                StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
                transaction.add(R.id.ever_pin_scan_container, CalraZoConnectFailFragment())
                transaction.addToBackStack(FRAGMENT_CONNECT_FAILED)
            }
            FRAGMENT_AUDIO_DETAIL -> {
                // The Plus variant is chosen when the view model reports BLE ready, the plain
                // detail fragment otherwise.
                val fragment = if (viewModel?.isBleReady() == true) {
                    CalraZoPlusAudioDetailFragment()
                } else {
                    CalraZoAudioDetailFragment()
                }

                val b = Bundle()
                b.putString("REAL_TIME_FILE_NAME", recordFileName)
                fragment.arguments = b
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_PIN] - calrazo audio fragment :$fragment  recordName:$recordFileName")
                }
                transaction.add(R.id.ever_pin_scan_container, fragment)
                transaction.addToBackStack(FRAGMENT_AUDIO_DETAIL)
            }
            FRAGMENT_AUDIO_LIST -> {
                StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_fafafc))
                audioListFragment = audioListFragment ?: CalraZoAudioListFragment()
                // Replace with no back-stack entry makes the list the base screen that back
                // navigation returns to.
                transaction.replace(R.id.ever_pin_scan_container, audioListFragment as CalraZoAudioListFragment)
            }
            FRAGMENT_DEVICE_DETAIL -> {
                StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_fafafc))
                deviceDetailFragment = deviceDetailFragment ?: CalraZoDeviceDetailFragment()
                transaction.add(R.id.ever_pin_scan_container, deviceDetailFragment as CalraZoDeviceDetailFragment)
                transaction.addToBackStack(FRAGMENT_DEVICE_DETAIL)
            }
            else -> {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "[EVER_PIN] - add audio list fragment")
                }
            }
        }
        transaction.commitAllowingStateLoss()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ever_pin_detail_menu, menu)
        // Every inflated item's icon is tinted gray.
        menu?.let {
            for (i in 0 until it.size()) {
                it.getItem(i).icon.setTint(resources.getColor(R.color.gray_4d))
            }
        }
        return true
    }


    /**
     * 蓝牙、定位权限及定位功能都可用时显示设备搜索中fragment
     */
    fun startScanning() {
        // On failure, isBluetoothReady has already shown a toast, or set the pending flag and
        // shown the dialog.
        val readyToScan = isBluetoothReady()
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - calrazo bleEnabled = $readyToScan")
        }
        if (!readyToScan) {
            return
        }

        val permissionHelper = PermissionHelper.getInstance()
        //位置权限
        if (!permissionHelper.hasPermission(Permission.LOCATION)) {
            markScanPending("no location permission")
            PermissionHelper.getInstance().requestPermission(Permission.LOCATION, this)
            return
        }

        // Failing the per-account location feature check shows the location dialog instead of
        // scanning.
        if (!AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.LOCATION, account)) {
            markScanPending("no location feature")
            betterShowDialog(DIALOG_LOCATION_DISABLE)
            return
        }

        showFragment(FRAGMENT_SCANNING)
    }

    /**
     * If any permission in the result is denied, a dialog is shown whose second callback finishes
     * the activity; grants do nothing here, and scanning resumes through the pending flag in
     * onResume.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (EvernoteUtils.isPermissionDenied(permissions, grantResults)) {
            this.showPermissionDialogWithCallbacks(null, {
                finish()
            })
        }
    }

    override fun onResume() {
        super.onResume()
        inBackground = false
        // Retries only when a scan is pending, Bluetooth is ready and the nearby permission is
        // held. isBluetoothReady can itself show the dialog and set the flag again while Bluetooth
        // is still off. The flag is cleared before posting, so repeated resumes do not queue extra
        // scans.
        if (scanPendingOnResume && isBluetoothReady() && EvernoteUtils.hasNearbyPermission()) {
            DateUtils2.logD("auto start scan when resume")
            scanPendingOnResume = false
            HandlerUtil.getMainHandler().postDelayed(CalraZoCoreActivityRunnable(this), 300)
        }
        // With more than one fragment attached, the soft keyboard is hidden after 300 ms, and
        // runCatching swallows any failure.
        if (supportFragmentManager.fragments.size > 1) {
            HandlerUtil.getMainHandler().postDelayed(Runnable {
                runCatching {
                    SoftKeyboardUtils.hideSoftInput(this@CalraZoCoreActivity.window.decorView)
                }
            }, 300)
        }

    }

    /**
     * The flag is set in onStop rather than onPause, so a partly covered activity still counts as
     * foreground for handleRecordStatus.
     */
    override fun onStop() {
        super.onStop()
        inBackground = true
    }


    /**
     * Acts only while the list fragment is added, and any exception from the update is logged
     * rather than thrown.
     */
    fun refreshAudioList() {
        try {
            if (audioListFragment?.isAdded == true) {
                audioListFragment?.apply {
                    updateAudioList()
                }
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[EVER_PIN] - error:$e")
            }
        }

    }



    /**
     * Opens the translation page of a saved recording over the current screen; back returns to
     * the screen below it.
     */
    fun toTranslationPage(material: Material) {
        val fragment = CalraZoTranslateFragment()
        // The material travels as a Serializable argument under key_data.
        fragment.arguments = Bundle().apply { putSerializable("key_data", material) }
        supportFragmentManager.beginTransaction()
            .add(R.id.ever_pin_scan_container, fragment)
            .addToBackStack("ever_pin_audio_translate")
            .commitAllowingStateLoss()
    }

    /**
     * Builds the two cancelable dialogs requested through betterShowDialog; any other id goes to
     * the superclass. The Bluetooth dialog's cancel uses DialogDismissListener, while the location
     * dialog's cancel uses DialogDismissFinishListener.
     */
    override fun buildDialog(id: Int): Dialog? {

        when (id) {
            DIALOG_BLE_DISABLE -> {
                val view = LayoutInflater.from(this).inflate(R.layout.calrazo_enable_ble_dialog, null, false)
                val dialog = ENAlertDialogBuilder(this)
                        .setView(view)
                        .setCancelable(true)
                        .create()
                view.findViewById<TextView>(R.id.calrazo_open_ble_tv).setOnClickListener(SwitchClickListener(dialog, this, 1))
                view.findViewById<TextView>(R.id.calrazo_cancel_tv).setOnClickListener(DialogDismissListener(dialog, true, this))

                return dialog
            }

            DIALOG_LOCATION_DISABLE -> {
                val view = LayoutInflater.from(this).inflate(R.layout.everscan_enable_gps_dialog, null, false)
                val dialog = ENAlertDialogBuilder(this)
                        .setView(view)
                        .setCancelable(true)
                        .create()
                view.findViewById<TextView>(R.id.everscan_open_gps_tv).setOnClickListener(LocationSettingsClickListener(dialog, this, 2))
                view.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener(DialogDismissFinishListener(dialog, true, this))
                return dialog

            }
        }
        return super.buildDialog(id)
    }

    /**
     * Removes the forever observer first, then deactivates the view model, stops recording and
     * clears dispatcher and device caches. Those steps run only when the view model exists because
     * they sit inside its apply block. Resetting the priority source does not depend on it. The
     * GATT disconnect and unbind come last.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.recordStatusLiveData?.removeObserver(recordStatusObserver)
        viewModel?.apply {
            setActive(false)
            AudioRecorder.stopRecording()
            CalraZoDispatcher.apply {
                clearListeners()
                clearMethodCache()
            }
            CalraZoDeviceInfo.instance?.apply {
                clearCachedDevices()
                clearProDevice()
            }
        }
        CalraZoDeviceInfo.instance?.apply {
            setPrioritySource(RalveRixType.CalraZoPlus, "resetPrioritySource")
        }
        viewModel?.disconnectGatt()
        viewModel?.serviceConnection?.apply {
            // Unbinds with the same connection object that onCreate passed to bindService.
            unbindService(this)
        }
    }


    override fun getGAName(): String {
        return gaName
    }

    override fun isPinLockable(): Boolean {
        // Returning false opts this screen out of the pin lock.
        return false
    }

    override fun onActionBarHomeIconClicked() {
        onBackPressed()
    }

    /**
     * The first CalraZoAudioDetailFragment found blocks back navigation behind a dialog. Fragments
     * earlier in the list have already been updated or had scanning stopped. The positive button
     * only dismisses; leaving goes through the negative button.
     */
    override fun onBackPressed() {
        val fs = supportFragmentManager.fragments
        for (f in fs) {
            if (f is CalraZoAudioDetailFragment) {
                ENAlertDialogBuilder(f.context)
                        .setCancelable(true)
                        .setMessage(R.string.calrazo_stop_recording_tip)
                        .setPositiveButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                        .setNegativeButton(R.string.calrazo_confirm) { dialog, which -> CalraZoAudioDetailFragment.onExitConfirmClick(f, dialog, which) }
                        .show()
                return
            } else {
                if (f is CalraZoAudioListFragment) {
                    f.updateRecordButton()
                }
                if (f is CalraZoScanningFragment) {
                    f.stopScanAndClearCache()
                }
            }
        }
        // Reached only when no recording detail fragment is attached; the default handling then
        // pops the back stack or finishes.
        super.onBackPressed()
    }


    /**
     * Only ever sets the flag; onResume clears it when it starts the retry.
     */
    private fun markScanPending(reason: String) {
        scanPendingOnResume = true
        DateUtils2.logD("symbolTriggeredScan reason:$reason")
    }

    /**
     * Fragment names also serve as back-stack entry names. The dialog ids are passed to
     * betterShowDialog and matched in buildDialog.
     */
    companion object {
        const val FRAGMENT_SCANNING = "ever_pin_scanning"
        const val FRAGMENT_SCAN_FAIL = "ever_pin_scan_fail"
        const val FRAGMENT_AUDIO_LIST = "ever_pin_audio_list"
        const val FRAGMENT_AUDIO_DETAIL = "ever_pin_audio_detail"
        const val FRAGMENT_CONNECT_FAILED = "ever_pin_connect_fail"
        const val FRAGMENT_DEVICE_DETAIL = "ever_pin_detail"
        const val DIALOG_BLE_DISABLE = 6676
        const val DIALOG_LOCATION_DISABLE = 6677
    }
}
