/*
 * Shows a bottom-sheet menu of settings for one scanner. The scanner type arrives as an enum
 * constant name in the "type" argument. onViewCreated resolves the device record for that type and
 * hides the rows that do not apply, then wires the row clicks. Views are reached through
 * findCachedView, whose cache lasts only as long as the view hierarchy. The auto-connect row hands
 * off to launchAutoConnectCheck, which runs a confirmation dialog in a coroutine and writes the
 * outcome to the label and to EverScanAutoConnect.
 */
package com.obnevio.everscan.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.everscan.autoconnect.showAutoContentOffDialog
import com.obnevio.everscan.autoconnect.showAutoContentOnDialog
import com.obnevio.everscan.autoconnect.EverScanAutoConnect
import com.obnevio.everscan.device.EverScanDeviceInfo
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.device.EverScanType
import com.obnevio.everscan.device.isProOrProPlus
import com.obnevio.everscan.device.isProPlus
import com.obnevio.utils.AccountPrefs
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import java.text.SimpleDateFormat

/**
 * 弹出底边框
 */
class ScanDetailMenuFragment : BottomSheetDialogFragment() {

    lateinit var everScanType: EverScanType

    /**
     * Id-to-view lookups kept by findCachedView. They are cleared in onDestroyView so that a
     * recreated view never gets views from the old hierarchy.
     */
    val viewCache = LinkedHashMap<Int, View>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet container exists only once the dialog is shown, so its background is cleared
        // in the show listener rather than right after creation.
        dialog.setOnShowListener {
            dialog.findViewById<View>(com.obnevio.R.id.design_bottom_sheet)
                ?.setBackgroundResource(android.R.color.transparent)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.everscan_detail_menu, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The argument must be the name of an EverScanType constant. A missing argument throws
        // here, and an unknown name makes valueOf below throw IllegalArgumentException.
        val type = arguments?.getString("type") ?: throw IllegalStateException("Type cannot be null")
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - deviceType: $type")
        }
        everScanType = EverScanType.valueOf(type)

        // Pro and Pro Plus read their own device record. A recycled record hides the delete and
        // auto-connect rows, a live record fills in the expiry text, and with no record both rows
        // stay.
        if (everScanType.isProOrProPlus()) {
            val info: EverScanDeviceInfo? = if (everScanType.isProPlus()) {
                EverScanDeviceManager.getProPlusDevice()
            } else {
                EverScanDeviceManager.getProDevice()
            }
            findCachedView<LinearLayout>(R.id.expire_time_layout)!!.visibility = View.GONE
            if (info != null && info.recycled) {
                findCachedView<LinearLayout>(R.id.delete_layout)!!.visibility = View.GONE
                findCachedView<LinearLayout>(R.id.auto_connect_layout)!!.visibility = View.GONE
            } else if (info != null) {
                // The label and the date go on two lines, with the date formatted as
                // year.month.day separated by dots.
                findCachedView<TextView>(R.id.expire_time_text)!!.text = getString(R.string.everscan_menu_expire) +
                    "\n" + SimpleDateFormat("yyyy.MM.dd").format(info?.expireTime)
            }
        } else {
            findCachedView<LinearLayout>(R.id.expire_time_layout)!!.visibility = View.GONE

            val info: EverScanDeviceInfo? = EverScanDeviceManager.getStdDevice()
            // Standard devices keep the delete row only when a record exists and is not recycled.
            // Auto-connect is hidden for them in every case.
            if (info == null || info.recycled) {
                findCachedView<LinearLayout>(R.id.delete_layout)!!.visibility =
                    View.GONE
            }
            findCachedView<LinearLayout>(R.id.auto_connect_layout)!!.visibility = View.GONE
        }

        // The label starts from the stored preference, which defaults to off, not from
        // EverScanAutoConnect.
        val autoConnectState = AccountPrefs.getBoolean(Evernote.getAppContext(), "ever_scan_auto_connect_state", false)
        val text = if (autoConnectState) R.string.everscan_auto_content_on else R.string.everscan_auto_content_off
        this.findCachedView<TextView>(R.id.auto_connect_state)!!.setText(text)

        this.findCachedView<LinearLayout>(R.id.auto_connect_layout)!!.setOnClickListener {
            launchAutoConnectCheck(this, it)
        }
        this.findCachedView<TextView>(R.id.delete_pen)!!.setOnClickListener {
            Tracker.trackEvent("EverSCAN", "scanner_setting_detail", "click_delete_device", null)
            // The detail page of this device type answers with its delete dialog.
            com.obnevio.rxbus.RxBus.getDefault().post(FormDialogRequest(everScanType))
            dismiss()
        }
        this.findCachedView<TextView>(R.id.guide)!!.setOnClickListener {
            Tracker.trackEvent("EverSCAN", "scanner_detail", "device_setting_guide", null)
        }

        this.findCachedView<CardView>(R.id.cancel)!!.setOnClickListener { v: View? -> dismiss() }
    }

    /** Looks the view up in the fragment's view and caches it by id. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            // Only hits are stored. Before the view exists, or for an absent id, it returns null,
            // and later calls look again. The cast to T is unchecked, so a wrong type fails where
            // the caller uses the result.
            view = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view as T
    }

    companion object {
        const val DEFAULT_ID = 0

        @JvmStatic
        fun launchAutoConnectCheck(fragment: ScanDetailMenuFragment, view: View) {
            fragment.lifecycleScope.launch {
                val autoConnect = EverScanAutoConnect
                // While auto-connect is off, the enable dialog is shown; otherwise the disable
                // dialog is shown. The Boolean it returns decides whether the stored state flips.
                val enabled = if (!autoConnect.isAutoConnectEnabled()) {
                    showAutoContentOnDialog(fragment.requireContext())
                } else {
                    showAutoContentOffDialog(fragment.requireContext())
                }
                val state: Boolean
                // For example, a stored false and a dialog result of true give state true and the
                // "on" label. A false result keeps the stored value.
                if (enabled) {
                     state = !AccountPrefs.getBoolean(
                        Evernote.getAppContext(),
                        "ever_scan_auto_connect_state",
                        false
                    )
                } else {
                     state =  AccountPrefs.getBoolean(
                        Evernote.getAppContext(),
                        "ever_scan_auto_connect_state",
                        false
                    )
                }
                val stateText = if (state) R.string.everscan_auto_content_on else R.string.everscan_auto_content_off
                fragment.findCachedView<TextView>(R.id.auto_connect_state)!!.setText(stateText)
                // The state is applied after the label is updated. The label lookup needs the
                // fragment's view to still exist when the dialog returns.
                autoConnect.setAutoConnectEnabled(state)
            }
        }
    }
}
