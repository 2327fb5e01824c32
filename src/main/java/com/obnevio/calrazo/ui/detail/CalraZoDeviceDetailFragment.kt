package com.obnevio.calrazo.ui.detail

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.auth.ClickThrottle
import app.config2.ConfigManager
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker
import com.evernote.engine.gnome.ActionRunnable
import com.evernote.engine.gnome.NavigationClickListener2
import com.evernote.task.ui.fragment.DelegatingViewClickListener
import com.evernote.task.ui.fragment.DispatchRunnable
import com.evernote.ui.ActionClickListener
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.landing.LandingActionClickListener
import com.evernote.ui.long_image.watermark.ObserverDispatcher
import com.evernote.ui.note.ClickDispatcher
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.calrazo.bean.AudioFileInfo
import com.obnevio.calrazo.bean.CalraZoBaseInfo
import com.obnevio.calrazo.helper.EverRecApolloHelper
import com.obnevio.calrazo.sync.AudioSyncListener
import com.obnevio.calrazo.sync.OfflineAudioSync
import com.obnevio.calrazo.ui.CalraZoBaseFragment
import com.obnevio.calrazo.ui.CalraZoCoreActivity
import com.obnevio.calrazo.ui.CalraZoProgressDialog
import com.obnevio.calrazo.ui.OfflineAudioFileSyncSelectorDialog
import com.obnevio.calrazo.viewmodel.CalraZoBindViewModel
import com.obnevio.calrazo.viewmodel.CalraZoViewModel
import com.obnevio.clipper.ClickDispatcher as BuyConfigClickListener
import com.obnevio.cyrilin.camera.DeferredAction
import com.obnevio.discoveryinxiang.ForwardingObserver
import com.obnevio.discoveryinxiang.ForwardingObserver2
import com.obnevio.everheadset.ui.fragment.FragmentObserver
import com.obnevio.everscan.note.EverScanLibrary
import com.obnevio.ralverix.notebook.FragmentRunnable
import logging3.Timber as Logger
import marker.pen.RalveRixType
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The pen's detail page: name (tap to rename), firmware and battery, offline sync, connect and
 * purchase. Opened by CalraZoCoreActivity.showDeviceDetail(); the views' listeners and the
 * viewmodel's observers are the shared dispatcher classes, which call back into the companion.
 */
class CalraZoDeviceDetailFragment : CalraZoBaseFragment() {

    internal var viewModel: CalraZoViewModel? = null

    internal var bindViewModel: CalraZoBindViewModel? = null

    /** True from the search command until the pen's file list or the timeout arrives. */
    internal var searching = false

    internal var progressDialog: CalraZoProgressDialog? = null

    /** Marks of the offline recording being synced, as the pen reports them. */
    internal var offlineMarks: ArrayList<Float>? = null

    internal val mainHandler = Handler(Looper.getMainLooper())

    internal val searchTimeout = FragmentRunnable(this, 1)

    override fun getToolbarTitle(): String = getString(R.string.calrazo)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the core activity and the other pen screens share them.
        viewModel = ViewModelProviders.of(requireActivity()).get(CalraZoViewModel::class.java)
        bindViewModel = ViewModelProviders.of(requireActivity()).get(CalraZoBindViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.calrazo_device_detail_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.toolbar))
        toolbar?.setNavigationOnClickListener(NavigationClickListener2(this, 7))

        view.findViewById<TextView>(R.id.ever_pin_name).apply {
            text = CalraZoDeviceInfo.getActiveDevice().equipmentName
            setOnClickListener(DelegatingViewClickListener(this@CalraZoDeviceDetailFragment, 8))
        }
        view.findViewById<View>(R.id.ever_pin_sync).setOnClickListener(ClickDispatcher(this, 10))
        view.findViewById<View>(R.id.calrazo_entrance_connect).setOnClickListener(ActionClickListener(this, 5))

        // As on the entrance page: no purchase button when hidden, else the text button without a
        // configured icon, or the icon button with one.
        val buy = view.findViewById<TextView>(R.id.calrazo_entrance_buy)
        val buyConfig = view.findViewById<ImageView>(R.id.calrazo_entrance_buy_config)
        if (EverRecApolloHelper.isPurchaseButtonHidden()) {
            buy.visibility = View.GONE
            buyConfig.visibility = View.GONE
        } else {
            val iconUrl = EverRecApolloHelper.getPenGuidePurchaseIcon()
            buy.visibility = if (iconUrl.isEmpty()) View.VISIBLE else View.GONE
            buyConfig.visibility = if (iconUrl.isEmpty()) View.GONE else View.VISIBLE
            if (iconUrl.isEmpty()) {
                buy.setOnClickListener(LandingActionClickListener(this, 4))
            } else {
                Glide.with(buyConfig).load(iconUrl).into(buyConfig)
                buyConfig.setOnClickListener(BuyConfigClickListener(this, 5))
            }
        }

        viewModel?.let {
            it.baseInfoLiveData.observe(viewLifecycleOwner, FragmentObserver(this, 2) as Observer<Any?>)
            it.connectStateLiveData.observe(viewLifecycleOwner, ObserverDispatcher(this, 5) as Observer<Any?>)
            it.isRecordingAudio.observe(viewLifecycleOwner, ForwardingObserver(this, 1) as Observer<Any?>)
            it.offlineAudioFileListLiveData.observe(viewLifecycleOwner, ForwardingObserver2(this, 2) as Observer<Any?>)
            view.findViewById<View>(R.id.ever_pin_sync).isEnabled = it.mConnectState == 3
        }
        view.post(CalraZoDetailRunnable(this, 0))
        // saves the material that the pen left pending
        view.postDelayed(DispatchRunnable(this, 3), 1000)
    }

    override fun onDestroyView() {
        mainHandler.removeCallbacks(searchTimeout)
        searching = false
        super.onDestroyView()
    }

    /** Shows the firmware version and battery the pen reported. */
    fun onDeviceInfoLoaded(info: CalraZoBaseInfo) {
        val root = view ?: return
        root.findViewById<TextView>(R.id.calrazo_firmware).text =
            getString(R.string.calrazo_current_firmware_ver) + " " + info.deviceFirmwareVersion
        root.findViewById<TextView>(R.id.calrazo_battery).text =
            getString(R.string.calrazo_battery_level, info.batteryInfo.toInt())
    }

    companion object {
        private const val SEARCH_TIMEOUT_MS = 20 * 1000L

        /**
         * Sets the recorder's clock, which names its recordings (yyyyMMddHHmmss). No other code here
         * sends it: the byte is the gap between the id (80) and firmware (82) queries, unconfirmed.
         */
        private const val CMD_SET_TIME: Byte = 81

        /** Asks a ready pen for its battery, firmware and id; otherwise reconnects to the bound pen. */
        @JvmStatic
        fun requestDeviceState(fragment: CalraZoDeviceDetailFragment) {
            val viewModel = fragment.viewModel ?: return
            if (viewModel.isBleReady()) {
                queryDeviceInfo(viewModel)
            } else if (fragment.checkBluetoothAndLocation()) {
                val device = CalraZoDeviceInfo.getActiveDevice()
                device.equipmentId?.let {
                    viewModel.connectGatt(it, fromScanResult = false, sourceType = device.sourceType())
                }
            }
        }

        private fun queryDeviceInfo(viewModel: CalraZoViewModel) {
            viewModel.sendSimpleCommand(85.toByte())
            viewModel.sendSimpleCommand(82.toByte())
            viewModel.sendSimpleCommand(80.toByte())
        }

        /** Connection state 3 means the pen's services are ready. */
        @JvmStatic
        fun onDeviceStateChanged(fragment: CalraZoDeviceDetailFragment, state: Int?) {
            val root = fragment.view ?: return
            val connected = state == 3
            root.findViewById<View>(R.id.calrazo_entrance_connect).visibility = if (connected) View.GONE else View.VISIBLE
            root.findViewById<View>(R.id.ever_pin_sync).isEnabled = connected
            if (connected) {
                fragment.viewModel?.let { queryDeviceInfo(it) }
            }
        }

        /** While the pen records, its files can't be synced. */
        @JvmStatic
        fun onDeviceStateChanged(fragment: CalraZoDeviceDetailFragment, recording: Boolean?) {
            val root = fragment.view ?: return
            root.findViewById<View>(R.id.ever_pin_sync).isEnabled = recording != true && fragment.viewModel?.mConnectState == 3
        }

        @JvmStatic
        fun onSyncClicked(fragment: CalraZoDeviceDetailFragment, view: View?) {
            if (ClickThrottle.isRapidClick()) {
                return
            }
            val viewModel = fragment.viewModel ?: return
            if (!viewModel.isBleReady()) {
                fragment.mainHandler.post(DeferredAction(fragment, 1))
                return
            }
            if (viewModel.isRecordingAudio.value == true) {
                ToastUtils.show(R.string.calrazo_stop_recording_tip)
                return
            }
            // One search or sync at a time.
            if (OfflineAudioSync.isSyncActive() || fragment.searching) {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, null, "[EVER_PIN] - calrazo is syncing or searching")
                }
                return
            }
            fragment.searching = true
            viewModel.sendSimpleCommand(98.toByte())
            fragment.mainHandler.postDelayed(fragment.searchTimeout, SEARCH_TIMEOUT_MS)
            Tracker.trackEvent("calrazo", "details_page", "sync_data", null)
        }

        /** The pen did not answer the search: the transfer error dialog. */
        @JvmStatic
        fun onOfflineSearchTimeout(fragment: CalraZoDeviceDetailFragment) {
            if (!fragment.searching) {
                return
            }
            fragment.searching = false
            ActionRunnable(fragment, 4).run()
        }

        /** The pen's file list: the user picks the recordings to sync. */
        @JvmStatic
        fun handleOfflineFileList(fragment: CalraZoDeviceDetailFragment, list: ArrayList<*>?) {
            if (!fragment.searching) {
                return
            }
            fragment.searching = false
            fragment.mainHandler.removeCallbacks(fragment.searchTimeout)
            if (list.isNullOrEmpty()) {
                ToastUtils.show(R.string.calrazo_no_offline_audio)
                return
            }
            @Suppress("UNCHECKED_CAST")
            OfflineAudioFileSyncSelectorDialog(list as List<AudioFileInfo>)
                .show(fragment.childFragmentManager, "offlineAudioFileSelector", DetailAudioFilesListener(fragment))
        }

        /** Syncs the picked recordings, showing the progress over their total length. */
        @JvmStatic
        fun onSyncFileListReady(fragment: CalraZoDeviceDetailFragment, data: List<AudioFileInfo>) {
            val viewModel = fragment.viewModel ?: return
            if (data.isEmpty() || !fragment.isAttachedToActivity) {
                return
            }
            val dialog = CalraZoProgressDialog()
            fragment.progressDialog = dialog
            dialog.showProgress(fragment.childFragmentManager, fragment.getString(R.string.sync),
                fragment.getString(R.string.calrazo_sync_progress_content, data.size))
            viewModel.syncOfflineAudioFiles(data, object : AudioSyncListener {
                override fun onStart() {
                    fragment.offlineMarks = null
                }

                override fun onProgress(type: Int, progress: Float) {
                    fragment.mainHandler.post { fragment.progressDialog?.setProgress(progress) }
                }

                override fun onComplete() {
                    fragment.mainHandler.post {
                        fragment.progressDialog?.dismiss()
                        fragment.progressDialog = null
                        (fragment.activity as? CalraZoCoreActivity)?.refreshAudioList()
                    }
                }

                override fun onFailure(errorCode: Int, msg: String?) {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "[EVER_PIN] - calrazo sync failed $errorCode $msg")
                    }
                    fragment.mainHandler.post {
                        fragment.progressDialog?.dismiss()
                        fragment.progressDialog = null
                        ActionRunnable(fragment, 4).run()
                    }
                }

                override fun onCancel() {
                    fragment.mainHandler.post {
                        fragment.progressDialog?.dismiss()
                        fragment.progressDialog = null
                    }
                }

                override fun onFileInfo(audioFileInfo: AudioFileInfo?) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[EVER_PIN] - calrazo syncing ${audioFileInfo?.fileName}")
                    }
                }
            }, data.sumOf { it.fileLength })
        }

        @JvmStatic
        fun onOfflineMarksReceived(fragment: CalraZoDeviceDetailFragment, marks: ArrayList<Float>?) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - offline marks length:" + (marks?.size ?: 0))
            }
            fragment.offlineMarks = marks
        }

        /** Confirm on the Bluetooth error dialog: try the pen again. */
        @JvmStatic
        fun onSyncDialogConfirmed(fragment: CalraZoDeviceDetailFragment, dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
            requestDeviceState(fragment)
        }

        /** Connect: queries a ready pen, else reconnects to the bound one. */
        @JvmStatic
        fun onDeviceActionClick(fragment: CalraZoDeviceDetailFragment, view: View) {
            if (ClickThrottle.isRapidClick()) {
                return
            }
            requestDeviceState(fragment)
        }

        @JvmStatic
        fun onBuyClicked(fragment: CalraZoDeviceDetailFragment, view: View) {
            openPurchasePage(fragment)
        }

        @JvmStatic
        fun onBuyConfigClicked(fragment: CalraZoDeviceDetailFragment, view: View) {
            openPurchasePage(fragment)
        }

        private fun openPurchasePage(fragment: CalraZoDeviceDetailFragment) {
            if (ClickThrottle.isRapidClick()) {
                return
            }
            Tracker.trackEvent("calrazo", "details_page", "purchase", null)
            val purchaseUrl: String = ConfigManager.getInstance().getValue("everrec_purchase_url", "https://shop.example/everrec/purchase")
            fragment.startActivity(WebActivity.createPromoIntent(fragment.requireContext(), Uri.parse(purchaseUrl), null))
        }

        /** Rename the pen; offered only while it is connected. */
        @JvmStatic
        fun showRenameDialog(fragment: CalraZoDeviceDetailFragment, view: View) {
            if (fragment.viewModel?.mConnectState != 3) {
                return
            }
            val dialogView = LayoutInflater.from(fragment.requireActivity()).inflate(R.layout.calrazo_rename_dialog, null)
            val nameEdit = dialogView.findViewById<EditText>(R.id.calrazo_edit_name)
            nameEdit.addTextChangedListener(SearchHintWatcher(dialogView.findViewById(R.id.calrazo_name_error)))
            ENAlertDialogBuilder(fragment.requireActivity())
                .setView(dialogView)
                .setTitle(R.string.everscan_detail_rename)
                .setPositiveButton(R.string.save) { dialog, _ ->
                    dialog.dismiss()
                    saveName(fragment, nameEdit.text.toString())
                    Tracker.trackEvent("calrazo", "details_page", "change_name_save", null)
                }
                .setNegativeButton(R.string.cancel, ChangeNameCancelListener)
                .show()
            Tracker.trackEvent("calrazo", "details_page", "change_name", null)
        }

        private fun saveName(fragment: CalraZoDeviceDetailFragment, name: String) {
            val bindViewModel = fragment.bindViewModel ?: return
            bindViewModel.updateDeviceName(name).observe(fragment.viewLifecycleOwner, Observer { result ->
                if (result == true) {
                    fragment.view?.findViewById<TextView>(R.id.ever_pin_name)?.text = name
                    val device = CalraZoDeviceInfo.getActiveDevice()
                    device.equipmentName = name
                    CalraZoDeviceInfo.getInstanceOrCreate().saveDeviceCache(if (device.isCalraZoPlus) RalveRixType.CalraZoPlus else RalveRixType.CalraZo)
                    ToastUtils.show(R.string.calrazo_rename_pen_success)
                } else {
                    ToastUtils.show(R.string.calrazo_rename_pen_fail)
                }
            })
        }

        /** Sends the phone's current time, in the given format, to a connected recorder as its clock. */
        @JvmStatic
        fun sendCurrentTime(fragment: CalraZoDeviceDetailFragment, format: SimpleDateFormat) {
            val viewModel = fragment.viewModel ?: return
            if (viewModel.isBleReady()) {
                viewModel.sendTextCommand(CMD_SET_TIME, format.format(Date()))
            }
        }

        /** Imports the material a sync left pending; MaterialSaveCallback clears it when saved. */
        @JvmStatic
        fun saveMaterial(fragment: CalraZoDeviceDetailFragment) {
            val material = CalraZoDeviceInfo.getInstanceOrCreate().getTempMaterial() ?: return
            try {
                val path = material.getPathInfo()?.path ?: return
                EverScanLibrary.instance.importFile(
                    path, material.mime!!, material.source, material.mark, null,
                    material.createTime, true, MaterialSaveCallback(fragment)
                )
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[EVER_PIN] - save failed material error:$e")
                }
            }
        }
    }
}
