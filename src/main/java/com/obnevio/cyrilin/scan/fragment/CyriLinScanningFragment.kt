/*
 * Runs the marker pairing screen inside CyriLinScanningActivity: a boot animation plays first, the
 * scan entry starts a 60-second BLE scan, and devices that pass the broadcast-id check fill a list
 * whose rows start a connect. Connect outcomes come from
 * MarkerStatusControllerComponent.connectResultsFlow, collected in onCreate while the fragment is
 * resumed, and every outcome except a replayed request opens a follow-up screen and finishes the
 * host. showResult, saved across recreation, decides whether onCreateView shows the result panel
 * or replays the boot animation. connectMac locks the list to one connect at a time, while
 * pendingDevice and pendingView hold a request until the current device has disconnected. QR scan
 * results arrive over the event bus in onScanResultEvent.
 */
package com.obnevio.cyrilin.scan.fragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.clj.fastble.BleManager as BleClient
import com.clj.fastble.scan.BleScanner as ScanManager
import com.clj.fastble.scan.BleScanRuleConfig as ScanRule
import cyrilin.model.BleConnectionState
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieImageAsset
import com.clj.fastble.data.BleDevice
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.Evernote
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.google.zxing.BarcodeFormat
import com.obnevio.R
import com.obnevio.everheadset.helper.EverBudsApolloHelper
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.ble.MarkerBleManager
import com.obnevio.cyrilin.camera.SimpleScanActivity
import com.obnevio.cyrilin.camera.event.ResultHandleEvent
import com.obnevio.cyrilin.camera.event.ScanResultEvent
import com.obnevio.cyrilin.guide.activity.CyriLinConnectedGuideActivity
import com.obnevio.cyrilin.home.activity.CyriLinHomeActivity
import com.obnevio.cyrilin.scan.activity.CyriLinConnectFailedActivity
import com.obnevio.cyrilin.scan.activity.CyriLinQuickConnectActivity
import com.obnevio.cyrilin.scan.activity.CyriLinScanFailActivity
import com.obnevio.cyrilin.scan.activity.CyriLinScanningActivity
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import com.obnevio.cyrilin.utils.CyriLinTrackHelper
import com.obnevio.cyrilin.utils.repeatOnLifecycle
import com.obnevio.ralverix.util.ProgressDialogHelper
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.WithoutAccountPrefs as PreferenceUtils
import app.print.ToastUtils2
import app.ble.BleConnectState
import com.obnevio.rxbus.RxBus as EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import com.clj.fastble.callback.BleScanCallback as Card
import app.status.ScanState
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialog

/**
 * Relies on mActivity, toolbar, setupToolbar and finishActivity from its base class;
 * finishActivity closes the host, so most outcomes below end the whole screen.
 */
class CyriLinScanningFragment : EvernoteFragment() {

    // view
    private var rootView: View? = null
    private var bootAnimation: LottieAnimationView? = null
    private var tipBootText: TextView? = null
    /**
     * Points into the list row being connected; handleConnectMarker sets it and
     * cancelConnectingAnimation hides it again.
     */
    private var scanningCircle: ImageView? = null
    private var connectActionText: TextView? = null
    /**
     * Plays only while a scan runs; updateScanAnimation starts and cancels it.
     */
    private var scanAnimation: LottieAnimationView? = null
    private var scanStartText: TextView? = null
    private var scanText: TextView? = null
    private var scanIcon: ImageView? = null
    /**
     * Replaces the scan entry once a scan has started.
     */
    private var scanningStateText: TextView? = null

    /**
     * At most one of these two panels is visible; showScanResult hides the scanning panel and
     * shows the result panel.
     */
    private var scanningLayout: View? = null
    private var scanResultLayout: View? = null
    private var markerList: ListView? = null

    /**
     * Spinner for the row being connected; each connect attempt replaces it with a new animator.
     */
    private var rotateAnimator: ObjectAnimator? = null
    private var adapter: DeviceListAdapter? = null
    /**
     * MAC of the device being connected. While it is non-null, row taps are ignored and other rows
     * are dimmed; it is reset to null only in onDestroy.
     */
    internal var connectMac: String? = null

    // data
    private var showResult = false// 标记是否显示结果面板
    /**
     * Together with pendingView, holds a connect request made while another device was still
     * connected; the Disconnected branch in onCreate replays it and then clears both.
     */
    private var pendingDevice: BleDevice? = null
    private var pendingView: View? = null

    // 图片加载
    private val imageAssetDelegate = ImageAssetDelegate { loadLottieImage(it) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This fragment must be hosted by CyriLinScanningActivity. Any other host throws
        // ClassCastException here.
        mActivity = context as CyriLinScanningActivity
    }

    /**
     * Restores showResult and starts the connect-result collector; the collector reacts only to
     * the four states handled below and ignores any other state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a first creation the bundle is null, so showResult stays false and onCreateView plays
        // the boot animation.
        if (savedInstanceState != null) {
            showResult = savedInstanceState.getBoolean(SHOW_RESULT)
        }
        lifecycleScope.launch {
            this@CyriLinScanningFragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                MarkerStatusControllerComponent.connectResultsFlow.collect {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "markerControllerViewModel.markerConnectResultFlow collect $it")
                    }
                    when (it) {
                        is BleConnectState.AlreadyBound -> {
                            // 已绑定
                            cancelConnectingAnimation()
                            // The last two flags are always opposite: the middle one is true
                            // exactly when boundsLimit is false, so the failure screen gets a
                            // single reason.
                            CyriLinConnectFailedActivity.start(requireContext(), false, !it.boundsLimit, it.boundsLimit)
                            finishActivity()
                        }

                        is BleConnectState.Success -> {
                            cancelConnectingAnimation()
                            // The guide is shown only while MARKER_GUIDE_DISPLAYED reads false
                            // (the default when unset); this code reads the flag but never writes
                            // it.
                            if (!PreferenceUtils.getBoolean(Evernote.getAppContext(), "MARKER_GUIDE_DISPLAYED", false)) {
                                requireContext().startActivity(Intent(requireContext(), CyriLinConnectedGuideActivity::class.java))
                                finishConnect()
                            } else {
                                CyriLinHomeActivity.start(requireContext(), true)
                                finishConnect()
                            }
                        }

                        is BleConnectState.Fail -> {
                            cancelConnectingAnimation()
                            (mActivity as EvernoteFragmentActivity).startActivity(Intent(Evernote.getAppContext(), CyriLinConnectFailedActivity::class.java))
                            finishActivity()
                        }

                        is BleConnectState.Disconnected -> {
                            // A Disconnected state after handleConnectMarker parked a request
                            // means the old link has dropped, so the parked device is connected
                            // now; with nothing parked, the disconnect counts as a failed connect.
                            if (pendingView != null && pendingDevice != null) {
                                // The local copy lets the mutable field be used as a non-null
                                // BleDevice.
                                val bleDevice = pendingDevice
                                if (bleDevice != null) {
                                    handleConnectMarker(pendingView, bleDevice)
                                    // Clearing after the replay stops a later Disconnected state
                                    // from starting the same connect again; handleConnectMarker
                                    // may park them anew if a device still reports connected.
                                    pendingView = null
                                    pendingDevice = null
                                }
                            } else {
                                cancelConnectingAnimation()
                                (mActivity as EvernoteFragmentActivity).startActivity(Intent(Evernote.getAppContext(), CyriLinConnectFailedActivity::class.java))
                                finishActivity()
                            }
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Binds the views, wires the click handlers, then picks the starting panel from showResult.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.ever_marker_scanning, container, false)
        setupToolbar(rootView?.findViewById<View>(R.id.toolbar) as Toolbar)
        toolbar?.setTitleTextColor(ResourcesCompat.getColor(resources, R.color.yxcommon_day_333333, null))
        // The back arrow finishes the host without stopping the scan here; onDestroy stops it
        // afterwards.
        toolbar?.setNavigationOnClickListener {
            finishActivity()
        }

        scanStartText = rootView!!.findViewById(R.id.tv_scan_start)
        scanningStateText = rootView!!.findViewById(R.id.tv_state_scanning)
        scanningLayout = rootView!!.findViewById(R.id.cyrilin_scanning_layout)
        scanResultLayout = rootView!!.findViewById(R.id.cyrilin_scan_result_layout)
        bootAnimation = rootView!!.findViewById(R.id.widget_animation_cyrilin_boot) as LottieAnimationView
        scanAnimation = rootView!!.findViewById(R.id.widget_animation_cyrilin_scan) as LottieAnimationView
        tipBootText = rootView!!.findViewById(R.id.tv_tip_marker_boot)
        scanText = rootView!!.findViewById(R.id.tv_scan)
        scanIcon = rootView!!.findViewById(R.id.iv_scan_icon)
        // A new adapter is made for each view, so devices found before the view was recreated are
        // not kept.
        adapter = DeviceListAdapter(mActivity)
        markerList = rootView!!.findViewById(R.id.marker_list)
        markerList?.let {
            it.divider = ColorDrawable(Color.TRANSPARENT)
            it.dividerHeight = resources.getDimensionPixelSize(R.dimen.d_10)
            it.adapter = adapter
            // While connectMac is set, a tap only logs, so a second connect cannot start; position
            // indexes the adapter's list directly.
            it.onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
                if (connectMac != null) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "currentIntentConnectMac(item) != null")
                    }
                } else {
                    handleConnectMarker(
                        view,
                        adapter!!.getDevice(position)
                    )
                }
            }
        }

        // The scan entry starts a BLE scan, while the icon and the text beside it both open the QR
        // scanner.
        scanStartText?.setOnClickListener { onScanEntryClick() }
        scanIcon?.setOnClickListener {
            openQrScanner()
        }
        scanText?.setOnClickListener { openQrScanner() }

        // let runs on the nullable field, so the null case is handled inside and only logged.
        bootAnimation.let {
            if (it == null) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "mAnimViewRalveRixBoot is null")
                }
            } else {
                // Loads the animation JSON from assets; its images come from imageAssetDelegate,
                // and a max progress of 1f lets it play to its last frame.
                it.setAnimation("cyrilin/data_lottie_cyrilin.json")
                it.setImageAssetDelegate(imageAssetDelegate)
                tipBootText!!.setText(R.string.txt_tip_ever_marker_open_boot_pull)
                it.setMaxProgress(1f)
                it.setMaintainOriginalImageBounds(true)
            }
        }
        // Subscribes onScanResultEvent to the bus; the matching unregister is in onDestroy, not
        // onDestroyView.
        EventBus.getDefault().register(this)
        // After recreation with results shown, an already connected marker leaves nothing to do,
        // so the host closes; otherwise the result panel reopens with the new, empty adapter.
        if (showResult) {
            if (MarkerBleManager.stateFlow.value is BleConnectionState.Connected) {
                finishActivity()
            } else {
                showScanResult()
            }
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "startBootAnimation")
            }
            bootAnimation?.playAnimation()
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returning from another screen dismisses any progress dialog and resets the row spinner, but
     * leaves connectMac set, so the list stays locked.
     */
    override fun onResume() {
        super.onResume()
        ProgressDialogHelper.dismissProgressDialog()
        cancelConnectingAnimation()
    }

    /**
     * Saves the flag so onCreate can restore which panel to show.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putBoolean(SHOW_RESULT, showResult)
    }

    override fun getToolbarTitle(): String = mActivity.getString(R.string.ralverix_begin_scan_title)

    override fun getFragmentName() = null

    override fun getDialogId() = DIALOG_ID

    /**
     * Closing stops any scan first, then stopScanAndFinish may relaunch the scanning screen.
     */
    override fun handleClose() {
        super.handleClose()
        stopScanAndFinish()
    }


    /**
     * Unregisters from the bus, clears connectMac, stops a running scan and cancels the row
     * spinner.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        connectMac = null
        startOrStopScan(false)
        cancelConnectingAnimation()
    }

    /**
     * true installs a scan rule and starts scanning, while false stops a scan only when one is
     * running. updateScanAnimation(startOrStop) runs after the try/catch whatever happened, so the
     * scan animation starts even when the scan call threw.
     */
    private fun startOrStopScan(startOrStop: Boolean) {
        try {
            if (startOrStop) {
                val ruleBuilder = ScanRule.Builder()
                // 60000 ms, so after 60 seconds the library ends the scan and calls
                // onScanFinished.
                ruleBuilder.setScanTimeOut(60000L)
                BleClient.getInstance().initScanRule(ruleBuilder.build())
                BleClient.getInstance().scan(
                    object : Card() {

                        // Called for each device found; devices seen while the fragment is not
                        // resumed are not added to the list. The broadcast-id check runs on the IO
                        // dispatcher, and the UI is updated on Main: the first match switches to
                        // the result panel and stops the scan animation.
                        override fun onScanning(bleDevice: BleDevice) {
                            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                                lifecycleScope.launch(Dispatchers.IO) {
                                    if (EverBudsApolloHelper.hasKnownBroadcastId(bleDevice.scanRecord)) {
                                        withContext(Dispatchers.Main) {
                                            updateScanAnimation(false)
                                            showScanResult()
                                            // addDevice skips devices already in the list, and the
                                            // list is redrawn after each match.
                                            adapter?.addDevice(bleDevice)
                                            adapter?.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        }

                        // Filters the full result list with the same broadcast-id check; no match
                        // records label "0", opens the scan-fail screen and finishes the host,
                        // while any match records label "1" and the list stays open. The callback
                        // is ignored unless the fragment is resumed.
                        override fun onScanFinished(scanResultList: List<BleDevice>) {
                            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                                lifecycleScope.launch {
                                    updateScanAnimation(false) // 扫描结束动画停止
                                    val tempScanResultList = withContext(Dispatchers.IO) { scanResultList.filter { EverBudsApolloHelper.hasKnownBroadcastId(it.scanRecord) } }
                                    if (tempScanResultList.isEmpty()) {
                                        CyriLinTrackHelper.track {
                                            action = "linkpage_onclick"
                                            label = "0"
                                        }
                                        cancelConnectingAnimation()
                                        mActivity.startActivity(Intent(Evernote.getAppContext(), CyriLinScanFailActivity::class.java))
                                        finishActivity()
                                    } else {
                                        CyriLinTrackHelper.track {
                                            action = "linkpage_onclick"
                                            label = "1"
                                        }
                                    }
                                }
                            }
                        }
                    }
                )
            } else if (ScanManager.getInstance().scanState == ScanState.STATE_SCANNING) {
                ScanManager.getInstance().stopLeScan()
            }
        } catch (e: SecurityException) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "SecurityException")
            }
            if (!EvernoteUtils.hasNearbyPermission()) {
                mActivity.showPermissionDialog()
            }
        }
        updateScanAnimation(startOrStop)
    }

    /**
     * When no device is connected or ready, this starts a connect to bleDevice and puts a spinner
     * on the tapped row. When one is, it disconnects that device and parks this request until the
     * Disconnected state replays it.
     */
    @SuppressLint("ObjectAnimatorBinding")
    fun handleConnectMarker(view: View?, bleDevice: BleDevice) {
        val currentMarkerState = MarkerBleManager.stateFlow.value
        val isDeviceConnected = currentMarkerState is BleConnectionState.Connected
        val isDeviceReadyToTalk = currentMarkerState is BleConnectionState.ReadyToTalk
        if (!isDeviceConnected && !isDeviceReadyToTalk) {
            // 未连接到设备
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handleConnectMarker markerState=$currentMarkerState")
            }
            // != false lets both true and null through, so a host that is not
            // CyriLinScanningActivity skips the permission request and proceeds.
            if ((mActivity as? CyriLinScanningActivity)?.requestBluetoothAndLocation() != false) {
                // With no network the method returns before connectMac is set, so the list stays
                // unlocked for another try.
                if (DisplayUtils.isNetworkUnreachable(Evernote.getInstance())) {
                    ToastUtils.show(R.string.generic_communications_error)
                    return
                }
                connectMac = bleDevice.mac
                // Redrawing now dims every row except the one being connected.
                adapter?.notifyDataSetChanged()
                MarkerStatusControllerComponent.connectMarker(bleDevice)
                // view is the row's root, so the spinner and label are found inside it; with a
                // null view the connect still starts but no spinner is shown.
                scanningCircle = view?.findViewById(R.id.cyrilin_scanning_circle)
                scanningCircle?.visibility = View.VISIBLE
                connectActionText = view?.findViewById(R.id.tv_action_connect)
                connectActionText?.setText(R.string.txt_cyrilin_connecting)
                // One full turn every 1000 ms, repeating until cancelConnectingAnimation cancels
                // it.
                rotateAnimator = ObjectAnimator.ofFloat(scanningCircle, "rotation", 0.0f, 360.0f)
                rotateAnimator?.apply {
                    duration = 1000
                    repeatCount = ValueAnimator.INFINITE
                    start()
                }
            }
        } else {
            // Reads the MAC from whichever connected state holds the device.
            val currentConnectMac = if (isDeviceConnected) {
                (currentMarkerState as BleConnectionState.Connected).bleDevice.mac
            } else {
                if (isDeviceReadyToTalk) {
                    (currentMarkerState as BleConnectionState.ReadyToTalk).bleDevice.mac
                } else {
                    null
                }
            }
            // 已连接到设备
            if (currentConnectMac != null) {
                // The disconnect is expected to surface as BleConnectState.Disconnected, which
                // replays the request parked below.
                MarkerBleManager.disconnectByMac(currentConnectMac)
            }
            // A second call before that disconnect overwrites the pair, so only the latest request
            // is kept.
            pendingView = view
            pendingDevice = bleDevice
        }
    }

    /**
     * Resets only the row last set up by handleConnectMarker; connectMac is left unchanged.
     */
    private fun cancelConnectingAnimation() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "cancelConnectingAnimation")
        }
        rotateAnimator?.cancel()
        scanningCircle?.visibility = View.GONE
        connectActionText?.setText(R.string.ralverix_connect)
    }

    /**
     * An inner class, so getView can read connectMac and call handleConnectMarker on the fragment.
     */
    inner class DeviceListAdapter(context: Context) : BaseAdapter() {
        // ⽤户搜索到的设备列表
        private val devices: ArrayList<BleDevice> = ArrayList()
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        /**
         * contains compares with BleDevice.equals, so a device reported again by the scan gets no
         * second row.
         */
        fun addDevice(bleDevice: BleDevice) {
            if (!devices.contains(bleDevice)) {
                devices.add(bleDevice)
            }
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the list.
         */
        fun getDevice(i: Int): BleDevice {
            return devices[i]
        }

        override fun getCount(): Int {
            return devices.size
        }

        override fun getItem(i: Int): Any {
            return devices[i]
        }

        /**
         * The id is just the position, so ids change if the list order changes.
         */
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        @SuppressLint("SetTextI18n")
        override fun getView(itemId: Int, view: View?, viewGroup: ViewGroup): View {
            val holder: ViewHolder
            val itemView: View
            if (view == null) {
                itemView = inflater.inflate(
                    R.layout.ever_marker_list_item,
                    null
                )
                holder = ViewHolder()
                holder.rootView = itemView
                holder.nameView = itemView.findViewById(R.id.device_name)
                itemView.findViewById<ImageView>(R.id.iv_logo_marker)
                holder.addressView = itemView.findViewById(R.id.tv_address_device)
                holder.actionLayout = itemView.findViewById(R.id.layout_action_connect)
                itemView.tag = holder
            } else {
                itemView = view
                holder = view.tag as ViewHolder
            }

            // itemId is the row position in devices.
            val bleDevice = devices[itemId]
            // A cached user-defined name takes precedence over the advertised one
            val bleDeviceInfoEntityThisDevice = BleDeviceCache.findDeviceByMac(bleDevice.mac)
            val userDefinedDeviceName: CharSequence? = bleDeviceInfoEntityThisDevice?.name

            val deviceName = bleDevice.name
            // A cached user name replaces the advertised name only when the advertised name is
            // non-empty: advertised "X" with cached "Desk" shows "Desk", while an empty advertised
            // name leaves the row blank even with a cached name.
            if (deviceName != null && deviceName.isNotEmpty()) {
                holder.nameView!!.text = if (StringUtils2.isEmpty(userDefinedDeviceName)) deviceName else userDefinedDeviceName
            } else {
                holder.nameView!!.text = ""
            }
            val address = bleDevice.mac
            // The "MAC:" label stays even when the address is empty.
            if (TextUtils.isEmpty(address)) {
                holder.addressView!!.text = "MAC:"
            } else {
                holder.addressView!!.text = "MAC:$address"
            }
            // With no connect running, every row is fully opaque; during a connect, only the row
            // whose MAC equals connectMac stays at 1.0 and the others drop to 0.5.
            if (connectMac == null) {
                holder.actionLayout?.alpha = 1.0f
            } else {
                if (address == connectMac) {
                    holder.actionLayout?.alpha = 1.0f
                } else {
                    holder.actionLayout?.alpha = 0.5f
                }
            }

            // The listener is rebound on every bind because rows are recycled. Like the row
            // click, this path does nothing while connectMac is set.
            holder.actionLayout!!.setOnClickListener {
                if (connectMac == null) {
                    handleConnectMarker(holder.rootView, bleDevice)
                }
            }
            return itemView
        }
    }

    /**
     * A nested, not inner, class; its fields are set once when a row is inflated and then read on
     * every rebind.
     */
    class ViewHolder {
        var nameView: TextView? = null
        var addressView: TextView? = null
        var actionLayout: View? = null
        var rootView: View? = null
    }

    /**
     * true stops the boot animation before playing the scan animation; false cancels the scan
     * animation only if it is running.
     */
    private fun updateScanAnimation(animating: Boolean) {
        if (animating) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "startScanAnimation")
            }
            stopBootAnimation()
            scanAnimation?.playAnimation()
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "stopScanAnimation")
            }
            scanAnimation?.let {
                if (it.isAnimating) {
                    it.cancelAnimation()
                }
            }
        }
    }

    /**
     * Jumps to the last frame before cancelling, so the boot animation rests on its final pose; it
     * does nothing when not running.
     */
    private fun stopBootAnimation() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "stopBootAnimation")
        }
        bootAnimation?.let {
            if (it.isAnimating) {
                it.setProgress(1f)
                it.cancelAnimation()
            }
        }
    }

    /**
     * Rapid repeat taps return early; otherwise a tracking event is recorded and the scanner opens
     * limited to QR codes, with request code 888 and a hint text.
     */
    private fun openQrScanner() {
        if (ToastUtils2.isRepeatedClick) {
            return
        }
        CyriLinTrackHelper.track {
            action = "connect_scan"
        }
        val barcodeFormats = arrayListOf(BarcodeFormat.QR_CODE.name)
        val hint = getString(R.string.cyrilin_scan_barcode_hint)
        SimpleScanActivity.startFromFragment(
            this,
            barcodeFormats,
            888,
            hint
        )
    }

    /**
     * Both layouts are dereferenced with !!, so this must run only after onCreateView has bound
     * them.
     */
    private fun showScanResult() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "showScanResult")
        }
        showResult = true
        scanResultLayout!!.visibility = View.VISIBLE
        scanningLayout!!.visibility = View.GONE
    }

    /**
     * scanText becomes GONE only when onScanEntryClick has started a scan, so in that case a new
     * scanning activity is started before this one finishes; otherwise the host just finishes.
     */
    fun stopScanAndFinish() {
        startOrStopScan(false)
        if (scanText?.visibility == View.GONE) {
            startActivity(Intent(requireContext(), CyriLinScanningActivity::class.java))
        }
        finishActivity()
    }

    /**
     * Shared by both success paths: stops the row spinner and closes the host after the next
     * screen has been started.
     */
    private fun finishConnect() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "connectResultBack")
        }
        cancelConnectingAnimation()
        finishActivity()
    }

    /**
     * Returns null when decoding throws; BitmapFactory also returns null for data it cannot
     * decode.
     */
    private fun loadBitmapFromResource(resId: Int): Bitmap? {
        return try {
            BitmapFactory.decodeResource(resources, resId)
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "loadImageByResId error $e")
            }
            null
        }
    }

    /**
     * Maps asset ids image_0, image_1 and image_2 to drawables; any other id or a null asset gets
     * null.
     */
    private fun loadLottieImage(asset: LottieImageAsset?): Bitmap? {
        asset?.let {
            return when {
                // 帽子节点
                TextUtils.equals("image_0", it.id) -> {
                    loadBitmapFromResource(R.drawable.img_cyrilin_hat)
                }
                // 笔身节点
                TextUtils.equals("image_1", it.id) -> {
                    loadBitmapFromResource(R.drawable.img_cyrilin_main)
                }
                // 帽夹节点
                TextUtils.equals("image_2", it.id) -> {
                    loadBitmapFromResource(R.drawable.img_cyrilin_hat_2)
                }
                else -> {
                    null
                }
            }
        }
        return null
    }

    /** Starts scanning from the scan entry, once Bluetooth and location are granted. */
    private fun onScanEntryClick() {
        CyriLinTrackHelper.track {
            action = "connect_research"
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "startScan")
        }
        if ((mActivity as? CyriLinScanningActivity)?.requestBluetoothAndLocation() != false) {
            startOrStopScan(true)
            scanStartText?.visibility = View.INVISIBLE
            scanningStateText?.visibility = View.VISIBLE
            scanText?.visibility = View.GONE
            scanIcon?.visibility = View.GONE
        }
    }

    /**
     * Static entry points that forward to the private handlers; the view arguments are ignored.
     */
    companion object {
        const val DIALOG_ID = 0

        /** The lottie animation's images, loaded as the fragment's own image delegate does. */
        @JvmStatic
        fun loadAssetBitmap(fragment: CyriLinScanningFragment, asset: LottieImageAsset?): Bitmap? = fragment.loadLottieImage(asset)

        /** The scan entry's click, as its own listener handles it. */
        @JvmStatic
        fun onScanEntryClick(fragment: CyriLinScanningFragment, view: View?) = fragment.onScanEntryClick()

        /** The scan icon's click: opens the QR scanner. */
        @JvmStatic
        fun scanQrCode(fragment: CyriLinScanningFragment, view: View) = fragment.openQrScanner()

        /** The scan tip's click (the text beside the scan icon): opens the QR scanner too. */
        @JvmStatic
        fun onScanTipClick(fragment: CyriLinScanningFragment, view: View) = fragment.openQrScanner()
        /**
         * Bundle key for showResult.
         */
        private const val SHOW_RESULT = "SHOW_RESULT"
    }

    /**
     * Every path posts a ResultHandleEvent: false for an empty text, a wrong prefix or a wrong MAC
     * length, and true just before the quick-connect screen opens.
     */
    @RxBusSubscribe
    @Keep
    fun onScanResultEvent(resultEvent: ScanResultEvent) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "onScanResultEvent result=${resultEvent.result}")
        }
        if (resultEvent.result.isEmpty()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "onScanResultEvent result is empty")
            }
            EventBus.getDefault().post(ResultHandleEvent(false))
            return
        }
        when {
            resultEvent.result.isNotEmpty() -> {
                // The text checks run on the IO dispatcher; UI work and navigation switch to Main.
                lifecycleScope.launch(Dispatchers.IO) {
                    if (resultEvent.result.startsWith("https://app.notes-vendor.example/marker?q=")) {
                        // The MAC is whatever follows the first occurrence of the prefix, so any
                        // extra query text makes it longer than 12 and it is rejected.
                        val mac = resultEvent.result.substringAfter("https://app.notes-vendor.example/marker?q=")
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "onScanResultEvent mac=$mac")
                        }
                        // Only the length is checked, not that the characters are hex digits; for
                        // example "A1B2C3D4E5F6" passes.
                        if (mac.isNotEmpty() && mac.length == 12) {
                            // Insert a colon between every two hex digits
                            val macWithColon = StringBuilder()
                            for (i in mac.indices) {
                                // A colon goes before each even index except 0, that is before
                                // indexes 2, 4, 6, 8 and 10, so "A1B2C3D4E5F6" becomes
                                // "A1:B2:C3:D4:E5:F6".
                                if (i % 2 == 0 && i != 0) {
                                    macWithColon.append(":")
                                }
                                macWithColon.append(mac[i])
                            }
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "onScanResultEvent macWithColon=$macWithColon")
                            }
                            //跳转
                            EventBus.getDefault().post(ResultHandleEvent(true))
                            // requireContext throws if the fragment has detached while the IO work
                            // ran.
                            withContext(Dispatchers.Main) {
                                cancelConnectingAnimation()
                                val context = requireContext()
                                val intent = Intent(context, CyriLinQuickConnectActivity::class.java)
                                // The quick-connect screen receives the colon-separated MAC under
                                // the "evermaker_mac" extra.
                                intent.putExtra("evermaker_mac", macWithColon.toString())
                                context.startActivity(intent)
                                finishActivity()
                            }
                        } else {
                            if (Logger.isLoggable(5, null)) {
                                Logger.log(5, null, null, "onScanResultEvent: mac is null or empty")
                            }
                            EventBus.getDefault().post(ResultHandleEvent(false))
                        }
                    } else {
                        if (Logger.isLoggable(5, null)) {
                            Logger.log(5, null, null, "onScanResultEvent: not found our protocol")
                        }
                        EventBus.getDefault().post(ResultHandleEvent(false))
                    }
                }
            }

            else -> {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "default failed")
                }
                EventBus.getDefault().post(ResultHandleEvent(false))
            }
        }
    }
}
