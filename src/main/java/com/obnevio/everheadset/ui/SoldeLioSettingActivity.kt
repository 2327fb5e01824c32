/*
 * Settings screen for a bound headset: it binds a data-binding layout, sends every clickable row
 * through onClick by view id, and keeps the version and expiry rows in step with state events that
 * arrive through the RxBus. The firmware row compares the device's firmware version with the
 * upgrade config and checks the battery of both pods. Once confirmed, downloadFirmware shows a
 * progress dialog, saves the file under filesDir and passes its path to startOtaUpgrade, which
 * opens SppOtaActivity. The companion's extension functions share the activity's progressDialog,
 * handler and downloadStartTime, so they only work on a live instance. The bus registration made
 * in onCreate is undone in onDestroy.
 */
package com.obnevio.everheadset.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.obnevio.rxbus.RxBus as RxBusManager
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.StatusBarUtils
import com.evernote.util.StringUtils2
import com.obnevio.R
import com.obnevio.ai.preview.fragment.DispatchRunnable
import com.obnevio.bindmobile.fragment.ActionRunnable
import com.obnevio.databinding.ActivityEverHeadphoneSettingBinding
import com.obnevio.everheadset.SoldeLioCommandService
import com.obnevio.everheadset.SoldeLioManager
import com.obnevio.everheadset.SoldeLioPageType
import com.obnevio.everheadset.SoldeLioIntHolder as SoldeLioState
import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.everheadset.helper.EverBudsApolloHelper
import com.obnevio.everheadset.helper.SoldeLioHelper
import com.obnevio.everheadset.ota.ui.activity.SppOtaActivity
import com.obnevio.everheadset.ui.dialog.SoldeLioConfirmDialog
import com.obnevio.calrazo.ui.CalraZoProgressDialog
import com.obnevio.calrazo.util.isBleAvailable
import com.obnevio.rxbus.RxBusSubscribe
import logging3.Timber as AppLogger
import app.net.callback.FileResponseHandler as FileDownloadCallback
import interceptor.AppEventBusHolder
import org.json.JSONObject
import com.obnevio.utils.WithoutAccountPrefs as PrefsUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class SoldeLioSettingActivity : BetterFragmentActivity(), View.OnClickListener {

    companion object {

        // 下载固件
        private fun SoldeLioSettingActivity.downloadFirmware() {
            // The upgrade config is read again at click time, so the URL used matches the version
            // that was offered in the dialog.
            val upgradeConfig = EverBudsApolloHelper.loadUpgradeConfig()
            // With no URL, nothing is requested: the dialog is dismissed and
            // DispatchRunnable(this, 1) is posted after 500 ms, the same step the failure path
            // takes.
            if (StringUtils2.isEmpty(upgradeConfig.downloadUrl)) {
                dismissProgressDialog()
                handler.postDelayed(DispatchRunnable(this, 1), 500)
                return
            }
            val downloadUrl = upgradeConfig.downloadUrl!!
            // The file name is the last "/" segment of the URL, so a URL ending in "/fw/buds.bin"
            // is saved as filesDir/buds.bin.
            val name = upgradeConfig.downloadUrl!!.split("/").let { it[it.size - 1] }
            val filePath = File(firmwareDirPath, name).path
            val callback = object : FileDownloadCallback(filePath) {
                override fun onStart() {
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null, "[EVER_PIN] - start download firmware")
                    }
                    // The start time is recorded so onFileSaved can measure how long the download
                    // took.
                    downloadStartTime = System.currentTimeMillis()
                    showDownloadProgressDialog()
                }

                override fun onProgress(
                    length: Long,
                    total: Long,
                    bytes: ByteArray,
                    count: Int
                ) {
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null, "[EVER_PIN] - ${" download firmware progress downloadLenght:${length} totalLength:${total}"}")
                    }
                    // Progress is forwarded only while the dialog created just above is attached.
                    updateDownloadProgress(length, total)
                }

                override fun onFileSaved(file: File) {
                    if (AppLogger.isLoggable(5, null)) {
                        AppLogger.log(5, null, null, "[EVER_PIN] -  download firmware finish")
                    }
                    // 下载用时不足2s时延迟1.2s再进入升级
                    if ((System.currentTimeMillis() - downloadStartTime) < 2000) {
                        // Example: a file saved 800 ms after onStart posts ActionRunnable with a
                        // 1200 ms delay instead of calling startOtaUpgrade right away.
                        handler.postDelayed(ActionRunnable(this@downloadFirmware, file, 1), 1200)
                    } else {
                        if (AppLogger.isLoggable(5, null)) {
                            AppLogger.log(5, null, null, "[EVER_PIN] - ${"蓝牙固件下载地址 $firmwareDirPath"}")
                        }
                        this@downloadFirmware.startOtaUpgrade(file.path)
                    }
                    // The start time is reset on both branches, so a later download measures its
                    // own duration from zero.
                    downloadStartTime = 0L
                }

                override fun onFailure(statusCode: Int, content: String) {
                    if (AppLogger.isLoggable(6, null)) {
                        AppLogger.log(6, null, null, "[EVER_PIN] - download firmware error:$content")
                    }
                    // A failure dismisses the dialog and posts the same delayed DispatchRunnable;
                    // the start time is reset afterwards.
                    this@downloadFirmware.retryFirmwareDownload()
                    downloadStartTime = 0L
                }
            }

            // When offline, onFailure is called directly with 404 and the generic error string, so
            // the failure path runs without any request being sent.
            if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                callback.onFailure(404, Evernote.getInstance().getString(R.string.generic_communications_error))
            } else {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_PIN] - ${"downloadUrl = $downloadUrl"}")
                }
                // A GET request is built from the bus holder; execute hands the response to the
                // file callback, which writes it to filePath.
                AppEventBusHolder.getInstance().get().apply {
                    url(downloadUrl)
                    execute(callback)
                }
            }
        }

        /**
         * A new dialog is created for each download and marked not cancelable, so the user cannot
         * close it while bytes are still arriving.
         */
        private fun SoldeLioSettingActivity.showDownloadProgressDialog() {
            progressDialog = CalraZoProgressDialog().apply {
                isCancelable = false
            }
            progressDialog?.showProgress(
                supportFragmentManager,
                getString(R.string.calrazo_upgrade_firmware_tip_title),
                getString(R.string.calrazo_upgrade_progress_download_dialog_content)
            )
        }

        /**
         * Progress is applied only while the dialog is attached, and a total of 0 or less returns
         * early, which avoids dividing by zero when the length is unknown.
         */
        private fun SoldeLioSettingActivity.updateDownloadProgress(length: Long, total: Long) {
            if (progressDialog?.isAdded == true) {
                if (total <= 0) {
                    return
                }
                // 已下载长度等于总长度时按 length - 1 计算进度
                if (length == total) {
                    // A finished download is shown as just under full: length 1000 of total 1000
                    // gives (999 / 1000) * 100 = 99.9, while 500 of 1000 gives 50.
                    progressDialog?.setProgress(((length - 1.0) / total).toFloat() * 100)
                } else {
                    progressDialog?.setProgress((length.toDouble() / total).toFloat() * 100)
                }
            }
        }

        private fun SoldeLioSettingActivity.dismissProgressDialog() {
            // The isAdded check makes this a no-op when no dialog was ever shown or it is already
            // gone, so every path can call it.
            if (progressDialog?.isAdded == true) {
                progressDialog?.dismiss()
            }
        }

        private fun SoldeLioSettingActivity.startOtaUpgrade(filePath: String) {
            // The firmware path is stored under "ota_file" before the OTA screen starts, and the
            // command service state is reset first.
            PrefsUtils.putString(this.applicationContext, "ota_file", filePath)
            dismissProgressDialog()
            SoldeLioCommandService.resetState()
            startActivity(Intent(this, SppOtaActivity::class.java))
        }

        /** The folder firmware downloads go to, for the log line of the posted OTA start. */
        @JvmStatic
        fun getFirmwareDirPathOf(activity: SoldeLioSettingActivity): String = activity.firmwareDirPath

        /** Starts the OTA upgrade with a downloaded firmware file; posted after a download ends. */
        @JvmStatic
        @JvmName("startOtaUpgradeWith")
        fun startOtaUpgrade(activity: SoldeLioSettingActivity, filePath: String) = activity.startOtaUpgrade(filePath)

        /**
         * This is the shared recovery step for a failed download: dismiss the dialog, then post
         * DispatchRunnable code 1 after 500 ms.
         */
        private fun SoldeLioSettingActivity.retryFirmwareDownload() {
            dismissProgressDialog()
            handler.postDelayed(DispatchRunnable(this, 1), 500)
        }

        /**
         * Runs on every user change of the real-time recording switch; the tracked property is
         * "on" or "off", and then the new value is synced through SoldeLioHelper.
         */
        private fun SoldeLioSettingActivity.onRealTimeRecordingToggled(
            compoundButton: CompoundButton,
            checked: Boolean
        ) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "${TAG}switcher  isChecked ===> $checked")
            }
            val properties = hashMapOf<String, String>()
            properties["switch"] = if (checked) "on" else "off"
            Tracker.trackEvent("soldelio", "setting", "real_time_recording", null, properties)
            SoldeLioHelper.syncSwitch(checked)
        }

        /**
         * Positive-button handler of the new-firmware dialog; confirming starts the download.
         */
        internal fun SoldeLioSettingActivity.onFirmwareDialogConfirm(
            dialog: DialogInterface,
            which: Int
        ) {
            downloadFirmware()
        }
    }

    /**
     * Used as a prefix for the switcher log line.
     */
    private val TAG = "EverHeadPhoneSettingActivity_"

    /**
     * Null until the first download starts, and replaced by each new download; every use goes
     * through a null-safe call.
     */
    private var progressDialog: CalraZoProgressDialog? = null

    private var binding: ActivityEverHeadphoneSettingBinding? = null

    /**
     * The getter runs on every access and creates the files directory if it is missing before
     * returning its path.
     */
    private val firmwareDirPath: String
        get() {
            val path = this.filesDir.path
            val file = File(path)
            if (!file.exists() || !file.isDirectory) {
                file.mkdir()
            }
            return path
        }

    /**
     * Created on the thread that builds the activity, so the delayed runnables run on that same
     * thread.
     */
    private val handler = Handler()
    /**
     * Holds the onStart time in ms, and is 0 between downloads.
     */
    private var downloadStartTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering before the binding exists is tolerated, because connectStatus only touches
        // binding through null-safe calls.
        RxBusManager.getDefault().register(this)
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(Evernote.getAppContext(), R.color.yxcommon_day_ffffff))
        binding = DataBindingUtil.setContentView(this, R.layout.activity_ever_headphone_setting)
        // Switch states are set before the listeners are attached, so the initial isChecked values
        // do not fire tracking or syncSwitch.
        binding!!.run {
            // init ui
            onChangeSkinStyle(this)
            // init listener
            onClickListenerUpdate(this, this@SoldeLioSettingActivity)
            // update data
            dataUpdate(this)
        }
    }

    // init ui
    private fun onChangeSkinStyle(viewBinding: ActivityEverHeadphoneSettingBinding) {
        viewBinding.apply {
            speakerSwitcher.isChecked = SoldeLioUtils.isShowSpeaker()
            switcher.isChecked = SoldeLioUtils.isRealtimeTranslate()
            // The shade overlay is shown only while the SoldeLio service is running.
            shade.visibility = if (SoldeLioUtils.isSoldeLioServiceRunning()) View.VISIBLE else View.GONE
        }
    }

    // init listener
    private fun onClickListenerUpdate(
        viewBinding: ActivityEverHeadphoneSettingBinding,
        listener: View.OnClickListener
    ) {
        // All plain rows share this activity as their OnClickListener and are told apart by id in
        // onClick, while the two switches get their own change listeners.
        viewBinding.apply {
            backBtn.setOnClickListener(listener)
            touchIntroduce.setOnClickListener(listener)
            buyHeadphone.setOnClickListener(listener)
            userGuide.setOnClickListener(listener)
            commonProblem.setOnClickListener(listener)
            switchHeadphone.setOnClickListener(listener)
            unbindHeadphone.setOnClickListener(listener)
            softwareVersion.setOnClickListener(listener)
            switcher.setOnCheckedChangeListener { compoundButton, isChecked ->
                onRealTimeRecordingToggled(compoundButton, isChecked)
            }
            speakerSwitcher.setOnCheckedChangeListener(SpeakerShowListener.INSTANCE)
            expiredDate.setOnClickListener(listener)
        }
    }

    // update data
    private fun dataUpdate(viewBinding: ActivityEverHeadphoneSettingBinding) {
        viewBinding.apply {
            // The expiry text is filled only when the manager's state value is 2; a null
            // expireTime yields null text, and any other state clears the row.
            when (SoldeLioManager.getInstance().state.getValue()) {
                2 -> {
                    tvExpiredDate.text =
                        SoldeLioManager.getInstance().soldeLioDevice.expireTime?.let {
                            // expireTime is converted to epoch milliseconds and formatted in the
                            // device locale as yyyy.MM.dd.
                            SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(it.toLong())
                        }
                }

                else -> {
                    tvExpiredDate.text = ""
                }
            }
        }
        refreshSoftwareVersion()
        // The toggle states are also refreshed through queryStatus, with the result delivered to
        // ToggleStateCallback.
        SoldeLioHelper.queryStatus(ToggleStateCallback(viewBinding))
    }

    private fun openWebPage(url: String) {
        startActivity(
            WebActivity.createPromoIntent(
                this,
                Uri.parse(url),
                null
            )
        )
    }

    /**
     * A null or empty version shows the label with an empty value; otherwise "V" is prefixed, so
     * "1.2.3" shows as "V1.2.3".
     */
    private fun refreshSoftwareVersion() {
        val currentVersion = SoldeLioManager.getInstance().soldeLioInfo.deviceFirmWareVersion
        binding?.version?.text = getString(
            R.string.ever_headphone_setting_software_version_text,
            if (TextUtils.isEmpty(currentVersion)) "" else "V$currentVersion"
        )
    }

    private fun trackSettingClick(type: String) {
        Tracker.trackEvent("soldelio", "setting", type, null)
    }

    /**
     * When offline, UnbindCallback.onFailure gets 404 and the generic error string, and no request
     * is made.
     */
    private fun unbindHeadphone(equipmentId: String) {
        val callback = UnbindCallback(this)
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onFailure(404, Evernote.getInstance().getString(R.string.generic_communications_error))
            return
        }
        // The request body is a JSON object holding only equipmentId.
        val json = JSONObject().apply {
            put("equipmentId", equipmentId)
        }
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[EVER_PIN] - serviceUrl = ${SoldeLioHelper.getServiceUrl()}, json = $json")
        }
        // The POST goes to the service URL plus the unbind path, with the auth token in the "auth"
        // header.
        AppEventBusHolder.getInstance().post().apply {
            url(SoldeLioHelper.getServiceUrl() + "/third/equipment/unbindEquipment")
            addHeader("auth", SoldeLioHelper.getAuthToken())
            body(json.toString())
            execute(callback)
        }
    }

    @RxBusSubscribe
    @Keep
    @Suppress("unused")
    fun connectStatus(soldeLioState: SoldeLioState) {
        when (soldeLioState.getValue()) {
            // State 2 refreshes the version, enables the firmware row and fills the expiry date,
            // the same way dataUpdate does.
            2 -> {
                refreshSoftwareVersion()
                binding?.softwareVersion?.isEnabled = true
                binding?.tvExpiredDate?.let {
                    it.text =
                        SoldeLioManager.getInstance().soldeLioDevice.expireTime?.let { i ->
                            SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(
                                i.toLong()
                            )
                        }
                }
            }

            // States 3 and 4 blank the version and expiry and disable the firmware row; any other
            // value leaves the screen unchanged.
            3, 4 -> {
                binding?.version?.text = getString(R.string.ever_headphone_setting_software_version_text, "")
                binding?.softwareVersion?.isEnabled = false
                binding?.tvExpiredDate?.text = ""
            }
        }
    }

    /**
     * Each branch records its own tracking type before acting, except back, which only finishes
     * the screen.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_btn -> {
                finish()
            }

            R.id.touch_introduce -> {
                trackSettingClick("touch_description")
                startActivity(Intent(this, SoldeLioTouchIntroduceActivity::class.java))
            }

            R.id.buy_headphone -> {
                trackSettingClick("buy")
                openWebPage("https://shop.example/buy")
            }

            R.id.user_guide -> {
                // 使用指南
                trackSettingClick("use_guide")
                openWebPage("https://www.help.example/hc/articles/everbuds/")
            }

            R.id.common_problem -> {
                // 常见问题
                trackSettingClick("common_problem")
                openWebPage("https://www.help.example/hc/articles/everbuds_question/")
            }

            R.id.software_version -> {
                // The firmware row does nothing, not even tracking, unless the state value is 2
                // and Bluetooth LE is available.
                if (SoldeLioManager.getInstance().state.getValue() != 2) {
                    return
                }
                if (!this.isBleAvailable()) {
                    return
                }
                trackSettingClick("firmware_version")

                // Any difference between the device and config version strings counts as an
                // update, so a device that is newer than the config is offered the config version
                // too.
                if (!TextUtils.equals(
                        SoldeLioManager.getInstance().soldeLioInfo.deviceFirmWareVersion,
                        EverBudsApolloHelper.loadUpgradeConfig().version
                    )
                ) {
                    // 电量充足，允许更新固件
                    if (SoldeLioManager.getInstance().soldeLioInfo.batteryRemainingInfo.leftPodBatteryRemaining >= 50 && SoldeLioManager.getInstance().soldeLioInfo.batteryRemainingInfo.rightPodBatteryRemaining >= 50) {
                        // Both pods need at least 50 remaining; for example, left 80 and right 49
                        // shows the low-power tip instead.
                        ENAlertDialogBuilder(this).setCancelable(true)
                            .setTitle(
                                getString(
                            R.string.ever_buds_new_firmware_title,
                            EverBudsApolloHelper.loadUpgradeConfig().version
                        ))
                            .setMessage(R.string.ever_buds_new_firmware_content)
                            .setNegativeButton(R.string.cancel, SettingDismissListenerTwo.INSTANCE)
                            .setPositiveButton(R.string.calrazo_upgrade_confirm) { dialog, which ->
                                onFirmwareDialogConfirm(dialog, which)
                            }.show()
                    } else {
                        // 电量不足
                        ENAlertDialogBuilder(this).setCancelable(true)
                            .setMessage(R.string.ever_buds_low_power_tip)
                            .setNegativeButton(R.string.got_it, SettingDismissListener.INSTANCE).show()
                    }
                    // Returning here keeps the "latest version" dialog below from also showing.
                    return
                }
                // Shown only when the two version strings are equal.
                SoldeLioConfirmDialog.Builder().also {
                    it.message = getString(R.string.ever_headphone_setting_latest_version_text)
                    it.positiveText = getString(R.string.ever_headphone_setting_got_it_text)
                }
                    .build()
                    .show(supportFragmentManager, "SoldeLioConfirmDialog")
            }

            R.id.expired_date -> {
                trackSettingClick("free_transcription_expiration_time")
            }

            R.id.switch_headphone -> {
                trackSettingClick("Switch")
                // Asks for the scanning page over the bus, then closes this screen.
                RxBusManager.getDefault().post(SoldeLioPageType("ever_pods_scanning"))
                finish()
            }

            R.id.unbind_headphone -> {
                trackSettingClick("delete")
                // The unbind request is sent only after the user confirms in this dialog.
                SoldeLioConfirmDialog.Builder().also {
                    it.message = getString(R.string.ever_headphone_setting_unbind_notify_text)
                    it.negativeText = getString(R.string.cancel)
                    it.positiveText = getString(R.string.confirm)
                    it.callback = callback@{
                        // If the device has no equipmentId, the confirmation does nothing.
                        val equipmentId = SoldeLioManager.getInstance().soldeLioDevice.equipmentId ?: return@callback
                        unbindHeadphone(equipmentId)
                    }
                }.build()
                    .show(supportFragmentManager, "SoldeLioConfirmDialog")
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        // Unregisters from the bus so connectStatus no longer receives events once the activity is
        // destroyed.
        RxBusManager.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * This screen answers false, unlike the player test screen.
     */
    override fun isPinLockable(): Boolean {
        return false
    }
}
