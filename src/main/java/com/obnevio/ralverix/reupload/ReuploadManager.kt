/*
 * Pulls time ranges from the server and resets the upload status of local pen data inside those
 * ranges. It then reports the handled range names back and restarts sync. getReuploadData starts a
 * round, queryByTimeRanges turns the ranges into a SQL condition and runs the reset on the io
 * scheduler, and reportReupload closes the round. The AtomicBoolean pending is the shared gate: a
 * round only starts while it is true, and each handled outcome sets it back to true so a later
 * call can start another.
 */
package com.obnevio.ralverix.reupload

import device.DeviceInfo
import android.util.Log
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.databean.ReuploadData
import com.obnevio.ralverix.sync.RalveRixSyncManager
import httprequest.ApiRequest
import interceptor.AppEventBusHolder
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

open class ReuploadManager {
    /////////////////////////////////////////////////////
    // Authorization information
    /////////////////////////////////////////////////////
    /**
     * Get auth token of the default account.
     *
     * @return auth token.
     */
    val authToken: String?
        get() = AccountUtils.defaultAccount().info().authToken

    /**
     * Get server url of the default account.
     *
     * @return server url.
     */
    val serviceUrl: String
        get() = AccountUtils.defaultAccount().info().serviceUrl

    /**
     * Request that fetches the reupload data from the server.
     */
    private val reuploadService: ApiRequest by lazy (LazyThreadSafetyMode.SYNCHRONIZED) {
        // Built once on first use under a lock, so the device id, service URL and auth token are
        // captured then; every later round reuses this same request.
        val rawData = JSONObject()
        rawData.put("deviceId", DeviceInfo.getDeviceId())
        AppEventBusHolder.getInstance().newRequest().apply {
            url(serviceUrl + "/third/pen/getReuploadData")
            body(rawData.toString())
            addHeader("auth", authToken)
        }
    }

    /**
     * Also built once, but with no fixed body: reportReupload sets a new body on this shared
     * request before each execute.
     */
    private val reportService: ApiRequest by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
        AppEventBusHolder.getInstance().newRequest().apply {
            url(serviceUrl + "/third/pen/reportReupload")
            addHeader("auth", authToken)
        }
    }

    /**
     * Starts true so the first getReuploadData call can begin a round; false means a round is in
     * flight and further calls do nothing.
     */
    private val pending = AtomicBoolean(true)


    /**
     * give a reupload names to server
     */
    fun reportReupload(names: JSONArray) {
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, LogTags.getTag() + " reportReupload")
        }
        val rawData = JSONObject()
        rawData.put("deviceId", DeviceInfo.getDeviceId())
        rawData.put("names", names)
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "raw = $rawData")
        }
        reportService.apply {
            body(rawData.toString())
            execute(ReplyRequestCallback(
                { _ ->
                    if (logging3.Timber.isLoggable(3, null)) {
                        logging3.Timber.log(3, null, null, LogTags.getTag() + " reportReupload success")
                    }
                    // The gate reopens before restartSync, so the next getReuploadData call is not
                    // blocked by this round.
                    pending.set(true)
                    if (logging3.Timber.isLoggable(3, null)) {
                        logging3.Timber.log(3, null, null, LogTags.getTag() + " reportReupload success end this")
                    }
                    RalveRixSyncManager.restartSync()
                },
                {
                    // A failed report still reopens the gate; the local reset already done is not
                    // undone here.
                    pending.set(true)
                    if (logging3.Timber.isLoggable(3, null)) {
                        logging3.Timber.log(3, null, null, LogTags.getTag() + " reportReupload failed")
                    }
                }
            ))
        }
    }

    /**
     * reset the upload status of pen data within the given time ranges, then report the names
     */
    fun queryByTimeRanges(timeRanges: ArrayList<Triple<String?, String?, String?>>) {
        val rawSql = StringBuilder()
        val names = JSONArray()
        for (value in timeRanges) {
            // Start and end must both parse as Long after trimming; a null, blank or non-numeric
            // value drops the whole range, so (" 100 ", "abc", "x") is skipped and "x" is never
            // reported.
            val start = value.first?.trim()?.toLongOrNull()
            val end = value.second?.trim()?.toLongOrNull()
            if (start == null || end == null) {
                if (logging3.Timber.isLoggable(Log.DEBUG, null)) {
                    logging3.Timber.log(Log.DEBUG, null, null, LogTags.getTag() + " skip time range of ${value.third}")
                }
                continue
            }
            // The first valid range gets AND and later ones OR, so (100,200,"a") and (300,400,"b")
            // yield "AND (time>100 AND time<200)OR (time>300 AND time<400)" with names ["a","b"];
            // both bounds are exclusive.
            rawSql.append(if (names.length() == 0) "AND " else "OR ")
            rawSql.append("(time>$start AND time<$end)")
            names.put(value.third)
        }
        // With no valid range there is nothing to reset or report, so the round ends here and the
        // gate reopens.
        if (names.length() == 0) {
            pending.set(true)
            return
        }
        // On completion the names are reported; on failure the error is logged and the gate reopens.
        io.reactivex.Single.create(DotUploadStatusUpdater(rawSql)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe({ _ -> reportReupload(names) }, { throwable ->
            pending.set(true)
            if (logging3.Timber.isLoggable(Log.DEBUG, null)) {
                logging3.Timber.log(Log.DEBUG, null, null, LogTags.getTag() + " resetDatabasePenDataUploadStatus failed throwable is $throwable")
            }
        })
    }

    /**
     * get reupload data from server
     */
    fun getReuploadData(){
        // compareAndSet lets only one caller move the gate from true to false; repeated or
        // concurrent calls while a round runs return without sending a request.
        if(pending.compareAndSet(true, false)){
            if (logging3.Timber.isLoggable(3, null)) {
                logging3.Timber.log(3, null, null, LogTags.getTag() + " getReuploadData")
            }
            reuploadService.apply {
                execute(SuccessRequestCallback(
                    { s ->
                        if (logging3.Timber.isLoggable(3, null)) {
                            logging3.Timber.log(3, null, null, LogTags.getTag() + " getReuploadData success")
                        }
                        // The parse runs inside runCatching so malformed JSON reopens the gate
                        // through exceptionOrNull below instead of leaving the round stuck.
                        var reuploadData: ReuploadData? = null
                        runCatching {
                            reuploadData = com.alibaba.fastjson.JSON.parseObject(s, ReuploadData::class.java)
                        }.onSuccess {
                            // A null parse result falls to the elvis branch and reopens the gate;
                            // a null or empty data list does the same.
                            reuploadData?.apply {
                                if(data.isNullOrEmpty()){
                                    if (logging3.Timber.isLoggable(Log.DEBUG, null)) {
                                        logging3.Timber.log(
                                            Log.DEBUG, null, null,
                                            "返回的data数组是空，不需要进行处理"
                                        )
                                    }
                                    pending.set(true)
                                }else{
                                    // Each entry becomes (startTime, endTime, name); the times are
                                    // validated and parsed in queryByTimeRanges.
                                    val timeRanges = ArrayList<Triple<String?, String?, String?>>()
                                    this.data?.forEach {
                                        timeRanges.add(Triple(it.startTime, it.endTime, it.name))
                                    }
                                    queryByTimeRanges(timeRanges)
                                }
                            } ?: pending.set(true)
                        }.exceptionOrNull()?.let { throwable ->
                            pending.set(true)
                            if (logging3.Timber.isLoggable(Log.DEBUG, null)) {
                                logging3.Timber.log(Log.DEBUG, null, null, LogTags.getTag() + " getReuploadData json exception " + throwable)
                            }
                        }
                    },
                    {
                        pending.set(true)
                        if (logging3.Timber.isLoggable(Log.DEBUG, null)) {
                            logging3.Timber.log(Log.DEBUG, null, null, LogTags.getTag() + " getReuploadData failed")
                        }
                    }
                ))
            }
        }
    }


    companion object {
        /**
         * Created once, on first access, under a lock.
         */
        val instance by lazy (LazyThreadSafetyMode.SYNCHRONIZED) { ReuploadManager() }

        /**
         * Runs when the companion is first loaded, logging the init tag once.
         */
        init {
            if (logging3.Timber.isLoggable(Log.DEBUG, null)) {
                logging3.Timber.log(Log.DEBUG, null, null, LogTags.getTag() + " init")
            }
        }
    }
}
