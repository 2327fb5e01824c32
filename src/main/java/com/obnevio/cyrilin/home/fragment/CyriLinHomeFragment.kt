/*
 * Drives the home screen for a Bluetooth marker device. The screen has a header with the device's
 * name, battery, storage, colour marks and connection controls. Below it sits a child excerpt
 * list, plus entry points to the sync, remove, search, settings and upgrade pages. onCreateView
 * wires view-model LiveData and flows, plus CyriLinScanVM.markerStateFlow, into the bind* methods
 * and handleMarkerState; those methods only touch views through the nullable binding. Reconnection
 * always goes through one path: tryReconnect checks the Bluetooth adapter and the nearby
 * permission, then reconnectMarker hands the saved marker list to autoConnectLastSavedMarker. The
 * flags markerDataLoaded, pendingConnect, pendingReconnect and manuallyConnect are set by
 * lifecycle callbacks, clicks and bus events and read elsewhere, so they carry state from one
 * callback to a later one. RxBus registration spans from onCreateView to onDestroyView.
 */
package com.obnevio.cyrilin.home.fragment

import android.animation.ObjectAnimator
import android.app.Dialog
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.obnevio.rxbus.RxBus
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.ViewModelLocator as AppViewModelStore
import com.evernote.Evernote
import com.evernote.android.font.EvernoteFont
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ToastUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.databinding.LayoutFragmentCyrilinHomeBinding
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity
import com.obnevio.cyrilin.excerpt.activity.EMExcerptRemoveActivity
import com.obnevio.cyrilin.excerpt.activity.EMExcerptSearchActivity
import com.obnevio.cyrilin.excerpt.activity.EMExcerptSyncActivity
import com.obnevio.cyrilin.excerpt.event.NewExcerptEvent
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptListFragment
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import com.obnevio.cyrilin.guide.activity.CyriLinGuideActivity
import com.obnevio.cyrilin.home.BatteryUpdateHandler as BatteryUpdater
import com.obnevio.cyrilin.home.OfflineSyncDialog as SyncProgressDialog
import com.obnevio.cyrilin.home.model.EMItemModel
import com.obnevio.cyrilin.home.vm.CyriLinHomeViewModel
import com.obnevio.cyrilin.note.model.CyriLinExtractData
import com.obnevio.cyrilin.scan.activity.CyriLinScanningActivity
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent as CyriLinScanVM
import com.obnevio.cyrilin.setting.CyriLinDeleteEvent
import com.obnevio.cyrilin.setting.CyriLinOtaExt
import com.obnevio.cyrilin.setting.CyriLinSettingActivity
import com.obnevio.cyrilin.utils.BluetoothDialogHelper
import com.obnevio.cyrilin.utils.HideKeyboardRunnable as ShowSoftInputRunnable
import com.obnevio.cyrilin.utils.CyriLinTrackHelper
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.peltelio.activity.PelteLioWebActivity
import com.obnevio.utils.WithoutAccountPrefs as PrefUtils
import app.ble.BleConnectState
import app.ble.PenType
import com.evernote.ui.helper.DisplayUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import org.koin.androidx.viewmodel.ext.android.viewModel
import guidance.GuidancePopup
import cyrilin.model.BleConnectionState as MarkerState
import cyrilin.model.BleConnectionState.Connecting
import cyrilin.model.BleConnectionState.Disconnected
import cyrilin.model.BleConnectionState.ReadyToTalk

/**
 * Dialogs are requested through betterShowDialog with an id and built in buildDialog, so every id
 * passed to betterShowDialog here must have a branch there.
 */
class CyriLinHomeFragment : EvernoteFragment() {
    /**
     * Every log line is prefixed with "EVER_MARKER:" followed by this tag.
     */
    val logTag = "CyriLinHomeFragment"

    /**
     * Resolved through Koin's fragment viewModel delegate, created on first access and scoped to
     * this fragment.
     */
    internal val viewModel: CyriLinHomeViewModel by viewModel()

    /**
     * Because of lazy, getMarkerDevice() is read only once, at first use; later changes to the
     * view model's device are not passed on to this updater.
     */
    private val stateProvider by lazy {
        BatteryUpdater(viewModel.getMarkerDevice())
    }

    /**
     * The cast runs on first access, which happens in tryReconnect, so mActivity must already be
     * attached by then.
     */
    private val bluetoothManager by lazy { mActivity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager }
    //标记是否有已绑定过的墨点，墨点扫描返回后没有扫描到已绑定的墨点需要更新
    internal var hasBindMarker = false

    /**
     * Null before onCreateView, and every access below uses safe calls, so binding and visibility
     * methods do nothing when no view exists.
     */
    var binding: LayoutFragmentCyrilinHomeBinding? = null
        private set

    /**
     * Latest list delivered by the child excerpt fragment; it stays null until the first delivery.
     * handleNoBindMarker and openMarkerGuidePage use it to choose between the guide and the scan
     * page.
     */
    internal var excerptItems: List<EMExcerptItemModel>? = null

    /**
     * Kept so handleEverBindMarker can call resetExcerpts on the child without looking it up
     * again.
     */
    private var excerptListFragment: EMExcerptListFragment? = null
    /**
     * Set by the upgrade check's callback and consumed by the next Disconnected state in
     * handleMarkerState, which runs reconnectMarker once and then clears the flag.
     */
    internal var pendingReconnect = false
    /**
     * Set by onExcerptNewEvent and consumed in onResume, which shows the sync-entry guidance popup
     * once and then resets the flag.
     */
    private var showSyncBookGuide = false

    /**
     * Snapshot of the marker state taken in onPause; onResume replays handleMarkerState only when
     * the current state no longer equals it.
     */
    private var lastMarkerState: MarkerState? = null

    /**
     * True from a reconnect click until a connect result arrives; it is the only thing that lets
     * showConnectFailedToast show a toast, so automatic attempts fail silently.
     */
    private var manuallyConnect = false
    /**
     * Set on every onPause, and also when a tip-showing reconnect is blocked by Bluetooth being
     * off or by a missing permission. onResume retries and clears it, unless a switch fragment has
     * a device pending.
     */
    private var pendingConnect = false

    /**
     * Incremented each time the sync page is opened, just before the fragment is handed to the
     * tracker.
     */
    var syncCount = 0
    /**
     * Incremented each time the remove page is opened, just before the fragment is handed to the
     * tracker.
     */
    internal var removeCount = 0

    /**
     * False until onMarkerListChanged first runs, and reset to false by a delete event. While
     * false, onResume stops early, reconnectMarker refuses, and the excerpt listener skips the
     * no-marker check.
     */
    internal var markerDataLoaded = false

    /**
     * Held so cancelConnectingAnim can stop the infinitely repeating rotation; it is null whenever
     * no animation is running.
     */
    private var connectingAnimator: ObjectAnimator? = null

    /**
     * Cleared each time the child excerpt list delivers its items.
     */
    internal var excerptLoading = false

    /**
     * Created on the first showSyncProgress call and reused by later calls, so progress updates go
     * to one dialog.
     */
    internal var syncProgressDialog: SyncProgressDialog? = null

    /**
     * The view update is launched on Dispatchers.Main through lifecycleScope, so it reaches the
     * views on the main thread whatever thread calls the callback. A null or non-positive value
     * shows the placeholder.
     */
    private val mBatteryUpdateCallback: (Int?) -> Unit = { batteryPercent ->
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag mBatteryUpdateCallback update battery=$batteryPercent")
        }
        lifecycleScope.launch(Dispatchers.Main) {
            bindMarkerBatteryRemain(batteryPercent)
        }
    }

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.txt_cyrilin)
    }

    override fun getFragmentName(): String {
        return ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        binding = LayoutFragmentCyrilinHomeBinding.inflate(inflater, container, false)
        val toolbar = binding?.root?.findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        toolbar?.setTitleTextColor(Color.parseColor("#000000"))
        toolbar?.setBackgroundColor(Color.parseColor("#fafafc"))
        binding?.let {
            // Pull-to-refresh is turned off; refreshing goes through the refresh icon and the
            // reconnect action instead.
            it.swipeRefresh.isEnabled = false
            it.root.findViewById<View>(R.id.iv_marker_setting)?.setOnClickListener { v -> openMarkerSettingPage(v) }
            it.root.findViewById<View>(R.id.tv_connect_device).setOnClickListener { v -> onGuideClick(v) }
            // The reconnect action and the refresh icon wired further down both go to
            // onReconnectClick, so both mark the attempt as manual.
            it.layoutHeader.layoutActionReconnect.setOnClickListener { v -> onReconnectClick(v) }
            it.layoutHeader.tvNameCyriLin.setOnClickListener { v -> tryEditMarkerName(v) }
            it.root.findViewById<View>(R.id.tv_remove).setOnClickListener { v -> openRemovePage(v) }
            it.root.findViewById<View>(R.id.tv_sync).setOnClickListener { v -> openSyncPage(v) }
            it.root.findViewById<View>(R.id.tv_search).setOnClickListener { v -> openSearchPage(v) }
            it.root.findViewById<View>(R.id.iv_upgrade).setOnClickListener { v -> onOtaClick(v) }

            // Posted to the root's message queue, so this runs after the current creation pass.
            // When the marker is not ReadyToTalk, the name and colours come from the device cache
            // so the header is not blank before the flows emit.
            it.root.post {
                if (!isMarkerConnected()) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "EVER_MARKER:$logTag markerStateFlow call setMarkerStateFromCache")
                    }
                    setMarkerStateFromCache()
                }
            }
            it.layoutHeader.root.findViewById<View>(R.id.iv_refresh).setOnClickListener { v -> onReconnectClick(v) }
        }
        // The bound flag is set from the cache before the list loads, because
        // showMarkerStateDisconnected reads it and can be reached before onMarkerListChanged runs.
        updateHasBindMarker()
        // The child list is added before the marker data loads. Its listener and
        // onMarkerListChanged each call handleNoBindMarker with whatever the other has delivered,
        // so the outcome does not depend on which arrives first.
        showExcerptList()
        viewModel.loadMarkerData()
        // Observed with viewLifecycleOwner, so these observers stop when the view is destroyed and
        // are added again by the next onCreateView.
        viewModel.getMarkerList().observe(viewLifecycleOwner, Observer(::onMarkerListChanged))
        viewModel.getMarkerName().observe(viewLifecycleOwner, Observer(::bindMarkerName))
        viewModel.getBatteryRemain().observe(viewLifecycleOwner, Observer(::bindMarkerBatteryRemain))
        // launchWhenResumed pauses this collection while the fragment is not resumed;
        // collectLatest binds only the newest storage value.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.getStorageRemainFlow().collectLatest { bindMarkerStorageRemain(it) }
        }
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // Each state emission first redraws the header for the state, then switches the
            // settings icon between the connected and help images.
            CyriLinScanVM.markerStateFlow.collectLatest {
                handleMarkerState(it)
                updateMarkerSettingIcon()
            }
        }
        // The marker's offline sync (MarkerOfflineAndOnlineDataController.syncEventFlow) drives the sync dialog.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted { HomeSyncStateCoroutine(this@CyriLinHomeFragment).run() }
        // Connect results update manuallyConnect and, on failure, stop the connecting animation.
        viewModel.getConnectResult().observe(viewLifecycleOwner, Observer(::handleMarkerConnectResult))
        //版本号更新回调
        getDeviceInfoViewModel().firmwareVersion
            .observe(viewLifecycleOwner, Observer(DeviceNameTypeObserver(this)))
        // Pen-type changes from the shared device-info view model go to HomeTypeChangeHandler with
        // this fragment.
        getDeviceInfoViewModel().penType.observe(viewLifecycleOwner, Observer(HomeTypeChangeHandler(this)))
        // Colour changes reported by the device are drawn by bindMarkerColors, which falls back to
        // cached or default colours.
        getDeviceInfoViewModel().markColors.observe(viewLifecycleOwner, Observer(::bindMarkerColors))
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Requests from the view model retry with showTip false: no Bluetooth dialog, no
            // permission prompt, and pendingConnect is left unchanged.
            viewModel.getReconnectRequestFlow().collectLatest { tryReconnect(false) }
        }
        // Registering makes the @RxBusSubscribe methods below receive bus events; the matching
        // unregister in onDestroyView limits delivery to the view's lifetime.
        RxBus.getDefault().register(this)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
    }

    /**
     * Looked up on every call from the app-level view-model locator rather than from this
     * fragment's scope.
     */
    fun getDeviceInfoViewModel(): CyriLinDeviceInfo.VM {
        return AppViewModelStore.getViewModel(CyriLinDeviceInfo.VM::class.java)
    }

    /**
     * True only when mActivity is non-null and not finishing. The cast assumes the host is an
     * EvernoteFragmentActivity and would throw a ClassCastException for any other host.
     */
    private fun isActivityValid(): Boolean {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag isActivityValid")
        }
        val activity = mActivity
        if (activity != null && !(activity as EvernoteFragmentActivity).isFinishing) {
            return true
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag isActivityValid activity is not valid")
        }
        return false
    }

    @Keep
    @RxBusSubscribe
    fun onMarkerDelete(event: CyriLinDeleteEvent) {
        // Clearing markerDataLoaded blocks onResume and reconnectMarker until loadMarkerData
        // delivers a fresh list, which sets the flag again in onMarkerListChanged.
        val mac = event.mac
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag handleOnMarkerDeleted mac=$mac")
        }
        markerDataLoaded = false
        // This removes matching entries from the current list object in place; changing the held
        // object does not make LiveData notify its observers.
        viewModel.getMarkerList().value?.removeAll {
            it.mac == mac
        }
        updateHasBindMarker()
        // No markers left shows the no-connect layout; otherwise the remaining markers show as
        // disconnected.
        if (viewModel.getMarkerList().value.isNullOrEmpty()) {
            showMarkerNoConnect()
        } else {
            showMarkerStateDisconnected()
        }
        viewModel.loadMarkerData()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag handleOnMarkerDeleted call showMarkerNoConnect")
        }
    }

    @Keep
    @RxBusSubscribe
    fun onExcerptNewEvent(event: NewExcerptEvent) {
        // && binds tighter than ||, so the flag stays true once set, or becomes true when the
        // event is not SSC and the preference is still false. For example, isSSC false and
        // preference false gives true; a preference already true leaves a false flag false.
        showSyncBookGuide = showSyncBookGuide || !event.isSSC && !PrefUtils.getBoolean(
            context,
            "show_sync_book_guid",
            false
        )
        if (showSyncBookGuide) {
            // Writing true means later non-SSC events no longer raise the flag, so the guide is
            // shown once per stored preference.
            PrefUtils.putBoolean(
                context,
                "show_sync_book_guid",
                true
            )
            Logger.d { "need show sync book guide on resume, and update value true" }
        }
    }

    override fun onPause() {
        super.onPause()
        // Snapshot taken at pause so onResume can tell whether the state changed while the
        // fragment was away.
        lastMarkerState = CyriLinScanVM.markerStateFlow.value
        // Every pause arms a connection retry for the next resume.
        pendingConnect = true
        // Battery polling stops while paused; onResume or a ReadyToTalk state starts it again.
        stateProvider.stopUpdateBattery()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER: $logTag onPause mLastState=$lastMarkerState")
        }
    }

    override fun onResume() {
        super.onResume()
        // The extra is read from the host's intent on every resume and nothing here clears it, so
        // each resume under that intent reloads the marker data.
        val markerBind = getHostActivity()?.intent?.getBooleanExtra("marker_bind", false) == true
        if (markerBind) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER:$logTag onResume marker bind, try load marker data")
            }
            viewModel.loadMarkerData()
        }
        // Before the first marker list arrives, the rest of onResume is skipped: no state replay,
        // no battery polling and no guide popup; showSyncBookGuide stays set for a later resume.
        if (!markerDataLoaded) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER:$logTag onResume marker data isn't load, abort")
            }
            return
        }
        val markerList = viewModel.getMarkerList().value
        if (markerList.isNullOrEmpty()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER:$logTag onResume call showMarkerNoConnect")
            }
            showMarkerNoConnect()
            return
        }
        val currentState = CyriLinScanVM.markerStateFlow.value
        // The retry is consumed only when no CyriLinSwitchFragment child reports a pending device;
        // otherwise pendingConnect stays true for the next resume.
        if (pendingConnect) {
            val fragment =
                childFragmentManager.findFragmentByTag("CyriLinSwitchFragment") as? CyriLinSwitchFragment
            if (fragment?.hasPendingDevice() != true) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER:$logTag onResume pending connect")
                }
                pendingConnect = false
                // A silent retry, and only when the marker is not already ReadyToTalk.
                if (currentState !is ReadyToTalk) {
                    tryReconnect(false)
                }
            }
        }
        // The comparison uses equals, so a state that is equal to the paused one is not handled
        // again here.
        if (currentState != lastMarkerState) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "EVER_MARKER:$logTag onResume call handleMarkerState, lastState=$lastMarkerState, curState=$currentState"
                )
            }
            handleMarkerState(currentState)
        }
        // Polling restarts on resume only for a ready marker, because onPause stopped it.
        if (currentState is ReadyToTalk) {
            stateProvider.startUpdateBattery(lifecycleScope, mBatteryUpdateCallback)
        }
        if (showSyncBookGuide) {
            showSyncBookGuide = false
            // The popup is anchored below the sync entry and is built only if that view exists.
            binding?.root?.findViewById<View>(R.id.tv_sync)?.let { anchorView ->
                val builder = GuidancePopup.GuidancePopupBuilder(anchorView.context)
                builder.setAnchorView(anchorView)
                builder.setGravity(Gravity.BOTTOM)
                builder.setOverlayEnabled(false)
                builder.setArrowWidth(DisplayUtils.dpToPx(anchorView.context, 12))
                builder.setArrowHeight(DisplayUtils.dpToPx(anchorView.context, 6))
                builder.setArrowDrawable(
                    ContextCompat.getDrawable(
                        anchorView.context,
                        R.drawable.ic_marker_guid_arrow
                    )
                )
                builder.setText(R.string.cyrilin_sync_book_guid)
                builder.setDismissOnOutsideTouch(true)
                builder.setDismissOnInsideTouch(true)
                guidePopup = builder.build()
                // Not touchable or focusable, and the interceptor returns false, so touches are
                // not consumed by the popup and reach the screen under it.
                guidePopup?.getPopupWindow()?.isTouchable = false
                guidePopup?.getPopupWindow()?.isFocusable = false
                guidePopup?.getPopupWindow()?.isOutsideTouchable = true
                guidePopup?.getPopupWindow()?.setTouchInterceptor { _, _ -> false }
                guidePopup?.show()
                // If the popup is still showing 5000 ms later, it is dismissed and the reference
                // dropped.
                anchorView.postDelayed({
                    if (guidePopup?.isShowing() == true) {
                        guidePopup?.dismiss()
                        guidePopup = null
                    }
                }, 5000L)
            }
        }
    }

    /**
     * Field kept so the delayed dismissal can reach the popup built in onResume.
     */
    private var guidePopup: GuidancePopup? = null

    /**
     * Replaces whatever is in the excerpt container with a new list fragment, so repeated calls
     * never stack children.
     */
    private fun showExcerptList() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag showExcerptList")
        }
        val transaction = childFragmentManager.beginTransaction()
        excerptListFragment = EMExcerptListFragment().apply {
            setExcerptsListener { excerpts ->
                excerptItems = excerpts
                excerptLoading = false
                // When markers have loaded and the list is empty, these excerpts decide between
                // the guide page and the no-connect layout.
                if (markerDataLoaded && viewModel.getMarkerList().value.isNullOrEmpty()) {
                    handleNoBindMarker(excerpts)
                }
            }
        }
        excerptListFragment?.let {
            transaction.replace(R.id.excerpt_list_container, it)
            // commitAllowingStateLoss lets the commit proceed even if the fragment state has
            // already been saved, instead of throwing.
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Any delivery, including null, marks the data as loaded. An empty list goes to the no-marker
     * handling with the last excerpts; a non-empty list resets the excerpts and, unless the marker
     * is ReadyToTalk, shows it as disconnected and retries silently.
     */
    private fun onMarkerListChanged(markers: List<EMItemModel>?) {
        markerDataLoaded = true
        hasBindMarker = !markers.isNullOrEmpty()
        if (markers.isNullOrEmpty()) {
            handleNoBindMarker(excerptItems)
        } else {
            handleEverBindMarker()
            if (!isMarkerConnected()) {
                showMarkerStateDisconnected()
                tryReconnect(false)
            }
        }
    }

    /**
     * Only values above zero are formatted: for example, a value of 2.5 goes through
     * viewModel.formatStorage into format_gb. Null, zero and negative values show the placeholder
     * text.
     */
    fun bindMarkerStorageRemain(storageRemain: Float?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag bindMarkerStorageRemain storageRemain=$storageRemain")
        }
        binding?.layoutHeader?.tvStorageRemain?.visibility = View.VISIBLE
        if (storageRemain != null && storageRemain > 0f) {
            binding?.layoutHeader?.tvStorageRemain?.text =
                resources.getString(R.string.format_gb, viewModel.formatStorage(storageRemain))
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER:$logTag bindMarkerStorageRemain setDefaultStorage")
            }
            binding?.layoutHeader?.tvStorageRemain?.text = "\u0020\u0020\u2014"
        }
    }

    /**
     * For example, 80 goes through format_percent with 80. A reading of 0 or null shows the
     * placeholder instead of a zero percentage.
     */
    fun bindMarkerBatteryRemain(batteryRemainPercent: Int?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "EVER_MARKER:$logTag bindMarkerBatteryRemain batteryRemainPercent=$batteryRemainPercent"
            )
        }
        binding?.layoutHeader?.tvBatteryRemain?.visibility = View.VISIBLE
        if (batteryRemainPercent != null && batteryRemainPercent > 0) {
            binding?.layoutHeader?.tvBatteryRemain?.text =
                resources.getString(R.string.format_percent, batteryRemainPercent)
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER:$logTag bindMarkerBatteryRemain setDefaultBattery")
            }
            binding?.layoutHeader?.tvBatteryRemain?.text = "\u0020\u0020\u2014"
        }
    }

    /**
     * The three colour views are filled by index from the chosen list; slots beyond the list's
     * length get the shape built for colour 0.
     */
    internal fun bindMarkerColors(markColors: List<Int>?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag bindMarkerColors")
        }
        val colorViews = listOf(
            binding?.layoutHeader?.vColorMarkOne,
            binding?.layoutHeader?.vColorMarkTwo,
            binding?.layoutHeader?.vColorMarkThree
        )

        // No colors reported or an empty slot: use the cached device colors, else the defaults
        val realColors: List<Int> = if (markColors.isNullOrEmpty() || markColors.any { it == 0 }) {
            BleDeviceCache.findDeviceByMac(CyriLinDeviceInfo.currentMacAddress())?.markColors
                ?: CyriLinDeviceInfoEntity.DEFAULT_COLOR_LIST
        } else {
            markColors
        }
        // This ends equal to realColors.size and marks where the filling loop below starts.
        var validColorCount = 0
        realColors.forEachIndexed { index, color ->
            validColorCount++
            colorViews[index]?.visibility = View.VISIBLE
            colorViews[index]?.background = getShapeByColor(color)
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag bindMarkerColors valid color count=$validColorCount")
        }
        // For example, two colours fill slots 0 and 1, and this loop gives slot 2 the colour-0
        // shape, so all three slots stay visible.
        for (i in validColorCount until colorViews.size) {
            colorViews[i]?.visibility = View.VISIBLE
            colorViews[i]?.background = getShapeByColor(0)
        }
    }

    /**
     * Reads the flow's current value directly, so the result is correct even while the collectors
     * are paused.
     */
    private fun isMarkerConnected(): Boolean {
        return CyriLinScanVM.markerStateFlow.value is ReadyToTalk
    }

    /**
     * The int colour becomes a hex string through formatHexColor and is then parsed back. The
     * stroke is black at alpha 50 of 255, sized from the dimension resources.
     */
    private fun getShapeByColor(color: Int): GradientDrawable {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag getShapeByColor color=$color")
        }
        return GradientDrawable().apply {
            setColor(Color.parseColor(CyriLinExtractData.formatHexColor(color)))
            cornerRadius = resources.getDimension(R.dimen.d_4)
            setStroke(resources.getDimensionPixelSize(R.dimen.d_0_5), Color.argb(50, 0, 0, 0))
        }
    }

    internal fun bindMarkerName(markerName: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag bindMarkerName markerName=$markerName")
        }
        // Fallback order: the given non-empty name, then the cached device's nonEmptyName for the
        // current MAC, then the default name string.
        binding?.layoutHeader?.tvNameCyriLin?.text =
            if (markerName.isNullOrEmpty()) (BleDeviceCache.findDeviceByMac(CyriLinDeviceInfo.currentMacAddress())?.nonEmptyName
                ?: getString(R.string.txt_name_default_cyrilin)) else markerName
    }

    /**
     * The image's visibility serves as the "already animating" flag, so repeated Connecting states
     * do not start a second animator; cancelConnectingAnim hides the image and reopens this path.
     */
    internal fun startConnectingAnim(animImageView: ImageView) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag startConnectingAnim")
        }
        if (animImageView.visibility == View.VISIBLE) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER:$logTag startConnectingAnim animating, abort")
            }
            return
        }
        animImageView.visibility = View.VISIBLE
        binding?.layoutHeader?.tvActionReconnect?.setText(R.string.txt_cyrilin_connecting)
        // A full 0 to 360 degree turn every 1000 ms, repeating until it is cancelled.
        connectingAnimator = ObjectAnimator.ofFloat(animImageView, "rotation", 0f, 360f).apply {
            duration = 1000L
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    /**
     * Restores the connect label and hides the spinner before cancelling, so the next Connecting
     * state can start the animation again.
     */
    internal fun cancelConnectingAnim() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag cancelConnectingAnim")
        }
        binding?.layoutHeader?.let {
            it.tvActionReconnect.setText(R.string.connect)
            it.ivConnecting.visibility = View.GONE
        }
        connectingAnimator?.cancel()
        connectingAnimator = null
    }

    /**
     * With a ReadyToTalk marker this opens the settings activity; otherwise it opens a fixed web
     * page through PelteLioWebActivity.
     */
    private fun openMarkerSettingPage(v: View) {
        if (isMarkerConnected()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER:$logTag openMarkerSettingPage")
            }
            if (isActivityValid()) {
                mActivity?.startActivity(Intent(mActivity, CyriLinSettingActivity::class.java))
            }
        } else {
            PelteLioWebActivity.start(
                mActivity,
                "https://shop.example/marker"
            )
        }
    }

    private fun openMarkerGuidePage() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag openMarkerGuidePage")
        }
        // A user who has never bound a marker and has no excerpts gets the guide activity and the
        // host activity is finished. Everyone else goes to the scanning page.
        if (!viewModel.hasEverBoundMarker() && excerptItems.isNullOrEmpty()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER:$logTag openMarkerGuidePage")
            }
            if (isActivityValid()) {
                mActivity.startActivity(Intent(mActivity, CyriLinGuideActivity::class.java))
                finishActivity()
            }
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag openFindDevicePage")
        }
        if (isActivityValid()) {
            startActivity(Intent(mActivity, CyriLinScanningActivity::class.java))
        }
    }

    internal fun onGuideClick(v: View) {
        openMarkerGuidePage()
    }

    /**
     * The flag is set before the attempt so a Fail or Disconnected result shows the failure toast.
     * showTip true allows the Bluetooth dialog and the permission request.
     */
    internal fun onReconnectClick(v: View) {
        manuallyConnect = true
        tryReconnect(true)
    }

    internal fun onOtaClick(v: View) {
        getHostActivity()?.let {
            // The callback only arms pendingReconnect; the actual reconnect waits for the next
            // Disconnected state in handleMarkerState.
            CyriLinOtaExt.checkUpgrade(it, viewModel.getMarkerDevice()) { pendingReconnect = true }
        }
    }

    private fun openSyncPage(v: View) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag openSyncPage")
        }
        // Sync needs a ReadyToTalk marker; in any other state a toast is shown and nothing else
        // happens.
        if (CyriLinScanVM.markerStateFlow.value !is ReadyToTalk) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER:$logTag openSyncPage marker is not ready, abort")
            }
            ToastUtils.show(R.string.txt_tip_marker_disconnected)
            return
        }
        if (isActivityValid()) {
            mActivity.startActivity(Intent(mActivity, EMExcerptSyncActivity::class.java))
            syncCount++
            CyriLinTrackHelper.track(ExportBooksTracker(this))
        }
    }

    private fun openRemovePage(v: View) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag openRemovePage")
        }
        // Removal needs a ReadyToTalk marker, the same as sync, and shows the same toast
        // otherwise.
        if (CyriLinScanVM.markerStateFlow.value !is ReadyToTalk) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER:$logTag openRemovePage marker is not ready, abort")
            }
            ToastUtils.show(R.string.txt_tip_marker_disconnected)
            return
        }
        if (isActivityValid()) {
            mActivity.startActivity(Intent(mActivity, EMExcerptRemoveActivity::class.java))
            removeCount++
            CyriLinTrackHelper.track(DeleteMarkerTrackBlock(this))
        }
    }

    internal fun openSearchPage(v: View) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag openSearchPage")
        }
        // Search needs no connection, only a host activity that is still valid.
        if (isActivityValid()) {
            mActivity.startActivity(Intent(mActivity, EMExcerptSearchActivity::class.java))
        }
    }

    internal fun tryEditMarkerName(v: View) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag tryEditMarkerName")
        }
        // Renaming needs a ReadyToTalk marker; otherwise an unavailable toast is shown and no
        // dialog opens.
        if (CyriLinScanVM.markerStateFlow.value !is ReadyToTalk) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER:$logTag tryEditMarkerName marker is not ready, abort")
            }
            ToastUtils.show(R.string.txt_tip_change_name_unavailable)
            return
        }
        // buildDialog builds the name-edit dialog for this id.
        betterShowDialog(7278)
    }

    /**
     * The first call creates the dialog, shows it and makes it non-cancelable; every call then
     * writes the value to the bar and the text. For example, 42 sets the bar to 42 and the text to
     * "42%". requireActivity throws if the fragment is detached.
     */
    fun showSyncProgress(progress: Int) {
        if (syncProgressDialog == null) {
            val dialog = SyncProgressDialog(requireActivity())
            dialog.show()
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            syncProgressDialog = dialog
        }
        syncProgressDialog?.let {
            it.findViewById<ProgressBar>(R.id.progress_evermerker_sync).progress = progress
            it.findViewById<TextView>(R.id.tv_cyrilin_progress).text = "$progress%"
        }
    }

    private fun updateHasBindMarker() {
        // True when the device cache holds a bound MAC; this is independent of the view model's
        // list.
        hasBindMarker = !BleDeviceCache.getBindedMac().isNullOrEmpty()
    }

    fun showMarkerStateDisconnected() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag showMarkerStateDisconnected mHasBindMarker=$hasBindMarker")
        }
        // With no bound marker, the no-connect layout is shown instead of a disconnected header.
        if (!hasBindMarker) { //如果是无绑定墨点的情况
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER:$logTag showMarkerStateDisconnected call showMarkerNoConnect")
            }
            showMarkerNoConnect()
            return
        }
        // Launched on Dispatchers.Main, so these view changes are queued. setMarkerStateFromCache
        // below runs right away and can update the name and colours before the queued layout
        // change takes effect.
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.layoutHeader?.root?.visibility = View.VISIBLE
            binding?.root?.findViewById<View>(R.id.layout_no_connect)?.visibility = View.GONE
            binding?.root?.findViewById<View>(R.id.view_new_version)?.visibility = View.GONE
            binding?.layoutHeader?.run {
                tvStatusConnected.visibility = View.GONE
                layoutActionReconnect.visibility = View.VISIBLE
                tvActionReconnect.setText(R.string.connect)
                ivConnecting.visibility = View.GONE
                tvBatteryRemain.text = "\u0020\u0020\u2014"
                tvStorageRemain.text = "\u0020\u0020\u2014"
            }
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag showMarkerStateDisconnected call setMarkerStateFromCache")
        }
        setMarkerStateFromCache()
    }

    /**
     * Hides the header and shows the no-connect layout, in a queued launch on the main dispatcher.
     */
    private fun showMarkerNoConnect() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag showMarkerNoConnect")
        }
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.layoutHeader?.root?.visibility = View.GONE
            binding?.root?.findViewById<View>(R.id.layout_no_connect)?.visibility = View.VISIBLE
        }
    }

    private fun setMarkerStateFromCache() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag setMarkerStateFromCache")
        }
        // Falls back to the current device when the current MAC has no entry; the result is then
        // used without a null check.
        val entity = BleDeviceCache.findDeviceByMac(CyriLinDeviceInfo.currentMacAddress())
            ?: BleDeviceCache.getCurrentDevice()
        bindMarkerName(entity.nonEmptyName)
        bindMarkerColors(entity.markColors)
    }

    /**
     * Returns true only when it started an auto-connect. That needs loaded data, a non-null and
     * non-empty list, and a state other than ReadyToTalk; every other case returns false without
     * side effects.
     */
    private fun reconnectMarker(): Boolean {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag reconnectMarker")
        }
        if (!markerDataLoaded) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "EVER_MARKER:$logTag reconnectMarker error marker data is note loaded, abort connect"
                )
            }
            return false
        }
        val list = viewModel.getMarkerList().value as List<EMItemModel>?
        if (list != null) {
            val connectState = CyriLinScanVM.markerStateFlow.value
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "EVER_MARKER:$logTag reconnectMarker marker list size=${list.size}, connectState=$connectState"
                )
            }
            // An empty list has nothing to connect to, and a ReadyToTalk marker needs no
            // reconnect.
            if (list.isEmpty() || connectState is ReadyToTalk) {
                return false
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER:$logTag reconnectMarker call autoConnectLastSavedMarker")
            }
            CyriLinScanVM.autoConnectLastSavedMarker(list)
            return true
        }
        return false
    }

    private fun showConnectFailedToast() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag showConnectFailedToast mManuallyConnect=$manuallyConnect")
        }
        // Automatic attempts fail without a toast; only a reconnect started by a click shows one.
        if (!manuallyConnect) {
            return
        }
        ToastUtils.show(R.string.connect_failed)
    }

    /**
     * Disconnected, Connecting and ReadyToTalk each redraw the header; null and any other state
     * are ignored.
     */
    internal fun handleMarkerState(markerConnectState: MarkerState?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag handleMarkerState state=$markerConnectState")
        }
        when (markerConnectState) {
            is Disconnected -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER:$logTag handleMarkerState call showMarkerStateDisconnected")
                }
                showMarkerStateDisconnected()
                // The reconnect armed by the upgrade callback runs once, on the first Disconnected
                // state after it was set, and the flag is then cleared.
                if (pendingReconnect) {
                    reconnectMarker()
                    pendingReconnect = false
                }
            }
            is Connecting -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER:$logTag showMarkerStateConnecting")
                }
                lifecycleScope.launch(Dispatchers.Main) {
                    binding?.let { startConnectingAnim(it.layoutHeader.ivConnecting) }
                }
                // While connecting, the name and colours come from the cache because live values
                // may not have arrived yet.
                setMarkerStateFromCache()
            }
            is ReadyToTalk -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER:$logTag showMarkerStateConnected")
                }
                lifecycleScope.launch(Dispatchers.Main) {
                    binding?.let {
                        it.root.findViewById<View>(R.id.layout_no_connect).visibility = View.GONE
                        it.layoutHeader.root.visibility = View.VISIBLE
                        updateMarkerSettingIcon()
                    }
                }
                // Entering ReadyToTalk notifies the view model, checks for the SSC note and starts
                // battery polling; onPause stops the polling again.
                viewModel.onMarkerConnected()
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "EVER_MARKER:$logTag checkOrCreateNoteSSC")
                }
                viewModel.checkOrCreateNoteSSC()
                stateProvider.startUpdateBattery(lifecycleScope, mBatteryUpdateCallback)
            }
            else -> {}
        }
    }

    /**
     * Returns false when the adapter is missing or off, or the permission is absent. With showTip
     * true, those failures show the Bluetooth dialog or the permission request and arm
     * pendingConnect. True only means both checks passed, not that a connection was started.
     */
    fun tryReconnect(showTip: Boolean): Boolean {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag tryReconnect showTip=$showTip")
        }
        val bluetoothAdapter = bluetoothManager.adapter
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "EVER_MARKER:$logTag tryReconnect bluetooth closed")
            }
            if (showTip) {
                betterShowDialog(7279)
                pendingConnect = true
            }
            return false
        }
        // A missing permission returns false here; only with showTip is the request shown and a
        // retry armed.
        if (!checkPermissionBluetooth(showTip)) {
            if (showTip) {
                pendingConnect = true
            }
            return false
        }
        // Its result is ignored, so a loaded-data or empty-list refusal still returns true.
        reconnectMarker()
        return true
    }

    /**
     * Returns true only when the nearby permission is already granted.
     */
    private fun checkPermissionBluetooth(needRequest: Boolean): Boolean {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag checkPermissionBluetooth")
        }
        if (!EvernoteUtils.hasNearbyPermission()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "EVER_MARKER:$logTag checkPermissionBluetooth no bluetooth permission, needRequest=$needRequest"
                )
            }
            // When hasNearbyPermission() is false, requestNearbyPermission runs only with needRequest and a valid activity. Silent
            // callers get false without any prompt.
            if (isActivityValid() && needRequest) {
                EvernoteUtils.requestNearbyPermission(mActivity)
            }
            return false
        }
        return true
    }

    override fun getDialogId() = 7275

    /**
     * The base implementation is asked first; this fragment builds a dialog only when that returns
     * null and the id is one of its two.
     */
    override fun buildDialog(dialogId: Int): Dialog? {
        var dialog = super.onCreateDialog(dialogId)
        if (dialog == null) {
            if (dialogId == 7278) {
                val currentName = binding?.layoutHeader?.tvNameCyriLin?.text
                var dlg: Dialog? = null
                val dialogView =
                    LayoutInflater.from(mActivity).inflate(R.layout.layout_dialog_name_edit, null)
                dialogView.findViewById<TextView>(R.id.tv_title).typeface =
                    EvernoteFont.ROBOTO_REGULAR.getTypeface(Evernote.getAppContext())
                val etName = dialogView.findViewById<EditText>(R.id.et_name)
                // The field is pre-filled with the current header text and the cursor is placed at
                // its end.
                currentName?.let {
                    etName.setText(it)
                    etName.setSelection(it.length)
                }
                // Posted to the field's queue so the runnable runs after the field is set up in
                // its window.
                etName.post(
                    ShowSoftInputRunnable(
                        mActivity,
                        etName
                    )
                )
                dialogView.findViewById<TextView?>(R.id.tv_cancel)
                    ?.setOnClickListener { dlg?.dismiss() }
                // The dialog stays open when renameMarker returns false, so the user can correct
                // the name.
                dialogView.findViewById<TextView?>(R.id.tv_confirm)?.setOnClickListener {
                    val name = etName.text.toString()
                    if (viewModel.renameMarker(name)) {
                        dlg?.dismiss()
                    }
                }
                // dlg is assigned here, before any click can happen, so the cancel and confirm
                // listeners above see the built dialog.
                dlg = ENAlertDialogBuilder(mActivity).setView(dialogView).create()
                dialog = dlg
            } else if (dialogId == 7279) {
                // Built without an onBeforeOpen action.
                dialog = BluetoothDialogHelper.createBluetoothDialog(mActivity, onBeforeOpen = null)
            }
        }
        return dialog
    }

    /**
     * Hides all three colour views in a queued main-thread launch; enableManage shows them again.
     */
    fun disableManage() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag disableManage")
        }
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.let {
                it.layoutHeader.vColorMarkOne.visibility = View.GONE
                it.layoutHeader.vColorMarkThree.visibility = View.GONE
                it.layoutHeader.vColorMarkTwo.visibility = View.GONE
            }
        }
    }

    fun enableManage() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag enableManage")
        }
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.layoutHeader?.let {
                it.vColorMarkOne.visibility = View.VISIBLE
                it.vColorMarkThree.visibility = View.VISIBLE
                it.vColorMarkTwo.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Every result except Connecting clears manuallyConnect. Fail and Disconnected also stop the
     * connecting animation and show the toast first, while the flag still reflects a manual
     * attempt.
     */
    fun handleMarkerConnectResult(result: BleConnectState?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag handleMarkerConnectResult result=$result")
        }
        when (result) {
            is BleConnectState.Connecting -> {}
            is BleConnectState.Success -> {
                manuallyConnect = false
            }
            is BleConnectState.Fail, is BleConnectState.Disconnected -> {
                cancelConnectingAnim()
                showConnectFailedToast()
                manuallyConnect = false
            }
            else -> {
                manuallyConnect = false
            }
        }
    }

    /**
     * With no excerpts the user is sent to the guide or scan page. With excerpts the no-connect
     * layout is shown and the child list is reset.
     */
    fun handleNoBindMarker(excerpts: List<EMExcerptItemModel>?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag handleNoBindMarker")
        }
        if (excerpts.isNullOrEmpty()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "EVER_MARKER:$logTag handleNoBindMarker no excerpts, open connect device page"
                )
            }
            openMarkerGuidePage()
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "EVER_MARKER:$logTag handleNoBindMarker has excerpts, show state need connect"
                )
            }
            showMarkerNoConnect()
            handleEverBindMarker()
        }
    }

    /**
     * The connected state gets the settings image and every other state gets the help image;
     * openMarkerSettingPage makes the same split.
     */
    internal fun updateMarkerSettingIcon() {
        binding?.layoutHeader?.ivMarkerSetting?.setImageResource(
            if (isMarkerConnected()) R.drawable.ic_setting_black else R.drawable.ic_cyrilin_help
        )
    }

    internal fun handleEverBindMarker() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag handleEverBindMarker")
        }
        // Does nothing until showExcerptList has created the child fragment.
        excerptListFragment?.resetExcerpts()
    }

    /**
     * Visible only when the marker is ReadyToTalk, the version is non-empty and CyriLinOtaExt
     * reports an update. A null type is checked as EVER_PEN_MARKER.
     */
    private fun shouldDisplayOtaNewVersion(version: String?, type: PenType?): Boolean {
        val markerConnected = CyriLinScanVM.markerStateFlow.value is ReadyToTalk
        val bool = markerConnected && !version.isNullOrEmpty() && CyriLinOtaExt.isUpdateAvailable(version, type ?: PenType.EVER_PEN_MARKER)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "EVER_MARKER:$logTag onOtaVersionChanged newVersionVisible=$bool")
        }
        return bool
    }

    fun onOtaVersionChanged(version: String?, type: PenType?) {
        val visible = shouldDisplayOtaNewVersion(version, type)
        // The badge stays hidden when the marker disconnects until this is called again with new
        // values.
        binding?.root?.findViewById<View>(R.id.view_new_version)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        /** The marker's current state drawn again (NoteActionRunnable kind 1): header, then the settings icon. */
        @JvmStatic
        fun onMarkerStateFlowChanged(fragment: CyriLinHomeFragment) {
            fragment.handleMarkerState(CyriLinScanVM.markerStateFlow.value)
            fragment.updateMarkerSettingIcon()
        }

        /** The sync entry's click, as the fragment's own listener handles it. */
        @JvmStatic
        fun openSyncPage(fragment: CyriLinHomeFragment, view: View) = fragment.openSyncPage(view)

        /** The remove entry's click, as the fragment's own listener handles it. */
        @JvmStatic
        fun openRemovePage(fragment: CyriLinHomeFragment, view: View) = fragment.openRemovePage(view)

        /** The marker-setting icon's click, as the fragment's own listener handles it. */
        @JvmStatic
        fun openMarkerSettingPage(fragment: CyriLinHomeFragment, view: View) = fragment.openMarkerSettingPage(view)
    }
}
