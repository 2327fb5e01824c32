/*
 * Gathers install attribution from the device's app market and hands it to AdsUploader.
 * scheduleOaidQuery waits three seconds, initialises DeviceIdManager with the "oaid_cert" config
 * value and asks it for an id. uploadAttribution then runs fetchAttribution on an IO thread and
 * delivers its single result to AdsUploader on the main thread. fetchAttribution chooses a content
 * provider by build channel: the "huawei" and "honor" channels each read their own provider, and
 * any other channel yields empty params.
 */
package com.obnevio.utils

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import channel.ChannelUtils
import com.evernote.Evernote
import com.obnevio.deviceid.util.DeviceIdManager
import com.obnevio.home.bean.RequestADsParams
import app.config2.ConfigManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.internal.operators.observable.ObservableCreate
import logging3.Timber as AppLog
import java.util.concurrent.TimeUnit

object HuaWeiAttributionUtils {

    /**
     * Falls back to "No_Channel" both when ChannelUtils throws and when it returns null, so
     * callers can compare the result without null checks.
     */
    private fun getChannel(context: Context): String {
        return runCatching {
            ChannelUtils.getChannel(context, "No_Channel")
        }.getOrNull() ?: "No_Channel"
    }

    /**
     * Emits one RequestADsParams and then completes, leaving fields unset where a lookup failed.
     * Lookup errors are caught here rather than passed to onError.
     */
    private fun fetchAttribution(context: Context, it: ObservableEmitter<RequestADsParams>) {
        val requestADsParams = when (getChannel(context).equals("huawei", true)) {
            true -> {
                val bundleId = context.packageName
                var cursor: Cursor? = null
                RequestADsParams().apply {
                    try {
                        // Attribution data published by the AppGallery content provider
                        cursor = context.contentResolver.query(
                            Uri.parse("content://com.huawei.appmarket.commondata/item/${5}"),
                            null,
                            null,
                            arrayOf(bundleId),
                            null
                        )
                        // If the cursor is empty, moveToFirst returns false and getString throws;
                        // that lands in the catch below with the fields left unset.
                        cursor?.apply {
                            moveToFirst()
                            // The values sit in columns 1 to 4, so at least five columns are
                            // needed; a provider with fewer columns is only logged.
                            if (columnCount > 4) {
                                enter_ag_time = getString(1)
                                install_finish_time = getString(2)
                                start_download_time = getString(3)
                                iad = getString(4)
                            } else {
                                if (AppLog.isLoggable(Log.ERROR, null)) AppLog.log(Log.ERROR, null, null, "HuaWeiAttributionUtils appgallery not support")
                            }
                        }
                    } catch (e: Exception) {
                        if (AppLog.isLoggable(Log.ERROR, null)) AppLog.log(Log.ERROR, null, null, "HuaWeiAttributionUtils getTrackId e = ${e.message}")
                    } finally {
                        // Closed in finally so the cursor is released whether the query, the reads
                        // or the logging threw.
                        cursor?.close()
                    }
                    if (AppLog.isLoggable(Log.DEBUG, null)) AppLog.log(Log.DEBUG, null, null, "HuaWeiAttributionUtils getTrackId requestADsParams = $this")
                }
            }
            false -> {
                when (getChannel(context).equals("honor", true)) {
                    true -> {
                        val bundleId = context.packageName
                        RequestADsParams().also { requestADsParams ->
                            runCatching {
                                context.contentResolver?.query(
                                    Uri.parse("content://com.hihonor.appmarket.commondata/item/wisepackage"),
                                    null,
                                    null,
                                    arrayOf(bundleId),
                                    null
                                )?.use {
                                    it.moveToFirst()
                                    // The column order differs from the "huawei" branch: 0 is the
                                    // enter time, 1 the start-download time, 2 the install-finish
                                    // time and 3 the iad value.
                                    requestADsParams.enter_ag_time = it.getString(0)
                                    requestADsParams.install_finish_time = it.getString(2)
                                    requestADsParams.start_download_time = it.getString(1)
                                    requestADsParams.iad = it.getString(3)
                                }
                                if (AppLog.isLoggable(Log.DEBUG, null)) AppLog.log(Log.DEBUG, null, null, "HuaWeiAttributionUtils getHonorAdParams requestADsParams = $requestADsParams")
                            }
                        }
                    }
                    false -> RequestADsParams()
                }
            }
        }
        it.onNext(requestADsParams)
        it.onComplete()
    }

    fun scheduleOaidQuery(context: Context) {
        // The lambda runs on an IO thread after a three-second delay; scheduleOaidQuery itself
        // returns at once.
        Observable.timer(3, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({
                runCatching {
                    DeviceIdManager.getInstance().init(
                        Evernote.getInstance(),
                        ConfigManager.getInstance().getValue("oaid_cert", "") as String
                    )
                 // Each id handed to this callback starts its own upload.
                 DeviceIdManager.getInstance().queryDeviceId { deviceId ->
                   uploadAttribution(context, deviceId)
                 }
                }.onFailure {
                  // If init or the query throws, attribution is still uploaded, with an empty
                  // oaid.
                  uploadAttribution(context, "")
                  if (AppLog.isLoggable(Log.WARN, null))
                     AppLog.log(Log.WARN, null, it, "【设备唯一标识】 " + "归因查询到deviceid异常")
                }
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    private fun uploadAttribution(context: Context, oaid: String) {
        // fetchAttribution runs on an IO thread because it queries content providers. AdsUploader
        // then receives the params on the main thread, where its network call is only enqueued.
        io.reactivex.plugins.RxJavaPlugins.onAssembly(
            ObservableCreate(
                ObservableOnSubscribe<RequestADsParams> {
                    fetchAttribution(context, it)
                }
            )
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
            AdsUploader(oaid),
            io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()
        )
    }
}
