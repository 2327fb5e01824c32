/*
 * Runs a background material sync. For each requested type it asks the server for the latest list
 * and stores it when the server version differs from the local one, then refreshes purchased flags
 * and group listings. A shared atomic flag in the companion lets only one sync be queued at a
 * time. The flag is cleared when the Rx chain emits its item or reports an error. onHandleWork
 * fills pendingTypes for a full sync, runs the list updates on the io scheduler, and fires the
 * group requests for five types.
 */
package com.obnevio.material.vip.common.sync

import android.content.Intent
import android.util.Log
import logging3.Timber as AppLogger
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.task.util.TaskUtil
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.google.gson.Gson
import com.obnevio.material.vip.common.bean.MaterialListVersion
import com.obnevio.material.vip.common.bean.PublishMaterialData
import com.obnevio.material.vip.common.bean.PublishMaterialResponseEntity
import com.obnevio.material.vip.common.db.MaterialManager
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder
import httprequest.ApiRequest as IHttpRequest
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import material.MaterialType
import material.MaterialTypes
import okhttp3.Response
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

class MaterialSyncService : EvernoteJobIntentService() {
    /**
     * Queue of types still to update in a full sync. onHandleWork fills it and syncAllMaterials
     * empties it with poll, so it is empty again once that loop ends.
     */
    private val pendingTypes: LinkedList<MaterialType> = LinkedList()

    /**
     * Posts client 3 with the account token to getPurchasedMaterial and applies the returned list
     * to the local purchased flags. Parse errors are caught and logged, while a null response or
     * body is only logged.
     */
    private fun syncPurchasedMaterial() {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "MaterialSyncService_getPurchasedMaterial  start!")
        }
        val paramsObj = JSONObject()
        paramsObj.put("client", 3)
        val request: IHttpRequest = AppEventBusHolder.getInstance().newRequest()
        // orEmpty sends an empty auth header instead of failing when the account has no token.
        request.addHeader("auth", AccountUtils.accountManager().account.info().authToken.orEmpty())
        request.body(paramsObj.toString())
        val url =
            "${TaskUtil.getBaseUrl()}/third/official-material-service/material/getPurchasedMaterial"
        request.url(url)
        // The response comes back from execute itself, so parsing follows on the same thread.
        val response = request.execute()
        if (response?.body != null) {
            runCatching {
                val responseBody = response.body!!.string()
                val data: PublishMaterialData? = Gson().fromJson(
                    responseBody, PublishMaterialData::class.java
                )
                // An empty or missing list skips both calls below and leaves the stored purchased
                // flags as they were. With a non-empty list, the reset always runs before the
                // mark.
                if (data != null && data.material.isNotEmpty()) {
                    MaterialManager.resetMaterialsPurchasedStatus()
                    if (MaterialManager.markMaterialsPurchased(data.material)) {
                        if (AppLogger.isLoggable(Log.INFO, null)) {
                            AppLogger.log(Log.INFO, null, null, "MaterialSyncService_update PurchasedMaterial success!")
                        }
                    } else {
                        if (AppLogger.isLoggable(Log.INFO, null)) {
                            AppLogger.log(Log.INFO, null, null, "MaterialSyncService_update PurchasedMaterial fail!")
                        }
                    }
                } else {
                    if (AppLogger.isLoggable(Log.INFO, null)) {
                        AppLogger.log(Log.INFO, null, null, "MaterialSyncService_getPurchasedMaterial  is empty!")
                    }
                }
            }.onFailure {
                if (AppLogger.isLoggable(Log.ERROR, null)) {
                    AppLogger.log(
                        Log.ERROR, null, null,
                        "MaterialSyncService_getPurchasedMaterial  error msg is:${it.message}!"
                    )
                }
            }
        } else {
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "MaterialSyncService_updatePurchasedStatus  error response is null!")
            }
        }
    }

    /**
     * Because the callback returns Unit, the elvis branch runs only when callback is null. A
     * single-type sync passes null, so it refreshes purchased status right after its update. A
     * full sync passes a logging lambda per type, so purchased status is refreshed once, after the
     * whole queue.
     */
    private fun invokeOrSyncPurchased(callback: (() -> Unit)?) {
        callback?.invoke() ?: syncPurchasedMaterial()
    }

    /**
     * Sends the type, client 3 and the local version to getlastMaterial and returns the raw
     * response. org.json drops the version key when version is null, so a type with no stored
     * version is requested without one.
     */
    private fun requestLastMaterial(materialType: MaterialType, version: String?): Response? {
        val paramsObj = JSONObject()
        paramsObj.put("materialType", materialType.type)
        paramsObj.put("client", 3)
        paramsObj.put("version", version)
        val url =
            "${TaskUtil.getBaseUrl()}/third/official-material-service/material/getlastMaterial"
        val request: IHttpRequest = AppEventBusHolder.getInstance().newRequest()
        request.addHeader("auth", AccountUtils.accountManager().account.info().authToken.orEmpty())
        request.body(paramsObj.toString())
        request.url(url)
        return request.execute()
    }

    /**
     * Fires up to two requests for one type. The first is getlastGroup with needGroup true, whose
     * reply is saved under the type's directory. The second is getMaterialList, sent only when the
     * type supports grouping, whose reply AllGroupCallback saves under the all-group directory.
     * Each request gets its own JSON body and request object.
     */
    private fun updateMaterialGroupInfo(materialType: MaterialType) {
        val getGroupCallback: Callback = object : Callback() {
            override fun onFailure(status: Int, response: String?) {
                if (AppLogger.isLoggable(Log.ERROR, null)) {
                    AppLogger.log(
                        Log.ERROR, null, null,
                        "MaterialSyncService_updateCloudFontMaterialGroupInfo  error statusCode:$status error msg:$response!"
                    )
                }
            }

            override fun onSuccess(status: Int, response: String?) {
                if (status == HttpURLConnection.HTTP_OK && !StringUtils2.isEmpty(
                        response
                    )
                ) {
                    if (AppLogger.isLoggable(Log.INFO, null)) {
                        AppLogger.log(
                            Log.INFO, null, null,
                            "MaterialSyncService_updateCloudFontMaterialGroupInfo successful  statusCode:$status"
                        )
                    }
                    val targetPath = MaterialTypes.directoryName(materialType)
                    MaterialManager.saveToFile(applicationContext, targetPath, response!!)
                } else {
                    if (AppLogger.isLoggable(Log.WARN, null)) {
                        AppLogger.log(
                            Log.WARN, null, null,
                            "MaterialSyncService_updateCloudFontMaterialGroupInfo error statusCode:$status response:$response"
                        )
                    }
                }
            }
        }
        val paramsObj = JSONObject()
        paramsObj.put("type", materialType.type)
        paramsObj.put("client", 3)
        paramsObj.put("needGroup", true)
        val url =
            TaskUtil.getBaseUrl() + "/third/official-material-service/material/getlastGroup"
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "MaterialManager_ updateMaterialGroupInfo url$url")
        }
        val request: IHttpRequest = AppEventBusHolder.getInstance().newRequest()
        request.addHeader("auth", AccountUtils.accountManager().account.info().authToken.orEmpty())
        request.body(paramsObj.toString())
        request.url(url)
        // This form takes a callback instead of returning a response, and getGroupCallback handles
        // the result.
        request.execute(getGroupCallback)
        val getMaterialsCallback: Callback = AllGroupCallback(this, materialType)
        if (materialType.supportGrouping) {
            val paramsObj2 = JSONObject()
            paramsObj2.put("type", materialType.type)
            paramsObj2.put("client", 3)
            val materialUrl =
                TaskUtil.getBaseUrl() + "/third/official-material-service/material/getMaterialList"
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "MaterialManager_ updateMaterialForAllGroup url$materialUrl")
            }
            val request2: IHttpRequest = AppEventBusHolder.getInstance().newRequest()
            request2.addHeader("auth", AccountUtils.accountManager().account.info().authToken.orEmpty())
            request2.body(paramsObj2.toString())
            request2.url(materialUrl)
            request2.execute(getMaterialsCallback)
        }
    }

    /**
     * Updates one type's stored list against the server. Every path ends with
     * invokeOrSyncPurchased, including the failure handler, so a failed request still leads to the
     * purchased step or the caller's callback.
     */
    private fun updateMaterial(materialType: MaterialType, callback: (() -> Unit)?) {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "MaterialSyncService_update material $materialType start!")
        }
        runCatching {
            val localVersion: String? = MaterialManager.getMaterialListVersion(materialType)
            val materialServerResponse: Response? = requestLastMaterial(materialType, localVersion)
            if (materialServerResponse != null) {
                // A non-200 reply that carries a body is not parsed and moves straight to the next
                // step. Every other reply goes on to parsing.
                if (materialServerResponse.code != HttpURLConnection.HTTP_OK && materialServerResponse.body != null) {
                    invokeOrSyncPurchased(callback)
                } else {
                    val responseBody = materialServerResponse.body!!.string()
                    //解析json实体类
                    val materialEntity: PublishMaterialResponseEntity? =
                        Gson().fromJson(
                            responseBody,
                            PublishMaterialResponseEntity::class.java
                        )
                    val result = materialEntity?.result
                    if (result != null) {
                        val version = result.version
                        // Worked case with local version 3: server version 4 with ten items
                        // inserts those ten, tagged with the type and version 4. Server version 3
                        // stores nothing. Server version 4 with no items only logs a warning.
                        if (StringUtils2.isEqual(localVersion, version)) {
                            if (AppLogger.isLoggable(Log.INFO, null)) {
                                AppLogger.log(Log.INFO, null, null, "MaterialSyncService_request material need not update!")
                            }
                        } else {
                            if (AppLogger.isLoggable(Log.INFO, null)) {
                                AppLogger.log(Log.INFO, null, null, "MaterialSyncService_request material need update!")
                            }
                            //保存并更新数据库某个版本为k的素材列表为list
                            if (result.material.isNotEmpty()) {
                                MaterialManager.insertMaterials(
                                    result.material, MaterialListVersion(
                                        materialType.type, result.version
                                    )
                                )
                            } else {
                                if (AppLogger.isLoggable(Log.WARN, null)) {
                                    AppLogger.log(
                                        Log.WARN, null, null,
                                        "MaterialSyncService_request material version not equals but material is empty!"
                                    )
                                }
                            }
                        }
                    } else {
                        if (AppLogger.isLoggable(Log.INFO, null)) {
                            AppLogger.log(Log.INFO, null, null, "MaterialSyncService_request material response is null")
                        }
                    }
                    invokeOrSyncPurchased(callback)
                }
            } else {
                invokeOrSyncPurchased(callback)
            }
        }.onFailure {
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, null, "MaterialSyncService_update material error:$it")
            }
            invokeOrSyncPurchased(callback)
        }

    }

    /**
     * Here we do all our work on a background queue
     *
     * @param intent the Intent that is passed to the task
     */
    override fun onHandleWork(intent: Intent) {
        // The database is set up before any list or purchased-status access in this run.
        MaterialManager.initMaterialDB()
        val defaultType = MaterialType.UNKNOWN.type
        // An intent with no material_type extra, as startSyncAll sends, reads as UNKNOWN and
        // selects the full sync.
        val intentType = intent.getIntExtra("material_type", defaultType)
        // 启动全量更新
        if (intentType == MaterialType.UNKNOWN.type) {
            // Five types are queued in this order, and syncAllMaterials processes them one after
            // another.
            pendingTypes += listOf(
                MaterialType.IMAGE,
                MaterialType.CLOUD_FONT,
                MaterialType.HOME_BACKGROUND,
                MaterialType.SHARING_THEMES,
                MaterialType.SHARING_WATER_MARK
            )
            // The chain below runs syncAllMaterials on the io scheduler. Its single onNext clears
            // the syncing flag, and an error goes to UpdateAllErrorHandler, which clears it too.
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "MaterialSyncService_updateAllMaterial start!")
            }
            //将更新放在后台线程
            Observable.create<Any> { e: ObservableEmitter<Any> ->
                syncAllMaterials(this, e)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ syncing.compareAndSet(true, false) }, UpdateAllErrorHandler)
        }
        // 启动按类型更新
        else {
            // fromType maps the extra back to a type. The chain below emits after one
            // updateMaterial call, and both its success lambda and UpdateTypeErrorHandler clear
            // the syncing flag.
            val type = MaterialTypes.fromType(intentType)
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "MaterialSyncService_updateMaterialWithType start!")
            }
            //将更新放在后台线程
            Observable.create<Any> { e: ObservableEmitter<Any> ->
                syncMaterial(this, type, e)
            }.subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ syncing.compareAndSet(true, false) }, UpdateTypeErrorHandler)
        }
        //更新分组信息
        updateMaterialGroupInfo(MaterialType.CLOUD_FONT)
        // The group requests run on every job, for a full sync and a single-type sync alike. They
        // are issued right after the Rx chain is subscribed, not after it finishes.
        updateMaterialGroupInfo(MaterialType.IMAGE)
        updateMaterialGroupInfo(MaterialType.HOME_BACKGROUND)
        updateMaterialGroupInfo(MaterialType.SHARING_THEMES)
        updateMaterialGroupInfo(MaterialType.SHARING_WATER_MARK)
    }

    /**
     * 发起辅助类
     */
    companion object {
        /**
         * Shared by all instances. It is true from a successful start until the Rx chain emits or
         * fails, and while it is true further start calls only log.
         */
        private val syncing = AtomicBoolean(false)
        @JvmStatic
        fun getSyncing(): AtomicBoolean {
            return syncing
        }

        /**
         * 启动全量更新
         */
        fun startSyncAll() {
            // compareAndSet runs only when logged in, so a logged-out call never sets the flag. A
            // second call while a sync is running sees true, fails the swap and logs instead of
            // enqueuing.
            if (AccountUtils.accountManager().isLoggedIn() && syncing.compareAndSet(false, true)) {
                EvernoteJobIntentService.JobEnqueuer.enqueue(MaterialSyncService::class.java, Intent())
            } else {
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "MaterialSyncService_updateAllMaterial stop,  isSyncing is:$syncing")
                }
            }
        }

        /**
         * 启动特定类型更新
         */
        fun startSync(materialType: MaterialType) {
            if (AccountUtils.accountManager().isLoggedIn() && syncing.compareAndSet(false, true)) {
                val intent = Intent()
                // The type value travels in the material_type extra that onHandleWork reads back.
                intent.putExtra("material_type", materialType.type)
                EvernoteJobIntentService.JobEnqueuer.enqueue(MaterialSyncService::class.java, intent)
            } else {
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "MaterialSyncService_updateAllMaterial stop, isSyncing is:$syncing")
                }
            }
        }

        /**
         * Runs one type's update with a null callback, so purchased status is synced afterwards,
         * then emits one item and completes. The subscriber ignores the item's value and reacts
         * only to its arrival.
         */
        fun syncMaterial(
            service: MaterialSyncService, materialType: MaterialType, emitter: ObservableEmitter<Any>
        ) {
            service.updateMaterial(materialType, null)
            emitter.onNext(emitter)
            emitter.onComplete()
        }

        /**
         * Drains pendingTypes one type at a time. Each update gets a logging callback, which
         * suppresses the per-type purchased sync so that syncPurchasedMaterial runs once after the
         * loop.
         */
        fun syncAllMaterials(
            service: MaterialSyncService, emitter: ObservableEmitter<Any>
        ) {
            while (service.pendingTypes.isNotEmpty()) {
                val type = service.pendingTypes.poll()
                type?.let { it ->
                    service.updateMaterial(
                        it
                    ) {
                        if (AppLogger.isLoggable(Log.INFO, null)) {
                            AppLogger.log(Log.INFO, null, null, "MaterialSyncService_update materialType:${it.name} over!")
                        }
                    }
                }
            }
            service.apply{
                syncPurchasedMaterial()
            }
            // Emitting only after the purchased sync means the subscriber clears the syncing flag
            // once all work in this chain is done.
            emitter.onNext(emitter)
            emitter.onComplete()
        }
    }
}
