/*
 * Shows a Bluetooth scan screen that lists found devices and starts a connection attempt when a
 * row is tapped. startScan checks readiness, clears the list, posts a state to the activity-scoped
 * SoldeLioCoreViewModel, restarts the frame animation and observes the view model's device
 * LiveData. Each delivered device goes through onDeviceFound, which adds it to BudsListAdapter and
 * swaps the scanning layout for the result layout. A tapped row's circle becomes mIvConnecting,
 * and SoldeLioManager is asked for a profile proxy with a SoldeLioProfileListener. The companion's
 * static accessors expose the private connect-UI methods to code outside the class, and bus
 * registration spans onCreateView to onDestroyView.
 */
package com.obnevio.everheadphone.ui.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.rxbus.RxBus as MessageBus
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.android.permission.PermissionHelper
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.everheadphone.ui.fragment.base.SoldeLioBaseFragment
import com.obnevio.everheadset.SoldeLioIntHolder
import com.obnevio.everheadset.SoldeLioManager
import com.obnevio.everheadset.viewmodel.SoldeLioCoreViewModel
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.isRapidClick
import logging3.Timber as AppLogger
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialog

/**
 * Scans for SoldeLio, lists the devices found, and starts a connection when a row is tapped. It
 * listens on the message bus for connection status.
 */
class SoldeLioScanFragment : SoldeLioBaseFragment() {

    companion object {

        const val INITIAL_STATE: Int = 0

        /** Accessors that let the profile listener drive this fragment's private connect UI. */
        @JvmStatic
        fun setRotation(fragment: SoldeLioScanFragment, showRotation: Boolean) =
            fragment.updateRotation(showRotation)

        /**
         * Arguments pass by position, so activeTime arrives as saveConnectedDevice's deviceModel
         * and expireTime as its deviceSerial, and those are the values saved.
         */
        @JvmStatic
        fun saveMacAddress(
            fragment: SoldeLioScanFragment,
            macAddress: String?,
            deviceName: String?,
            activeTime: String?,
            expireTime: String?
        ) = fragment.saveConnectedDevice(macAddress, deviceName, activeTime, expireTime)

        /**
         * Does nothing when the fragment has no context, because showSystemConnectTip only builds
         * the dialog inside context?.let.
         */
        @JvmStatic
        fun showConnectTip(fragment: SoldeLioScanFragment) = fragment.showSystemConnectTip()

        /** A scanned device: the screen switches to the result list and the scan animation freezes. */
        @JvmStatic
        fun onDeviceFound(fragment: SoldeLioScanFragment, device: BluetoothDevice?) = with(fragment) {
            // A null device is dropped here, so the layouts stay as they are and nothing is added.
            device ?: return@with
            // scanAnimation is only built in onCreateView, so this call requires the view to exist
            // or the !! throws.
            scanAnimation!!.let {
                it.isOneShot = false
                mIvScanning.setImageDrawable(scanAnimation)
                // Setting the drawable again and calling stop freezes the animation on its current
                // frame rather than hiding it.
                it.stop()
                // The flag is written to the saved state in onSaveInstanceState and read back in
                // onCreate.
                showingResult = true
                mScanResultLayout.visibility = View.VISIBLE
                mScanningLayout.visibility = View.GONE
                // addDevice skips devices already listed, so a repeat report of the same device
                // only re-applies the layout switch above.
                budsAdapter?.addDevice(device)
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(
                        Log.INFO,
                        null,
                        null,
                        "[EVER_BUDS] - bleViewModel.calraZoScanDeviceLiveData ${device.address}"
                    )
                }
            }
        }
    }

    /**
     * Bundle key under which showingResult is saved and restored.
     */
    private val showResultKey = "SHOW_RESULT"

    private var mRootView: View? = null

    /**
     * Becomes true once any device has been shown and stays true until the fragment is recreated
     * without saved state.
     */
    private var showingResult = false

    private lateinit var mPenList: RecyclerView

    private lateinit var mScanningLayout: View

    private lateinit var mScanResultLayout: View

    /**
     * Null until onCreateView fills it with four frames; startScan and onDeviceFound both
     * dereference it with !!.
     */
    private var scanAnimation: AnimationDrawable? = null

    private lateinit var mIvScanning: ImageView

    /**
     * Obtained from the hosting activity's ViewModelProvider, so it outlives this fragment's views
     * and is shared with anything else scoped to the same activity.
     */
    lateinit var bleViewModel: SoldeLioCoreViewModel

    /**
     * A new adapter is created on every onCreateView, so the device list does not survive view
     * recreation.
     */
    private var budsAdapter: BudsListAdapter? = null


    override fun getToolbarTitle(): String =
        mActivity.getString(R.string.ever_pods_connect_text)


    @Keep
    @RxBusSubscribe
    fun connectStatus(
        soldeLioState: SoldeLioIntHolder
    ) {
        // Only the values 3 and 4 act, and this branch is logged as a disconnect; every other
        // value is ignored.
        if (soldeLioState.getValue() == 3 || soldeLioState.getValue() == 4) {
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "[EVER_BUDS] - connectStatus disconnect")
            }
            // State 10 is posted only when the view model still holds a device, but the spinner is
            // stopped in either case.
            if (bleViewModel.device != null) {
                bleViewModel.stateLiveData.postValue(10)
            }
            updateRotation(false)
        }
    }

    /**
     * Hides four toolbar items so they do not appear on this screen.
     */
    override fun onPrepareToolbarMenu(menu: Menu) {
        menu?.findItem(R.id.ever_pin_more)?.let {
            it.setVisible(false)
        }

        menu?.findItem(R.id.ever_pin_search)?.let {
            it.setVisible(false)
        }

        menu?.findItem(R.id.menu_search)?.let {
            it.setVisible(false)
        }
        menu?.findItem(R.id.ever_buds_guide)?.let {
            it.setVisible(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On first creation there is no saved state and showingResult stays false.
        if (savedInstanceState != null) {
            showingResult = savedInstanceState.getBoolean(showResultKey)
        }
        bleViewModel = ViewModelProvider(requireActivity()).get(SoldeLioCoreViewModel::class.java)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(
            R.layout.ever_pods_scanning_fragment,
            container,
            false
        )

        val appBarLayout = mRootView?.findViewById<View>(R.id.toolbar) as Toolbar
        setupToolbar(appBarLayout)
        toolbar?.setTitleTextColor(resources.getColor(R.color.yxcommon_day_333333))
        toolbar?.setNavigationIcon(R.drawable.ic_back_gray)
        // Tapping this text calls startScan, which clears the list and restarts the animation and
        // observation.
        val textView = mRootView!!.findViewById<TextView>(R.id.everbuds_stop_scan)
        mScanningLayout = mRootView!!.findViewById(R.id.calrazo_scanning_layout)
        mScanResultLayout = mRootView!!.findViewById(R.id.calrazo_scan_result_layout)
        budsAdapter = BudsListAdapter()
        mPenList = mRootView!!.findViewById(R.id.ever_pin_list)


        mPenList.layoutManager = LinearLayoutManager(context)
        mPenList.adapter = budsAdapter
        textView.setOnClickListener {
            startScan()
        }
        mIvScanning = mRootView!!.findViewById(R.id.calrazo_scanning_image)
        // Must be built before the startScan call below, which dereferences scanAnimation and
        // mIvScanning.
        scanAnimation = AnimationDrawable()
        // Frames soldelio_connect_1 to soldelio_connect_4 are looked up by name at 150 ms each, so
        // one cycle takes 600 ms. The animation loops.
        for (i in 1..4) {
            val resId = resources.getIdentifier(
                "soldelio_connect_$i",
                "drawable",
                mActivity.packageName
            )
            val drawable = ResourcesCompat.getDrawable(resources, resId, null)
            scanAnimation!!.addFrame(drawable!!, 150)
        }
        // A scan starts automatically each time the view is created.
        startScan()
        // Registered here and unregistered in onDestroyView, so connectStatus only runs while the
        // view and mIvConnecting's row exist.
        MessageBus.getDefault().register(this)
        return mRootView
    }

    /**
     * The list is cleared, the spinner stopped and the device dropped before unregistering and
     * calling super.
     */
    override fun onDestroyView() {
        budsAdapter?.clearDevices()
        updateRotation(false)
        // The activity-scoped view model outlives this view, so its held device is cleared here
        // instead of being left behind.
        bleViewModel.device = null
        MessageBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permissionResult =
            EvernoteUtils.getPermissionResult(permissions, grantResults)
        when (permissionResult) {
            PermissionHelper.PermissionResult.GRANTED -> {
                    // A grant restarts the whole scan, including its readiness check.
                    startScan()
            }
            PermissionHelper.PermissionResult.EXPLAIN -> {
                // Below Android 12 the location explanation screen is shown. From Android 12 on,
                // showPermissionDialog is called instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    PermissionExplanationActivity.startFromSupportFragment(
                        this,
                        PermissionExplanationActivity.ExplanationType.LOCATION_REFINE_SEARCH
                    )
                } else {
                    requireActivity().showPermissionDialog()
                }
            }
            // Below Android 12 the denied case uses a different explanation type from EXPLAIN;
            // from Android 12 on both cases show the same dialog.
            PermissionHelper.PermissionResult.DENIED -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    PermissionExplanationActivity.startFromSupportFragment(
                        this,
                        PermissionExplanationActivity.ExplanationType.LOCATION_REFINE_SEARCH_DENIED
                    )
                } else {
                    requireActivity().showPermissionDialog()
                }
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row on each resume.
        budsAdapter?.notifyDataSetChanged()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(showResultKey, showingResult)
    }

    /**
     * Row views; scanningCircle becomes the connect spinner when its row is tapped.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val deviceNameView: TextView = view.findViewById(R.id.calrazo_device_name)

        val scanningCircle: ImageView = view.findViewById(R.id.calrazo_scanning_circle)
    }

    /**
     * Requires onCreateView to have created the adapter; true when at least one device is listed.
     */
    fun hasDevices() = budsAdapter?.itemCount!! > 0

    /**
     * Nothing happens unless ensureBleAndGpsReady returns true: the list, state and animation stay
     * untouched.
     */
    fun startScan() {
        if (ensureBleAndGpsReady()) {
            budsAdapter?.resetDevices()
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "[EVER_BUDS] - scanFragment startScan ")
            }
            // postValue delivers on the main thread later, not during this call.
            bleViewModel.stateLiveData.postValue(1)
            scanAnimation!!.let {
                it.isOneShot = false
                mIvScanning.setImageDrawable(scanAnimation)
                // stop before start makes the animation restart from its first frame; start alone
                // does nothing while it is already running.
                it.stop()
                it.start()
            }
            // The observer is bound to the view lifecycle, so it is removed with the view. An
            // earlier scan's observer is removed first, and the device already held is not
            // replayed. Every new device switches the screen to the result list and freezes the
            // scan animation.
            val stale = bleViewModel.deviceLiveData.value
            // Example: if device A is still held from an earlier scan, LiveData hands A to the new
            // observer at once; skipReplay is true and the device is A, so it is dropped. If the
            // holder is empty, skipReplay is false and every delivery is shown.
            var skipReplay = stale != null
            // Without this, repeated startScan calls would stack observers and call onDeviceFound
            // once per observer for each device.
            bleViewModel.deviceLiveData.removeObservers(this.viewLifecycleOwner)
            bleViewModel.deviceLiveData
                .observe(
                    this.viewLifecycleOwner,
                    Observer { device ->
                        val replayed = skipReplay && device === stale
                        // Only the first delivery can be skipped; after it, even A posted again is
                        // shown.
                        skipReplay = false
                        if (!replayed) onDeviceFound(this, device)
                    })
        }
    }

    /**
     * Inner so each row's click can reach onBudsItemClick on this fragment.
     */
    inner class BudsListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Arrival order is the display order.
         */
        private val devices: MutableList<BluetoothDevice> = mutableListOf()

        fun addDevice(pDevice: BluetoothDevice) {
            // contains uses equals, which for BluetoothDevice compares addresses, so one device
            // appears once.
            if (!devices.contains(pDevice)) {
                devices.add(pDevice)
                notifyDataSetChanged()
            }
        }

        fun resetDevices() {
            devices.clear()
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return devices.size
        }

        /**
         * Empties the list without notifying the RecyclerView; it is called from onDestroyView as
         * the list view is torn down.
         */
        fun clearDevices() {
            devices.clear()
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ViewHolder).run {
                val device: BluetoothDevice = devices[position]
                // A null name is written by the string template as the text null, followed by the
                // address.
                val deviceName = "${device.name} ${device.address}"
                if (deviceName.isNotEmpty()) {
                    deviceNameView.text = deviceName
                } else {
                    deviceNameView.text = ""
                }
                // The listener is set on every bind, so a recycled row always acts on the device
                // now at its position.
                itemView.setOnClickListener { v -> onBudsItemClick(this, device, v) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.calrazo_device_list_item,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * The click on the row of [device] ([holder]) in the list of found buds; [v] is the row.
     */
    fun onBudsItemClick(holder: ViewHolder, device: BluetoothDevice, v: View) {
        // A tap rated rapid by isRapidClick is only logged and starts nothing.
        if (isRapidClick()) {
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(
                    Log.INFO,
                    null,
                    null,
                    "[EVER_BUDS] - calrazo checkTwice true in click list item view"
                )
            }
        }else{
            // The tapped row's circle is stored before any Bluetooth check, so the latest tapped
            // row is the one updateRotation spins or hides.
            setConnectIcon(holder.scanningCircle)
            val bluetoothManager =
                requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val bluetoothAdapter = bluetoothManager.adapter
            // With no adapter or Bluetooth off, only a dialog offering the system enable request
            // is shown and no connection is tried; the row must be tapped again afterwards.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.calrazo_enable_ble_dialog, null, false)
                val dialog =
                    ENAlertDialogBuilder(context).setView(view).setCancelable(true)
                        .create()
                val openBLE = view.findViewById<TextView>(R.id.calrazo_open_ble_tv)
                val cancel = view.findViewById<TextView>(R.id.calrazo_cancel_tv)
                openBLE.setOnClickListener {
                    startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                    dialog.dismiss()
                }
                cancel.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            } else {
                // No proxy is requested when the fragment is detached.
                context?.let {
                    // The listener is given this fragment and the tapped device.
                    SoldeLioManager.getInstance().requestProfileProxy(
                        it,
                        SoldeLioProfileListener(this@SoldeLioScanFragment, device)
                    )
                }
            }
        }
    }

    private fun setConnectIcon(scanningCircle: ImageView) {
        mIvConnecting = scanningCircle
    }

    /**
     * A null or empty MAC address is only logged and nothing is saved; a null name is saved as an
     * empty string.
     */
    private fun saveConnectedDevice(
        macAddress: String?,
        deviceName: String?,
        deviceModel: String?,
        deviceSerial: String?
    ) {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(
                Log.INFO,
                null,
                null,
                "[EVER_BUDS] - soldeLio save macAddress = $macAddress   $deviceSerial"
            )
        }
        if (!TextUtils.isEmpty(macAddress)) {
            SoldeLioManager.getInstance().saveDeviceInfo(macAddress!!, deviceName ?: "", deviceModel, deviceSerial)
        }
    }

    private fun showSystemConnectTip() {
        context?.let {
            ENAlertDialogBuilder(it).setCancelable(true)
                .setMessage(R.string.ever_buds_sys_connect_tip)
                .setPositiveButton(R.string.got_it) { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }

    override fun setAsSupportToolbar(toolbar: Toolbar, isHasInnerElevationColor: Boolean) {
        super.setAsSupportToolbar(toolbar, isHasInnerElevationColor)
        // Back navigation finishes the whole hosting activity rather than popping this fragment.
        toolbar.setNavigationOnClickListener{
            activity?.finish()
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun updateRotation(showRotation: Boolean) {
        if (showRotation) {
            mIvConnecting?.visibility = View.VISIBLE

            // create rotate
            rotateAnimator = ObjectAnimator.ofFloat(mIvConnecting, "rotation", 0f, 360f)
            rotateAnimator?.duration = 1000
            // -1 is the animator's infinite repeat count, so it turns until cancelled.
            rotateAnimator?.repeatCount = -1
            rotateAnimator?.start()

        } else {
            // cancel rotate
            rotateAnimator?.cancel()
            mIvConnecting?.visibility = View.GONE

        }
    }

    /**
     * Set by setConnectIcon on a row tap; null until then, and the safe calls above then skip the
     * visibility changes.
     */
    private var mIvConnecting: ImageView? = null
    /**
     * Held so that a later updateRotation(false) can cancel the animator last started.
     */
    private var rotateAnimator: ObjectAnimator? = null
}
