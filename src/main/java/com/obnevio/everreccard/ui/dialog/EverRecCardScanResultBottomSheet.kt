/*
 * Shows a bottom sheet that scans for EverRecCard devices, lets the user pick one, registers it
 * with the server and then asks the manager to connect. onViewCreated wires the connect button and
 * launches two lifecycleScope collectors: one feeds discovered devices into DeviceAdapter, stops
 * the scan and preselects the first; the other watches connection state, dismissing on Connected
 * and showing the error dialog on Error or Disconnected. The selectedDevice and connecting fields
 * drive updateButtons, which is re-run after each change to either. Scanning starts in onStart and
 * is stopped by cleanup, which onDestroyView and onDismiss both call but whose body runs once per
 * instance.
 */
package com.obnevio.everreccard.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.databinding.DialogEverreccardScanResultBinding
import com.obnevio.databinding.ItemEverreccardScanDeviceBinding
import com.obnevio.databinding.ItemEverreccardScanLoadingBinding
import com.obnevio.everreccard.manager.ConnectionState
import com.obnevio.everreccard.manager.EverRecCardDevice
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.everreccard.manager.ResumeOffsetManager
import com.obnevio.utils.AccountPrefs
import marker.pen.RalveRixType
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import interceptor.AppEventBusHolder
import org.json.JSONObject
import request.CallbackV3

class EverRecCardScanResultBottomSheet : BottomSheetDialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; updateButtons and onConnectClick go
     * through it with safe calls, so they do nothing once the view is gone.
     */
    private var binding: DialogEverreccardScanResultBinding? = null
    /**
     * The device the connect button acts on; set by a row click, by the first discovered device,
     * or through setSelectedDevice.
     */
    private var selectedDevice: EverRecCardDevice? = null
    /**
     * True while binding or connecting is in flight; it disables the connect button and swaps its
     * label for the progress indicator.
     */
    private var connecting = false
    /**
     * Lets cleanup's body run once even though onDestroyView and onDismiss both call it; nothing
     * in this class sets it back to false.
     */
    private var cleanedUp = false
    /**
     * Held so a second onViewCreated can cancel the earlier collector before launching a new one,
     * and so cleanup can cancel it.
     */
    private var connectionStateJob: Job? = null
    private var lastDeviceJob: Job? = null
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Resolved once, on first use; any exception, including the IllegalStateException for a
     * missing manager, is logged and turns into null, so every later use goes through a null check
     * and hardware features are skipped.
     */
    private val manager by lazy {
        try {
            EverRecCardManager.get() ?: throw IllegalStateException("EverRecCardManager 未初始化，请先在 Application.onCreate() 中调用 EverRecCardManager.init(context)")
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("获取 EverRecCardManager 失败", e)
            null
        }
    }

    /**
     * 设备列表适配器
     */
    internal class DeviceAdapter(private val onDeviceClick: (EverRecCardDevice) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Two row kinds: device rows, and a single loading footer placed after them.
         */
        companion object {
            private const val VIEW_TYPE_DEVICE = 0
            private const val VIEW_TYPE_LOADING = 1
        }

        /**
         * Device rows occupy indices 0 until devices.size; the footer, when shown, sits at index
         * devices.size.
         */
        private var devices: List<EverRecCardDevice> = emptyList()
        private var selected: EverRecCardDevice? = null
        private var highlightedAddress: String? = null
        /**
         * Starts true, so the footer is visible until setLoadingVisible(false) is called.
         */
        private var showLoading = true

        @SuppressLint("NotifyDataSetChanged")
        fun submitList(newDevices: List<EverRecCardDevice>) {
            devices = newDevices
            notifyDataSetChanged()
        }

        /**
         * Rows are matched by address, not identity, and only rows matching the old or the new
         * selection are redrawn; moving the selection from row 0 to row 2 notifies exactly indices
         * 0 and 2.
         */
        fun updateSelection(device: EverRecCardDevice?) {
            val oldSelected = selected
            selected = device
            devices.forEachIndexed { index, d ->
                if (d.address == oldSelected?.address || d.address == device?.address) {
                    notifyItemChanged(index)
                }
            }
        }

        /**
         * Redraws every row because the previously highlighted row's index is not tracked.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun setHighlightedAddress(address: String?) {
            highlightedAddress = address
            notifyDataSetChanged()
        }

        /**
         * Notifies only on a real change, so repeated calls with the same value do nothing; with 3
         * devices the footer is inserted or removed at index 3.
         */
        fun setLoadingVisible(visible: Boolean) {
            if (showLoading != visible) {
                showLoading = visible
                if (visible) {
                    notifyItemInserted(devices.size)
                } else {
                    notifyItemRemoved(devices.size)
                }
            }
        }

        /**
         * For example, 2 devices with the footer showing give 3 items; with no devices and no
         * footer the list is empty.
         */
        override fun getItemCount(): Int = devices.size + if (showLoading) 1 else 0

        /**
         * Any position at or past devices.size can only be the footer, since at most one extra
         * item exists.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position < devices.size) VIEW_TYPE_DEVICE else VIEW_TYPE_LOADING
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == VIEW_TYPE_DEVICE) {
                val binding = ItemEverreccardScanDeviceBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                DeviceViewHolder(binding)
            } else {
                val binding = ItemEverreccardScanLoadingBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                LoadingViewHolder(binding)
            }
        }

        /**
         * The loading row has nothing to bind; the click listener is set on every bind so a
         * recycled view always reports the device now at its position.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is DeviceViewHolder) {
                val device = devices[position]
                holder.bind(device, device.address == selected?.address, device.address == highlightedAddress)
                holder.itemView.setOnClickListener { onDeviceClick(device) }
            }
        }

        /**
         * 设备项 ViewHolder
         */
        class DeviceViewHolder(private val binding: ItemEverreccardScanDeviceBinding) :
            RecyclerView.ViewHolder(binding.root) {

            /**
             * The title is the same string resource for every row; devices are told apart by the
             * address line, while the tag marks the last connected device and the stroke marks the
             * selection.
             */
            fun bind(device: EverRecCardDevice, isSelected: Boolean, isHighlighted: Boolean) {
                binding.tvDeviceName.setText(R.string.everreccard_name)
                binding.macAddress.text = binding.root.context.getString(
                    R.string.everreccard_mac_address, device.address
                )
                binding.root.isSelected = isSelected
                binding.recentTag.visibility = if (isHighlighted) View.VISIBLE else View.GONE
                binding.selectedStroke.visibility = if (isSelected) View.VISIBLE else View.GONE
            }
        }

        /**
         * 加载项 ViewHolder
         */
        class LoadingViewHolder(binding: ItemEverreccardScanLoadingBinding) :
            RecyclerView.ViewHolder(binding.root)
    }

    /**
     * The click lambda can refer to deviceAdapter itself because it only runs after the lazy value
     * exists; a click makes the tapped device the selection and refreshes the button.
     */
    private val deviceAdapter: DeviceAdapter by lazy {
        DeviceAdapter { device ->
            selectedDevice = device
            deviceAdapter.updateSelection(device)
            updateButtons()
        }
    }

    companion object {
        private const val TAG = "EverRecCardScanResultBottomSheet"

        /** The sheet's manager, null when it was never initialised. */
        @JvmStatic
        internal fun getManagerFor(sheet: EverRecCardScanResultBottomSheet): EverRecCardManager? = sheet.manager

        /** The device list's adapter of the sheet. */
        @JvmStatic
        internal fun getAdapterFor(sheet: EverRecCardScanResultBottomSheet): DeviceAdapter = sheet.deviceAdapter

        /**
         * Changes only the field; the list and the connect button are not refreshed until
         * onDeviceSelected or another update runs.
         */
        @JvmStatic
        internal fun setSelectedDevice(sheet: EverRecCardScanResultBottomSheet, device: EverRecCardDevice?) {
            sheet.selectedDevice = device
        }

        /** The selection changed: the connect button follows it. */
        @JvmStatic
        internal fun onDeviceSelected(sheet: EverRecCardScanResultBottomSheet) = sheet.updateButtons()

        /** The connect click: runs the connect button's own listener (binds and connects the chosen device). */
        @JvmStatic
        fun onConnectClick(sheet: EverRecCardScanResultBottomSheet, view: View) {
            // Does nothing when the view is already destroyed, because binding is then null.
            sheet.binding?.btnConnect?.performClick()
        }

        /**
         * 显示设备选择对话框
         * @param fm FragmentManager 实例
         * @return 是否成功显示对话框
         */
        @JvmStatic
        fun showDialog(fm: FragmentManager): Boolean {
            // 1. 检查是否已经显示
            val existingFragment = fm.findFragmentByTag(TAG)
            // An attached instance under the same tag blocks a second one; a leftover that is no
            // longer added does not.
            if (existingFragment is EverRecCardScanResultBottomSheet && existingFragment.isAdded) {
                GalleryUtils.logEverRecCardDebug("$TAG:  已经显示，跳过")
                return false
            }

            // 2. 检查 FragmentManager 状态
            if (fm.isStateSaved) {
                // Showing after state has been saved would make the fragment commit throw, so the
                // request is refused instead.
                GalleryUtils.logEverRecCardError("$TAG:  FragmentManager 已保存状态，跳过显示对话框", null)
                return false
            }

            // 3. 创建并显示对话框
            EverRecCardScanResultBottomSheet().show(fm, TAG)
            GalleryUtils.logEverRecCardInfo("$TAG:  显示对话框")
            return true
        }
    }

    /**
     * On show the sheet opens fully expanded, and skipCollapsed with a zero peek height makes a
     * downward drag hide it rather than stopping at a collapsed state.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            setOnShowListener { shownDialog ->
                // 显示时：自动展开底部弹窗
                if (shownDialog is BottomSheetDialog) {
                    shownDialog.findViewById<FrameLayout>(
                        com.google.android.material.R.id.design_bottom_sheet
                    )?.let { bottomSheet ->
                        BottomSheetBehavior.from(bottomSheet).apply {
                            state = BottomSheetBehavior.STATE_EXPANDED
                            skipCollapsed = true
                            peekHeight = 0
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return DialogEverreccardScanResultBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    /**
     * Cleanup runs before binding is cleared so the scan and collectors stop while the view still
     * exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cleanup()
        binding = null
        viewCache.clear()
    }

    /**
     * Whichever of dismissal or view destruction comes first performs the cleanup; the other call
     * is then skipped by the cleanedUp flag.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        cleanup()
    }

    /**
     * Runs on every start of the fragment, so the scan is requested again each time the sheet
     * returns to the foreground.
     */
    override fun onStart() {
        super.onStart()
        manager?.startScan("$TAG.onStart")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.apply {
            btnClose.setOnClickListener { dismiss() }
            recyclerDevices.layoutManager = LinearLayoutManager(requireContext())
            recyclerDevices.adapter = deviceAdapter
            // Does nothing without a selection or a manager. Otherwise it stops scanning, hides
            // the footer, marks the sheet as connecting, then registers the device with the
            // server; only a successful registration leads to the connect call, whose outcome
            // arrives through the connection-state collector.
            btnConnect.setOnClickListener {
                selectedDevice?.let { device ->
                    GalleryUtils.logEverRecCardInfo("$TAG:  开始连接设备 - name=${device.name}, address=${device.address}")
                    val m = manager ?: return@setOnClickListener
                    m.stopScan("$TAG.connectToDevice")
                    setScanning(false)
                    setConnecting(true)
                    // 设置设备连接回调
                    val connectCallback = object : CallbackV3<String>() {

                        override fun onSuccess(result: String?) {
                            GalleryUtils.logEverRecCardInfo("$TAG:  绑定设备成功 - name=${device.name}, address=${device.address}")
                            // 【SDK】连接设备
                            GalleryUtils.logEverRecCardInfo("$TAG:  开始连接设备 - name=${device.name}, address=${device.address}")
                            m.connect(device.address)
                        }

                        override fun onFailure(errorCode: Int, errorDesc: String?) {
                            GalleryUtils.logEverRecCardError("$TAG:  绑定设备失败 - name=${device.name}, address=${device.address}", Exception(errorDesc))
                            // 【逻辑点】连接失败，显示错误对话框
                            setConnecting(false)
                            setScanning(true)
                            showConnectError(errorDesc ?: "绑定设备失败，请检查网络连接")
                        }
                    }
                    // 【服务端】设置绑定设备
                    GalleryUtils.logEverRecCardInfo("$TAG:  开始绑定设备 - name=${device.name}, address=${device.address}")
                    val address = device.address
                    val name = device.name
                    val type = RalveRixType.EverRecCard.type
                    // 设置设备绑定回调
                    val bindCallback = object : CallbackV3<String>() {

                        // Reuses connectCallback's success path, which logs and calls connect on
                        // the manager with the device address.
                        override fun onSuccess(result: String?) {
                            // 【SDK】连接设备
                            connectCallback.onSuccess(device.address)
                        }

                        // Restores the scanning state, restarts the scan only while the fragment
                        // is still attached, and shows the server's error text or the default
                        // message.
                        override fun onFailure(errorCode: Int, errorDesc: String?) {
                            GalleryUtils.logEverRecCardError("$TAG:  绑定设备失败 - name=${device.name}, address=${device.address}", Exception(errorDesc))
                            // 【逻辑点】绑定失败，显示错误对话框
                            setConnecting(false)
                            setScanning(true)
                            if (isAdded) m.startScan("$TAG.bindFailure")
                            showConnectError(errorDesc ?: "绑定设备失败，请检查网络连接")
                        }
                    }
                    // With no network the failure path runs at once and no request is sent.
                    if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        bindCallback.onFailure(404, Evernote.getInstance().getString(R.string.generic_communications_error))
                    } else {
                        // Request body naming the device by its address and name, tagged with the
                        // EverRecCard type.
                        val json = JSONObject()
                        json.put("equipmentId", address)
                        json.put("equipmentName", name)
                        json.put("type", type)
                        json.put("vendor", "EverRecCard")
                        json.put("version", "0.0.0")
                        json.put("equipmentInfo", "EverRecCard")
                        // The target URL is the account's service URL followed by the bind path;
                        // if reading the account throws, an empty string stands in for the service
                        // URL.
                        val request = AppEventBusHolder.getInstance().newRequest()
                        val serviceUrl = if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                            try {
                                AccountUtils.accountManager().getAccount().getInfo().getServiceUrl()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ""
                            }
                        } else {
                            ""
                        }
                        request.url(serviceUrl + "/third/equipment/bindEquipment")
                        // 无网络时不携带登录凭证
                        val authToken = if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                            try {
                                AccountUtils.accountManager().getAccount().getInfo().getAuthToken()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ""
                            }
                        } else {
                            ""
                        }
                        // Sends the account's auth token, or an empty string when it cannot be
                        // read or the network is unreachable.
                        request.addHeader("auth", authToken)
                        request.body(json.toString())
                        request.execute(bindCallback)
                    }
                }
            }
        }

        // Sets the initial button state, disabled since nothing is selected yet.
        updateButtons()

        if (manager == null) {
            GalleryUtils.logEverRecCardInfo("$TAG:  Manager 未初始化，无法使用硬件功能")
        } else {
            // 【本地】设置上次连接的设备地址
            val lastDevice = try {
                // Any exception while reading, including a value of the wrong type failing the
                // cast, gives null, so no row is marked as recent.
                AccountPrefs.getSerializable(Evernote.getAppContext(), "everreccard_last_device") as ResumeOffsetManager.SavedDevice?
            } catch (e: Exception) {
                GalleryUtils.logEverRecCardError("Preferences: 获取设备信息失败", e)
                null
            }
            val lastDeviceAddress = lastDevice?.address
            GalleryUtils.logEverRecCardDebug("$TAG:  设置上次连接设备地址 - $lastDeviceAddress")
            deviceAdapter.setHighlightedAddress(lastDeviceAddress)
            // 【本地】设置扫描状态
            setScanning(true)

            // 监听设备发现
            if (manager != null) {
                // Cancels a collector left from an earlier view so two never update the same list.
                lastDeviceJob?.cancel()
                lastDeviceJob = lifecycleScope.launch {
                    // 【逻辑点】监听发现的设备
                    manager?.discoveredDevices?.collect { devices ->
                        // 列表为空或 Activity 已销毁，不更新
                        if (devices.isEmpty()) {
                            GalleryUtils.logEverRecCardDebug("$TAG:  发现设备 - 空列表，跳过")
                            return@collect
                        }

                        // Skips updates once the fragment is detached from its activity.
                        if (activity == null) {
                            GalleryUtils.logEverRecCardDebug("$TAG:  发现设备 - Activity 已销毁，跳过")
                            return@collect
                        }

                        GalleryUtils.logEverRecCardDebug("$TAG:  发现设备 - 数量: ${devices.size}")
                        setDevices(devices)
                        manager?.stopScan("$TAG.discoveredDevices")
                        setScanning(false)

                        // 弹窗出现时默认显示首个选中态
                        val first = devices.first()
                        selectedDevice = first
                        deviceAdapter.updateSelection(first)
                        updateButtons()
                    }
                }
            }

            // 监听连接状态
            if (manager != null) {
                connectionStateJob?.cancel()
                // The state current at launch becomes previousState, so an emission equal to it,
                // such as a replay of the present state, is ignored; a sheet opened while already
                // Disconnected therefore shows no error.
                val initialState = manager?.connectionState?.value
                connectionStateJob = lifecycleScope.launch {
                    var previousState = initialState
                    // 【逻辑点】监听连接状态，跳过与初始状态相同的首次回放
                    manager?.connectionState?.collect { state ->
                        if (state == previousState) return@collect
                        previousState = state
                        GalleryUtils.logEverRecCardDebug("$TAG:  连接状态更新 - $state")
                        // Connecting is the only state that keeps the button in its busy form.
                        setConnecting(state is ConnectionState.Connecting)
                        // Allows dismissal even after the activity has saved its state, since the
                        // state change can arrive at any time.
                        if (state is ConnectionState.Connected) {
                            // 【逻辑点】连接成功，关闭此对话框
                            dismissAllowingStateLoss()
                        } else if (state is ConnectionState.Error || state is ConnectionState.Disconnected) {
                            // Restores the footer only; the scan itself is not restarted here but
                            // by the error dialog's retry callback.
                            setConnecting(false)
                            setScanning(true)
                            // 【逻辑点】连接失败，显示错误对话框
                            showConnectError(null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands the adapter a new list from toList, so later changes to the caller's list do not alter
     * the rows shown.
     */
    fun setDevices(devices: List<EverRecCardDevice>) {
        GalleryUtils.logEverRecCardDebug("$TAG:  更新设备列表 - 数量: ${devices.size}")
        deviceAdapter.submitList(devices.toList())
        updateButtons()
    }

    /**
     * Only toggles the loading footer; starting or stopping the actual scan is done separately
     * through the manager.
     */
    fun setScanning(scanning: Boolean) {
        GalleryUtils.logEverRecCardDebug("$TAG:  设置扫描状态 - $scanning")
        deviceAdapter.setLoadingVisible(scanning)
    }

    fun setConnecting(connecting: Boolean) {
        GalleryUtils.logEverRecCardDebug("$TAG:  设置连接状态 - $connecting")
        this.connecting = connecting
        updateButtons()
    }

    /**
     * Needs a hosting activity; if an error dialog with the same tag is already attached, repeated
     * failures do not stack another one.
     */
    internal fun showConnectError(message: String?) {
        GalleryUtils.logEverRecCardInfo("$TAG:  显示连接错误对话框 - $message")
        val supportFragmentManager = activity?.supportFragmentManager ?: return
        val existingDialog = supportFragmentManager.findFragmentByTag("EverRecCardConnectErrorDialog")
        if (existingDialog is EverRecCardConnectErrorDialog && existingDialog.isAdded) {
            GalleryUtils.logEverRecCardDebug("$TAG:  错误对话框已显示，跳过")
        } else {
            val dialog = EverRecCardConnectErrorDialog()
            val bundle = Bundle()
            // A null message leaves the argument out of the bundle.
            if (message != null) {
                bundle.putString("error_message", message)
            }
            dialog.arguments = bundle
            // Retry clears the connecting state, shows the footer and asks the manager to scan
            // again.
            dialog.setOnRetryCallback {
                // 重新启动扫描
                setConnecting(false)
                setScanning(true)
                manager?.startScan("$TAG.retry")
            }
            dialog.show(supportFragmentManager, "EverRecCardConnectErrorDialog")
        }
    }

    /**
     * Stops the scan and cancels both collectors; the jobs are nulled so later cancel calls have
     * nothing to act on.
     */
    private fun cleanup() {
        if (cleanedUp) {
            GalleryUtils.logEverRecCardDebug("$TAG:  cleanup 已执行，跳过")
            return
        }
        cleanedUp = true
        GalleryUtils.logEverRecCardDebug("$TAG:  执行 cleanup")
        manager?.stopScan("$TAG.cleanup")
        connectionStateJob?.cancel()
        connectionStateJob = null
        lastDeviceJob?.cancel()
        lastDeviceJob = null
    }

    /**
     * The button is enabled only with a selection and no connection in progress; for example, a
     * selected device while connecting gives a disabled, half-transparent button with blank text
     * and a visible spinner.
     */
    private fun updateButtons() {
        binding?.let {
            val enable = selectedDevice != null && !connecting
            it.btnConnect.isEnabled = enable
            it.btnConnect.alpha = if (enable) 1f else 0.5f
            it.btnConnect.text = if (connecting) "" else getString(R.string.everreccard_connect_now)
            it.btnConnectProgress.visibility = if (connecting) View.VISIBLE else View.GONE
        }
    }
}
