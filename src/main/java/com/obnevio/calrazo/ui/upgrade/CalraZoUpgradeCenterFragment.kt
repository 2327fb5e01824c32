/*
 * Drives a device firmware upgrade screen: it downloads a firmware archive, unpacks it, tells the
 * device which image comes next, streams that image through the shared view model and shows
 * progress and result dialogs. The chain runs startFirmwareDownload, then unzipDownloadFile and
 * prepareFirmwareFiles, which send the upgrade-type command and arm a 5 second timeout; the view
 * model's firmwareUpgradeLiveData answer then triggers uploadFirmware, and upgradeCallback reports
 * transfer and install events back. When both btdfu.zip and Firmware.lz are present, Firmware.lz
 * is sent first and handleTransferComplete switches upgradeType to UPGRADE_BLE before the second
 * file goes out. upgradeType, bleFile, firmwareFile, firmwareOnly and totalBytes are the state
 * these steps share, and a disconnect at any stage cancels the upgrader, closes the dialogs and
 * leaves the screen.
 */
package com.obnevio.calrazo.ui.upgrade

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.StringUtils2
import com.tencent.tpns.baseapi.base.util.Md5
import com.obnevio.R
import com.obnevio.calrazo.helper.EverRecApolloHelper
import com.obnevio.calrazo.ui.CalraZoBaseFragment
import com.obnevio.calrazo.ui.CalraZoProgressDialog
import com.obnevio.calrazo.upgrade.FirmwareUpgrader
import com.obnevio.calrazo.upgrade.UpgradeListener
import com.obnevio.calrazo.viewmodel.CalraZoViewModel
import com.obnevio.utils.ZipUtils
import app.net.callback.FileResponseHandler
import interceptor.AppEventBusHolder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import logging3.Timber as b_2
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 固件升级页面
 */
class CalraZoUpgradeCenterFragment : CalraZoBaseFragment() {

    /**
     * Static entry points that take the fragment explicitly and delegate to its members;
     * startFirmwareDownload and fileDirectory call requireContext, so the fragment must still be
     * attached when these run.
     */
    companion object {
        // 当前升级类型：1 只升级ble，2 传输固件
        private const val UPGRADE_BLE = 1
        /**
         * UPGRADE_BLE and UPGRADE_FIRMWARE go to the device as the byte value of CMD_UPGRADE_TYPE
         * and also select which file the firmwareUpgradeLiveData observer uploads.
         */
        private const val UPGRADE_FIRMWARE = 2

        // 上传文件的类型
        private const val TRANSFER_FIRMWARE = 0
        /**
         * TRANSFER values are a separate numbering passed to startFirmwareUpgrade; UPGRADE_BLE and
         * TRANSFER_BLE are both 1, but the firmware pair differ (2 versus 0), so the two sets must
         * not be swapped.
         */
        private const val TRANSFER_BLE = 1

        // 发送升级类型的指令
        private const val CMD_UPGRADE_TYPE: Byte = -125

        // 设备连接状态
        private const val STATE_DISCONNECTED = 2
        /**
         * Compared with connectStateLiveData values and viewModel.mConnectState: only
         * STATE_DISCONNECTED triggers teardown, and only STATE_CONNECTED allows the failure dialog
         * in handleUpgradeState.
         */
        private const val STATE_CONNECTED = 3

        /**
         * The upgrade confirm dialog: confirm starts the firmware download, any other button
         * closes the dialog.
         */
        @JvmStatic
        fun onDialogButtonClick(fragment: CalraZoUpgradeCenterFragment, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                fragment.startFirmwareDownload()
            }
        }

        /**
         * The failure dialogs (download or install): retry downloads the firmware again from the
         * start, any other button closes the dialog and refreshes the upgrade state.
         */
        @JvmStatic
        fun onOtherDialogButtonClick(fragment: CalraZoUpgradeCenterFragment, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
                fragment.startFirmwareDownload()
            } else {
                // Only FirmwareUpgrader.resetDeviceUpgrading runs here; no dialog is shown or
                // closed besides the one already dismissed.
                FirmwareUpgrader.resetDeviceUpgrading()
            }
        }

        /** The folder a downloaded firmware archive is unzipped into. */
        @JvmStatic
        fun getWaitUnzipFile(fragment: CalraZoUpgradeCenterFragment): String = fragment.fileDirectory()

        /** Records the folder the firmware archive was unzipped into. */
        @JvmStatic
        fun setUnZipFile(fragment: CalraZoUpgradeCenterFragment, unzipDir: String) {
            fragment.unzipDir = unzipDir
        }

        /**
         * Called on the unzipping thread once the archive is unpacked: the firmware files are
         * picked up on the main thread and the download dialog closes.
         */
        @JvmStatic
        fun unzipDone(fragment: CalraZoUpgradeCenterFragment) {
            // Posting to the fragment's handler moves the dialog dismissal and the field writes in
            // prepareFirmwareFiles onto the handler's thread instead of the unzipping thread.
            fragment.handler.post {
                // If unzipDir was never set, nothing is prepared and no upgrade-type command is
                // sent, but the download dialog still closes.
                fragment.unzipDir?.let { fragment.prepareFirmwareFiles(it) }
                fragment.dismissDownloadDialog()
            }
        }
    }

    /** The folder of the last unzipped firmware archive. */
    private var unzipDir: String? = null

    /**
     * Activity-scoped view model set in onCreate; every device command and upload goes through it,
     * and all uses are ?. calls, so they are skipped while it is null.
     */
    var viewModel: CalraZoViewModel? = null
        private set
    private var downloadDialog: CalraZoProgressDialog? = null
    /**
     * Wall-clock time of the download's onStart, reset to 0 after the file is saved or the
     * download fails; onFileSaved uses it to tell a fast download from a slow one.
     */
    internal var downloadStartTime = 0L
    private var transferDialog: CalraZoProgressDialog? = null
    private var installDialog: CalraZoProgressDialog? = null
    /**
     * Assigned the expected btdfu.zip path even when no such file exists, so a non-null value
     * alone does not mean the file is there.
     */
    var bleFile: File? = null
        private set
    /**
     * Likewise holds the Firmware.lz path whether or not the file exists.
     */
    var firmwareFile: File? = null
        private set
    /**
     * Set to true only when Firmware.lz is the sole file; it gates the install progress dialog and
     * the success dialog, and nothing in this class sets it back to false.
     */
    private var firmwareOnly = false
    /**
     * Pending 5 second timeouts started after each upgrade-type command; disposing one before it
     * fires means the device answered in time.
     */
    private var bleTimeoutSubscription: Disposable? = null
    private var firmwareTimeoutSubscription: Disposable? = null
    /**
     * Decides which file the next successful firmwareUpgradeLiveData answer uploads; moves from
     * UPGRADE_FIRMWARE to UPGRADE_BLE in handleTransferComplete when both files are present.
     */
    private var upgradeType = UPGRADE_FIRMWARE
    /**
     * Byte count of all files in this run, passed unchanged with each upload; stays 1 until
     * prepareFirmwareFiles finds a file.
     */
    private var totalBytes = 1L
    /**
     * The no-argument constructor binds it to the looper of the thread that constructs the
     * fragment; delayed dialogs, the back press and unzipDone run there, and onDestroy clears them
     * all.
     */
    internal val handler: Handler = Handler()

    /**
     * Listener passed with every upload; each event hops onto the UI thread through runOnUiThread
     * before touching dialogs, whichever thread calls it.
     */
    private val upgradeCallback = object : UpgradeListener {
        // Does not close the transfer dialog itself; handleTransferComplete decides between
        // starting the BLE transfer and finishing.
        override fun onTransferComplete() {
            //固件传输完成
            requireActivity().runOnUiThread { handleTransferComplete() }
        }

        // Install progress goes to the install dialog, which only exists in a firmware-only run,
        // so in other runs these updates are dropped by the isAdded check.
        override fun onDeviceProgress(currentProgress: Float) {
            //固件安装进度条
            requireActivity().runOnUiThread {
                forwardDownloadProgress(currentProgress)
            }
        }

        override fun onTransferProgress(currentProgress: Float) {
            // 固件传输进度条
            requireActivity().runOnUiThread {
                updateTransferProgress(currentProgress)
            }
        }

        // onFailure always shows the retry dialog, while onError goes through handleUpgradeState
        // and shows it only if the device is still connected, 500 ms later.
        override fun onFailure(error: String) {
            //升级失败
            requireActivity().runOnUiThread {
                showInstallFailedDialog()
            }
        }

        // Only a firmware-only run shows the install dialog; otherwise this event is ignored.
        override fun onDeviceUpgradeStart() {
            //设备开始升级
            if (firmwareOnly) {
                requireActivity().runOnUiThread {
                    showInstallDialog()
                }
            }
        }

        // The success dialog appears here only for firmware-only runs; a run ending with the BLE
        // file shows its own success dialog from handleTransferComplete.
        override fun onDeviceUpgradeSuccess() {
            //设备升级成功
            requireActivity().runOnUiThread {
                showInstallSuccessDialog()
            }
        }

        override fun onError(error: String) {
            //升级异常
            requireActivity().runOnUiThread {
                refreshUpgradeState()
            }
        }

        // showTransferDialog reuses a dialog that is still added, so the second transfer of a
        // two-file run keeps the same dialog open.
        override fun onUpgradeStart() {
            //开始升级/开始传输
            requireActivity().runOnUiThread {
                showTransferDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the same view model instance, with its live data and
        // connection state, is shared with other fragments of that activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(CalraZoViewModel::class.java)
        // The device's answer to an upgrade-type command: true starts the upload matching
        // upgradeType, false cancels both timeouts and runs the failure handling. A true answer
        // matching neither branch leaves the pending timeout armed, so it still fires after 5 s.
        viewModel?.firmwareUpgradeLiveData?.observe(this, Observer { readSuccess ->
            if (readSuccess) {
                if (upgradeType == UPGRADE_FIRMWARE && firmwareFile != null) {
                    // 传输固件
                    firmwareFile?.let {
                        uploadFirmware(TRANSFER_FIRMWARE, it)
                    }
                    // Cancelling here marks the command as answered, so the timeout does not run
                    // handleUpgradeState.
                    firmwareTimeoutSubscription?.dispose()
                } else if (upgradeType == UPGRADE_BLE && bleFile != null) {
                    // ble升级之后就整个流程结束了
                    bleFile?.let {
                        uploadFirmware(TRANSFER_BLE, it)
                    }
                    bleTimeoutSubscription?.dispose()
                }
            } else {
                bleTimeoutSubscription?.dispose()
                firmwareTimeoutSubscription?.dispose()
                // A refused command runs handleUpgradeState at once, which shows the failure
                // dialog only while connected.
                handleUpgradeState()
            }
        })
        viewModel?.connectStateLiveData?.observe(this, Observer {
            // Every connection state change arrives here, but onUpgradeStatusChanged acts only on
            // a disconnect.
            onUpgradeStatusChanged(it)
        })
        // Shown from onCreate, so each new fragment instance asks for confirmation before any
        // download starts.
        showUpgradeConfirmDialog()
    }

    fun showUpgradeConfirmDialog() {
        // Cancel only closes the dialog; confirm starts the download without checking the device
        // connection.
        ENAlertDialogBuilder(requireActivity())
            .setCancelable(true)
            .setTitle(R.string.calrazo_upgrade_firmware_tip_title)
            .setMessage(R.string.calrazo_upgrade_firmware_tip_content)
            .setNegativeButton(R.string.cancel, { dialog, which ->
                dialog.dismiss()
            })
            .setPositiveButton(R.string.calrazo_upgrade_confirm, {
                dialog, which -> startFirmwareDownload()
            })
            .show()
    }

    internal fun dismissDownloadDialog() {
        // The isAdded check makes each dismiss helper a no-op when its dialog was never shown or
        // is already gone, so they can be called from any path.
        if (downloadDialog?.isAdded == true) {
            downloadDialog?.dismiss()
        }
    }

    private fun dismissTransferDialog() {
        if (transferDialog?.isAdded == true) {
            transferDialog?.dismiss()
        }
    }

    private fun dismissInstallDialog() {
        if (installDialog?.isAdded == true) {
            installDialog?.dismiss()
        }
    }

    /**
     * Sets a percentage of totalLength; an unknown or zero total leaves the dialog unchanged. A
     * finished download counts one byte short, so the bar stays just under 100: 1000 of 1000 bytes
     * gives 99.9, while 250 of 1000 gives 25.0.
     */
    internal fun updateDownloadProgress(downloadLenght: Long, totalLength: Long) {
        if (downloadDialog?.isAdded == true) {
            if (totalLength > 0) {
                downloadDialog?.apply {
                    if (downloadLenght == totalLength) {
                        setProgress(((downloadLenght.toDouble() - 1) / totalLength).toFloat() * 100)
                    } else {
                        setProgress((downloadLenght.toDouble() / totalLength).toFloat() * 100)
                    }
                }
            }
        }
    }

    private fun updateInstallProgress(currentProgress: Float) {
        if (installDialog?.isAdded == true) {
            installDialog?.setProgress(currentProgress)
        }
    }

    private fun updateTransferProgress(currentProgress: Float) {
        if (transferDialog?.isAdded == true) {
            transferDialog?.setProgress(currentProgress)
        }
    }

    internal fun onDownloadFailed() {
        dismissDownloadDialog()
        // The retry dialog appears 500 ms after the download dialog is closed rather than on top
        // of it.
        handler.postDelayed({ firmwareDownloadError() }, 500)
    }

    /**
     * Retry restarts the whole download from the config URL; Cancel only closes the dialog and
     * leaves the screen open.
     */
    private fun firmwareDownloadError() {
        val downloadAlertDialog = ENAlertDialogBuilder(requireActivity())
            .setCancelable(true)
            .setMessage(R.string.calrazo_download_firmware_failed)
            .setNegativeButton(R.string.cancel) { dialog, which ->
                dialog.dismiss()
            }
            .setPositiveButton(R.string.calrazo_retry) { _, _ ->
                startFirmwareDownload()
            }
        downloadAlertDialog.show()
    }

    private fun showInstallDialog() {
        // Creates a dialog only when none is currently added, so repeated start events do not
        // stack dialogs.
        if (installDialog == null || installDialog?.isAdded == false) {
            installDialog = CalraZoProgressDialog()
            installDialog?.setCancelable(false)
            installDialog?.showProgress(requireActivity().supportFragmentManager,
                    getString(R.string.calrazo_upgrade_firmware_tip_title),
                    getString(R.string.calrazo_upgrade_progress_install_dialog_content))

        }
    }

    private fun showTransferDialog() {
        if (transferDialog == null || transferDialog?.isAdded == false) {
            transferDialog = CalraZoProgressDialog()
            transferDialog?.setCancelable(false)
            transferDialog?.showProgress(requireActivity().supportFragmentManager,
                    getString(R.string.calrazo_upgrade_firmware_tip_title),
                    getString(R.string.calrazo_upgrade_progress_transfer_dialog_content))

        }
    }

    internal fun showDownloadDialog() {
        // Unlike the install and transfer dialogs, this always builds a new dialog and replaces
        // the reference, so each download attempt shows its own.
        downloadDialog = CalraZoProgressDialog()
        downloadDialog?.let {
            it.setCancelable(false)
            it.showProgress(requireActivity().supportFragmentManager,
                    getString(R.string.calrazo_upgrade_firmware_tip_title),
                    getString(R.string.calrazo_upgrade_progress_download_dialog_content))

        }
    }

    private fun onUpgradeStatusChanged(connectState: Int?) {
        // The message string is built only when this log level is enabled; the same guard is used
        // for every log call below.
        val isTipLoggable = b_2.isLoggable(4, null)
        if (isTipLoggable) {
            b_2.log(4, null, null, "[EVER_PIN] - upgrade calrazo stauts changed:$connectState")
        }
        // On disconnect the upgrader is cancelled first, then all three dialogs close and the
        // upgrading state is reset; 500 ms later the screen is left through the activity's back
        // handling, skipped if the fragment has already detached.
        if (connectState != null && connectState == STATE_DISCONNECTED) {
            FirmwareUpgrader.cancel()
            //连接异常，取消当前界面
            dismissDownloadDialog()
            dismissInstallDialog()
            dismissTransferDialog()
            FirmwareUpgrader.resetDeviceUpgrading()
            handler.postDelayed({
                activity?.onBackPressed()
            }, 500)
        }
    }

    internal fun refreshUpgradeState() {
        dismissTransferDialog()
        handleUpgradeState()
    }

    /**
     * Shared failure end point for the timeouts, a refused command and onError: the upgrading
     * state is always reset, but dialogs close and the retry dialog appears 500 ms later only
     * while mConnectState is STATE_CONNECTED.
     */
    private fun handleUpgradeState() {
        FirmwareUpgrader.resetDeviceUpgrading()
        if (viewModel?.mConnectState == STATE_CONNECTED) {
            dismissTransferDialog()
            dismissInstallDialog()
            handler.postDelayed({ showInstallFailedDialog() }, 500)
        }
    }

    /**
     * In the first step of a two-file run the BLE file is still to be sent, so this sends the BLE
     * type command, switches upgradeType and arms the BLE timeout while the transfer dialog stays
     * open; the observer then uploads btdfu.zip. Otherwise the dialog closes and the install flag
     * is sent.
     */
    private fun handleTransferComplete() {
        if (upgradeType == UPGRADE_FIRMWARE) {
            if (bleFile != null && bleFile!!.exists()) {
                //发送当前传ble指令给设备端
                sendUpgradeType(UPGRADE_BLE)
                upgradeType = UPGRADE_BLE
                startBleTimeout()
                return
            }
            dismissTransferDialog()
            viewModel?.sendInstallFlag()
        } else {
            dismissTransferDialog()
            viewModel?.sendInstallFlag()
            handler.postDelayed({
                ENAlertDialogBuilder(requireActivity())
                    .setCancelable(true)
                    .setMessage(R.string.calrazo_install_success)
                    .setPositiveButton(R.string.calrazo_got_it) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            }, 500)
        }
    }

    private fun showInstallSuccessDialog() {
        dismissTransferDialog()
        dismissInstallDialog()
        if (firmwareOnly) {
            ENAlertDialogBuilder(requireActivity())
                .setCancelable(true)
                .setMessage(R.string.calrazo_install_success)
                .setPositiveButton(R.string.calrazo_got_it) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }

    /**
     * Closes both progress dialogs first; Retry restarts from the download, not from the failed
     * transfer.
     */
    private fun showInstallFailedDialog() {
        dismissTransferDialog()
        dismissInstallDialog()
        val installAlertDialog = ENAlertDialogBuilder(requireActivity())
            .setCancelable(true)
            .setMessage(R.string.calrazo_install_firmware_failed)
            .setNegativeButton(R.string.cancel) { dialog, which ->
                dialog.dismiss()
            }
            .setPositiveButton(R.string.calrazo_retry) { dialog, which ->
                startFirmwareDownload()
            }
        installAlertDialog.show()
    }

    private fun startBleTimeout() {
        // Emits once after 5 s on RxJava's default delay scheduler and delivers on the main
        // thread; unless disposed by the firmwareUpgradeLiveData observer or onDestroy, it runs
        // the failure handling.
        bleTimeoutSubscription = Observable.just(1).delay(5L, TimeUnit.SECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                handleUpgradeState()
                val isTipLoggable = b_2.isLoggable(4, null)
                if (isTipLoggable) {
                    b_2.log(4, null, null,
                            "[EVER_PIN] - ble firmware upgrade cmd timeout callback")
                }
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    private fun startFirmwareTimeout() {
        // Same 5 s timeout for the firmware-type command, kept in its own field so the observer
        // cancels the one matching upgradeType.
        firmwareTimeoutSubscription = Observable.just(1).delay(5L, TimeUnit.SECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                handleUpgradeState()
                val isTipLoggable = b_2.isLoggable(4, null)
                if (isTipLoggable) {
                    b_2.log(4, null, null,
                            "[EVER_PIN] - firmware upgrade cmd timeout callback")
                }
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    private fun forwardDownloadProgress(currentProgress: Float) {
        // Callers already run on the UI thread, where runOnUiThread executes the update
        // immediately.
        requireActivity().runOnUiThread { updateInstallProgress(currentProgress) }
    }

    internal fun startFirmwareDownload() {
        // Entry point for the first attempt and every retry; an empty download URL in the upgrade
        // config goes straight to the retry dialog.
        val imageConfigBean = EverRecApolloHelper.getEverRecUpgradeConfig()
        if (!StringUtils2.isEmpty(imageConfigBean.downloadUrl)) {
            val downloadUrl = imageConfigBean.downloadUrl!!
            // The archive is saved in the app's files directory under the MD5 of its URL, so the
            // same URL always maps to the same file path.
            val fileName = Md5.md5(imageConfigBean.downloadUrl!!)
            val downloadPath = fileDirectory() + File.separator + fileName
            val callback = object : FileResponseHandler(downloadPath) {
                override fun onFileSaved(downloadFile: File) {
                    val isDebugLoggable = b_2.isLoggable(5, null)
                    if (isDebugLoggable) {
                        b_2.log(5, null, null,
                                "[EVER_PIN] -  download firmware finish")
                    }
                    // A download saved under 2 s after onStart has its unzip delayed by 1200 ms:
                    // saved 800 ms after start gives 800 < 2000, so unzipping starts 1200 ms
                    // later. If onStart never set the time, the difference is huge and unzipping
                    // runs at once.
                    if (System.currentTimeMillis() - downloadStartTime < 2000) {
                        handler.postDelayed({
                            unzipDownloadFile(downloadFile)
                        }, 1200)
                    } else {
                        unzipDownloadFile(downloadFile)
                    }
                    downloadStartTime = 0
                }

                override fun onProgress(downloadLenght: Long, totalLength: Long, readLenght: ByteArray?, offset: Int) {
                    val isDebugLoggable = b_2.isLoggable(4, null)
                    if (isDebugLoggable) {
                        b_2.log(4, null, null, "[EVER_PIN] -  download firmware progress downloadLenght:$downloadLenght totalLength:$totalLength")
                    }
                    updateDownloadProgress(downloadLenght, totalLength)
                }

                override fun onStart() {
                    val isDebugLoggable = b_2.isLoggable(4, null)
                    if (isDebugLoggable) {
                        b_2.log(4, null, null,
                                "[EVER_PIN] - start download firmware")
                    }
                    // This start time feeds the 2 s check in onFileSaved.
                    downloadStartTime = System.currentTimeMillis()
                    showDownloadDialog()
                }

                override fun onFailure(status: Int, reason: String?) {
                    val isErrorLoggable = b_2.isLoggable(6, null)
                    if (isErrorLoggable) {
                        b_2.log(6, null, null,
                                "[EVER_PIN] - download firmware error:$reason")
                    }
                    onDownloadFailed()
                    downloadStartTime = 0
                }
            }
            // With no network, onFailure is called directly with status 404, so the same failure
            // path runs without a request; onStart never runs, so no new download dialog was
            // opened.
            if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                callback.onFailure(404, Evernote.getInstance().getString(R.string.generic_communications_error))
            } else {
                val isDebugLoggable = b_2.isLoggable(4, null)
                if (isDebugLoggable) {
                    b_2.log(4, null, null, "[EVER_PIN] - downloadUrl = $downloadUrl")
                }
                val request = AppEventBusHolder.getInstance().get()
                request.url(downloadUrl)
                request.execute(callback)
            }
        } else {
            // Mirrors onDownloadFailed for a config without a download URL.
            dismissDownloadDialog()
            handler.postDelayed({ firmwareDownloadError() }, 500)
        }
    }

    private fun unzipDownloadFile(downloadFile: File) {
        // Unzips into the files directory and reads the firmware folder from the same place; the
        // download dialog closes only after the upgrade-type command has been sent.
        ZipUtils.unzip(downloadFile, fileDirectory())
        prepareFirmwareFiles(fileDirectory())
        dismissDownloadDialog()
    }

    internal fun fileDirectory(): String {
        // Returns the app's private files directory path, calling mkdir when it is missing or not
        // a directory; requireContext throws if the fragment is detached.
        val filePath = requireContext().filesDir.path
        val dir = File(filePath)
        if (!dir.exists() || !dir.isDirectory) {
            dir.mkdir()
        }
        return filePath
    }

    internal fun prepareFirmwareFiles(fileDir: String) {
        // Expects the archive to hold an EverREC_firmware folder with btdfu.zip and/or
        // Firmware.lz. The case found fixes upgradeType, firmwareOnly, totalBytes and which
        // timeout is armed; with no folder or neither file it only logs, and the upgrade never
        // starts.
        val firmwareDirPath = "$fileDir/EverREC_firmware" //固件所在文件夹
        //打开文件夹
        val firmwareDocument = File(firmwareDirPath)
        if (firmwareDocument.exists() && firmwareDocument.isDirectory) {
            bleFile = File("$firmwareDirPath/btdfu.zip")
            firmwareFile = File("$firmwareDirPath/Firmware.lz")
            if (bleFile?.exists() == false && firmwareFile?.exists() == false) {
                //都不存在，直接return
                val isWarnLoggable = b_2.isLoggable(5, null)
                if (isWarnLoggable) {
                    b_2.log(5, null, null, "[EVER_PIN] - 固件不存在")
                }
                return
            }
            if (bleFile?.exists() == true && firmwareFile?.exists() == true) {
                //都存在，先传输固件
                upgradeType = UPGRADE_FIRMWARE
                sendUpgradeType(UPGRADE_FIRMWARE)
                totalBytes = bleFile!!.length() + firmwareFile!!.length()
                val isWarnLoggable = b_2.isLoggable(5, null)
                if (isWarnLoggable) {
                    b_2.log(5, null, null, "[EVER_PIN] - upgrade ble and firmware")
                }
                //传输固件的时候启动超时检测
                startFirmwareTimeout()
            } else if (bleFile?.exists() == true && firmwareFile?.exists() == false) {
                //只有ble  直接ble升级
                upgradeType = UPGRADE_BLE
                // BLE only: upgradeType is already UPGRADE_BLE, so the transfer ends through the
                // BLE branch of handleTransferComplete with its own success dialog.
                sendUpgradeType(UPGRADE_BLE)
                totalBytes = bleFile!!.length()
                startBleTimeout()
                val isWarnLoggable = b_2.isLoggable(5, null)
                if (isWarnLoggable) {
                    b_2.log(5, null, null, "[EVER_PIN] - upgrade ble")
                }
            } else {
                //只有固件  直接固件升级
                firmwareOnly = true
                upgradeType = UPGRADE_FIRMWARE
                sendUpgradeType(UPGRADE_FIRMWARE)
                totalBytes = firmwareFile!!.length()
                val isWarnLoggable = b_2.isLoggable(5, null)
                if (isWarnLoggable) {
                    b_2.log(5, null, null, "[EVER_PIN] - upgrade firmware")
                }
                //传输固件的时候启动超时检测
                startFirmwareTimeout()
            }
        } else {
            val isWarnLoggable = b_2.isLoggable(5, null)
            if (isWarnLoggable) {
                b_2.log(5, null, null, "[EVER_PIN] - 固件不存在")
            }
        }
    }

    private fun sendUpgradeType(upgradeType: Int) {
        // The parameter (1 or 2) shadows the field and is sent as the byte value of
        // CMD_UPGRADE_TYPE.
        viewModel?.sendCommandWithValue(CMD_UPGRADE_TYPE, upgradeType.toByte())
    }

    private fun uploadFirmware(upgradeType: Int, file: File) {
        val isDebugLoggable = b_2.isLoggable(5, null)
        if (isDebugLoggable) {
            b_2.log(5, null, null,
                    "[EVER_PIN] - " + "start upload  firmware:$upgradeType " + "fileName:${file.name}")
        }
        // The upgradeType parameter here is a TRANSFER value, not the field; totalBytes is the
        // whole run's size, not this file's length.
        viewModel?.startFirmwareUpgrade(upgradeType, file, totalBytes, upgradeCallback)
    }

    override fun onDestroy() {
        // Cancels both timeouts, drops every pending handler post (delayed dialogs, unzip, back
        // press) and stops the upgrader, so no queued timeout or post runs after destruction.
        bleTimeoutSubscription?.dispose()
        firmwareTimeoutSubscription?.dispose()
        handler.removeCallbacksAndMessages(null)
        FirmwareUpgrader.stopUpgrade()
        super.onDestroy()
    }
}
