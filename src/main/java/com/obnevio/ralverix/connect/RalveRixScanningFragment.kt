/*
 * Scans for pens and lists each device found, then closes once a pen connects or gets bound. A
 * scan starts after the view is created, or when the start button is pressed, and runs until the
 * stop button or an error. Each device report switches the screen from the scanning layout to the
 * result list, and that choice is saved across recreation. Pen broadcasts and an RxBus message end
 * the flow through the host activity, and an already-bound broadcast raises a dialog.
 */
package com.obnevio.ralverix.connect

import android.animation.ObjectAnimator
import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import app.ble.pen.BleDataListener
import app.ble.pen.ErrorMessage
import app.ble.pen.PenCommAgent
import com.evernote.AppPreferences
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.StringUtils2
import com.obnevio.R
import com.obnevio.ralverix.RalveRixActivity
import com.obnevio.ralverix.activity.RalveRixScanFailActivity
import com.obnevio.ralverix.activity.RalveRixScanningActivity
import com.obnevio.ralverix.bean.RalveRixRxBusBean
import com.obnevio.ralverix.util.ProgressDialogHelper
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe

/**
 * The host activity is stored in scanningActivity by onAttach, and nearly every member reads it,
 * so none of them may run before attach.
 */
class RalveRixScanningFragment : EvernoteFragment() {

    /**
     * Static helpers that take the fragment as t and are callable from Java; they reach private
     * members such as showResult, setScanning and hideScanIndicator.
     */
    companion object Impl {

        /**
         * Shared by the connected and connect-failed broadcasts: it closes the progress dialog and
         * the indicator, finishes the host, and then calls assertPresenter on it.
         */
        @JvmStatic
        fun completeBinding(t: RalveRixScanningFragment) {
            ProgressDialogHelper.dismissProgressDialog()
            t.hideScanIndicator()
            t.scanningActivity.finish()
            t.scanningActivity.assertPresenter()
        }

        /** A start click scans again (as onCreateView does), once Bluetooth is ready. */
        @JvmStatic
        fun onStartScanClick(t: RalveRixScanningFragment, view: View?) {
            if (t.scanningActivity.ensureBluetoothReady()) {
                t.setScanning(true)
            }
        }

        /** The stop button's click, as its own ScanStopClickListener handles it. */
        @JvmStatic
        fun onStopScanClick(t: RalveRixScanningFragment, view: View) = ScanStopClickListener(t).onClick(view)

        /**
         * The host is finished before the scan stops, but setScanning(false) still calls stopScan
         * and stops the animation.
         */
        @JvmStatic
        fun stopScanAndFinish(t: RalveRixScanningFragment) {
            t.scanningActivity.finish()
            t.setScanning(false)
        }


        /**
         * Setting showResult means onSaveInstanceState stores it, so a recreated fragment shows
         * the list straight away instead of scanning again.
         */
        @JvmStatic
        fun showScanResult(t: RalveRixScanningFragment) {
            t.showResult = true
            t.scanResultLayout.setVisibility(View.VISIBLE)
            t.scanningLayout.setVisibility(View.GONE)
        }

    }

    /**
     * Kept in each row view's tag so that recycled rows skip the findViewById lookup.
     */
    class DeviceViewHolder {
        lateinit var deviceName: TextView
    }

    /**
     * Holds devices in the order they were first reported; the list only grows.
     */
    inner class DeviceListAdapter(context: Context) : BaseAdapter() {
        private var devices: ArrayList<BluetoothDevice>

        private var inflater: LayoutInflater

        init {
            devices = ArrayList()
            inflater = LayoutInflater.from(context)
        }

        fun addDevice(device: BluetoothDevice) {
            // contains uses BluetoothDevice equality, so a pen reported many times during one scan
            // is listed once.
            if (!devices.contains(device)) {
                devices.add(device)
            }
        }

        fun getDevice(position: Int): BluetoothDevice {
            return devices[position]
        }

        override fun getCount(): Int {
            return devices.size
        }

        override fun getItem(i: Int): Any {
            return devices[i]
        }

        /**
         * Devices are only ever appended, so the id for a position stays the same for the life of
         * the adapter.
         */
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup?): View {
            var view: View
            val viewHolder: DeviceViewHolder

            if (convertView == null) {
                view = inflater.inflate(R.layout.smart_pen_list_item, null)
                viewHolder = DeviceViewHolder()
                viewHolder.deviceName = view.findViewById(R.id.device_name) as TextView
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = view.tag as DeviceViewHolder
            }

            val device = devices[i]
            // a bound pen may have a stored name keyed by its address
            val penAddress = AppPreferences.updateKeyValueList("RALVERIX_PEN_BINDED", device.address, null, 1)
            var deviceName: String? = device.name
            // A stored value replaces the name only when the device reports a non-empty name. A
            // nameless device shows empty text even if a stored value exists for its address.
            if (deviceName != null && deviceName.length > 0) {
                deviceName = if (StringUtils2.isEmpty(penAddress)) {
                    deviceName
                } else {
                    penAddress
                }
                viewHolder.deviceName.text = deviceName
            } else {
                viewHolder.deviceName.text = ""
            }
            return view
        }
    }

    /**
     * Both fields are public for outside code; here they are only cancelled and hidden by
     * hideScanIndicator, which skips each one when it is null.
     */
    @JvmField
    var animatedImage: ImageView? = null
    @JvmField
    var scanAnimator: ObjectAnimator? = null
    lateinit var rootView: View
    private lateinit var scanningLayout: View
    private lateinit var scanResultLayout: View
    /**
     * Becomes true once a device is found; it is saved under SHOW_RESULT and read back in
     * onCreate.
     */
    private var showResult: Boolean = false
    private var bluetoothManager: PenCommAgent? = null
    private lateinit var deviceList: ListView
    lateinit var deviceAdapter: DeviceListAdapter
    /**
     * Guards unregisterReceiver in onDestroy, which throws if the receiver is not registered.
     */
    private var receiverRegistered : Boolean = false
    lateinit var scanningActivity: RalveRixScanningActivity
    private lateinit var scanImage: ImageView
    private lateinit var scanAnimation: AnimationDrawable

    /**
     * Handles the pen broadcasts named in onCreateView's filter. Connected and connect-failed both
     * go through completeBinding, already-bound hides the indicator and shows dialog 6456, and
     * disconnected only hides the indicator.
     */
    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if ("ACTION_PEN_CONNECTED" == action || "ACTION_PEN_CONNCT_FAILED" == action) {
                RalveRixScanningFragment.completeBinding(this@RalveRixScanningFragment)
            } else if ("ACTION_PEN_ALREADY_BINDED" == action) {
                hideScanIndicator()
                betterShowDialog(6456)
            } else if ("ACTION_PEN_DISCONNECTED" == action) {
                hideScanIndicator()
            } else if ("ACTION_PEN_CONNECT_TIMEOUT" == action) {

            }

        }
    }

    /**
     * Starts a scan with its listener when enable is true and stops it otherwise; either way the
     * animation follows enable. Nothing at all happens while bluetoothManager is null, which is
     * the case until onCreateView sets it.
     */
    private fun setScanning(enable: Boolean) {
        val bluetooth = bluetoothManager ?: return

        if (enable) {
            bluetooth.startScan(10000, object : BleDataListener {
                // Each report stops the animation, shows the result layout and adds the device,
                // which is skipped if it is already listed.
                override fun onNotify(device: BluetoothDevice, rssi: Int, bytes: ByteArray) {
                    animateScanning(false)
                    RalveRixScanningFragment.showScanResult(this@RalveRixScanningFragment)
                    deviceAdapter.addDevice(device)
                    deviceAdapter.notifyDataSetChanged()
                }

                // With no devices listed, it opens the scan-fail screen and finishes, unless the
                // host is already destroyed. With devices listed, it only stops the scan, so the
                // list stays on screen.
                override fun onError(error: ErrorMessage) {
                    if (deviceAdapter.count == 0) {
                        if (!scanningActivity.isDestroyed) {
                            val intent = Intent(scanningActivity, RalveRixScanFailActivity::class.java)
                            scanningActivity.startActivity(intent)

                            finishActivity()
                        }
                    } else {
                        this@RalveRixScanningFragment.setScanning(false)
                        return
                    }
                }
            })

        } else {
            bluetooth.stopScan()
        }
        animateScanning(enable)
    }


    /** Stops the running scan (the back key leaves the screen while it scans). */
    fun stopScanning() {
        setScanning(false)
    }

    private fun hideScanIndicator() {
        val animator = this.scanAnimator
        animator?.cancel()
        val imageView = this.animatedImage
        if (imageView != null) {
            imageView.setVisibility(View.GONE)
        }
    }

    /**
     * Both branches rewind with stop(), and only the start branch runs the loop again.
     * AnimationDrawable.start() does nothing while it is already running, so calling stop() first
     * makes the loop restart from its first frame.
     */
    private fun animateScanning(start: Boolean) {
        if (start) {
            scanAnimation.setOneShot(false)
            scanImage.setImageDrawable(scanAnimation)
            scanAnimation.stop()
            scanAnimation.start()
            return
        } else {
            scanAnimation.setOneShot(false)
            scanImage.setImageDrawable(scanAnimation)
            scanAnimation.stop()
            return
        }
    }

    override fun getToolbarTitle(): String {
        return scanningActivity.getString(R.string.ralverix_begin_scan_title)
    }

    override fun getDialogId(): Int {
        return 6450
    }

    /**
     * Dialog id 6456 matches betterShowDialog in scanReceiver. The already-bound dialog is built
     * only when the superclass returns none for that id; every other id falls back to
     * super.onCreateDialog.
     */
    override fun buildDialog(i: Int): Dialog? {
        if (super.onCreateDialog(i) == null && i == 6456) {
            return ENAlertDialogBuilder(scanningActivity)
                    .setTitle(R.string.ralverix_connect_fail)
                    .setMessage(R.string.ralverix_already_binded)
                    .setPositiveButton(R.string.confirm, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            dialog!!.dismiss()
                        }
                    })

                    .create()
        }
        return super.onCreateDialog(i)
    }

    override fun getFragmentName(): String? {
        return null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an RalveRixScanningActivity, or this cast throws.
        scanningActivity = context as RalveRixScanningActivity
    }

    /**
     * Restores showResult so that onCreateView can skip scanning, and subscribes to RxBus;
     * onDetach unsubscribes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            this.showResult = savedInstanceState.getBoolean("SHOW_RESULT")
        }
        RxBus.getDefault().register(this@RalveRixScanningFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.smart_pen_scanning, container, false)

        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_PEN_CONNECTED")
        intentFilter.addAction("ACTION_PEN_CONNCT_FAILED")
        intentFilter.addAction("ACTION_PEN_ALREADY_BINDED")
        intentFilter.addAction("ACTION_PEN_DISCONNECTED")
        scanningActivity.registerReceiver(scanReceiver, intentFilter)
        // Records the registration so onDestroy knows to unregister.
        receiverRegistered = true

        this.setupToolbar(rootView.findViewById<Toolbar>(R.id.toolbar))
        // Assigned here, so setScanning stays a no-op before this point.
        bluetoothManager = PenCommAgent.getInstance(hostActivity.application)

        val stopButton = this.rootView.findViewById(R.id.ralverix_stop_scan) as TextView
        this.scanningLayout = this.rootView.findViewById(R.id.ralverix_scanning_layout) as View
        this.scanResultLayout = this.rootView.findViewById(R.id.ralverix_scan_result_layout) as View
        deviceAdapter = DeviceListAdapter(scanningActivity)
        deviceList = rootView.findViewById(R.id.pen_list) as ListView
        deviceList.setDivider(null)
        deviceList.setDividerHeight(0)
        deviceList.adapter = deviceAdapter
        deviceList.onItemClickListener = ScanDeviceClickListener(this)
        stopButton.setOnClickListener(ScanStopClickListener(this))
        scanImage = rootView.findViewById(R.id.ralverix_scanning_image) as ImageView
        scanAnimation = AnimationDrawable()
        // Frames ralverix_connect1 to ralverix_connect4 at 150 ms each make a 600 ms loop. A missing
        // name yields id 0, and getDrawable then throws.
        for (i in 1..4) {
            val resID = resources.getIdentifier("ralverix_connect$i", "drawable", scanningActivity.packageName)
            val drawable = resources.getDrawable(resID)
            scanAnimation.addFrame(drawable, 150)
        }

        // In a restored result state, the screen finishes if the presenter connected while it was
        // away; otherwise the result list is shown and no new scan starts.
        if (this.showResult) {
            if (scanningActivity.isPresenterConnected()) {
                finishActivity()
            } else {
                showResult = true
                scanResultLayout.setVisibility(View.VISIBLE)
                scanningLayout.setVisibility(View.GONE)
            }
        } else {
            if (scanningActivity.ensureBluetoothReady()) {
                // The first scan starts 1000 ms after the view is created, and only if Bluetooth
                // is ready at that moment.
                rootView.postDelayed({ setScanning(true) }, 1000)
            }
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        if (receiverRegistered) {
            scanningActivity.unregisterReceiver(scanReceiver)
            receiverRegistered = false
        }

    }

    override fun onDetach() {
        super.onDetach()
        RxBus.getDefault().unregister(this@RalveRixScanningFragment)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Each resume closes any progress dialog and hides the scan indicator.
     */
    override fun onResume() {
        super.onResume()
        ProgressDialogHelper.dismissProgressDialog()
        this.hideScanIndicator()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("SHOW_RESULT", this.showResult)
    }

    /**
     * Acts only on the ralverix_pen_binded message. It runs the same teardown as completeBinding
     * and may then open RalveRixActivity. Any exception is printed and not thrown out of this
     * handler.
     */
    @RxBusSubscribe
    @Keep
    fun rxEvent(bean: RalveRixRxBusBean) {
        if ("ralverix_pen_binded" == bean.msg) {
            try {
                ProgressDialogHelper.dismissProgressDialog()
                this.hideScanIndicator()
                this.scanningActivity.finish()
                scanningActivity.assertPresenter()
                // RalveRixActivity is opened only when the presenter tag is empty.
                if (TextUtils.isEmpty(RalveRixConnectPresenter.tag)) {
                    val context = this.scanningActivity
                    // TextUtils.isEmpty is also true for null, so a null tag becomes an empty
                    // string here before the activity opens.
                    RalveRixConnectPresenter.tag = ""
                    val intent = Intent()
                    intent.setClass(context, RalveRixActivity::class.java)
                    context.startActivity(intent)
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }

        }
    }

}
