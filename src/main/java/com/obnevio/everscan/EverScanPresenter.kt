/*
 * Keeps pen binding on the equipment service and the local device state in step with each other.
 * Every request is built from getServiceUrl() plus an endpoint path. Each one carries
 * getAuthToken() as the auth parameter and a small JSON body, and reports back through a response
 * handler. unbindPen and renamePen write their outcome into EverScanDeviceManager and then notify
 * a ResultCallback. pullBindList replaces the stored device list from the server. handleDeviceInfo
 * sends the pen's reported info to the server only when its firmware differs from the copy in the
 * EVERSCAN_DEVICE_INFO account preference, which unbindPen clears.
 */
package com.obnevio.everscan

import android.text.TextUtils
import app.net.callback.ResponseHandler as Callback
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.everscan.bean.ScanDeviceInfoBean
import com.obnevio.everscan.device.EverScanDeviceInfo
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.tcp.ScanCommandSender
import com.obnevio.everscan.ui.ResultCallback
import com.obnevio.everscan.ui.ResultCallback as UnbindCallback
import com.obnevio.utils.AccountPrefs
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import logging3.Timber as AppLogger
import interceptor.AppEventBusHolder as AppEventBus
import org.json.JSONObject
import com.obnevio.everscan.util2.getAuthToken
import com.obnevio.everscan.util2.getServiceUrl
import com.obnevio.everscan.util2.updateEquipmentInfo

/**
 * Holds no state of its own: each method reads and writes shared state through
 * EverScanDeviceManager, AccountPrefs and the network layer.
 */
class EverScanPresenter {

    companion object {

        @Volatile
        var instance: EverScanPresenter? = null
    }

    /**
     * Asks the server to unbind the device. On success it marks the device recycled locally and,
     * if a TCP link is up, also tells the pen. The callback learns only success or failure, with
     * no status or message.
     */
    fun unbindPen(
        device: EverScanDeviceInfo,
        onlyUnbind: Boolean,
        callback: UnbindCallback
    ) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[SCAN_PEN] - everscan deletePen onlyUnbind = $onlyUnbind")
        }
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(
                4, null, null,
                "[SCAN_PEN] - everscan deletePen mac = ${device.equipmentId}, name = ${device.equipmentName}"
            )
        }
        val equipmentId = device.equipmentId
        // Wraps the caller's callback: network failures and the empty-id shortcut below both end
        // in callback.onFailure(), while onSuccess does the local cleanup before reporting.
        val unbindCallback = object : Callback() {
            override fun onFailure(statusCode: Int, error: String) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(
                        4, null, null,
                        "[SCAN_PEN] - unbind pen statusCode = $statusCode, error = $error"
                    )
                }
                callback.onFailure()
            }

            override fun onSuccess(statusCode: Int, response: String) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(
                        4, null, null,
                        "[SCAN_PEN] - everscan deletePen statusCode = $statusCode, response = $response, currentThread.name = ${Thread.currentThread().name}"
                    )
                }
                // The device is not deleted: it is stored through upsertDevice with recycled set
                // to true.
                device.recycled = true
                EverScanDeviceManager.upsertDevice(device)
                // Clearing EVERSCAN_DEVICE_INFO means the next handleDeviceInfo call finds no
                // saved copy and sends device info to the server whatever the firmware version.
                AccountPrefs.remove(
                    Evernote.getAppContext(),
                    "EVERSCAN_AUTO_DELETE_SYNCED_DATA"
                )
                AccountPrefs.remove(
                    Evernote.getAppContext(),
                    "EVERSCAN_DEVICE_INFO"
                )
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[SCAN_PEN] - deletePen macAddress = ${device.equipmentId}")
                }
                // The pen command goes out only over an open TCP link, on an io thread, and its
                // result is not observed. The argument is the negation of onlyUnbind, so
                // onlyUnbind = true sends false.
                if (device.tcpConnected) {
                    Observable.create<Unit> { ScanCommandSender.sendUnbindPen(!onlyUnbind) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe { }
                }
                // Reported right after scheduling the pen command, without waiting for it to be
                // sent.
                callback.onSuccess()
            }
        }
        // An empty equipmentId skips the network entirely and goes through the failure path with
        // status 404.
        if (equipmentId.isEmpty()) {
            unbindCallback.onFailure(404, "")
        } else {
            val json = JSONObject().apply {
                put("equipmentId", equipmentId)
            }
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(
                    4, null, null,
                    "[SCAN_PEN] - serviceUrl = ${getServiceUrl()}, json = $json"
                )
            }
            // Posts to the unbindEquipment path with the auth token as a parameter and the
            // equipmentId JSON as body; unbindCallback receives the outcome.
            AppEventBus.getInstance().newRequest().apply {
                url(getServiceUrl() + "/third/equipment/unbindEquipment")
                addParam("auth", getAuthToken())
                body(json.toString())
                execute(unbindCallback)
            }
        }
    }

    /**
     * A null payload is only logged. Otherwise parsing, the local update and the firmware check
     * all run on an io thread.
     */
    fun handleDeviceInfo(
        device: EverScanDeviceInfo,
        value: ByteArray?
    ) {
        if (value == null) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[SCAN_PEN] - handleDeviceInfo data is null")
            }
        } else {
            Observable.create<Unit> {
                // The bytes are decoded with the platform default charset. Malformed JSON throws
                // here and is caught by onErrorReturn below.
                val deviceInfoJson = JSONObject(String(value))
                // optString yields an empty string for any missing key, so a partial payload still
                // builds a bean.
                val newDeviceInfo = ScanDeviceInfoBean(
                    sn = deviceInfoJson.optString("sn"),
                    certification = deviceInfoJson.optString("certification"),
                    device_model = deviceInfoJson.optString("device_model"),
                    firmware_version = deviceInfoJson.optString("firmware_version"),
                    bluetooth_mac_address = deviceInfoJson.optString("bluetooth_mac_address")
                )
                // Only four fields are copied onto device. bluetooth_mac_address stays only in
                // newDeviceInfo, which is handed to UpdateServerInfoCallback.
                device.sn = newDeviceInfo.sn
                device.certification = newDeviceInfo.certification
                device.device_model = newDeviceInfo.device_model
                device.firmware_version = newDeviceInfo.firmware_version
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[SCAN_PEN] - updateServerInfo newDeviceInfo = $newDeviceInfo")
                }
                // Last saved device info as Gson JSON; empty when nothing is stored, for example
                // after unbindPen removed it.
                val savedDeviceInfoJsonStr = AccountPrefs.getString(
                    Evernote.getAppContext(),
                    "EVERSCAN_DEVICE_INFO",
                    ""
                )
                var savedDeviceInfo: ScanDeviceInfoBean? = null
                if (savedDeviceInfoJsonStr.isNotEmpty()) {
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(
                            4, null, null,
                            "[SCAN_PEN] - updateServerInfo savedDeviceInfoJsonStr = $savedDeviceInfoJsonStr"
                        )
                    }
                    savedDeviceInfo = Gson().fromJson(savedDeviceInfoJsonStr, ScanDeviceInfoBean::class.java)
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(
                            4, null, null,
                            "[SCAN_PEN] - updateServerInfo new firmware_version = ${newDeviceInfo.firmware_version}, " +
                                    "saved firmware_version = ${savedDeviceInfo!!.firmware_version}"
                        )
                    }
                }
                // Sends an update when nothing is saved or the firmware differs. For example,
                // saved 1.0 with new 1.1 sends, while saved 1.1 with new 1.1 skips.
                // TextUtils.equals counts two nulls as equal.
                if (savedDeviceInfo == null || !TextUtils.equals(
                        savedDeviceInfo.firmware_version,
                        newDeviceInfo.firmware_version
                    )
                ) {
                    // Passes the existing equipmentName, whereas renamePen passes the new one.
                    updateEquipmentInfo(
                        device,
                        device.equipmentName,
                        UpdateServerInfoCallback(newDeviceInfo)
                    )
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .onErrorReturn {
                    // Any exception in the block, such as a JSON parse error, is logged and turned
                    // into a Unit item, so the stream completes instead of erroring.
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null, "[SCAN_PEN] - handleDeviceInfo exception = $it")
                    }
                    Unit
                }
                .subscribe {
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null, "[SCAN_PEN] - handleDeviceInfo completed")
                    }
                }
        }
    }

    /**
     * Fetches every bound equipment entry from the server and replaces the local device list.
     * Outcomes reach only the log and EverScanDeviceManager; nothing is returned to the caller.
     */
    fun pullBindList() {
        val callback = object : Callback() {
            // Only logs. This is also the path taken, with status 404, when the network is
            // unreachable.
            override fun onFailure(statusCode: Int, error: String) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(
                        4, null, null,
                        "[SCAN_PEN] - pull everscan list onFailure statusCode = $statusCode, error = $error"
                    )
                }
            }

            override fun onSuccess(statusCode: Int, response: String) {
                // Parsing and saving move to an io thread, so onSuccess returns at once.
                Observable.create<Unit> {
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(
                            4, null, null,
                            "[SCAN_PEN] - pull everscan list onSuccess statusCode = $statusCode, response = $response, currentThread.name = ${Thread.currentThread().name}"
                        )
                    }
                    if (statusCode in 200..299) {
                        try {
                            val json = JSONObject(response)
                            // The list is used only when commonResponse.code is 0. A missing
                            // commonResponse throws here and lands in the catch below, while a
                            // missing code reads as 0.
                            if (json.optJSONObject("commonResponse").optInt("code") == 0) {
                                val results = json.optJSONArray("equipmentList")
                                val bindedPenCount = results?.length() ?: 0
                                if (AppLogger.isLoggable(4, null)) {
                                    AppLogger.log(
                                        4, null, null,
                                        "[SCAN_PEN] - pull everscan list bindedPenCount = $bindedPenCount"
                                    )
                                }
                                // A missing or empty equipmentList calls clearRecycledDevices
                                // instead of saving an empty list.
                                if (results == null || bindedPenCount <= 0) {
                                    EverScanDeviceManager.clearRecycledDevices()
                                } else {
                                    // Each element is taken as its JSON text and parsed by Gson on
                                    // its own. Three entries yield three EverScanDeviceInfo
                                    // objects, in server order.
                                    val resultList = (0 until results.length()).map {
                                        results.getString(it)
                                    }
                                    val penList = resultList.map {
                                        Gson().fromJson<EverScanDeviceInfo>(
                                            it,
                                            object : TypeToken<EverScanDeviceInfo>() {}.type
                                        )
                                    }
                                    EverScanDeviceManager.saveDeviceList(penList)
                                }
                            }
                        } catch (ex: Exception) {
                            // Parse and lookup failures are only logged.
                            if (AppLogger.isLoggable(4, null)) {
                                AppLogger.log(4, null, null, "[SCAN_PEN] - pull everscan list ex = $ex")
                            }
                        }
                    }
                }.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe()
            }
        }
        // Without a network the request is not sent, and the failure handler logs status 404.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onFailure(404, "")
        } else {
            val json = JSONObject().apply {
                put("type", -1)
            }
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(
                    4, null, null,
                    "[SCAN_PEN] - serviceUrl = ${getServiceUrl()}, json = $json"
                )
            }
            // Same request shape as unbindPen, but against the searchEquipments path with a type
            // of -1.
            AppEventBus.getInstance().newRequest().apply {
                url(getServiceUrl() + "/third/equipment/searchEquipments")
                addParam("auth", getAuthToken())
                body(json.toString())
                execute(callback)
            }
        }
    }

    /**
     * Renames the device on the server and, on success, locally. An unchanged name returns at
     * once, and callback is never called in that case.
     */
    fun renamePen(
        device: EverScanDeviceInfo,
        newName: String,
        callback: ResultCallback
    ) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(
                4, null, null,
                "[SCAN_PEN] - renamePen newName = $newName, " +
                        "mac = ${device.equipmentId}, name = ${device.equipmentName}"
            )
        }
        if (TextUtils.equals(newName, device.equipmentName)) {
            // no changes
            return
        }
        val updateCallback = object : Callback() {
            override fun onFailure(statusCode: Int, error: String) {
                callback.onFailure()
            }

            override fun onSuccess(statusCode: Int, response: String) {
                // On success a toast is shown first. Then equipmentName is set through
                // EverScanDeviceManager's updateDevice extension, with false as its first
                // argument, before callback.onSuccess.
                ToastUtils.show(R.string.everscan_rename_pen_success)
                with(EverScanDeviceManager) { device.updateDevice(false) {
                    equipmentName = newName
                } }
                callback.onSuccess()
            }
        }
        // updateEquipmentInfo is shared with handleDeviceInfo. Here it carries newName, while
        // device.equipmentName keeps the old name until success.
        updateEquipmentInfo(device, newName, updateCallback)
    }
}
