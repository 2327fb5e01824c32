/*
 * Drives the scan pen's server-side lifecycle: unbinding, renaming, listing pens and uploading
 * device info, each as a POST built from the account's service url and auth token. Every request
 * reports to a ResponseHandler. When the network is unreachable, that handler's onFailure is
 * called directly with 404 and no request is sent. Results update the stored devices through
 * EverScanDeviceManager. Response parsing, device info decoding and pen commands run on the RxJava
 * io scheduler. One manager can be kept in the volatile companion slot.
 */
package com.obnevio.everscan

import android.text.TextUtils
import interceptor.AppEventBusHolder as NetClient
import app.net.callback.ResponseHandler
import com.obnevio.utils.AccountPrefs as SharedPrefUtils
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everscan.bean.ScanDeviceInfoBean
import com.obnevio.everscan.device.EverScanDeviceInfo
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.util2.updateEquipmentInfo
import com.obnevio.everscan.ui.ScanListener
import com.obnevio.everscan.ui.ScanSyncCallback
import com.obnevio.everscan.tcp.ScanCommandSender
import logging3.Timber as Logger
import org.json.JSONArray
import org.json.JSONObject
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Logs the message with the scan pen prefix, building it only when info logging is enabled.
 */
internal inline fun logTelmeRo(message: () -> String) {
    // The lambda runs only inside this check, so message strings are never built when the level is
    // off, and being inline no lambda object is allocated.
    if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, "[SCAN_PEN] - " + message())
    }
}

class EverTelmeRoManager {

    /**
     * Unbinds the pen on the server. On success it flags it recycled locally, clears the saved
     * preferences and, for a TCP-connected pen, sends the unbind command. Any failure, including
     * no network, reports onCancel.
     */
    fun deletePen(info: EverScanDeviceInfo, onlyUnbind: Boolean, callback: ScanSyncCallback) {
        logTelmeRo { "everscan deletePen onlyUnbind = $onlyUnbind" }
        logTelmeRo { "everscan deletePen mac = ${info.equipmentId}, name = ${info.equipmentName}" }
        val handler = object : ResponseHandler() {
            override fun onSuccess(statusCode: Int, response: String) {
                logTelmeRo {
                    "everscan deletePen statusCode = $statusCode, response = $response, currentThread.name = ${Thread.currentThread().name}"
                }

                // The device is kept and flagged through upsertDevice rather than deleted;
                // pullPenList calls clearRecycledDevices when the server lists no pens.
                info.recycled = true
                EverScanDeviceManager.upsertDevice(info)

                SharedPrefUtils.remove(
                    Evernote.getAppContext(),
                    "EVERSCAN_AUTO_DELETE_SYNCED_DATA"
                )
                // Removing the saved device info makes updateServerInfo find an empty string, so
                // the next handleDeviceInfo upload is not skipped by its firmware check.
                SharedPrefUtils.remove(
                    Evernote.getAppContext(),
                    "EVERSCAN_DEVICE_INFO"
                )
                logTelmeRo { "deletePen macAddress = ${info.equipmentId}" }
                // The command goes only to a pen with a live TCP connection and runs on an io
                // thread, not the thread delivering the response; !onlyUnbind is passed, so
                // onlyUnbind = true sends false.
                if (info.tcpConnected) {
                    Observable.create<Unit> { ScanCommandSender.sendUnbindPen(!onlyUnbind) }
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(
                            SendCommandHandler.instance,
                            io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                            io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                            io.reactivex.internal.functions.Functions.emptyConsumer()
                        )
                }

                // Called right after the command is scheduled, so success does not wait for the
                // pen to receive the unbind.
                callback.onSuccess()
            }

            override fun onFailure(statusCode: Int, error: String) {
                logTelmeRo { "unbind pen statusCode = $statusCode, error = $error" }

                // Both the offline 404 below and real server failures end here, so the caller sees
                // a cancel rather than an error.
                callback.onCancel()
            }
        }

        // The offline check comes first because getServiceUrl and getAuth would otherwise return
        // empty strings and build a bad request.
        if (DisplayUtils.isNetworkUnreachable(
                Evernote.getAppContext()
            )
        ) {
            handler.onFailure(404, "")
        } else {
            val json = JSONObject()
            // The server identifies the pen only by equipmentId; the token travels in the auth
            // header.
            json.put("equipmentId", info.equipmentId)
            logTelmeRo { "serviceUrl = ${getServiceUrl()}, json = $json" }
            val request = NetClient.getInstance().post()
            request.url(getServiceUrl() + "/third/equipment/unbindEquipment")
            request.addHeader("auth", getAuth())
            request.body(json.toString())
            request.execute(handler)
        }
    }

    /**
     * 处理设备信息
     * */
    fun handleDeviceInfo(info: EverScanDeviceInfo, data: ByteArray?) {
        // A null payload is logged and dropped, so nothing is parsed or uploaded.
        if (data == null) {
            logTelmeRo { "handleDeviceInfo data is null" }
            return
        }
        Observable.create<Unit> {
            // The payload is read as UTF-8 JSON; missing keys become empty strings through
            // optString, and malformed JSON throws, which onErrorReturn turns into a logged Unit.
            val infoJsonStr = String(data, Charsets.UTF_8)
            val jsonObject = JSONObject(infoJsonStr)
            val decDeviceInfo = ScanDeviceInfoBean(
                sn = jsonObject.optString("sn"),
                certification = jsonObject.optString("certification"),
                device_model = jsonObject.optString("device_model"),
                firmware_version = jsonObject.optString("firmware_version"),
                bluetooth_mac_address = jsonObject.optString("bluetooth_mac_address")
            )
            // These fields are written on the io thread straight into the caller's info object;
            // bluetooth_mac_address is only carried in the bean.
            info.sn = decDeviceInfo.sn
            info.certification = decDeviceInfo.certification
            info.device_model = decDeviceInfo.device_model
            info.firmware_version = decDeviceInfo.firmware_version

            // Any exception thrown here or in parsing is replaced with a Unit by
            // DeviceInfoErrorHandler, so it never reaches ON_ERROR_MISSING.
            updateServerInfo(info, decDeviceInfo)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .onErrorReturn(
                DeviceInfoErrorHandler.getInstance()
            )
            .subscribe(
                DeviceInfoCompleteHandler.getInstance(),
                io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Uploads the device info unless the saved info already has the same firmware version.
     */
    private fun updateServerInfo(info: EverScanDeviceInfo, newDeviceInfo: ScanDeviceInfoBean) {
        logTelmeRo { "updateServerInfo newDeviceInfo = $newDeviceInfo" }
        // An empty default means nothing is saved yet, which always leads to an upload.
        val savedDeviceInfoJsonStr = SharedPrefUtils.getString(Evernote.getAppContext(), "EVERSCAN_DEVICE_INFO", "")
        if (savedDeviceInfoJsonStr.isNotEmpty()) {
            logTelmeRo { "updateServerInfo savedDeviceInfoJsonStr = $savedDeviceInfoJsonStr" }
            // The saved JSON is decoded by Gson into ScanDeviceInfoBean; Primitives.wrap returns a
            // non-primitive class unchanged, so this is a plain checked cast.
            val savedDeviceInfo = com.google.gson.internal.Primitives.wrap(ScanDeviceInfoBean::class.java)
                .cast(com.google.gson.Gson().fromJson<Any>(savedDeviceInfoJsonStr, ScanDeviceInfoBean::class.java))
            logTelmeRo {
                "updateServerInfo new firmware_version = ${newDeviceInfo.firmware_version}, saved firmware_version = ${savedDeviceInfo.firmware_version}"
            }
            // Example: saved firmware_version "1.2" and new "1.2" return early; "1.2" against
            // "1.3", or a saved value that decodes to null, falls through to upload.
            if (savedDeviceInfo != null && TextUtils.equals(savedDeviceInfo.firmware_version, newDeviceInfo.firmware_version)) {
                return
            }
        }
        // The current name is sent unchanged; ScanInfoUploadCallback receives the new bean.
        updateEquipmentInfo(info, info.equipmentName, ScanInfoUploadCallback(newDeviceInfo))
    }

    /**
     * 拉取设备列表
     * */
    fun pullPenList() {
        // This method has no caller callback; all results are handled inside PullPenListCallback.
        val handler = PullPenListCallback()
        if (DisplayUtils.isNetworkUnreachable(
                Evernote.getAppContext()
            )
        ) {
            handler.onFailure(404, "")
        } else {
            val json = JSONObject()
            json.put("type", -1)

            logTelmeRo { "serviceUrl = ${getServiceUrl()}, json = $json" }
            val url = "/third/equipment/searchEquipments"
            val request = NetClient.getInstance().post()
            request.url(getServiceUrl() + url)
            request.addHeader("auth", getAuth())
            request.body(json.toString())
            request.execute(handler)
        }
    }

    /**
     * 编辑设备
     * */
    fun renamePen(info: EverScanDeviceInfo, newName: String, callback: ScanListener) {
        logTelmeRo { "renamePen newName = $newName, mac = ${info.equipmentId}, name = ${info.equipmentName}" }
        // An unchanged name returns without any request, so the listener gets neither onSuccess
        // nor onError.
        if (TextUtils.equals(newName, info.equipmentName)) return

        // The local name changes only in RenamePenCallback, after the server accepts it.
        updateEquipmentInfo(info, newName, RenamePenCallback(info, newName, callback))
    }

    /**
     * Returns the account's service url, or "" when offline or when it cannot be read.
     */
    private fun getServiceUrl(): String {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) return ""
        return try {
            AccountUtils.accountManager().account.info().serviceUrl
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Returns the account's auth token, or "" when offline or when it cannot be read.
     */
    private fun getAuth(): String {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) return ""
        return try {
            AccountUtils.accountManager().account.info().authToken
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Type token Gson uses in PullPenListSubscriber to decode each list entry into a nullable
     * EverScanDeviceInfo.
     */
    class EverScanDeviceInfoType : com.google.gson.reflect.TypeToken<EverScanDeviceInfo?>()

    /**
     * Logs any error from the device info chain and returns Unit, so the stream ends normally
     * instead of signalling an error.
     */
    private class DeviceInfoErrorHandler : io.reactivex.functions.Function<Throwable, Unit> {
        override fun apply(e: Throwable): Unit {
            logTelmeRo { "handleDeviceInfo exception = $e" }
            return Unit
        }

        companion object {
            /**
             * One shared stateless instance, created when the companion initializes.
             */
            private val instance = DeviceInfoErrorHandler()
            fun getInstance(): DeviceInfoErrorHandler {
                return instance
            }
        }
    }

    /**
     * Logs a completion line for each Unit it receives.
     */
    private class DeviceInfoCompleteHandler : io.reactivex.functions.Consumer<Unit> {
        override fun accept(t: Unit) {
            logTelmeRo { "handleDeviceInfo completed" }
        }

        companion object {
            private val instance = DeviceInfoCompleteHandler()
            fun getInstance(): DeviceInfoCompleteHandler {
                return instance
            }
        }
    }

    /**
     * On success the raw body is handed to PullPenListSubscriber on an io thread; failures are
     * only logged.
     */
    class PullPenListCallback : ResponseHandler() {
        override fun onSuccess(statusCode: Int, response: String) {
            Observable.create(PullPenListSubscriber(statusCode, response))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe()
        }

        override fun onFailure(statusCode: Int, error: String) {
            logTelmeRo { "pull everscan list onFailure statusCode = $statusCode, error = $error" }
        }
    }

    /**
     * Parses the pen list response and replaces or prunes the stored devices; it never emits or
     * completes on the emitter.
     */
    private class PullPenListSubscriber(
        private val statusCode: Int,
        private val response: String
    ) : ObservableOnSubscribe<Unit> {
        override fun subscribe(it: ObservableEmitter<Unit>) {
            logTelmeRo { "pull everscan list onSuccess statusCode = $statusCode, response = $response, currentThread.name = ${Thread.currentThread().name}" }
            try {
                // A non-2xx status, or a commonResponse code other than 0, ends silently without
                // touching stored devices; a missing commonResponse makes ?. yield null, which
                // also differs from 0.
                if (statusCode !in 200..299) return
                val jsonObject = JSONObject(response)
                if (jsonObject.optJSONObject("commonResponse")?.optInt("code") != 0) return

                val listJson: JSONArray? = jsonObject.optJSONArray("equipmentList")
                // A missing equipmentList counts as zero pens.
                val bindedPenCount = listJson?.length() ?: 0
                logTelmeRo {
                    "pull everscan list bindedPenCount = $bindedPenCount"
                }
                // Example: three entries give three decoded devices saved as the new list; zero
                // entries only clear recycled devices.
                if (bindedPenCount > 0) {
                    val jsonList: ArrayList<String> = arrayListOf()
                    for (i in 0 until listJson!!.length()) {
                        // getString returns each element's JSON text, which Gson then decodes with
                        // EverScanDeviceInfoType.
                        val deviceInfoJson = listJson.getString(i)
                        jsonList.add(deviceInfoJson)
                    }
                    val bindedPenList = jsonList.map {
                        com.google.gson.Gson().fromJson<EverScanDeviceInfo>(it, EverScanDeviceInfoType().type)
                    }
                    EverScanDeviceManager.saveDeviceList(bindedPenList)
                } else {
                    EverScanDeviceManager.clearRecycledDevices()
                }
            } catch (ex: Exception) {
                // Any parse or storage exception ends the pull with only a log line.
                logTelmeRo { "pull everscan list ex = $ex" }
            }
        }
    }

    /**
     * 编辑设备回调
     * */
    class RenamePenCallback(
        private val info: EverScanDeviceInfo,
        private val newName: String,
        private val callback: ScanListener
    ) : ResponseHandler() {
        /**
         * Shows a toast, then writes the new name into the stored device before notifying the
         * listener.
         */
        override fun onSuccess(statusCode: Int, response: String) {
            ToastUtils.show(R.string.everscan_rename_pen_success)

            // run brings EverScanDeviceManager's updateDevice extension into scope; the lambda
            // sets equipmentName on the device.
            EverScanDeviceManager.run { info.updateDevice(false) {
                equipmentName = newName
            } }
            callback.onSuccess()
        }

        override fun onFailure(statusCode: Int, error: String) {
            callback.onError()
        }
    }

    companion object {
        /**
         * Volatile so a manager set on one thread is seen by others; getInstance returns null
         * until setInstance is called, and passing null clears it.
         */
        @Volatile
        private var instance: EverTelmeRoManager? = null

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun setInstance(manager: EverTelmeRoManager?) {
            instance = manager
        }
    }
}
