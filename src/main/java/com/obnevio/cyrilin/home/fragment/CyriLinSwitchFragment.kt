/*
 * Shows a bottom-sheet dialog that lists the cached BLE devices, with per-row connect and unbind
 * actions and a button that closes the dialog. onViewCreated fills DeviceAdapter from
 * BleDeviceCache, starts the listener and state-collector coroutines, and observes the device
 * name. Each row's connect action goes to connectToDevice, which runs permission, Bluetooth and
 * GPS checks before asking MarkerStatusControllerComponent to connect. Two fields carry state
 * between calls: pendingDevice keeps a deferred device so onResume can retry it, and connectingMac
 * records the target so handleConnectionState can ignore results for other devices and clear it
 * when the attempt ends.
 */
package com.obnevio.cyrilin.home.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ble.BleConnectState
import org.jetbrains.anko.alert
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.databinding.DialogCyriLinSwitchBinding
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.MarkerBleManager
import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity
import com.obnevio.cyrilin.net.CyriLinNetRepository
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import com.obnevio.cyrilin.utils.BluetoothDialogHelper
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import cyrilin.model.BleConnectionState
import com.clj.fastble.utils.EvernoteUtils.shouldShowPermissionRationale
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialogWithCallbacks

class CyriLinSwitchFragment : DialogFragment() {
    private var binding: DialogCyriLinSwitchBinding? = null
    /**
     * MAC of the device the current attempt targets; set just before directConnect and reset to
     * null by handleConnectionState, so null means no attempt is being tracked.
     */
    private var connectingMac: String? = null
    // 暂存待连接的设备，页面恢复时继续执行连接
    internal var pendingDevice: CyriLinDeviceInfoEntity? = null
    // 视图缓存
    private val viewCache = mutableMapOf<Int, View>()
    val netClient by lazy { CyriLinNetRepository() }
    /**
     * Built once per fragment instance and attached to each new RecyclerView in onViewCreated; the
     * unbind callback shows an alert built by UnbindAlertBuilder from this fragment and the row's
     * entity.
     */
    private val deviceAdapter =
        DeviceAdapter(
            // 连接按钮点击
            { connectToDevice(it) },
            // 解绑按钮点击
            {
                requireActivity().alert(UnbindAlertBuilder(this, it)).show()
            },
        )

    // 连接状态统一处理
    internal fun handleConnectionState(state: BleConnectState) {
        // Connecting events are skipped first, and nothing happens while no attempt is tracked.
        val currentMac = connectingMac
        if (currentMac.isNullOrEmpty() || state is BleConnectState.Connecting) {
            return
        }
        // Set only for Success and Disconnected, the only events here that carry a device MAC; the
        // first branch of the later when then takes them without a toast.
        var isTargetHandled = false
        val stateMac: String? =
            when (state) {
                is BleConnectState.Success -> state.bleDevice.mac.also { isTargetHandled = true }
                is BleConnectState.Disconnected -> state.bleDevice.mac.also { isTargetHandled = true }
                else -> null
            }
        // 只处理属于此次连接目标设备或不带具体 MAC 的事件
        val shouldHandle = stateMac == null || stateMac == currentMac
        // Example: with connectingMac "A", a Success for "B" fails this check and leaves "A"
        // tracked; a Success for "A", or a Fail (no MAC here), passes and ends the attempt.
        if (shouldHandle) {
            when {
                isTargetHandled -> Unit
                state is BleConnectState.Success -> Unit
                state is BleConnectState.AlreadyBound -> {
                    ToastUtils.show(R.string.connect_failed)
                }
                state is BleConnectState.Fail -> ToastUtils.show(R.string.connect_failed)
                state is BleConnectState.Disconnected -> Unit
            }
            // 无论成功还是失败，都清理正在连接的标记
            connectingMac = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before onCreateDialog builds the dialog, for it to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.recommend_feature_dialog_style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // updateDeviceList casts the dialog to this type to call adjustPeekHeight, so another
        // dialog type would skip the height adjustment.
        return FixHeightBottomSheetDialog(requireContext()).apply {
            setCanceledOnTouchOutside(true)
            setOnShowListener(BottomSheetShowListener(this))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // binding stays nullable; the other methods reach views through ?. so they do nothing
        // while no view exists.
        binding = DialogCyriLinSwitchBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onResume() {
        super.onResume()
        // 页面恢复时，若有待连接设备则继续执行连接流程
        pendingDevice?.let {
            // The device is cleared before the call. A device that a failing check stores again is
            // dropped (one retry); one queued behind a disconnect stays for ScanStateCollector.
            pendingDevice = null
            connectToDevice(it)
            if (connectingMac != it.mac) pendingDevice = null
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化 RecyclerView
        binding?.recyclerView?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = deviceAdapter
        }
        // 加载数据
        updateDeviceList()
        // 初始化关闭弹窗按钮
        binding?.closeButton?.setOnClickListener { dismiss() }
        // Both coroutines run in the fragment's lifecycleScope, so they are cancelled when the
        // fragment is destroyed, not when its view is.
        lifecycleScope.launch { initListener() }
        lifecycleScope.launch { SwitchStateCollectorCoroutine(this@CyriLinSwitchFragment).run() }
        // Observed with viewLifecycleOwner, so the observer is removed in onDestroyView and added
        // again if the view is recreated.
        CyriLinDeviceInfo.viewModel.deviceName
            .observe(viewLifecycleOwner, Observer(DeviceNameChangeHandler(this)))
        // Reads the connection state once; the button changes again only when updateConnectButton
        // is called again.
        updateConnectButton()
    }

    fun hasPendingDevice(): Boolean = pendingDevice != null

    // 连接到指定设备
    private fun connectToDevice(entity: CyriLinDeviceInfoEntity) {
        // The checks form an else-if chain, so only the first failing one among permission,
        // Bluetooth and GPS shows a prompt; any failure leaves isReady false.
        var isReady = true
        // 检查定位与蓝牙权限
        if (!EvernoteUtils.hasNearbyPermission()) {
            isReady = false
            if (requireActivity().shouldShowPermissionRationale()) {
                requireActivity().showPermissionDialogWithCallbacks(null) {
                }
            } else {
                // Below Android 12 the location permission is requested directly; from Android 12
                // on, the same dialog as the rationale path is shown.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    PermissionHelper.getInstance().request(Permission.LOCATION, requireActivity())
                } else {
                    requireActivity().showPermissionDialogWithCallbacks(null) {
                    }
                }
            }
        }
        // 检查蓝牙开关状态
        else if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled) {
            // A missing adapter is handled the same way as Bluetooth being off.
            isReady = false
            BluetoothDialogHelper.createBluetoothDialog(requireActivity(), false, null) {
            }.show()
        }
        // 定位功能不可用且 GPS 未开启时，弹窗引导开启 GPS
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !AccountUtils.features().checkFeatureAccess(
                FeatureGate.FeatureType.LOCATION,
                AccountUtils.accountManager().getAccount(),
            ) &&
            !EvernoteUtils.isGpsEnabled
        ) {
            // Reached only on API 23 and up, when the LOCATION feature check fails and GPS is off.
            isReady = false
            // 显示引导开启 GPS 自定义对话框
            val dialogView =
                LayoutInflater.from(context).inflate(R.layout.cyrilin_enable_gps_dialog, null, false)
            val dialog =
                ENAlertDialogBuilder(context)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create()
            // 点击开启按钮跳转系统设置开启 GPS
            dialogView.findViewById<TextView>(R.id.everscan_open_gps_tv).setOnClickListener {
                dialog.dismiss()
                // Opening system settings pauses the fragment; when it resumes, onResume retries
                // the device stored below.
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            dialogView.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
        // 未准备就绪时暂存设备并中断连接
        if (!isReady) {
            // Kept for onResume, which calls connectToDevice again once the user comes back from a
            // prompt or a settings screen.
            pendingDevice = entity
            return
        }
        // 连接前保证断开当前连接
        val component = MarkerStatusControllerComponent
        // The state is read once; a click made while any device is connecting is dropped without
        // being stored as pending.
        val currentState = component.markerStateFlow.value
        // 如果正在连接，中断本次连接操作
        if (currentState is BleConnectionState.Connecting) {
            return
        }
        // 如果已经连接，断开当前连接
        if (currentState is BleConnectionState.Connected ||
            currentState is BleConnectionState.ReadyToTalk
        ) {
            // The cast holds because the enclosing check admits only Connected and ReadyToTalk.
            // After the disconnect the method still goes on to directConnect, and it keeps the
            // entity as pendingDevice, which onResume retains because connectingMac then matches.
            val currentMac =
                if (currentState is BleConnectionState.Connected) {
                    currentState.bleDevice.mac
                } else {
                    (currentState as BleConnectionState.ReadyToTalk).bleDevice.mac
                }
            // 断开当前连接
            MarkerBleManager.disconnectByMac(currentMac)
            // 暂存目标设备
            pendingDevice = entity
        }
        // 记录正在连接的设备 MAC，用于过滤连接状态结果
        connectingMac = entity.mac
        // 直接连接目标设备
        component.directConnect(entity.mac)
    }

    internal fun updateConnectButton() {
        val component = MarkerStatusControllerComponent
        // While any connect is in progress, the button is disabled, dimmed to half opacity and
        // loses its listener; otherwise a click only dismisses the dialog.
        val isConnecting = component.markerStateFlow.value is BleConnectionState.Connecting
        binding?.connectButton?.isEnabled = !isConnecting
        binding?.connectButton?.alpha = if (isConnecting) 0.5f else 1.0f
        if (isConnecting) {
            binding?.connectButton?.setOnClickListener(null)
        } else {
            binding?.connectButton?.setOnClickListener {
                dismiss()
            }
        }
    }

    // 刷新设备列表
    internal fun updateDeviceList() {
        // An empty cache closes the dialog; dismissAllowingStateLoss lets this happen even after
        // the fragment's state has been saved.
        val devices = BleDeviceCache.getDeviceList()
        if (devices.isEmpty()) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "【CyriLin】【BLE】 deviceList is empty ")
            }
            this@CyriLinSwitchFragment.dismissAllowingStateLoss()
            return
        }
        // adjustPeekHeight runs after the rows are submitted, so the sheet height follows the new
        // content.
        deviceAdapter.submitDevices(devices)
        // 数据加载后，重新调整弹窗高度
        (this@CyriLinSwitchFragment.dialog as? FixHeightBottomSheetDialog)?.adjustPeekHeight()
    }

    // 设备列表适配器
    class DeviceAdapter(
        private val connectClick: (CyriLinDeviceInfoEntity) -> Unit,
        private val unbindClick: (CyriLinDeviceInfoEntity) -> Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Private copy filled by submitDevices, so later changes to the caller's list do not reach
         * the adapter.
         */
        private val devices = mutableListOf<CyriLinDeviceInfoEntity>()

        @SuppressLint("NotifyDataSetChanged")
        fun submitDevices(newDevices: List<CyriLinDeviceInfoEntity>) {
            // The whole list is replaced and every row is rebound; because bind reads the
            // connection state, resubmitting also refreshes each row's status views.
            devices.clear()
            devices.addAll(newDevices)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = devices.size

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_ever_marker_device,
                    parent,
                    false,
                )
            return DeviceViewHolder(view, connectClick, unbindClick)
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
        ) {
            // The cast holds because onCreateViewHolder creates only DeviceViewHolder instances.
            val deviceHolder = holder as DeviceViewHolder
            deviceHolder.bind(devices[position])
        }

        class DeviceViewHolder(
            view: View,
            private val connectClick: (CyriLinDeviceInfoEntity) -> Unit,
            private val unbindClick: (CyriLinDeviceInfoEntity) -> Unit,
        ) : RecyclerView.ViewHolder(view) {
            // 连接中动画
            private val connectingAnimation =
                RotateAnimation(
                    0f,
                    360f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f,
                ).apply {
                    // One full turn every 1000 ms around the view's centre, repeated until
                    // clearAnimation runs in the next bind.
                    setDuration(1000)
                    repeatCount = Animation.INFINITE
                }

            @SuppressLint("SetTextI18n")
            fun bind(device: CyriLinDeviceInfoEntity) {
                itemView.findViewById<TextView>(R.id.tv_device_name).text =
                    device.nonEmptyName
                itemView.findViewById<TextView>(R.id.tv_mac_address).text =
                    "MAC:" + device.displayMac
                itemView.findViewById<TextView>(R.id.tv_unbind).setOnClickListener {
                    unbindClick.invoke(device)
                }

                // 状态文本和点击事件视图
                val tvStatusConnected =
                    itemView.findViewById<TextView>(R.id.tv_status_connected)
                val tvActionReconnect =
                    itemView.findViewById<TextView>(R.id.tv_action_reconnect)
                val ivConnecting = itemView.findViewById<View>(R.id.iv_connecting)
                val tvStatusConnecting =
                    itemView.findViewById<TextView>(R.id.tv_status_connecting)

                // 重置动画和按钮状态
                ivConnecting.clearAnimation()
                // Holders are recycled, so the animation, enabled state and alpha left by an
                // earlier Connecting row are reset before the state sets them again; states not
                // matched below leave visibility unchanged.
                tvActionReconnect.isEnabled = true
                tvActionReconnect.alpha = 1.0f

                // 根据当前连接状态更新视图
                when (val component = MarkerStatusControllerComponent.markerStateFlow.value) {
                    is BleConnectionState.Disconnected -> {
                        tvActionReconnect.visibility = View.VISIBLE
                        tvStatusConnected.visibility = View.GONE
                        ivConnecting.visibility = View.GONE
                        tvStatusConnecting.visibility = View.GONE
                        tvActionReconnect.setOnClickListener {
                            connectClick.invoke(device)
                        }
                    }
                    is BleConnectionState.Connecting -> {
                        // Example: with state Connecting for "AA", row "AA" shows the spinner and
                        // connecting text with reconnect hidden, while row "BB" shows reconnect at
                        // half opacity with no listener, so tapping it does nothing.
                        val isThisDevice = component.macAddress == device.mac
                        tvStatusConnected.visibility = View.GONE
                        tvActionReconnect.isEnabled = !isThisDevice
                        tvActionReconnect.alpha = if (isThisDevice) 1.0f else 0.5f
                        tvActionReconnect.visibility = if (!isThisDevice) View.VISIBLE else View.GONE
                        ivConnecting.visibility = if (isThisDevice) View.VISIBLE else View.GONE
                        tvStatusConnecting.visibility = if (isThisDevice) View.VISIBLE else View.GONE
                        if (isThisDevice) {
                            ivConnecting.startAnimation(connectingAnimation)
                        }
                        tvActionReconnect.setOnClickListener(null)
                    }
                    is BleConnectionState.Connected, is BleConnectionState.ReadyToTalk -> {
                        // Only the connected device's row shows the connected label; every other
                        // row offers reconnect, which goes through connectToDevice and disconnects
                        // the current device first.
                        val isThisDevice =
                            if (component is BleConnectionState.Connected) {
                                component.bleDevice.mac == device.mac
                            } else {
                                (component as BleConnectionState.ReadyToTalk).bleDevice.mac == device.mac
                            }
                        tvStatusConnected.visibility = if (isThisDevice) View.VISIBLE else View.GONE
                        tvActionReconnect.visibility = if (!isThisDevice) View.VISIBLE else View.GONE
                        ivConnecting.visibility = View.GONE
                        tvStatusConnecting.visibility = View.GONE
                        tvActionReconnect.setOnClickListener {
                            connectClick.invoke(device)
                        }
                    }
                    else -> Unit
                }
            }

            /**
             * The companion can reach the holder's private connectClick because it belongs to the
             * same class.
             */
            companion object {
                /** What the row's reconnect button does (its own listener): connects this device. */
                @JvmStatic
                fun onDeviceClick(holder: DeviceViewHolder, device: CyriLinDeviceInfoEntity, view: View) {
                    holder.connectClick.invoke(device)
                }
            }
        }
    }
}
