/*
 * Scans for Bluetooth pens, shows a frame animation until the first device arrives, then swaps to
 * a list of found devices. Tapping a row binds that device through the bind view model, and a
 * success result saves the device cache and starts a GATT connection. The row tap stores its
 * circle in scanningCircleImage before bindDevice runs, and setScanningAnimation spins or hides
 * whichever circle is stored there. onCreate must get the activity-scoped view models, and
 * onCreateView must build the animation, before startScan runs.
 */
package com.obnevio.calrazo.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.android.permission.PermissionHelper
import com.evernote.client.tracker.Tracker
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ralverix.util.ProgressDialogHelper
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.calrazo.bean.BindResultBean
import com.obnevio.calrazo.viewmodel.CalraZoBindViewModel
import com.obnevio.calrazo.viewmodel.CalraZoViewModel
import com.obnevio.everscan.BindResultCode
import app.util2.DateUtils2
import marker.pen.RalveRixType
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialog

class CalraZoScanningFragment : CalraZoBaseFragment() {

    /**
     * Static entry points that forward to the fragment's instance methods, so callers holding only
     * a fragment reference can do what the stop button or a row tap does.
     */
    companion object {
        const val DEFAULT_MODE = 0

        /** The stop button's click, as the button's own listener does. */
        @JvmStatic
        fun stopScan(fragment: CalraZoScanningFragment) = fragment.onStopScanClick()

        /** A row tap: the tapped row's circle is the one that spins while binding. */
        @JvmStatic
        fun setScanningCircleImage(fragment: CalraZoScanningFragment, circle: ImageView) = fragment.setScanningCircle(circle)

        /** A row tap: binds the tapped device, as the row's own listener does. */
        @JvmStatic
        fun bindDevice(fragment: CalraZoScanningFragment, device: BluetoothDevice) = fragment.bindDevice(device)
    }

    private lateinit var penList: RecyclerView
    private lateinit var scanningLayout: View
    private lateinit var scanResultLayout: View
    /**
     * Set to true by the first found device, written to the bundle under showResultKey and read
     * back in onCreate.
     */
    private var hasScanResult = false

    private lateinit var scanningImage: ImageView
    /**
     * Null until a row is tapped or setScanningCircle is called; only the last assigned circle is
     * animated.
     */
    private var scanningCircleImage: ImageView? = null
    /**
     * Built in onCreateView; startScan and onDeviceFound dereference it with !!, so both must run
     * after onCreateView.
     */
    private var scanningAnimation: AnimationDrawable? = null
    /**
     * At most one rotation runs, because setScanningAnimation cancels the old animator before
     * creating a new one.
     */
    private var rotationAnimator: ObjectAnimator? = null
    private var rootView: View? = null

    /**
     * Both view models are scoped to the activity, so other fragments of the same activity get the
     * same instances.
     */
    private var viewModel: CalraZoViewModel? = null
    private var bindViewModel: CalraZoBindViewModel? = null

    private var adapter: PenListAdapter? = null

    private val showResultKey = "SHOW_RESULT"

    /**
     * True once the adapter holds at least one device; adapter is only set in onCreateView.
     */
    fun hasDevices() = adapter?.itemCount!! > 0

    /**
     * Passes false to the scanner reset, while the stop button passes true. It clears the scan
     * LiveData so its last device is not delivered again, then empties the adapter's list.
     */
    fun stopScanAndClearCache() {
        viewModel?.resetConnectStateFromBleScanner(false)
        viewModel?.deviceScanLiveData?.clearValue()
        adapter?.clearDevices()
        DateUtils2.logD("onBackPress stop scan and clear cache")
    }

    /**
     * Hides the three toolbar items on this screen.
     */
    override fun onPrepareToolbarMenu(menu: Menu) {
        menu?.findItem(R.id.ever_pin_more)?.isVisible = false
        menu?.findItem(R.id.ever_pin_search)?.isVisible = false
        menu?.findItem(R.id.menu_search)?.isVisible = false
    }

    /**
     * Inner class so a row tap can write the fragment's scanningCircleImage and call its
     * bindDevice.
     */
    inner class PenListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /** The fragment whose scan results this adapter lists. */
        val scanningFragment: CalraZoScanningFragment
            get() = this@CalraZoScanningFragment

        /**
         * Kept in order of discovery; contains relies on BluetoothDevice equality, which compares
         * addresses.
         */
        private val devices = mutableListOf<BluetoothDevice>()

        @SuppressLint("NotifyDataSetChanged")
        fun addDevice(device: BluetoothDevice) {
            // Repeated scan results for a device already listed add no row; each new device
            // refreshes the whole list.
            if (!devices.contains(device)) {
                devices.add(device)
                notifyDataSetChanged()
            }
        }

        fun clearDevices() {
            devices.clear()
        }

        override fun getItemCount()= devices.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            val device = devices[position]
            // With a null name, " " plus the address is trimmed to the address alone.
            val deviceName = "${device.name ?: ""} ${device.address}".trim()

            // Both branches set the text, so a recycled holder never shows a previous row's name.
            if (deviceName.isNotEmpty()) {
                viewHolder.nameView.text = deviceName
            } else {
                viewHolder.nameView.text = ""
            }

            // The tapped item's circle spins while the device is being bound
            holder.itemView.setOnClickListener {
                // Must happen before bindDevice, which starts the rotation on whatever circle is
                // stored at that moment.
                scanningCircleImage = viewHolder.scanningCircleView
                bindDevice(device)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.calrazo_device_list_item, parent, false)
            return ViewHolder(view)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.calrazo_device_name)
        val scanningCircleView: ImageView = itemView.findViewById(R.id.calrazo_scanning_circle)
    }

    override fun getToolbarTitle(): String {
        return mActivity.getString(R.string.calrazo_connect)
    }

    /**
     * Returns without scanning when checkBluetoothAndLocation reports false. Otherwise it starts
     * the view model scan and loops the frame animation. Calling stop before start makes the
     * animation restart from its first frame, since start does nothing while it is already
     * running.
     */
    fun startScan() {
        if (!checkBluetoothAndLocation()) {
            return
        }
        viewModel?.startScan()
        scanningAnimation!!.isOneShot = false
        scanningImage.setImageDrawable(scanningAnimation)
        scanningAnimation!!.stop()
        scanningAnimation!!.start()
        // Bound to the view lifecycle, so delivery stops when the view is destroyed; each value
        // goes to onDeviceFound.
        viewModel?.deviceScanLiveData?.observe(this.viewLifecycleOwner) { onDeviceFound(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated fragment has a saved result flag to restore.
        if (savedInstanceState != null) {
            hasScanResult = savedInstanceState.getBoolean(showResultKey)
        }
        viewModel = ViewModelProviders.of(requireActivity()).get(CalraZoViewModel::class.java)
        bindViewModel = ViewModelProviders.of(requireActivity()).get(CalraZoBindViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.calrazo_scanning_fragment, container, false)
        val toolbar = rootView?.findViewById(R.id.toolbar) as Toolbar
        setupToolbar(toolbar)
        getToolbar()?.setTitleTextColor(resources.getColor(R.color.yxcommon_day_333333))

        // The !! casts require the layout to contain these ids.
        val stopScanButton = rootView!!.findViewById(R.id.calrazo_stop_scan) as TextView
        scanningLayout = rootView!!.findViewById(R.id.calrazo_scanning_layout)
        scanResultLayout = rootView!!.findViewById(R.id.calrazo_scan_result_layout)
        adapter = PenListAdapter()
        penList = rootView!!.findViewById(R.id.ever_pin_list)
        penList.layoutManager = LinearLayoutManager(context)
        penList.adapter = adapter

        // Same path as the companion's stopScan.
        stopScanButton.setOnClickListener { onStopScanClick() }

        scanningImage = rootView!!.findViewById(R.id.calrazo_scanning_image)
        scanningAnimation = AnimationDrawable()
        // Frames ic_calrazo_connect_1 to ic_calrazo_connect_4 at 150 ms each, so one loop takes
        // 600 ms.
        for (i in 1..4) {
            // getIdentifier returns 0 when no drawable has that name, and
            // ResourcesCompat.getDrawable then throws Resources.NotFoundException.
            val id = resources.getIdentifier("ic_calrazo_connect_$i", "drawable", mActivity.packageName)
            val resId = ResourcesCompat.getDrawable(resources, id, null)
            scanningAnimation!!.addFrame(resId!!, 150)
        }

        // Runs last because startScan uses scanningImage and scanningAnimation, which are set just
        // above.
        startScan()
        return rootView
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun setScanningAnimation(isPlaying: Boolean) {
        if (isPlaying) {
            scanningCircleImage?.visibility = View.VISIBLE
            rotationAnimator?.cancel()
            rotationAnimator = ObjectAnimator.ofFloat(scanningCircleImage, "rotation", 0f, 360f)
            rotationAnimator?.duration = 1000
            rotationAnimator?.repeatCount = ValueAnimator.INFINITE
            rotationAnimator?.start()
        } else {
            rotationAnimator?.cancel()
            scanningCircleImage?.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        // Stops the rotation before the row views go away.
        setScanningAnimation(false)
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val perResult = EvernoteUtils.getPermissionResult(permissions, grantResults)
        when (perResult) {
            // A grant retries the scan that startScan's check stopped.
            PermissionHelper.PermissionResult.GRANTED -> startScan()

            PermissionHelper.PermissionResult.EXPLAIN -> {
                // Below Android 12 the explanation screen is shown. From Android 12 on, showPermissionDialog is
                // called with the activity instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    PermissionExplanationActivity.startFromSupportFragment(
                        this, PermissionExplanationActivity.ExplanationType.LOCATION_REFINE_SEARCH)
                } else {
                    requireActivity().showPermissionDialog()
                }
            }
            // Same split by Android version as EXPLAIN, using the denied explanation type below
            // Android 12.
            PermissionHelper.PermissionResult.DENIED -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    PermissionExplanationActivity.startFromSupportFragment(
                        this, PermissionExplanationActivity.ExplanationType.LOCATION_REFINE_SEARCH_DENIED)
                } else {
                    requireActivity().showPermissionDialog()
                }
            }
            else -> Unit
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a progress dialog left open by another screen closes when this
        // one returns.
        ProgressDialogHelper.dismissProgressDialog()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(showResultKey, hasScanResult)
    }

    @SuppressLint("MissingPermission")
    private fun onDeviceFound(device: BluetoothDevice) {
        scanningAnimation!!.isOneShot = false
        scanningImage.setImageDrawable(scanningAnimation)
        scanningAnimation!!.stop()

        hasScanResult = true
        scanResultLayout.visibility = View.VISIBLE
        scanningLayout.visibility = View.GONE

        adapter?.addDevice(device)
    }

    @SuppressLint("MissingPermission")
    private fun onStopScanClick() {
        viewModel?.resetConnectStateFromBleScanner(true)
        Tracker.trackEvent("calrazo", "connect_page", "scan_stop", null)
    }

    /** The circle of the row being bound; setScanningAnimation spins it. */
    internal fun setScanningCircle(circle: ImageView) {
        scanningCircleImage = circle
    }

    /**
     * If the adapter is missing or Bluetooth is off, it only shows the enable dialog and starts no
     * animation. Otherwise it spins the stored circle and, when the address is not empty, picks
     * the pen type and asks the bind view model to bind.
     */
    internal fun bindDevice(device: BluetoothDevice) {
        val bluetoothManager = requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter
        when {
            bluetoothAdapter == null || !bluetoothAdapter.isEnabled -> {
                showEnableBleDialog()
            }
            else -> {
                setScanningAnimation(true)

                if (!TextUtils.isEmpty(device.address)) {
                    // EverREC2 devices are CalraZo Plus
                    val penType = if (device.name == "EverREC2") RalveRixType.CalraZoPlus else RalveRixType.CalraZo
                    DateUtils2.logD("bind calrazo ${device.name} ${device.address} ")
                    val name = device.name
                    // A null name is sent as "EverREC". The observer uses the fragment's own
                    // lifecycle, so results still arrive after its view is destroyed, until the
                    // fragment itself is destroyed.
                    bindViewModel?.bindDevice(device.address, name ?: "EverREC", penType.type)?.observe(this) {
                        onBindResult(this, penType, device, it)
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the result code. PEN_BINDED and ACCOUNT_BINDED_PIN stop the spin and show a
     * failure dialog. MY_PEN and SUCCESS save the binding and leave the spin running while the
     * connection starts. Any other code toasts the server message and stops the spin.
     */
    private fun onBindResult(fragment: CalraZoScanningFragment, penType: RalveRixType, device: BluetoothDevice, bindResult: BindResultBean) {
        if (bindResult.code == BindResultCode.PEN_BINDED.id) {
            setScanningAnimation(false)
            ENAlertDialogBuilder(fragment.context)
                .setCancelable(true)
                .setTitle(R.string.calrazo_connect_fail)
                .setMessage(R.string.calrazo_tip_device_already_binded)
                .setPositiveButton(R.string.confirm) { dialog, _ -> dialog.dismiss() }
                .show()
        } else if (bindResult.code == BindResultCode.ACCOUNT_BINDED_PIN.id) {
            setScanningAnimation(false)
            ENAlertDialogBuilder(fragment.context)
                .setCancelable(true)
                .setTitle(R.string.calrazo_connect_fail)
                .setMessage(R.string.calrazo_tip_account_already_binded)
                .setPositiveButton(R.string.confirm) { dialog, _ -> dialog.dismiss() }
                .show()
        } else if (bindResult.code == BindResultCode.MY_PEN.id) {
            // For MY_PEN, the active and expire times come from the locally cached device of this
            // type, not from the response, and isActivated is passed as false.
            val activeInfo = CalraZoDeviceInfo.getDeviceByType(penType.type)
            bindResult.activeTime = activeInfo.activeTime
            bindResult.expireTime = activeInfo.expireTime
            saveBindResult(device, bindResult, penType, false)
        } else if (bindResult.code == BindResultCode.SUCCESS.id) {
            saveBindResult(device, bindResult, penType, true)
        } else {
            ToastUtils.show(bindResult.msg, 1)
            setScanningAnimation(false)
        }
    }

    /**
     * Sets the fields of the object returned by getDeviceByType for this pen type and calls
     * saveDeviceCache for that type. It then marks the type bound and sets its priority source.
     * connectGatt runs only after these calls, and isActivated is true for SUCCESS and false for
     * MY_PEN.
     */
    private fun saveBindResult(device: BluetoothDevice, bindResult: BindResultBean, penType: RalveRixType, isActivated: Boolean) {
        DateUtils2.log("bind calrazo success ${device.name} ${device.address} type = ${penType.type} ")
        // 保存绑定信息
        val info = CalraZoDeviceInfo.getInstanceOrCreate()
        val address = device.address
        val name = device.name ?: "EverREC"
        val activeTime = bindResult.activeTime
        val expireTime = bindResult.expireTime
        val deviceCache = CalraZoDeviceInfo.getDeviceByType(penType.type)
        deviceCache.equipmentName = name
        deviceCache.equipmentId = address
        deviceCache.vendor = "com.xuezhiyou.calrazo"
        deviceCache.recycled = false
        deviceCache.activeTime = activeTime
        deviceCache.expireTime = expireTime
        deviceCache.type = penType.type.toString()
        info.saveDeviceCache(penType)
        // instance is dereferenced after getInstanceOrCreate has been called above.
        CalraZoDeviceInfo.instance!!.setBound(penType, true)
        CalraZoDeviceInfo.instance!!.setPrioritySource(penType, "onBindSuccess")
        viewModel?.connectGatt(device.address, true, penType, isActivated)
    }

}
