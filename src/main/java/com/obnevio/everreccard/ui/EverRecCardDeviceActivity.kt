/*
 * Shows one paired recording card (connection status, battery, model, firmware and storage) and
 * lets the user connect or unbind it. onCreate wires the buttons, starts the connection dialog
 * handler, and while the screen is at least started collects the manager's device, battery,
 * firmware, capacity and connection-state streams into the bind and update methods. When nothing
 * is connected, it first shows the device saved in account preferences as disconnected and may
 * connect to it automatically. Manual connect, retry and auto-connect all go through
 * checkBluetoothReady, which asks for permissions or shows the Bluetooth or GPS dialogs built in
 * buildDialog and returns false until everything is ready. The device field, set only by
 * bindDevice, is what connect, retry and unbind act on.
 */
package com.obnevio.everreccard.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.clj.fastble.utils.EvernoteUtils
import com.clj.fastble.utils.EvernoteUtils.shouldShowPermissionRationale
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialogLight
import com.evernote.Evernote
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.databinding.ActivityEverreccardDeviceBinding
import com.obnevio.everheadset.helper.ActionClickListener
import com.obnevio.everheadset.helper.DialogDismissListener
import com.obnevio.everheadset.ui.ConfirmActionListener
import com.obnevio.calrazo.ui.CalraZoDialogClickListener
import com.obnevio.everreccard.helper.EverRecCardConnectionDialogHandler
import com.obnevio.everreccard.manager.ConnectionState
import com.obnevio.everreccard.manager.EverRecCardDevice
import com.obnevio.everreccard.manager.EverRecCardManager
import com.obnevio.everreccard.manager.ResumeOffsetManager
import com.obnevio.everreccard.protocol.BatteryResponse
import com.obnevio.everreccard.protocol.CapacityResponse
import com.obnevio.utils.AccountPrefs
import com.obnevio.utils.ActivityUtils
import interceptor.AppEventBusHolder
import fragmentdialog.showLoading
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class EverRecCardDeviceActivity : EvernoteActivity() {

    private lateinit var binding: ActivityEverreccardDeviceBinding
    /**
     * Null until bindDevice runs; connect, retry and unbind all do nothing or fail early while it
     * is null.
     */
    private var device: EverRecCardDevice? = null
    /**
     * Created in onCreate and released in onDestroy, so it lives no longer than this screen.
     */
    private var connectionDialogHandler: EverRecCardConnectionDialogHandler? = null

    /**
     * Resolved on first use, which happens during onCreate when the connection state is read. If
     * the manager singleton was never initialised, that read throws IllegalStateException and the
     * screen fails to open.
     */
    internal val manager: EverRecCardManager by lazy {
        EverRecCardManager.getInstance()
            ?: throw IllegalStateException("EverRecCardManager 未初始化，请先在 Application.onCreate() 中调用 EverRecCardManager.init(context)")
    }

    companion object {
        /** Read by DeviceDismissListener / DeviceDismissAltListener; it carries no state. */
        @JvmField
        val staticInt = 0

        @JvmStatic
        fun start(context: Context) {
            // Carries no extras. The screen gets its device either from the manager or from the
            // saved preference read in onCreate.
            val intent = Intent(context, EverRecCardDeviceActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEverreccardDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ActivityUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.rec_card_bg), 0)

        // 设置点击事件
        binding.btnUnbind.setOnClickListener { onUnbindClick(it) }
        binding.btnConnect.setOnClickListener { onConnectClick(it) }

        // 点击设备信息和存储空间卡片时重新获取设备信息
        binding.btnDeviceInfo.setOnClickListener {
            // Each tap starts its own request sequence, which can take up to about five seconds.
            // Taps in quick succession run overlapping sequences in this screen's scope.
            lifecycleScope.launch {
                waitForDeviceInfo()
            }
        }
        binding.btnStorage.setOnClickListener {
            lifecycleScope.launch {
                waitForDeviceInfo()
            }
        }

        // 初始化弹窗处理器
        connectionDialogHandler = EverRecCardConnectionDialogHandler(this, supportFragmentManager).apply {
            // 连接失败弹窗：重试时重新连接当前设备（retryConnection）
            dialogCallback = ConnectionErrorDialogHandler(this@EverRecCardDeviceActivity)
            // 开始监听
            startObserving()
        }

        lifecycleScope.launch {
            // The five collectors are cancelled when the screen stops and restarted when it starts
            // again, so the views are updated only while visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    manager.deviceLiveData.collectLatest {
                        // A null device is ignored, so the views keep whatever the saved device or
                        // an earlier emission put there.
                        it?.let { device -> bindDevice(device) }
                    }
                }
                launch {
                    manager.batteryLiveData.collectLatest {
                        it?.let { response -> updateBattery(response) }
                    }
                }
                launch {
                    manager.firmwareLiveData.collectLatest {
                        // A missing firmware value is shown as the "--" placeholder, the same text
                        // the connection-state resets use.
                        updateFirmwareVersion(it ?: "--")
                    }
                }
                launch {
                    manager.capacityLiveData.collectLatest {
                        // Null is passed through on purpose, so updateStorageInfo shows its
                        // "unknown" texts.
                        updateStorageInfo(it)
                    }
                }
                launch {
                    manager.connectionStateLiveData.collectLatest {
                        updateConnectionState(it)
                    }
                }
            }
        }

        // 初始化连接状态
        val currentConnectionState = manager.connectionStateLiveData.value
        // The state is read once, synchronously, to pick the start-up path. Later changes arrive
        // through the collectors above.
        if (currentConnectionState is ConnectionState.Connected) {
            // 已连接状态，直接使用当前状态，不重复加载
            GalleryUtils.logEverRecCardDebug("EverRecCardDeviceActivity: 当前已连接，跳过本地加载")
        } else {
            // 非已连接状态，先尝试加载本地保存的设备信息
            val savedDevice = try {
                // The stored object is cast to SavedDevice. Any exception, including a failed
                // cast, is logged and treated as having no saved device.
                AccountPrefs.getSerializable(
                    Evernote.getAppContext(),
                    "everreccard_last_device"
                ) as ResumeOffsetManager.SavedDevice?
            } catch (e: Exception) {
                GalleryUtils.logEverRecCardError("Preferences: 获取设备信息失败", e)
                null
            }

            if (savedDevice != null) {
                // 有本地设备信息，先显示为断开状态
                GalleryUtils.logEverRecCardInfo("EverRecCardDeviceActivity: 加载本地设备 - name=${savedDevice.name}, address=${savedDevice.address}")
                val loadedDevice = savedDevice.toDevice()
                // Stores the device so that the connect button and retry have something to act on
                // even before the manager reports one.
                bindDevice(loadedDevice)
                updateConnectionState(ConnectionState.Disconnected) // 初始为断开状态

                // 如果蓝牙已准备好且状态是 Disconnected 或 Error，自动重新连接
                if (checkBluetoothReady() &&
                    (currentConnectionState is ConnectionState.Disconnected || currentConnectionState is ConnectionState.Error)) {
                    // userTriggered is false here, unlike the button and retry paths, so the
                    // manager can tell this automatic attempt apart.
                    manager.connect(loadedDevice, userTriggered = false,
                        reason = "设备页可见了, 自动连接")
                }
            } else {
                // 没有本地设备信息，显示默认状态
                GalleryUtils.logEverRecCardDebug("EverRecCardDeviceActivity: 无本地设备信息")
                // Mirrors the battery reset done for the non-connected states, but leaves the
                // storage and status views at their layout defaults.
                binding.tvBatteryLevel.text = "--"
                binding.tvBatteryPercent.visibility = View.VISIBLE
                binding.tvBatteryLevel.setTextSize(24f)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 停止监听并清理资源
        connectionDialogHandler?.stopObserving()
        connectionDialogHandler = null
    }

    /** 连接失败弹窗的重试：蓝牙就绪时重新连接当前设备 */
    internal fun retryConnection() {
        val currentDevice = device
        // Only the current device is retried. If no device was ever bound, or Bluetooth is not
        // ready, the retry does nothing apart from the readiness dialogs.
        if (currentDevice != null && checkBluetoothReady()) {
            manager.connect(currentDevice, userTriggered = true,
                reason = "EverRecCardDeviceActivity.connectError.retry")
        }
    }

    /**
     * 点击解绑按钮
     */
    fun onUnbindClick(view: View) {
        // 检查连接中/扫描中/有未完成操作时，提示不可解绑
        val isConnecting = manager.isConnecting
        val isScanning = manager.isScanning
        val hasPendingOps = manager.pendingOps.isNotEmpty()

        // Any one of the three conditions blocks unbinding; the user only gets an information
        // dialog and no request is sent.
        if (isConnecting || isScanning || hasPendingOps) {
            // 显示不可解绑的提示
            ENAlertDialogBuilder(this)
                .setCancelable(true)
                .setTitle(R.string.everreccard_unbind_not_available_title)
                .setMessage(R.string.everreccard_unbind_not_available_message)
                .setPositiveButton(R.string.everreccard_unbind_not_available_confirm) { dialog, _ -> dialog.dismiss() }
                .show()
            return
        }

        // Only picks which title, message and confirm text to show; unbinding itself runs the same
        // way whether connected or not.
        val isConnected = manager.isConnected()

        // 显示解绑确认弹窗
        ENAlertDialogBuilder(this)
            .setCancelable(true)
            .setTitle(if (isConnected) R.string.everreccard_unbind_connected_title else R.string.everreccard_unbind_disconnected_title)
            .setMessage(if (isConnected) R.string.everreccard_unbind_connected_message else R.string.everreccard_unbind_disconnected_message)
            .setPositiveButton(if (isConnected) R.string.everreccard_unbind_connected_confirm else R.string.everreccard_unbind_disconnected_confirm) { dialog, which ->
                unbindDevice(dialog, which)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * 执行解绑操作
     */
    private fun unbindDevice(dialog: DialogInterface, which: Int) {
        // The confirmation dialog is closed before validation, so an early return below leaves no
        // dialog on screen.
        dialog.dismiss()

        // 获取设备地址
        val address = device?.address
        // Both null (no bound device) and an empty address end here with a toast, before the
        // loading indicator is shown.
        if (address.isNullOrEmpty()) {
            GalleryUtils.logEverRecCardInfo("EverRecCardDeviceActivity: 设备地址为空，无法解绑")
            ToastUtils.show(getString(R.string.everreccard_device_info_error), Toast.LENGTH_LONG)
            return
        }

        // 显示加载状态
        showLoading(false, null)

        // 记录日志
        GalleryUtils.logEverRecCardInfo("EverRecCardDeviceActivity: 开始解绑设备 - address=$address")

        // 创建响应处理器
        val handler = UnbindResponseHandler(this)

        // 验证penid
        if (address.contains("penId")) {
            // Reports failure through the same handler as a server error and sends no request.
            handler.onFailure(404, Evernote.getInstance().getString(R.string.generic_communications_error))
            return
        }

        // 构建请求参数
        val params = JSONObject().apply {
            // The device address is sent as the equipment id.
            put("equipmentId", address)
        }

        // 发送解绑请求
        val request = AppEventBusHolder.getInstance().newRequest()
        val url = StringBuilder()
        var serviceUrl = ""
        // The service URL lookup is skipped on tablets, and a failing lookup is only printed, so
        // in both cases the path is appended to the initial value.
        if (!DisplayUtils.isTablet(Evernote.getAppContext())) {
            try {
                serviceUrl = AccountUtils.accountManager().getAccount().info().serviceUrl
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        url.append(serviceUrl).append("/third/equipment/unbindEquipment")
        request.url(url.toString())

        var authToken = ""
        // Same tablet check and error handling as the URL lookup above, applied to the token sent
        // in the auth header.
        if (!DisplayUtils.isTablet(Evernote.getAppContext())) {
            try {
                authToken = AccountUtils.accountManager().getAccount().info().authToken
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        request.addHeader("auth", authToken)
        request.body(params.toString())
        // The result arrives asynchronously in UnbindResponseHandler, which is expected to end the
        // loading state started above.
        request.execute(handler)
    }

    /**
     * 点击连接按钮
     */
    fun onConnectClick(view: View) {
        val currentState = manager.connectionStateLiveData.value
        // Taps are ignored while connected or connecting, so a second tap cannot start a parallel
        // attempt.
        if (currentState is ConnectionState.Connected || currentState is ConnectionState.Connecting) {
            GalleryUtils.logEverRecCardInfo("EverRecCardDeviceActivity 当前连接状态:${currentState::class.java.simpleName}，skip点击layoutStatus")
            return
        }
        // If readiness fails, any needed permission or settings dialog has already been shown, and
        // the user must tap again after fixing it.
        if (!checkBluetoothReady()) return
        val currentDevice = device ?: return
        manager.connect(currentDevice, userTriggered = true,
            reason = "EverRecCardDeviceActivity.clickConnect")
    }

    /**
     * 绑定设备信息
     */
    private fun bindDevice(device: EverRecCardDevice) {
        // This is the only place the device field is written. Both the collector and the start-up
        // path use it.
        this.device = device

        binding.apply {
            tvDeviceName.setText(R.string.everreccard_name)
            tvMacAddress.text = getString(R.string.everreccard_mac_address, device.address)

            // 设备型号使用 deviceNameLiveData 的数据，没有时显示默认值
            tvModel.text = manager.deviceNameLiveData.value ?: "--"

            // 初始化固件版本和存储空间
            updateFirmwareVersion(manager.firmwareLiveData.value ?: "--")
            updateStorageInfo(manager.capacityLiveData.value)
        }
    }

    /**
     * 更新电池电量显示
     */
    internal fun updateBattery(response: BatteryResponse) {
        binding.apply {
            // While charging, the level view shows a word at 16sp and the percent sign is hidden.
            // Otherwise it shows the raw cbc number at 24sp with the sign visible.
            if (response.isCharging()) {
                // 充电中状态：显示为字符串，不显示百分号
                GalleryUtils.logEverRecCardDebug("EverRecCardDeviceActivity: 更新电池电量 - 充电中")
                tvBatteryLevel.setText(R.string.everreccard_battery_charging)
                tvBatteryLevel.textSize = 16f
                tvBatteryPercent.visibility = View.GONE
            } else {
                // 正常电量状态：显示数字和百分号
                GalleryUtils.logEverRecCardDebug("EverRecCardDeviceActivity: 更新电池电量 - ${response.cbc}%")
                tvBatteryLevel.text = response.cbc.toString()
                tvBatteryLevel.textSize = 24f
                tvBatteryPercent.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 更新连接状态
     */
    private fun updateConnectionState(state: ConnectionState) {
        GalleryUtils.logEverRecCardDebug("EverRecCardDeviceActivity: 更新连接状态 - ${state::class.java.simpleName}")
        binding.apply {
            // Every state except Connected also resets battery, model and firmware to "--" and
            // restores the 24sp size and percent sign. Storage is left unchanged in all four
            // states.
            when (state) {
                is ConnectionState.Connected -> {
                    tvConnectionStatus.text = getString(R.string.everreccard_status_connected)
                    GalleryUtils.setTextColorRes(tvConnectionStatus, R.color.yxcommon_day_00bf66)
                    // The status dot appears only for Connected and Disconnected; Connecting shows
                    // the spinner instead, and Error shows neither.
                    viewStatusDot.setBackgroundResource(R.drawable.bg_status_dot_connected)
                    viewStatusDot.visibility = View.VISIBLE
                    ivStatusLoading.visibility = View.GONE
                }
                is ConnectionState.Connecting -> {
                    tvConnectionStatus.text = getString(R.string.everreccard_status_connecting)
                    GalleryUtils.setTextColorRes(tvConnectionStatus, R.color.c_707080)
                    viewStatusDot.visibility = View.GONE
                    ivStatusLoading.visibility = View.VISIBLE
                    // 连接中时重置值
                    tvBatteryLevel.text = "--"
                    tvBatteryPercent.visibility = View.VISIBLE
                    tvBatteryLevel.textSize = 24f
                    tvModel.text = "--"
                    tvFirmwareVersion.text = "--"
                }
                is ConnectionState.Disconnected -> {
                    tvConnectionStatus.text = getString(R.string.everreccard_status_disconnected)
                    GalleryUtils.setTextColorRes(tvConnectionStatus, R.color.c_707080)
                    viewStatusDot.setBackgroundResource(R.drawable.bg_status_dot_disconnected)
                    viewStatusDot.visibility = View.VISIBLE
                    ivStatusLoading.visibility = View.GONE
                    // 断开连接时重置值
                    tvBatteryLevel.text = "--"
                    tvBatteryPercent.visibility = View.VISIBLE
                    tvBatteryLevel.textSize = 24f
                    tvModel.text = "--"
                    tvFirmwareVersion.text = "--"
                }
                is ConnectionState.Error -> {
                    tvConnectionStatus.text = getString(R.string.everreccard_status_error)
                    GalleryUtils.setTextColorRes(tvConnectionStatus, R.color.c_707080)
                    viewStatusDot.visibility = View.GONE
                    ivStatusLoading.visibility = View.GONE
                    // 出错时重置值
                    tvBatteryLevel.text = "--"
                    tvBatteryPercent.visibility = View.VISIBLE
                    tvBatteryLevel.textSize = 24f
                    tvModel.text = "--"
                    tvFirmwareVersion.text = "--"
                }
            }
        }
    }

    /**
     * 更新固件版本
     */
    @SuppressLint("SetTextI18n")
    private fun updateFirmwareVersion(firmware: String) {
        GalleryUtils.logEverRecCardDebug("EverRecCardDeviceActivity: 更新固件版本 - $firmware")
        binding.tvFirmwareVersion.text = firmware
    }

    /**
     * 更新存储信息
     */
    @SuppressLint("SetTextI18n")
    private fun updateStorageInfo(capacity: CapacityResponse?) {
        // Both branches set the same three views, so old storage values never stay on screen.
        capacity?.let { response ->
            GalleryUtils.logEverRecCardDebug("EverRecCardDeviceActivity: 更新存储信息 - 总空间: ${response.totalSpace}KB, 剩余: ${response.residueSpace}KB, 已用: ${response.getUsedSpace()}KB")

            val usedPercentage = response.getUsedPercentage()
            val usedSpaceFormatted = formatSize(response.getUsedSpace())
            val totalSpaceFormatted = formatSize(response.totalSpace)

            // 计算显示用的百分比：如果已用空间大于0，则至少显示0.01
            val displayPercentage = if (response.getUsedSpace() > 0) {
                usedPercentage.coerceAtLeast(0.01f)
            } else {
                usedPercentage
            }

            binding.tvStorageUsed.text = getString(R.string.everreccard_storage_used, displayPercentage)
            binding.tvStorageValue.text = "$usedSpaceFormatted/$totalSpaceFormatted"
            // The integer part is clamped to 0..100, so a value such as 150.0 fills the bar
            // completely and a negative value leaves it empty.
            binding.storageProgress.progress = usedPercentage.toInt().coerceIn(0, 100)
        } ?: run {
            // 没有数据时，显示默认值
            binding.tvStorageUsed.text = getString(R.string.everreccard_storage_used_unknown)
            binding.tvStorageValue.text = "--/--"
            binding.storageProgress.progress = 0
        }
    }

    /**
     * Total wait in the worst case is 400 ms for the four staggered requests, 2000 ms, up to 400
     * ms for re-requests and 2200 ms, 5000 ms in all, before the error dialog is shown.
     */
    internal suspend fun waitForDeviceInfo() {
        // 第一次请求：依次请求4个数据
        manager.requestBattery()
        // The 100 ms gaps space out the four requests rather than sending them back to back.
        delay(100)
        manager.requestCapacity()
        delay(100)
        manager.requestFirmware()
        delay(100)
        manager.requestDeviceName()
        delay(100)

        if (isAllInfoReady()) {
            GalleryUtils.logEverRecCardInfo("EverRecCardDeviceActivity: 所有设备信息已获取完成（第一次请求后）")
            return
        }

        // 等待2秒后检查
        delay(2000)
        if (isAllInfoReady()) {
            GalleryUtils.logEverRecCardInfo("EverRecCardDeviceActivity: 所有设备信息已获取完成（2秒后检查）")
            return
        }

        GalleryUtils.logEverRecCardInfo("EverRecCardDeviceActivity: 2秒后仍有信息缺失，再次请求missing的数据")
        // 第二次请求：只请求缺失的数据
        if (!hasDeviceInfo()) {
            delay(100)
            manager.requestBattery()
        }
        if (!hasDeviceName()) {
            delay(100)
            manager.requestDeviceName()
        }
        if (!hasCapacityInfo()) {
            delay(100)
            manager.requestCapacity()
        }
        if (!hasFirmwareVersion()) {
            delay(100)
            manager.requestFirmware()
        }

        // 再次等待后检查
        delay(2 * 100 + 2000L)
        if (!isAllInfoReady()) {
            GalleryUtils.logEverRecCardError("EverRecCardDeviceActivity: 5秒后仍有设备信息未获取到", null)
            // Dialogs must be shown on the main thread. The caller here already runs in
            // lifecycleScope, and this keeps it safe for other callers.
            withContext(Dispatchers.Main) {
                showDeviceInfoError()
            }
        } else {
            GalleryUtils.logEverRecCardInfo("EverRecCardDeviceActivity: 所有设备信息已获取完成（5秒后检查）")
        }
    }

    /**
     * 检查电池信息是否已获取
     */
    private fun hasDeviceInfo() = manager.batteryLiveData.value != null

    /**
     * 检查设备型号是否已获取
     */
    private fun hasDeviceName(): Boolean {
        val deviceName = manager.deviceNameLiveData.value
        return !deviceName.isNullOrEmpty()
    }

    /**
     * 检查容量信息是否已获取
     */
    private fun hasCapacityInfo() = manager.capacityLiveData.value?.totalSpace?.let { it > 0 } == true

    /**
     * 检查固件版本是否已获取
     */
    private fun hasFirmwareVersion() = manager.firmwareLiveData.value?.let { it.isNotEmpty() && it != "--" } == true

    /**
     * 检查所有信息是否已获取完成
     */
    private fun isAllInfoReady(): Boolean {
        return hasDeviceInfo() && hasDeviceName() && hasCapacityInfo() && hasFirmwareVersion()
    }

    /**
     * 显示设备信息错误提示
     */
    private fun showDeviceInfoError() {
        // Not cancelable, so the user has to press OK to dismiss it.
        ENAlertDialogBuilder(this)
            .setCancelable(false)
            .setMessage(R.string.give_up_register_fail_msg) // 使用现有的错误提示文本
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    override fun buildDialog(dialogId: Int): Dialog? {
        return when (dialogId) {
            // Shown by checkBluetoothReady when there is no Bluetooth adapter or it is turned off.
            // The settings button is handled by CalraZoDialogClickListener.
            7276 -> {
                // 使用 force_light 样式构建蓝牙开启对话框
                ENAlertDialogBuilder(this, R.style.ThemeOverlay_Evernote_Dialog_Alert_Marker)
                    .setView(R.layout.cyrilin_open_ble_force_light_text)
                    .setPositiveButton(R.string.settings, CalraZoDialogClickListener(this, 1))
                    .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .create()
            }
            7280 -> {
                // 构建开启定位对话框
                val gpsDialogView = LayoutInflater.from(this).inflate(R.layout.cyrilin_enable_gps_dialog, null, false)
                // The dialog is created before the listeners are attached because both listeners
                // need a reference to it.
                val dialog = ENAlertDialogBuilder(this)
                    .setView(gpsDialogView)
                    .setCancelable(true)
                    .create()

                gpsDialogView.findViewById<TextView>(R.id.everscan_open_gps_tv).setOnClickListener(
                    ActionClickListener(dialog, this, 3)
                )
                gpsDialogView.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener(
                    DialogDismissListener(dialog, 2)
                )

                dialog
            }
            else -> super.buildDialog(dialogId)
        }
    }

    /**
     * 检查蓝牙是否准备好
     */
    fun checkBluetoothReady(): Boolean {
        // Returns true only when the nearby permission is granted, a Bluetooth adapter exists and
        // is enabled, and checkLocationPermission passes. Every other branch shows a dialog or
        // starts a permission request and returns false at once, without waiting for the user.
        val permissionGranted = if (!EvernoteUtils.hasNearbyPermission()) {
            // 检查是否需要显示权限理由
            if (shouldShowPermissionRationale()) {
                showPermissionDialogLight()
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                PermissionHelper.getInstance().requestPermission(
                    Permission.LOCATION,
                    this
                )
            } else {
                EvernoteUtils.requestNearbyPermission(this)
            }
            false
        } else {
            // 检查蓝牙是否已开启
            if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled) {
                betterShowDialog(7276)
                false
            } else {
                checkLocationPermission()
            }
        }
        return permissionGranted
    }

    /**
     * 检查位置权限
     */
    private fun checkLocationPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Fails only when both checks fail: no location feature access for the account and GPS
            // turned off. Either one being true is enough to pass.
            if (!AccountUtils
                    .features()
                    .checkFeatureAccess(FeatureGate.FeatureType.LOCATION, account) && !EvernoteUtils.isGpsEnabled
            ) {
                betterShowDialog(7280)
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // On denial, Android versions before 12 offer to open settings, and later versions show
        // the permission dialog. On a grant, only the location check is re-run; its result is not
        // used to resume a connection.
        if (EvernoteUtils.isPermissionDenied(permissions, grantResults)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                AlertDialog.Builder(this)
                    .setMessage(R.string.cyrilin_location_goto_setting)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, ConfirmActionListener(this, 2))
                    .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .create()
                    .show()
            } else {
                showPermissionDialogLight()
            }
        } else {
            checkLocationPermission()
        }
    }

    /**
     * 格式化大小
     */
    private fun formatSize(size: Long): String {
        // Input is in KB, as the storage log shows, and the thresholds are decimal. For example,
        // 999 gives "999KB", 1500 gives "1.50MB" and 2500000 gives "2.50GB".
        return when {
            size < 1000 -> "${size}KB"
            size < 1000_000 -> {
                val kb = size.toDouble() / 1000.0
                "%.2f".format(kb) + "MB"
            }
            else -> {
                val mb = size.toDouble() / 1000000.0
                "%.2f".format(mb) + "GB"
            }
        }
    }
}
