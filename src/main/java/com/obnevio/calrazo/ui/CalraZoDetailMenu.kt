/*
 * Builds the bottom-sheet menu for the active pen device: firmware and expiry labels, real-time
 * and indicator toggles, firmware upgrade, unbind, switch-bind, help and cancel rows.
 * onViewCreated gets two activity-scoped view models, hides most rows for a recycled device and
 * otherwise fills labels and wires click listeners. It then observes connect-state and
 * indicator-status live data so that row visibility, labels and the upgrade button follow the
 * connection. Connect state 3 is the single gate for the indicator row, the upgrade button and the
 * switch-bind row. Every handler calls requireView() or viewModel!!, so none of them may run
 * before onViewCreated has run.
 */
package com.obnevio.calrazo.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.ui.SecondaryClickDispatcher
import app.ui.ViewClickDispatcher
import com.evernote.task.ui.fragment.TaskViewClickListener
import com.evernote.ui.GenericViewClickHandler
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.calrazo.audio.AudioRecorder
import com.obnevio.calrazo.bean.CalraZoDevice
import com.obnevio.calrazo.bean.EverRecUpGradeConfigBean
import com.obnevio.calrazo.bean.UnBindRequestBean
import com.obnevio.calrazo.helper.EverRecApolloHelper
import com.obnevio.calrazo.upgrade.FirmwareUpgrader
import com.obnevio.calrazo.viewmodel.CalraZoBindViewModel
import com.obnevio.calrazo.viewmodel.CalraZoViewModel
import logging3.Timber as Logger
import marker.pen.RalveRixType
import java.text.SimpleDateFormat
import java.util.Date

class CalraZoDetailMenu : BottomSheetDialogFragment() {

    /**
     * Last indicator status reported by the pen, starting at -1. A toggle click sends a command
     * only when this is 0 or 1, so before the first status arrives a click just closes the menu.
     */
    private var indicatorState: Byte = -1

    /**
     * Activity-scoped and assigned in onViewCreated; methods that dereference it with !! throw if
     * they run earlier.
     */
    internal var viewModel: CalraZoViewModel? = null

    /**
     * Also activity-scoped; used only to start the unbind request in onUnbindConfirmed.
     */
    private var bindViewModel: CalraZoBindViewModel? = null

    /**
     * Each function here forwards to the matching private instance method, so code outside the
     * class can trigger those handlers on a given menu.
     */
    companion object {
        const val DEFAULT_MODE = 0

        /** The cancel row's click, as the row's own listener does. */
        @JvmStatic
        fun onCancelClick(menu: CalraZoDetailMenu, view: View) = menu.onCancelClick(view)

        /** The reset confirm dialog's confirm, as the menu's own handler does. */
        @JvmStatic
        fun onResetConfirmed(menu: CalraZoDetailMenu) = menu.onResetConfirmed()

        /** The indicator row's click, as the row's own listener does (the firmware version is checked first). */
        @JvmStatic
        fun onUpgradeClick(device: CalraZoDevice, menu: CalraZoDetailMenu, view: View?) = menu.onUpgradeClick(device, view)

        /** The pen's indicator state, as the indicatorStatusLiveData observer handles it. */
        @JvmStatic
        fun onIndicatorChanged(menu: CalraZoDetailMenu, status: Byte) = menu.onIndicatorChanged(status)

        /** The unbind request's answer, as the unbind observer handles it (null is ignored). */
        @JvmStatic
        fun onUnbindResult(menu: CalraZoDetailMenu, result: UnBindRequestBean?) {
            result?.let { menu.onUnbindResult(it) }
        }
    }

    /**
     * The show listener is attached before the dialog is returned, so it is in place for the first
     * show.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = FixHeightBottomSheetDialog(requireContext())
        dialog.setOnShowListener(BottomSheetTransparentListener(dialog))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.calrazo_detail_menu, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both providers use the activity, so this menu shares view model instances with the
        // activity and its other fragments.
        bindViewModel =
            ViewModelProviders.of(requireActivity())[CalraZoBindViewModel::class.java]
        viewModel = ViewModelProviders.of(requireActivity())[CalraZoViewModel::class.java]
        try {
            // Any exception from here on, such as a failed device lookup, skips the rest of the
            // row setup and is only logged by the catch below; the observers further down are
            // still registered.
            val device = CalraZoDeviceInfo.getActiveDevice()
            // A recycled device keeps only help, switch-bind and cancel visible; the unbind and
            // indicator listeners below are still attached to their hidden rows.
            if (device.recycled) {
                requireView().findViewById<TextView>(R.id.calrazo_firmware).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.ever_pin_spe_point).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.calrazo_expire_time).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.ever_pin_transfer_line).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.calrazo_realtime_toggle_menu).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.calrazo_realtime_record_toggle_spe_line).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.calrazo_upgrade_firmware).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.ever_pin_upgrade_spe_line).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.calrazo_unbind).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.calrazo_indicator_toggle_menu).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.calrazo_indicator_toggle_spe_line).visibility =
                    View.GONE
            } else {
                // The indicator row and its separator show only in connect state 3;
                // refreshIndicatorVisibility and onIndicatorChanged apply the same rule later.
                if (viewModel!!.mConnectState != 3) {
                    requireView().findViewById<TextView>(R.id.calrazo_indicator_toggle_menu).visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.calrazo_indicator_toggle_spe_line).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.calrazo_indicator_toggle_menu).visibility =
                        View.VISIBLE
                    requireView().findViewById<View>(R.id.calrazo_indicator_toggle_spe_line).visibility =
                        View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.calrazo_firmware).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.ever_pin_spe_point).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.calrazo_expire_time).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.ever_pin_transfer_line).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.calrazo_realtime_toggle_menu).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.calrazo_realtime_record_toggle_spe_line).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.calrazo_upgrade_firmware).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.ever_pin_upgrade_spe_line).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.calrazo_unbind).visibility =
                    View.VISIBLE

                // A non-zero Bluetooth firmware version is appended after an underscore; for
                // example version "1.3.5" with Bluetooth version 12 shows "1.3.5_12" under the
                // heading, while 0 shows "1.3.5" alone.
                if (viewModel!!.baseInfo.deviceBlueFirmwareVersion != 0L) {
                    requireView().findViewById<TextView>(R.id.calrazo_firmware)?.apply {
                        val info =
                            this@CalraZoDetailMenu.resources.getString(R.string.calrazo_current_firmware_ver) + "\n" + device.version + "_" + viewModel!!.baseInfo.deviceBlueFirmwareVersion
                        this.text = info
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.calrazo_firmware)?.apply {
                        val info =
                            this@CalraZoDetailMenu.resources.getString(R.string.calrazo_current_firmware_ver) + "\n" + device.version
                        this.text = info
                    }
                }

                // The pattern uses the default locale and time zone, so the same stored value can
                // print as a different day on devices in other zones.
                val fmt = SimpleDateFormat("yyyy.MM.dd")
                // TextUtils.isEmpty is true for null, so the !! below only meets a non-empty
                // string, and the digits check keeps toLong from parsing letters. A digit string
                // too long for a Long still throws and lands in the catch. The value is read as
                // epoch milliseconds.
                if (!TextUtils.isEmpty(device.expireTime)
                    && TextUtils.isDigitsOnly(device.expireTime!!)
                ) {
                    requireView().findViewById<TextView>(R.id.calrazo_expire_time)?.apply {
                        val info =
                            getString(R.string.calrazo_free_transfer_expire) + "\n" + fmt.format(
                                Date(device.expireTime!!.toLong())
                            )
                        this.text = info
                    }
                }

                //real time
                val deviceInfo = CalraZoDeviceInfo.getInstanceOrCreate()
                // Read once here; the listener gets this same value, so the label and the click
                // action both reflect the switch as it was when the menu opened.
                val isRealTimeSwitchOn = deviceInfo.isRealTimeSwitchOn()
                if (isRealTimeSwitchOn) {
                    requireView().findViewById<TextView>(R.id.calrazo_realtime_toggle_menu).text =
                        getString(R.string.calrazo_close_real_time)
                } else {
                    requireView().findViewById<TextView>(R.id.calrazo_realtime_toggle_menu).text =
                        getString(R.string.calrazo_open_real_time)
                }
                requireView().findViewById<TextView>(R.id.calrazo_realtime_toggle_menu)
                    .apply {
                        setOnClickListener(
                            LiveTranscribeSwitchListener(
                                isRealTimeSwitchOn,
                                this@CalraZoDetailMenu
                            )
                        )
                    }
                // Sets the upgrade row's colour and enabled flag from the current versions before
                // its click listener is attached.
                updateUpgradeButton()
                requireView().findViewById<TextView>(R.id.calrazo_upgrade_firmware)
                    .apply {
                        setOnClickListener(ViewClickDispatcher(this@CalraZoDetailMenu, 5))
                    }
            }

            // Set for both branches, so the unbind row gets a listener even when it is hidden.
            requireView().findViewById<TextView>(R.id.calrazo_unbind)
                .apply {
                    setOnClickListener(SecondaryClickDispatcher(this@CalraZoDetailMenu, 4))
                }
            //get help
            requireView().findViewById<TextView>(R.id.calrazo_guide)
                .apply {
                    setOnClickListener(TaskViewClickListener(this@CalraZoDetailMenu, 5))
                }
            //toggle indicator
            requireView().findViewById<TextView>(R.id.calrazo_indicator_toggle_menu)
                .apply {
                    // The indicator row's click goes through onUpgradeClick, which checks the
                    // firmware version first and only then toggles the indicator.
                    setOnClickListener { onUpgradeClick(device, it) }
                }
            //cancel
            requireView().findViewById<CardView>(R.id.calrazo_menu_cancel)
                .apply {
                    setOnClickListener { onCancelClick(it) }
                }

        } catch (e: Exception) {
            // The failure is only written to the log when ERROR logging is enabled, and nothing is
            // shown to the user.
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(
                    Log.ERROR, null, null,
                    StringBuilder("[EVER_PIN] - ").append("calrazo detail menu error:").append(e.message)
                        .append(' ').toString()
                )
            }
        }
        // Both observers use viewLifecycleOwner, so they stop delivering once this view is
        // destroyed and are registered again if the view is recreated.
        viewModel?.connectStateLiveData?.observe(
            viewLifecycleOwner,
            Observer { refreshIndicatorVisibility(it) }
        )

        viewModel?.indicatorStatusLiveData?.observe(
            viewLifecycleOwner,
            Observer { onIndicatorChanged(it) }
        )
        // Command 105 with value 2 is sent once per view creation, and only in connect state 3.
        if (viewModel?.mConnectState == 3) {
            viewModel?.sendCommandWithValue(105, 2)
        }
        // Runs after the try block, so the switch-bind row is set even when the setup above
        // failed.
        updateBindSwitch()
    }

    /**
     * The posted value is not used; visibility is decided from viewModel.mConnectState at the
     * moment the observer runs.
     */
    fun refreshIndicatorVisibility(integer: Int?) {
        updateUpgradeButton()
        if (requireView().findViewById<TextView>(R.id.calrazo_indicator_toggle_menu) != null) {
            if (viewModel!!.mConnectState != 3) {
                requireView().findViewById<TextView>(R.id.calrazo_indicator_toggle_menu).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.calrazo_indicator_toggle_spe_line).visibility =
                    View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.calrazo_indicator_toggle_menu).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.calrazo_indicator_toggle_spe_line).visibility =
                    View.VISIBLE
            }
        }
        updateBindSwitch()
    }

    /**
     * Caches the status for the next toggle click, then sets the row's visibility and label. A
     * status of 1 shows the open-indicator text, and any other value shows the close-indicator
     * text.
     */
    private fun onIndicatorChanged(status: Byte) {
        indicatorState = status
        if (Logger.isLoggable(Log.INFO, null)) {
            val info =
                StringBuilder("[EVER_PIN] - ").append("mIndicator:").append(indicatorState).append(' ').toString()
            Logger.log(Log.INFO, null, null, info)
        }
        // When the state is not 3 the row is hidden and the label is left as it was.
        if (viewModel!!.mConnectState != 3) {
            requireView().findViewById<TextView>(R.id.calrazo_indicator_toggle_menu).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.calrazo_indicator_toggle_spe_line).visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.calrazo_indicator_toggle_menu).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.calrazo_indicator_toggle_spe_line).visibility =
                View.VISIBLE
            if (status == 1.toByte()) {
                requireView().findViewById<TextView>(R.id.calrazo_indicator_toggle_menu)
                    .text =
                    getString(R.string.calrazo_open_indicator)
            } else {
                requireView().findViewById<TextView>(R.id.calrazo_indicator_toggle_menu)
                    .text =
                    getString(R.string.calrazo_close_indicator)
            }
        }
    }

    /**
     * The version string is turned into an integer by dropping the dots. "1.3.2" becomes 132,
     * which is below 133, so the upgrade dialog opens and the toggle is skipped. "1.3.10" becomes
     * 1310 and passes. A string that does not parse leaves 0, so it also gets the dialog, while a
     * null version skips the check entirely.
     */
    private fun onUpgradeClick(calraZoData: CalraZoDevice, view: View?) {
        val versionStr = calraZoData.version
        if (versionStr != null) {
            var versionInt = 0
            try {
                versionInt = versionStr.replace(".", "").toInt()
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(
                        Log.ERROR, null, null,
                        StringBuilder("[EVER_PIN] - ").append("e:").append(e.message).append(' ').toString()
                    )
                }
            }

            // Firmware below 1.3.3 has to be upgraded first
            if (versionInt < 133) {
                // Set title and message, and the buttons of the dialog
                ENAlertDialogBuilder(context)
                    .setCancelable(true)
                    .setTitle(R.string.calrazo_low_version_dialog_title)
                    .setMessage(R.string.calrazo_low_version_dialog_content)
                    .setPositiveButton(
                        R.string.calrazo_low_version_dialog_update,
                        CalraZoDialogClickListener(
                            this@CalraZoDetailMenu,
                            DEFAULT_MODE
                        )
                    )
                    .setNegativeButton(
                        R.string.cancel,
                        CalraZoDetailMenuCloseListener.INSTANCE
                    ).show()
                return
            }
        }
        // While audio capture is running the click does nothing and the menu stays open; otherwise
        // the command sends the opposite of the cached status (0 sends 1, 1 sends 0) and the menu
        // closes.
        if (!AudioRecorder.isCapturing) {
            if (indicatorState == 0.toByte()) {
                viewModel?.sendCommandWithValue(105, 1)
            } else if (indicatorState == 1.toByte()) {
                viewModel?.sendCommandWithValue(105, 0)
            }
            this@CalraZoDetailMenu.dismiss()
        }
    }

    /**
     * A null or empty equipment id only closes the confirm dialog. runCatching traps only
     * exceptions thrown while starting the request or observing it, not failures reported later
     * through the live data.
     */
    fun onUnbindConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val calraZoDeviceInfo = CalraZoDeviceInfo.getInstanceOrCreate()
        val sn = calraZoDeviceInfo.getActiveDevice().equipmentId
        if (sn != null && sn.isNotEmpty()) {
            kotlin.runCatching {
                // The observer is tied to the fragment's own lifecycle rather than the view's, so
                // the answer is delivered only while the fragment lifecycle is active.
                bindViewModel?.unbindDevice(sn)?.observe(
                    this@CalraZoDetailMenu,
                    Observer { onUnbindResult(it) }
                )
            }.onFailure {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(
                        Log.ERROR, null, it,
                        StringBuilder("[EVER_PIN] - ").append("un bind ever rec error:").append(it.message)
                            .append(' ').toString()
                    )
                }
            }
        }
    }

    /**
     * Closes the GATT connection before dismissing, so the connection is closed even though the
     * menu is going away.
     */
    private fun onResetConfirmed() {
        viewModel?.closeGatt()
        dismiss()
    }

    private fun onCancelClick(view: View?) {
        // Posting 0 marks the connection state on the shared view model, which every observer of
        // that live data receives. dismissAllowingStateLoss lets the menu close even after the
        // activity has saved its state.
        viewModel?.connectStateLiveData?.postValue(0)
        dismissAllowingStateLoss()
    }

    private fun onUnbindResult(it: UnBindRequestBean) {
        it.code.run {
            // Any code from 200 to 299 counts as success, for example 204. Any other code, such as
            // 401, shows the returned message in a long toast and closes the menu.
            if (this in 200..299) {
                CalraZoDeviceInfo.instance!!.setPrioritySource(
                    RalveRixType.CalraZoPlus,
                    "resetPrioritySource"
                )
                // In state 3 the code sends command 88 and, if the firmware label still exists and
                // the fragment is added, waits 500 ms before closing GATT and dismissing.
                // Otherwise it closes GATT at once and leaves the menu open.
                if (viewModel?.mConnectState == 3) {
                    viewModel?.sendSimpleCommand(88)
                    if (view?.findViewById<TextView>(R.id.calrazo_firmware) != null && this@CalraZoDetailMenu.isAdded) {
                        requireView().findViewById<TextView>(R.id.calrazo_firmware).postDelayed(
                            {
                                // This code will be executed after 500 milliseconds
                                onResetConfirmed()
                            }, 500
                        )
                    } else {
                        viewModel?.closeGatt()
                    }

                } else {
                    // Without state 3 there is no connection to close, so only the connect state
                    // is reset before dismissing.
                    viewModel?.resetConnectState()
                    dismiss()
                }
            } else {
                ToastUtils.show(it.msg, Toast.LENGTH_LONG)
                dismiss()
            }
        }
    }

    /**
     * Shows the switch-bind entry only while no device is connected.
     */
    private fun updateBindSwitch() {
        // A null view model counts as not connected, which shows the row.
        val connected = viewModel != null && viewModel?.mConnectState == 3
        val switchBind: View = requireView().findViewById<TextView>(R.id.calrazo_switch_bind)
        switchBind.visibility =
            if (connected) View.GONE else View.VISIBLE
        val switchBindSpeLine: View = requireView().findViewById(R.id.calrazo_switch_bind_spe_line)
        switchBindSpeLine.visibility =
            if (connected) View.GONE else View.VISIBLE
        // The listener is removed while connected, so a hidden row cannot still react to a click.
        if (connected) {
            requireView().findViewById<TextView>(R.id.calrazo_switch_bind)
                .apply {
                    setOnClickListener(null)
                }
        } else {
            requireView().findViewById<TextView>(R.id.calrazo_switch_bind)
                .apply {
                    setOnClickListener(GenericViewClickHandler(this@CalraZoDetailMenu, 5))
                }
        }
    }

    /**
     * An update is offered only when the upgrade config is enabled and either the app firmware or
     * the Bluetooth firmware differs from the configured version. Only connect state 3 with no
     * upgrade already running enables the row.
     */
    private fun updateUpgradeButton() {
        if (requireView().findViewById<TextView>(R.id.calrazo_upgrade_firmware) == null) {
            return
        }
        val connectState = viewModel!!.mConnectState
        val appVersion = viewModel!!.baseInfo.deviceFirmwareVersion
        val blueVersion = viewModel!!.baseInfo.deviceBlueFirmwareVersion

        var isAppNeedUpdate = false
        if (EverRecApolloHelper.isEverRecUpgradeEnabled()) {
            val bean: EverRecUpGradeConfigBean = EverRecApolloHelper.getEverRecUpgradeConfig()
            if (!StringUtils2.isEmpty(appVersion) && !StringUtils2.isEmpty(bean.version) && !StringUtils2.isEmpty(
                    bean.downloadUrl
                )
            ) {
                // Versions are compared as strings for inequality, so any difference counts,
                // including a configured version older than the device's.
                if (appVersion != bean.version) {
                    isAppNeedUpdate = true
                }
            }
        }


        var isBleNeedUpdate = false
        // A Long always has a non-empty string form, for example 0 becomes "0", so only the config
        // fields can fail the emptiness check below.
        val blueVersionStr = blueVersion.toString()
        if (EverRecApolloHelper.isEverRecUpgradeEnabled()) {
            val bean: EverRecUpGradeConfigBean = EverRecApolloHelper.getEverRecUpgradeConfig()
            if (!StringUtils2.isEmpty(blueVersionStr) && !StringUtils2.isEmpty(bean.bleVersion)
                && !StringUtils2.isEmpty(bean.downloadUrl)
            ) {
                if (blueVersionStr != bean.bleVersion) {
                    isBleNeedUpdate = true
                }
            }
        }
        if (connectState == 3 && (isAppNeedUpdate || isBleNeedUpdate)) {
            if (!FirmwareUpgrader.isDeviceUpgrading()) {
                requireView().findViewById<TextView>(R.id.calrazo_upgrade_firmware)
                    .setTextColor(Color.parseColor("#00BF66"))
                requireView().findViewById<TextView>(R.id.calrazo_upgrade_firmware)
                    .setEnabled(true)

                return
            }
        }
        // Reached in every case without an offered update, including a disconnected pen or an
        // upgrade already running; the row is greyed and cannot be clicked.
        requireView().findViewById<TextView>(R.id.calrazo_upgrade_firmware)
            .setTextColor(Color.parseColor("#CCCCCC"))
        requireView().findViewById<TextView>(R.id.calrazo_upgrade_firmware)
            .setEnabled(false)
    }
}
