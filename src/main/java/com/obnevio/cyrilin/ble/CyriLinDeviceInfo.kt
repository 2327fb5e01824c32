/*
 * Keeps the app's copy of a connected CyriLin marker's settings and offers suspend calls that read
 * and write them over BLE. Each getter sends a request through the injected MarkerCommandApi. On
 * success it posts the value to the shared VM LiveData, and for most settings also to
 * BleDeviceCache. Each setter posts only after a successful reply and returns that success flag,
 * or false when the reply is null. The firmware upgrade downloads a package through the
 * repository, sends its bytes for a version check and then transfers the file, checking the
 * connection between steps. Three shared flows carry hand-mode changes, upgrade results and
 * reconnect requests to any collector.
 */
package com.obnevio.cyrilin.ble

import android.app.Application
import android.graphics.Color
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.ViewModelLocator
import com.evernote.android.edam.EdamEncoder
import com.google.gson.annotations.SerializedName
import com.obnevio.R
import com.obnevio.cyrilin.ble.model.req.GetPauseTimeReq
import com.obnevio.cyrilin.ble.model.req.SetPauseTimeReq
import com.obnevio.cyrilin.ble.protocol.CommandType
import com.obnevio.cyrilin.note.model.CyriLinExtractData
import com.obnevio.cyrilin.repository.CyriLinCommonRepository
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import com.obnevio.cyrilin.setting.MarkerColors
import cyrilin.model.BleConnectionState
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.ble.PenType
import app.ble.request.FactoryDataResetReq
import app.ble.request.FileTransferListener
import app.ble.request.GetColorsFromDeviceReq
import app.ble.request.GetDeviceFirmwareVersionReq
import app.ble.request.GetDeviceIgnorePageSetReq
import app.ble.request.GetDeviceIsAutoScreenOnReq
import app.ble.request.GetDeviceNameReq
import app.ble.request.GetEnergySaverTimeReq
import app.ble.request.GetLRHandModeReq
import app.ble.request.GetMarkerIdReq
import app.ble.request.GetMarkerTypeReq
import app.ble.request.SetColorsToDeviceReq
import app.ble.request.SetDeviceIgnorePageSetReq
import app.ble.request.SetDeviceIsAutoScreenOnReq
import app.ble.request.SetDeviceNameReq
import app.ble.request.SetEnergySaverTimeReq
import app.ble.request.SetLRHandModeReq
import app.ble.request.SetUpgradeFileInfoReq
import app.ble.request.UpgradeFirmwareReq
import app.rpc.responses.UpgradeFirmwareRsp

/**
 * Being a KoinComponent lets the `by inject()` fields below resolve from Koin on first access
 * rather than at object creation.
 */
object CyriLinDeviceInfo : KoinComponent {

    /**
     * Resolved lazily, so Koin must already be started before any suspend call in this object
     * runs.
     */
    private val api: MarkerCommandApi by inject()

    private val repository: CyriLinCommonRepository by inject()

    /**
     * There is no replay, so a collector that subscribes late misses earlier values. The unbounded
     * extra buffer with DROP_OLDEST lets tryEmit succeed without suspending, so emitLeftHand can
     * be called from non-coroutine code.
     */
    private val leftHandChanges = MutableSharedFlow<Boolean>(
        replay = 0,
        extraBufferCapacity = Int.MAX_VALUE,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * 左右手模式变更通知
     */
    val leftHandFlow: SharedFlow<Boolean> = leftHandChanges.asSharedFlow()

    /**
     * Holds the last known marker values for the UI. Every field starts empty and is written with
     * postValue from coroutines, so observers get the new value later on the main thread, not at
     * the moment of the call.
     */
    class VM(application: Application) : AndroidViewModel(application) {
        val markerId = MutableLiveData<String>()
        val deviceName = MutableLiveData<String>()
        val firmwareVersion = MutableLiveData<String>()
        val markColors = MutableLiveData<List<Int>>()
        val leftHandMode = MutableLiveData<Boolean>()
        val energySaverTime = MutableLiveData<Long>()
        val autoScreenOn = MutableLiveData<Boolean>()
        val ignorePageSet = MutableLiveData<Boolean>()
        val pauseTime = MutableLiveData<Long>()
        val mac = MutableLiveData<String>()
        var penType = MutableLiveData<PenType>()
            private set

        // Clears every field to null, so observers must treat null as not yet read from the
        // marker. Because postValue is asynchronous, a value posted after this call still replaces
        // the null.
        fun reset() {
            markerId.postValue(null)
            deviceName.postValue(null)
            firmwareVersion.postValue(null)
            markColors.postValue(null)
            leftHandMode.postValue(null)
            energySaverTime.postValue(null)
            autoScreenOn.postValue(null)
            ignorePageSet.postValue(null)
            pauseTime.postValue(null)
            mac.postValue(null)
            penType.postValue(null)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "【CyriLin】【BLE】 reset CyriLinDeviceInfo to null")
            }
        }
    }

    @Keep
    class CyriLinUpGradeConfigBean {
        @SerializedName("version")
        var version: String? = null

        /**
         * The JSON key "package" is stored in downloadUrl.
         */
        @SerializedName("package")
        var downloadUrl: String? = null

        @SerializedName("md5")
        var md5: String? = null

        @SerializedName("fileSize")
        var fileSize: Int? = null

        override fun toString(): String {
            return "version:$version" + "  " + "downloadUrl:$downloadUrl" + " md5:$md5, fileSize:$fileSize"
        }
    }

    /**
     * Looked up through ViewModelLocator on every access instead of being stored, so each method
     * writes to whatever VM instance the locator returns at that moment.
     */
    val viewModel: VM
        get() = ViewModelLocator.getViewModel(VM::class.java)

    /**
     * Results of finished firmware upgrades (true: the marker took the new firmware). The settings
     * screen closes on a true result.
     */
    private val otaUpgradeResults = MutableSharedFlow<Boolean>(
        replay = 0,
        extraBufferCapacity = Int.MAX_VALUE,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun otaUpgradeResultFlow(): SharedFlow<Boolean> = otaUpgradeResults.asSharedFlow()

    /**
     * Reconnect requests made from the OTA result dialog; the home screen collects them while it is
     * started and reconnects the marker. The buffer keeps a request made while home is stopped.
     */
    private val connectRequests = MutableSharedFlow<Boolean>(
        replay = 0,
        extraBufferCapacity = Int.MAX_VALUE,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val connectRequestFlow: SharedFlow<Boolean> = connectRequests.asSharedFlow()

    /**
     * tryEmit succeeds because the buffer is unbounded, and repeated requests all queue for the
     * collector.
     */
    fun setConnectRequested(requested: Boolean) {
        connectRequests.tryEmit(requested)
    }

    /**
     * setLRHandMode does not emit here. Code that changes the hand mode must call this itself for
     * leftHandFlow collectors to see the change.
     */
    fun emitLeftHand(isLeftHand: Boolean) {
        leftHandChanges.tryEmit(isLeftHand)
    }

    /**
     * Turns device colour ints into Android colour ints in three steps: format each as a hex
     * string, map it to the app palette with MarkerColors.toAppColor, then parse it with
     * Color.parseColor. Color.parseColor throws IllegalArgumentException if a mapped string is not
     * a valid colour. The result is also posted to the VM.
     */
    private fun convertToColors(markColors: List<Int>): List<Int> {
        val colorString = markColors.map { CyriLinExtractData.formatHexColor(it) }
        val appColors = colorString.map { MarkerColors.toAppColor(it, null) }
        val result = appColors.map { Color.parseColor(it) }
        viewModel.markColors.postValue(result)
        return result
    }

    /**
     * 设置Marker设备标记颜色
     */
    suspend fun setMarkColors(markColors: List<Int>): Boolean {
        // The marker takes exactly three colours, so a list of any other size is rejected before
        // any BLE traffic.
        if (markColors.size != 3) {
            return false
        }
        // 颜色值为0视为非法
        val isLegal = markColors.contains(0).not()
        if (!isLegal) return false
        val resp = api.setColorsToDevice(
            SetColorsToDeviceReq(markColors)
        )
        convertToColors(markColors)
        val message = "设置设备标记颜色:" + markColors.joinToString { CyriLinExtractData.formatHexColor(it) }
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "【CyriLin】【BLE】 $message")
        }
        // A null reply counts as failure.
        return resp?.success ?: false
    }

    /**
     * 获取Marker设备标记颜色
     */
    suspend fun getMarkColors() {
        val resp = api.getColorsFromDevice(GetColorsFromDeviceReq())
        if (resp?.success == true && resp.colors != null) {
            // The `!!` is needed because colors is read again from the response object, where the
            // compiler cannot smart-cast it. The null check above guarantees it holds.
            val colors = convertToColors(resp.colors!!)
            BleDeviceCache.updateMarkColors(colors)
            val message = "获取设备标记颜色:" + resp.colors!!.joinToString { CyriLinExtractData.formatHexColor(it) }
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "【CyriLin】【BLE】 $message")
            }
        } else {
            // On failure the UI gets three zeros, the value setMarkColors treats as illegal.
            viewModel.markColors.postValue(listOf(0,0,0))
        }
    }

    /**
     * 获取设备停顿时间
     */
    suspend fun getDevicePauseTime() {
        val resp = api.getPauseTime(GetPauseTimeReq())
        if (resp?.success == true) {
            // The cache gets 0 when the reply holds no time, while the VM gets the raw value,
            // which may be null.
            BleDeviceCache.updatePausedTime(resp.pauseTime ?: 0L)
            viewModel.pauseTime.postValue(resp.pauseTime)
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "【CyriLin】【BLE】 获取设备停顿时间:" + resp.pauseTime)
            }
        }
    }

    /**
     * The VM is updated only on success, so it never shows a value the marker rejected. The result
     * is logged either way.
     */
    suspend fun setDevicePausedTime(pauseTime: Long): Boolean {
        val resp = api.setPauseTime(SetPauseTimeReq(pauseTime))
        if (resp?.success == true) {
            viewModel.pauseTime.postValue(pauseTime)
        }
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "【CyriLin】【BLE】 设置设备停顿时间 $pauseTime:${resp?.success}")
        }
        return resp?.success ?: false
    }

    /**
     * 获取设备左右手设置
     */
    suspend fun getLRHandMode() {
        val resp = api.getLRHandMode(GetLRHandModeReq())
        if (resp?.success == true) {
            viewModel.leftHandMode.postValue(resp.isLeftHandMode)
            BleDeviceCache.updateLeftHandMode(resp.isLeftHandMode)
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "【CyriLin】【BLE】 获取左右手模式=" + resp.isLeftHandMode)
            }
        }
    }

    /**
     * 设置设备左右手设置
     */
    suspend fun setLRHandMode(isLeftHand: Boolean): Boolean {
        // The request is built with the negated flag, so passing isLeftHand = true sends false.
        // The VM is then updated with the caller's original, un-negated value.
        val resp = api.setLRHandMode(SetLRHandModeReq(!isLeftHand))
        if (resp?.success == true) {
            viewModel.leftHandMode.postValue(isLeftHand)
        }
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "【CyriLin】【BLE】 设置'${if (isLeftHand) "左手" else "右手"}'模式=" + resp?.success)
        }
        return resp?.success ?: false
    }

    /**
     * 获取设备抬起自动唤醒开关设置
     */
    suspend fun getDeviceIsAutoScreenOn() {
        val resp = api.getDeviceIsAutoScreenOn(
            GetDeviceIsAutoScreenOnReq()
        )
        if (resp?.success == true) {
            viewModel.autoScreenOn.postValue(resp.isAutoScreenOn)
            BleDeviceCache.updateAwake(resp.isAutoScreenOn)
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "【CyriLin】【BLE】 获取设备抬起自动唤醒开关:" + resp.isAutoScreenOn)
            }
        }
    }

    suspend fun setDeviceIsAutoScreenOn(autoScreenOn: Boolean): Boolean {
        val resp = api.setDeviceIsAutoScreenOn(
            SetDeviceIsAutoScreenOnReq(autoScreenOn)
        )
        if (resp?.success == true) {
            viewModel.autoScreenOn.postValue(autoScreenOn)
        }
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "【CyriLin】【BLE】 设置设备抬起自动唤醒开关${autoScreenOn}:${resp?.success}")
        }
        return resp?.success ?: false
    }

    /**
     * 获取设备息屏时间
     */
    suspend fun getEnergySaverTime() {
        val resp = api.getEnergySaverTime(
            GetEnergySaverTimeReq()
        )
        if (resp?.success == true) {
            viewModel.energySaverTime.postValue(resp.energySaverTime)
            // As with the pause time, a missing value is cached as 0 while the VM receives it
            // unchanged.
            BleDeviceCache.updateAutoScreenOffTime(resp.energySaverTime ?: 0L)
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "【CyriLin】【BLE】 获取设备息屏时间=" + resp.energySaverTime)
            }
        }
    }

    /**
     * 设置设备息屏时间
     */
    suspend fun setEnergySaverTime(energySaverTime: Long): Boolean {
        val resp = api.setEnergySaverTime(
            SetEnergySaverTimeReq(energySaverTime)
        )
        if (resp?.success == true) {
            viewModel.energySaverTime.postValue(energySaverTime)
        }
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "【CyriLin】【BLE】 设置设备息屏时间$energySaverTime=" + resp?.success)
        }
        return resp?.success ?: false
    }

    /**
     * 获取设备Marker端跳过页码设置
     */
    suspend fun getDeviceIgnorePageSet() {
        val resp = api.getDeviceIgnorePageSet(
            GetDeviceIgnorePageSetReq()
        )
        if (resp?.success == true) {
            viewModel.ignorePageSet.postValue(resp.ignorePageSet)
            BleDeviceCache.updateSkipPage(resp.ignorePageSet)
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "【CyriLin】【BLE】 获取设备跳过页码设置:" + resp.ignorePageSet)
            }
        }
    }

    suspend fun setDeviceIgnorePageSet(ignorePageSet: Boolean): Boolean {
        val resp = api.setDeviceIgnorePageSet(
            SetDeviceIgnorePageSetReq(ignorePageSet)
        )
        if (resp?.success == true) {
            viewModel.ignorePageSet.postValue(ignorePageSet)
        }
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "【CyriLin】【BLE】 设置设备跳过页码设置 $ignorePageSet:" + resp?.success)
        }
        return resp?.success ?: false
    }

    /**
     * 设置设备名
     */
    suspend fun setMarkerDeviceName(name: String): Boolean {
        val resp = api.setDeviceName(
            SetDeviceNameReq(name)
        )
        if (resp?.success == true) {
            viewModel.deviceName.postValue(name)
        }
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "【CyriLin】【BLE】 设置设备名'$name':" + resp?.success)
        }
        return resp?.success ?: false
    }

    /**
     * 获取Marker设备名
     */
    suspend fun getMarkerDeviceName() {
        val resp = api.getDeviceName(GetDeviceNameReq())
        if (resp?.success == true) {
            viewModel.deviceName.postValue(resp.deviceName)
            // A missing name is cached as an empty string.
            BleDeviceCache.updateName(resp.deviceName ?: "")
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "【CyriLin】【BLE】 获取设备名称:" + resp.deviceName)
            }
        }
    }

    /**
     * 获取Marker固件版本号
     */
    suspend fun getDeviceFirmwareVersion() {
        val resp = api.getDeviceFirmwareVersion(
            GetDeviceFirmwareVersionReq()
        )
        if (resp?.success == true) {
            viewModel.firmwareVersion.postValue(resp.version)
            // A missing version is cached as an empty string.
            BleDeviceCache.updateOtaVersion(resp.version ?: "")
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "【CyriLin】【BLE】 获取设备固件版本号:" + resp.version)
            }
        }
    }

    /**
     * Takes the address from the live connection state when it is Connecting, Connected or
     * ReadyToTalk. For any other state it falls back to the bound address in BleDeviceCache, or an
     * empty string if none is bound.
     */
    fun currentMacAddress(): String {
        val macAddress: String = when (val currentState = MarkerStatusControllerComponent.markerStateFlow.value) {
            is BleConnectionState.Connecting -> {
                currentState.macAddress
            }
            is BleConnectionState.Connected -> {
                currentState.bleDevice.mac
            }
            is BleConnectionState.ReadyToTalk -> {
                currentState.bleDevice.mac
            }
            else -> {
                BleDeviceCache.getBindedMac().orEmpty()
            }
        }
        return macAddress
    }

    /**
     * The address is taken at call time but reaches observers later, through postValue.
     */
    fun initMac() {
        viewModel.mac.postValue(currentMacAddress())
    }

    /**
     * 下载升级包并升级Marker固件
     */
    suspend fun downloadAndUpgradeFirmware(
        otaCurrentVersion: String,
        downloadUrl: String,
        callback: FileTransferListener
    ): UpgradeFirmwareRsp? {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "Download url:$downloadUrl, otaCurrentVersion:$otaCurrentVersion")
        }
        // The download returns a pair whose first element is the local package file, or null when
        // nothing was downloaded. The same callback is passed on to the transfer in step 2.
        val downloadEntryResult = repository.downloadMarkerFirmware(downloadUrl, callback)
        if (downloadEntryResult.first == null) {
            return null
        }
        // The connection is checked after the download, which can take a while. The package file
        // is deleted on every early exit so no stale package stays on disk.
        if (!MarkerStatusControllerComponent.isMarkerConnecting()) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "【CyriLin】【BLE】 Marker未连接 step1")
            }
            downloadEntryResult.first?.delete()
            return null
        }
        // 1.设置升级文件信息
        val versionCheckRsp = withContext(Dispatchers.IO) {
            // The file is read on the IO dispatcher to keep the blocking disk read off the
            // caller's dispatcher. Its bytes and the current version are then sent to the marker
            // for a version check.
            FileInputStream(downloadEntryResult.first).use { fis -> EdamEncoder.readBytes(fis) }
        }.let { bytes ->
            SetUpgradeFileInfoReq(bytes, otaCurrentVersion)
        }.let { req ->
            api.setUpgradeFileInfo(req)
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "【CyriLin】【BLE】 升级固件信息:$versionCheckRsp")
        }
        // A failed check returns a non-null failure response, while the disconnected exits return
        // null, so callers can tell the two cases apart.
        if (versionCheckRsp == null || !versionCheckRsp.success) {
            downloadEntryResult.first?.delete()
            return UpgradeFirmwareRsp(false, "version check failed")
        }
        // Checked again because the marker may have dropped during the version-check exchange.
        if (!MarkerStatusControllerComponent.isMarkerConnecting()) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "【CyriLin】【BLE】 Marker未连接 step2")
            }
            downloadEntryResult.first?.delete()
            return null
        }
        // 2.传输升级包
        val upgradeResp = UpgradeFirmwareReq(downloadEntryResult.first!!, callback).let { req ->
            api.upgradeFirmware(req)
        }
        downloadEntryResult.first?.delete()
        // Emitted for every finished transfer: true only for a successful reply, and false for a
        // failed or null one.
        otaUpgradeResults.tryEmit(upgradeResp?.success == true)
        return upgradeResp
    }

    suspend fun factoryDataReset(): Boolean {
        // A null reply counts as failure, as with the other commands.
        val resp = api.factoryDataReset(FactoryDataResetReq(CommandType.Command6F))
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "【CyriLin】【BLE】 恢复出厂设置 $resp")
        }
        return resp?.success ?: false
    }

    /**
     * Maps the three-valued hand mode to a string resource. Null, as after reset, gives the
     * empty-string resource.
     */
    fun leftHandModeStringRes(isLeftHand: Boolean?): Int {
        return when (isLeftHand) {
            true -> R.string.cyrilin_switch_hand_left
            false -> R.string.cyrilin_switch_hand_right
            else -> R.string.cyrilin_empty
        }
    }

    /**
     * For example, 30 gives "30s", and null gives "", matching VM fields that are still null after
     * reset.
     */
    fun formatSeconds(seconds: Long?): String {
        return seconds?.let { "${it}s" } ?: ""
    }

    /**
     * 查询Marker硬件id
     */
    suspend fun getMarkerId(): Boolean {
        // Unlike the other getters, this one returns the success flag and does not touch
        // BleDeviceCache.
        val resp = api.getMarkerId(GetMarkerIdReq())
        if (resp?.success == true) {
            viewModel.markerId.postValue(resp.id)
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "【CyriLin】【BLE】 查询marker硬件id:" + resp.id)
            }
        }
        return resp?.success ?: false
    }

    /**
     * 获取设备类型
     */
    suspend fun getMarkerType() {
        val resp = api.getMarkerType(GetMarkerTypeReq())
        if (resp?.success == true) {
            val penType = PenType.fromValue(resp.getMarkerTypeValue())
            viewModel.penType.postValue(penType)
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "【CyriLin】【BLE】 获取设备类型:${penType.name}")
            }
        } else {
            // Any failure, including a null reply, falls back to EVER_PEN_MARKER, so this call
            // always posts a pen type.
            viewModel.penType.postValue(PenType.EVER_PEN_MARKER)
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "【CyriLin】【BLE】 获取设备类型默认为:EVER_PEN_MARKER for ${resp?.errorMsg}")
            }
        }
    }
}
