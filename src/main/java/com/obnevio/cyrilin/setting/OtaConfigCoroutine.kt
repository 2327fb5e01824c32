/*
 * Runs an over-the-air firmware check and upgrade for a connected marker as a chain of small
 * callable classes. The top-level invoke asks for the marker type, picks an upgrade config from
 * the current firmware version, compares free storage with the file size, and then either shows a
 * new-version dialog or reports that the firmware is current. Confirming the dialog starts
 * OtaUpgradeCoroutine on the IO dispatcher. It checks network, connection and battery again, then
 * downloads and installs while FirmwareProgressListener updates the progress bar in that same
 * dialog. Most outcome classes show a status on the dialog and pass onResult, with true or false,
 * to CyriLinOtaExt.checkUpgradeAsync.
 */
package com.obnevio.cyrilin.setting

import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.Evernote
import com.evernote.util.ToastUtils
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo.CyriLinUpGradeConfigBean
import com.obnevio.cyrilin.ble.MarkerCommandApi
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import dorrino.OtaDialogHelper
import dorrino.OtaDialogHelper.OtaFailedReason
import dorrino.OtaDialogHelper.OtaUiStatus
import dorrino.OtaDialogHelper.renderStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ble.PenType
import app.ble.request.FileUpgradeState
import app.ble.request.GetMarkerTypeReq
import app.ble.request.GetRemainPowerReq
import app.ble.request.GetRemainStorageReq
import app.ble.request.FileTransferListener
import app.rpc.responses.UpgradeFirmwareRsp
import logging3.Timber as Logger
import app.ble.request.FileUpgradeState.MarkerSelfUpgrading
import app.ble.request.FileUpgradeState.TransferringViaBle
import com.clj.fastble.utils.EvernoteUtils.logDebug

/**
 * Entry point for an OTA check. It reads the marker type and upgrade config, checks the device's
 * free storage, then compares versions to pick a dialog or a toast. Every path ends by handing
 * onResult to CyriLinOtaExt.checkUpgradeAsync.
 */
class OtaConfigCoroutine(
        private val markerCommand: MarkerCommandApi,
        private val onResult: (Boolean) -> Unit,
        private val activity: FragmentActivity
){
    /**
     * The markerCommand queries run on the caller's dispatcher; the dialog and storage-failure
     * branches switch to Dispatchers.Main before they touch the UI.
     */
    suspend operator fun invoke(){
        // 获取设备信息
        val deviceTypeRsp = markerCommand.getMarkerType(GetMarkerTypeReq())
        // A null type response falls back to EVER_PEN_MARKER, so config selection always gets a
        // pen type.
        val penType = deviceTypeRsp?.getMarkerType() ?: PenType.EVER_PEN_MARKER
        // A missing firmware version is passed as an empty string rather than null.
        val config = CyriLinOtaExt.selectUpgradeConfig(CyriLinDeviceInfo.viewModel.firmwareVersion.value
                ?: "", penType)
        ("config = $config, OTA:${CyriLinDeviceInfo.viewModel.firmwareVersion.value}").logDebug()

        // check device remaining space
        val getRemainStorageRsp = markerCommand.getRemainStorage(GetRemainStorageReq())
        // A null storage response skips the whole storage check and goes straight to the version
        // comparison.
        if (getRemainStorageRsp != null) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "Remain storage:$getRemainStorageRsp vs file(${config.fileSize})")
            }
            if(getRemainStorageRsp.success){
                // Null values count as zero, e.g. remainStorage 500000 against fileSize 800000
                // shows the insufficient-storage dialog, and a null remainStorage fails against
                // any fileSize above zero.
                if ((getRemainStorageRsp.remainStorage ?: 0L) < (config.fileSize ?: 0)) {
                    withContext(Dispatchers.Main) {
                        InsufficientStorageCoroutine(activity, onResult)()
                    }
                    return
                }
            } else {
                withContext(Dispatchers.Main) {
                    StorageCheckFailedCoroutine(activity, onResult)()
                }
                return
            }
        }

        // A null or empty config version means no upgrade is offered; this branch reports false.
        if (config?.version.isNullOrEmpty()) {
            withContext(Dispatchers.Main) {
                AlreadyLatestCoroutine(onResult)()
            }
        } else {
            // This is plain string equality with no stripping of a "V" prefix, unlike the version
            // passed to the upgrade call further down.
            if (config.version != CyriLinDeviceInfo.viewModel.firmwareVersion.value) {
                withContext(Dispatchers.Main) {
                    ShowOtaDialogCoroutine(activity = activity,
                            onResult = onResult,
                            markerCommand = markerCommand,
                            config = config)()
                }
            } else {
                // When the versions match, the same toast is shown as in AlreadyLatestCoroutine,
                // but this branch reports true instead of false.
                ToastUtils.show(R.string.cyrilin_ota_already_in_latest)
                CyriLinOtaExt.checkUpgradeAsync(onResult, true)
            }
        }
    }

    /**
     * Shows the dialog in its new-version state; the same dialog instance is later passed to both
     * handlers and reused for progress and results.
     */
    class ShowOtaDialogCoroutine(
            private val activity: FragmentActivity,
            private val onResult: (Boolean) -> Unit,
            private val markerCommand: MarkerCommandApi,
            private val config: CyriLinUpGradeConfigBean
    ){
        suspend operator fun invoke(): AlertDialog {
            return OtaDialogHelper.showOtaDialog(
                    activity,
                    OtaUiStatus.NewVersionStatus,
                    onCancel = OtaDialogCancelHandler(activity, onResult),
                    onConfirm = OtaDialogShowHandler(activity, markerCommand, config, onResult)
            )
        }
    }

    /**
     * Cancel path: the dialog is closed first, then false is reported from a coroutine tied to the
     * activity's lifecycle.
     */
    class OtaDialogCancelHandler(
            private val activity: FragmentActivity,
            private val onResult: (Boolean) -> Unit
    ) : (AlertDialog) -> Unit {
        override operator fun invoke(dialog: AlertDialog){
            dialog.dismiss()
            // lifecycleScope runs on the main dispatcher by default and is cancelled once the
            // activity is destroyed.
            activity.lifecycleScope.launch {
                OtaDialogCancelCoroutine(onResult)()
            }
        }
    }

    class OtaDialogCancelCoroutine(
            private val onResult: (Boolean) -> Unit
    ){
        suspend operator fun invoke(){
            CyriLinOtaExt.checkUpgradeAsync(onResult, false)
        }
    }

    class OtaDialogShowHandler(
            private val activity: FragmentActivity,
            private val markerCommand: MarkerCommandApi,
            private val config: CyriLinUpGradeConfigBean,
            private val onResult: (Boolean) -> Unit
    ) : (AlertDialog) -> Unit {
        /**
         * The dialog is not dismissed here, because OtaUpgradeCoroutine redraws it. Launching on
         * IO keeps the network and BLE calls off the main thread.
         */
        override operator fun invoke(dialog: AlertDialog){
            activity.lifecycleScope.launch(Dispatchers.IO) {
                OtaUpgradeCoroutine(
                        markerCommand = markerCommand,
                        config = config,
                        dialog = dialog,
                        onResult = onResult,
                        activity = activity
                )()
            }
        }
    }

    /**
     * Checks run in a fixed order, network, marker connection, power query, then power level, and
     * the first one that fails ends the upgrade with its own status.
     */
    class OtaUpgradeCoroutine(
            private val markerCommand: MarkerCommandApi,
            private val config: CyriLinUpGradeConfigBean,
            private val dialog: AlertDialog,
            private val onResult: (Boolean) -> Unit,
            private val activity: FragmentActivity
    ) {

        suspend operator fun invoke(){
            // Switches the open dialog to the downloading view before any check, so a later
            // failure status replaces that view inside the same dialog.
            withContext(Dispatchers.Main) {
                DismissDialogCoroutine(dialog)()
            }

            // 判断网络和蓝牙状态
            if (DisplayUtils.isNetworkUnreachable(Evernote.getInstance())) {
                // Fails when the platform reports the network as unreachable.
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "【CyriLin】【BLE】 network is unreachable")
                }
                withContext(Dispatchers.Main) {
                    NetworkUnreachableCoroutine(
                            dialog = dialog,
                            onResult = onResult
                    )()
                }
                return
            }

            // Asks the marker status component whether the marker is connected before any BLE
            // request is made.
            if (!MarkerStatusControllerComponent.isMarkerConnected()) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "【CyriLin】【BLE】 device is not connected")
                }
                withContext(Dispatchers.Main) {
                    DeviceDisconnectedCoroutine(
                            dialog = dialog,
                            onResult = onResult
                    )()
                }
                return
            }

            val remainPowerRsp = markerCommand.getRemainPower(GetRemainPowerReq())
            // A null or unsuccessful power reply is treated as a lost connection, not as low
            // power.
            if (remainPowerRsp == null || !remainPowerRsp.success) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "【CyriLin】【BLE】 device is not connected")
                }
                withContext(Dispatchers.Main) {
                    BleNotConnectedCoroutine(
                            dialog = dialog,
                            onResult = onResult
                    )()
                }
                return
            }
            // A null power value counts as 0; for example 19 shows the low-power failure and 20
            // continues.
            if ((remainPowerRsp.remainPower ?: 0) < 20) {
                EvernoteUtils.logErrorMessage("deviceRemainPowerRsp is not enough", null, 0)
                withContext(Dispatchers.Main) {
                    LowPowerCoroutine(
                            dialog = dialog,
                            onResult = onResult
                    )()
                }
                return
            }

            // 开始升级
            val downloadUrl = config.downloadUrl
            // Without a download URL the upgrade is not tried and the generic failure status is
            // shown.
            if (downloadUrl != null) {
                // The progress bar is looked up in the dialog's layout; if it is not found, the
                // method returns without starting the upgrade.
                val bar = dialog.window?.decorView?.findViewById<ProgressBar>(R.id.progress_evermerker_ota)
                        ?: return

                // Every "V" and "v" is removed, not only a prefix, e.g. "V1.2.3" becomes "1.2.3";
                // a null version becomes an empty string.
                val upgradeFirmwareResult: UpgradeFirmwareRsp? =
                        CyriLinDeviceInfo.downloadAndUpgradeFirmware(config.version?.replace("V", "")?.replace("v", "")
                                ?: "", downloadUrl, callback = FirmwareProgressListener(dialog = dialog, bar = bar))

                if (upgradeFirmwareResult?.success == true) {
                    ("upgradeFirmwareResult is success").logDebug()
                    withContext(Dispatchers.Main) {
                        UpgradeSuccessCoroutine(
                                dialog = dialog,
                                onResult = onResult,
                                activity = activity
                        )()
                    }
                } else {
                    // Only the exact error text "version check failed" chooses the version-check
                    // status; a null result or any other message falls through to the generic
                    // failure.
                    if (upgradeFirmwareResult?.errorMsg == "version check failed") {
                        EvernoteUtils.logErrorMessage("upgradeFirmwareResult is failed, reason（1）: ${upgradeFirmwareResult.errorMsg}", null, 0)
                        withContext(Dispatchers.Main) {
                            VersionCheckFailedCoroutine(
                                    dialog = dialog,
                                    onResult = onResult
                            )()
                        }
                    } else {
                        EvernoteUtils.logErrorMessage("upgradeFirmwareResult is failed, reason:${upgradeFirmwareResult?.errorMsg}", null, 0)
                        withContext(Dispatchers.Main) {
                            UpgradeFailedCoroutine(
                                    dialog = dialog,
                                    onResult = onResult
                            )()
                        }
                    }
                }
            } else {
                EvernoteUtils.logErrorMessage("upgrade config has no downloadUrl", null, 0)
                withContext(Dispatchers.Main) {
                    UpgradeFailedCoroutine(
                            dialog = dialog,
                            onResult = onResult
                    )()
                }
            }
        }
    }

    /**
     * Sets the dialog to DownloadingStatus; the dialog itself stays open.
     */
    class DismissDialogCoroutine(
            private val dialog: AlertDialog
    ){
        suspend operator fun invoke(){
            dialog.renderStatus(
                    OtaUiStatus.DownloadingStatus
            )
        }
    }

    class NetworkUnreachableCoroutine(
            private val dialog: AlertDialog,
            private val onResult: (Boolean) -> Unit
    ) {
        /**
         * Shows the no-network reason in the dialog and reports false.
         */
        suspend operator fun invoke() {
            dialog.renderStatus(OtaUiStatus.OtaFailed(
                            OtaFailedReason.NoNetworkReason // 没网展示断网
                    ))
            CyriLinOtaExt.checkUpgradeAsync(onResult, false)
        }

    }

    class UpgradeSuccessCoroutine(
            private val dialog: AlertDialog,
            private val onResult: (Boolean) -> Unit,
            private val activity: FragmentActivity
    ){
        /**
         * Shows success with a reconnect action wired to ConnectClickHandler, then reports true.
         */
        suspend operator fun invoke(){
            dialog.renderStatus(
                    OtaUiStatus.SuccessStatus,
                    onReconnect = ConnectClickHandler(activity)
            )
            CyriLinOtaExt.checkUpgradeAsync(onResult, true)
        }
    }

    class ConnectClickHandler(
            private val activity: FragmentActivity
    ) : (AlertDialog) -> Unit {
        /**
         * Sets the connect-requested flag. The activity is closed only when it is an
         * CyriLinOtaActivity; otherwise only the dialog goes away.
         */
        override operator fun invoke(dialog: AlertDialog){
            // The dialog is dismissed before the flag is set and before the activity may be
            // finished.
            dialog.dismiss()
            ("onConnectClicked").logDebug()
            CyriLinDeviceInfo.setConnectRequested(true)
            if (activity is CyriLinOtaActivity) activity.finish()
        }
    }

    class VersionCheckFailedCoroutine(
            private val dialog: AlertDialog,
            private val onResult: (Boolean) -> Unit
    ){
        suspend operator fun invoke(){
            dialog.renderStatus(
                    OtaUiStatus.OtaFailed(
                            OtaFailedReason.VersionCheckFailedReason
                    )
            )
            CyriLinOtaExt.checkUpgradeAsync(onResult, false)
        }
    }

    /**
     * Used both for a failed upgrade result and for a missing download URL; both show the
     * connection-lost reason.
     */
    class UpgradeFailedCoroutine(
            private val dialog: AlertDialog,
            private val onResult: (Boolean) -> Unit
    ){
        suspend operator fun invoke(){
            dialog.renderStatus(
                    OtaUiStatus.OtaFailed(OtaFailedReason.ConnectionLostReason) // 其他错误，都当断连处理
            )
            CyriLinOtaExt.checkUpgradeAsync(onResult, false)
        }
    }

    class FirmwareProgressListener(
            private val dialog: AlertDialog,
            private val bar: ProgressBar
    ): FileTransferListener {
        /**
         * Called for each progress report. Every call switches to Main and builds a new
         * ProgressUpdateCoroutine with that report's values.
         */
        override suspend fun onStateChanged(progress: Int, stage: FileUpgradeState?) {
            ("onProgress = $progress, stage = $stage").logDebug()
            withContext(Dispatchers.Main) {
                ProgressUpdateCoroutine(stage, dialog, bar, progress)()
            }
        }
    }

    class ProgressUpdateCoroutine(
            private val stage: FileUpgradeState?,
            private val dialog: AlertDialog,
            private val bar: ProgressBar,
            private val progress: Int
    ){
        suspend operator fun invoke(){
            // Maps each stage to a dialog view. For example, (42, TransferringViaBle) shows
            // installing with the bar at 42, and (42, MarkerSelfUpgrading) shows installing with
            // the bar at 100.
            when (stage) {
                // During download the bar follows the reported progress.
                FileUpgradeState.Downloading -> {
                    dialog.renderStatus(
                            OtaUiStatus.DownloadingStatus
                    )
                    OtaDialogHelper.setProgress(bar, progress)
                }
                // While the marker upgrades itself the reported progress is ignored and the bar is
                // set to full.
                MarkerSelfUpgrading -> {
                    dialog.renderStatus(
                            OtaUiStatus.InstallingStatus
                    )
                    OtaDialogHelper.setProgress(bar, 100)
                }
                // The BLE transfer is also shown as installing, but here the bar follows the real
                // progress.
                TransferringViaBle -> {
                    dialog.renderStatus(
                            OtaUiStatus.InstallingStatus
                    )
                    OtaDialogHelper.setProgress(bar, progress)
                }
                else -> {
                    // do nothing
                }

            }
        }

    }

    class LowPowerCoroutine(
            private val dialog: AlertDialog,
            private val onResult: (Boolean) -> Unit){
        /**
         * Reached when the reported power is below 20; shows the low-power reason and reports
         * false.
         */
        suspend operator fun invoke(){
            dialog.renderStatus(OtaUiStatus.OtaFailed(
                            OtaFailedReason.LowPowerReason
                    ))
            CyriLinOtaExt.checkUpgradeAsync(onResult, false)
        }
    }

    class DeviceDisconnectedCoroutine(
            private val dialog: AlertDialog,
            private val onResult: (Boolean) -> Unit){
        /**
         * Reached when the marker status component reports no connection.
         */
        suspend operator fun invoke(){
            dialog.renderStatus(
                    OtaUiStatus.OtaFailed(OtaFailedReason.ConnectionLostReason)
            )
            CyriLinOtaExt.checkUpgradeAsync(onResult, false)
        }
    }

    class BleNotConnectedCoroutine(
            private val dialog: AlertDialog,
            private val onResult: (Boolean) -> Unit){
        /**
         * Reached when the power query fails or returns null; it shows the same status as
         * DeviceDisconnectedCoroutine.
         */
        suspend operator fun invoke(){
            dialog.renderStatus(
                    OtaUiStatus.OtaFailed(OtaFailedReason.ConnectionLostReason)
            )
            CyriLinOtaExt.checkUpgradeAsync(onResult, false)
        }
    }

    class InsufficientStorageCoroutine(
            private val activity: FragmentActivity,
            private val onResult: (Boolean) -> Unit
    ){
        /**
         * Opens a new dialog, because this runs before any OTA dialog exists; the returned dialog
         * is not kept.
         */
        suspend operator fun invoke(){
            OtaDialogHelper.showOtaDialog(
                    activity,
                    OtaUiStatus.OtaFailed(
                            OtaFailedReason.MemoryNotEnoughReason
                    )
            )
            CyriLinOtaExt.checkUpgradeAsync(onResult, false)
        }
    }
    class StorageCheckFailedCoroutine(
            private val activity: FragmentActivity,
            private val onResult: (Boolean) -> Unit
    ){
        /**
         * Reached when the storage query replies without success; that case is shown as a lost
         * connection.
         */
        suspend operator fun invoke(){
            OtaDialogHelper.showOtaDialog(
                    activity,
                    OtaUiStatus.OtaFailed(
                            // 其他错误，都当断连处理
                            OtaFailedReason.ConnectionLostReason
                    )
            )
            CyriLinOtaExt.checkUpgradeAsync(onResult, false)
        }
    }

    class AlreadyLatestCoroutine(
            private val onResult: (Boolean) -> Unit
    ){
        /**
         * Reached when the config has no version; it reports false, unlike the matching-version
         * branch in the top-level invoke.
         */
        suspend operator fun invoke(){
            ToastUtils.show(R.string.cyrilin_ota_already_in_latest)
            CyriLinOtaExt.checkUpgradeAsync(onResult, false)
        }
    }
}
