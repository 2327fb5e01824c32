/*
 * Runs a two-phase library sync as a queued background job. It first pages through server material
 * metadata changed since the newest local sync_time and writes each page to the local database,
 * then pushes local dirty materials back as separate delete, update and create chains. The
 * companion's syncing flag gates enqueueing, so only one run starts while it is set; the failure
 * paths and the end of the push phase clear it. Control moves from onHandleWork to pullMaterials,
 * onComplete and onPull (repeated per page), then to pushLocalChanges and onPush, with SyncEvents
 * posted along the way.
 */
package com.obnevio.library.http

import com.obnevio.library.types.AccountType
import android.content.Intent
import android.util.Log
import com.obnevio.rxbus.RxBus
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.everscan.bean.translateComplete
import com.obnevio.library.MaterialLibraryManager
import com.obnevio.library.bean.LibraryDataBean
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.database.DirtyMaterialLoader
import com.obnevio.library.database.updateMimeType
import com.obnevio.library.database.MaterialDeleter
import com.obnevio.library.database.MaterialTask
import device.DeviceInfo
import eventstream.RxEventStream as EventSender
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.atomic.AtomicBoolean

class LibrarySyncService : EvernoteJobIntentService() {

    companion object {
        /**
         * Set by startSyncIfLoggedIn and cleared by the failure paths in this class and by onPush;
         * resetSyncingLock does not touch it and only posts an event.
         */
        internal val syncing = AtomicBoolean(false)

        fun startSyncIfLoggedIn(showErrorTips: Boolean): Boolean {
            Log.d(
                "LibrarySyncService",
                "isLoggedIn = ${AccountUtils.accountManager().isLoggedIn()}, isSyncing = ${syncing.get()}"
            )
            // The compare-and-set both tests and claims the flag, so two concurrent callers cannot
            // both enqueue. If the user is logged out, the check short-circuits, the flag is left
            // untouched and false is returned.
            if (AccountUtils.accountManager().isLoggedIn() && syncing.compareAndSet(false, true)) {
                Log.d(
                    "LibrarySyncService",
                    "start sync success"
                )
                val intent = Intent()
                // Read back in onHandleWork, where a missing extra defaults to true.
                intent.putExtra("show_error_tips", showErrorTips)
                EvernoteJobIntentService.JobEnqueuer.enqueue(LibrarySyncService::class.java, intent)
                return true
            }
            return false
        }

        fun startSync(): Boolean {
            // Trigger that keeps network error toasts off.
            return startSyncIfLoggedIn(false)
        }
    }

    private var showErrorTips: Boolean = false

    /**
     * Sent as the page size. Whether another page is requested depends only on the response's
     * hasMore, not on comparing the page length with this value.
     */
    private val pageSize = 50L

    private val materialConverter = MaterialWriter()

    /**
     * Called after a non-empty page has been written locally. Paging keeps afterUpdateTime fixed
     * at the run's starting lastSyncTime and advances afterMaterialId to the id of the page's last
     * entry; for example, a page ending in id X leads to a request with afterMaterialId = X. The
     * syncing flag stays set across pages.
     */
    private val onPull: (LibraryDataBean, ArrayList<Material>, Long) -> Unit =
        { it, materials, lastSyncTime ->
            if (it.hasMore) {
                resetSyncingLock()
                pullMaterials(lastSyncTime, materials.last().materialId ?: "")
            } else {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - pull completed")
                }
                resetSyncingLock()
                pushLocalChanges()
            }
        }

    /**
     * Handles a successful pull response body. A null or empty body, or any exception, ends the
     * run without pushing: the flag is cleared and the reset event is posted. An empty metadata
     * list means nothing is left to pull, so the push phase starts. Otherwise the page is applied
     * and onPull decides whether to fetch more.
     */
    private val onComplete: (ResponseBody?, Long) -> Unit = { response, lastSyncTime ->
        try {
            if (response == null) {
                syncing.compareAndSet(true, false)
                resetSyncingLock()
            } else {
                // string() consumes the body, so the content is read once here and reused for
                // logging and parsing.
                val content = response.string()
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - pull content = $content")
                }
                if (StringUtils2.isEmpty(content)) {
                    syncing.compareAndSet(true, false)
                    resetSyncingLock()
                } else {
                    val pullResponse = Gson().fromJson(
                        content,
                        LibraryDataBean::class.java
                    )
                    // The quota is stored from every parsed page before its metadata is examined,
                    // so even a page with no entries updates it.
                    AppPreferences.getAppPreferences(Evernote.getAppContext()).edit().putString(
                        "MATERIAL_USED_QUOTA", pullResponse.usedQuota
                    ).apply()
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(
                            Log.INFO, null, null,
                            "[SCAN_PEN] - pull uploadLimit = ${pullResponse.uploadLimit}, usedQuota = ${pullResponse.usedQuota}, hasMore = ${pullResponse.hasMore}"
                        )
                    }
                    val materials = pullResponse.metadatas
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "[SCAN_PEN] - pull metadata.size = ${materials?.size}")
                    }
                    if (materials == null || materials.isEmpty()) {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - pull completed")
                        }
                        resetSyncingLock()
                        pushLocalChanges()
                    } else {
                        // onPull runs only if every merged write completes, because doOnComplete
                        // sits before onErrorReturn. An insert or update error ends the run
                        // instead, skipping the remaining pages and the push phase.
                        mergeMaterialObservables(materials)
                            .doOnComplete {
                                onPull(pullResponse, materials, lastSyncTime)
                            }
                            .onErrorReturn {
                                syncing.compareAndSet(true, false)
                                resetSyncingLock()
                                false
                            }
                            .subscribe()
                    }
                }
            }
        } catch (ex: Exception) {
            syncing.compareAndSet(true, false)
            resetSyncingLock()
        }
    }

    /**
     * Splits the dirty local materials by operation and starts one chain per kind. Each list keeps
     * the ascending resourceSize order from the sort, so smaller items come first. Materials whose
     * operation is none of DELETE, UPDATE or CREATE are not pushed.
     */
    private val onPush: (List<Material>) -> Unit = { materialList ->
        try {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - push materialList size = ${materialList.size}")
            }
            if (materialList.isEmpty()) {
                resetSyncingLock()
            } else {
                val materialListSorted = materialList.sortedWith(object : Comparator<Material> {
                    override fun compare(o1: Material, o2: Material): Int {
                        return compareValues(o1.resourceSize, o2.resourceSize)
                    }
                })

                val toDeleteList = materialListSorted.filter {
                    it.operation == Operation.DELETE
                }
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - push toDeleteList size = ${toDeleteList.size}")
                }
                if (toDeleteList.isNotEmpty()) {
                    // Each chain gets its own ArrayList, which is passed together with the current
                    // item into that chain's callback.
                    val toDeleteListCopy = ArrayList<Material>().apply { addAll(toDeleteList) }
                    pushDelete(toDeleteListCopy)
                }

                val toUpdateList = materialListSorted.filter {
                    it.operation == Operation.UPDATE
                }
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - push toUpdateList size = ${toUpdateList.size}")
                }
                if (toUpdateList.isNotEmpty()) {
                    val toUpdateListCopy = ArrayList<Material>().apply { addAll(toUpdateList) }
                    pushUpdate(toUpdateListCopy)
                }

                val toUploadList = materialListSorted.filter {
                    it.operation == Operation.CREATE
                }
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - push toUploadList size = ${toUploadList.size}")
                }
                if (toUploadList.isNotEmpty()) {
                    val toUploadListCopy = ArrayList<Material>().apply { addAll(toUploadList) }
                    pushUpload(toUploadListCopy)
                }
            }
        } finally {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - push ended")
            }
            // Released in finally, so it is cleared even if sorting or a push call throws. Nothing
            // here waits on the callbacks handed to the push methods, so the flag does not follow
            // their progress.
            syncing.compareAndSet(true, false)
        }
    }

    /**
     * Sends the head of the list through MaterialLibraryManager.uploadMaterial;
     * DeleteMaterialCallback receives the whole list and that item. An empty list means the chain
     * has nothing left and only posts the reset event.
     */
    internal fun pushDelete(materials: List<Material>) {
        val material = materials.firstOrNull() as Material?
        if (material == null) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - push delete completed")
            }
            resetSyncingLock()
        } else {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - push delete materialId = ${material.materialId}")
            }
            MaterialLibraryManager.getInstance()
                .uploadMaterial(material, DeleteMaterialCallback(this, materials, material))
        }
    }

    /**
     * Same head-of-list pattern as pushDelete, sent through MaterialSync.updateMaterial with the
     * current showErrorTips.
     */
    internal fun pushUpdate(materials: List<Material>) {
        val material = materials.firstOrNull() as Material?
        if (material == null) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - push update completed")
            }
            resetSyncingLock()
        } else {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - push update materialId = ${material.materialId}")
            }
            MaterialLibraryManager.getInstance()
            MaterialSync.updateMaterial(
                material,
                true,
                showErrorTips,
                UpdateMaterialCallback(this, materials, material)
            )
        }
    }

    /**
     * Same head-of-list pattern, sent through MaterialSync.uploadMaterial; an empty list only
     * posts the reset event.
     */
    internal fun pushUpload(materials: List<Material>) {
        val material = materials.firstOrNull() as Material?
        if (material == null) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - push upload completed")
            }
            resetSyncingLock()
        } else {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - push upload materialId = ${material.materialId}")
            }
            MaterialSync.uploadMaterial(
                material,
                true,
                showErrorTips,
                UploadMaterialCallback(this, materials, material)
            )
        }
    }

    /**
     * Turns pulled metadata into local write observables chosen by server status: CREATE inserts,
     * DELETE removes the row and then runs MaterialTask, and UPDATE or any other status updates.
     * Entries without a materialId produce no observable, so they are neither written nor counted.
     */
    private fun buildSyncObservables(materials: ArrayList<Material>): List<Observable<Boolean>> {
        val observables = ArrayList<Observable<Boolean>>()
        for (material in materials) {
            if (StringUtils2.isEmpty(material.materialId)) {
                continue
            }
            // translateState is set before the observable is built, so the value written locally
            // carries it.
            if (material.translateComplete()) {
                material.translateState = 2
            }
            when (material.status) {
                Operation.CREATE.id -> observables.add(materialConverter.insertMaterial(material))
                Operation.UPDATE.id -> observables.add(materialConverter.updateMaterial(material))
                // Delete errors become a false item, so a failed delete does not abort the page,
                // unlike insert and update errors.
                Operation.DELETE.id -> observables.add(
                    Observable.create(MaterialDeleter(material))
                        .doOnComplete(MaterialTask(material))
                        .onErrorReturnItem(false)
                )
                else -> observables.add(materialConverter.updateMaterial(material))
            }
        }
        return observables
    }

    /**
     * Runs up to 10 writes at once. Results are delivered on the io scheduler, which is also where
     * onPull, and therefore the next request or the push phase, starts.
     */
    private fun mergeMaterialObservables(it: ArrayList<Material>): Observable<Boolean> {
        return Observable.merge(
            object : ArrayList<Observable<Boolean>>() {
                init {
                    addAll(buildSyncObservables(it))
                }
            },
            10
        )
            .observeOn(Schedulers.io())
    }

    /**
     * Requests one page of metadata changed after lastSyncTime, continuing after afterMaterialId,
     * which is empty for the first page. The outcome is handled later in the Retrofit callback,
     * not by this method's caller.
     */
    internal fun pullMaterials(lastSyncTime: Long, afterMaterialId: String) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(
                Log.INFO, null, null,
                "[SCAN_PEN] - pull lastSyncTime = $lastSyncTime, afterMaterialId = $afterMaterialId"
            )
        }
        // A missing token becomes an empty string and is still sent; the log shows only whether it
        // is empty, never its value.
        val token = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(
                Log.INFO, null, null,
                "[SCAN_PEN] - pull token = ${if (token.isEmpty()) "" else "***"}"
            )
        }
        val params = mapOf(
            "pageSize" to pageSize.toString(),
            "afterMaterialId" to afterMaterialId,
            "afterUpdateTime" to lastSyncTime.toString()
        )
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - pull params = $params")
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(
                Log.INFO, null, null,
                "[SCAN_PEN] - pull account type = ${(if (AccountUtils.accountManager().getAccount().info().isBusinessAccount) AccountType.BUSINESS else AccountType.INDIVIDUAL).id}"
            )
        }
        // The account type id is recomputed here from the business-account check, matching the
        // logged value.
        LibraryApiProvider.instance.getMaterialMetadatas(
            token,
            (if (AccountUtils.accountManager().getAccount().info().isBusinessAccount) AccountType.BUSINESS else AccountType.INDIVIDUAL).id,
            DeviceInfo.getDeviceId(),
            params
        ).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                syncing.compareAndSet(true, false)
                resetSyncingLock()
                if (showErrorTips) {
                    ToastUtils.show(R.string.library_network_error_tips)
                }
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[SCAN_PEN] - pull response code = ${response.code()}")
                }
                if (!response.isSuccessful) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(
                            Log.INFO, null, null,
                            "[SCAN_PEN] - pull response errorBody = ${response.errorBody()?.string()}"
                        )
                    }
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "[SCAN_PEN] - pull response message = ${response.message()}")
                    }

                    // Cleared before branching, so both the Unauthorized case and other HTTP
                    // errors release the flag.
                    syncing.compareAndSet(true, false)

                    // An Unauthorized 401 posts a type 1 event instead of the reset event and
                    // shows no toast. For example, a 401 with message "Unauthorized" goes here,
                    // while a 401 with another message or a 500 goes to the toast branch.
                    if (response.code() == 401 && StringUtils2.contains(
                            response.message(),
                            "Unauthorized"
                        )
                    ) {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - pull reset error syncing lock")
                        }
                        val event = SyncEvent()
                        event.syncType = 1
                        RxBus.getDefault().post(event)
                        EventSender.getInstance().send(event)
                    } else {
                        resetSyncingLock()
                        if (showErrorTips) {
                            ToastUtils.show(R.string.library_network_error_tips)
                        }
                    }
                } else {
                    onComplete(response.body(), lastSyncTime)
                }
            }
        })
    }

    /**
     * Posts a type 0 SyncEvent to both RxBus and the event stream. It is called at many steps,
     * including between pages, so listeners can receive it several times in one run.
     */
    internal fun resetSyncingLock() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - pull reset syncing lock")
        }
        val event = SyncEvent()
        event.syncType = 0
        RxBus.getDefault().post(event)
        EventSender.getInstance().send(event)
    }

    /**
     * Before pushing, repairs rows whose mime is mp3, wav or empty, then loads the dirty materials
     * and hands them to onPush.
     */
    internal fun pushLocalChanges() {
        var shouldUpdateMime = false
        try {
            val readableDatabase = AccountUtils.accountManager().getAccount().databaseHelper.readableDatabase
            // Count query only. Any failure is logged and leaves shouldUpdateMime false, so the
            // repair is skipped but the push still runs.
            shouldUpdateMime = readableDatabase.rawQuery(
                "SELECT COUNT(*) FROM library_data WHERE mime IN ('mp3', 'wav', '')",
                null
            ).use {
                if (it.moveToFirst()) {
                    val wrongMime = it.getInt(0)
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "wrongMime count = $wrongMime")
                    }
                    wrongMime > 0
                } else {
                    false
                }
            }
        } catch (ex: Exception) {
            Logger.log(Log.ERROR, null, ex, null)
        }

        if (shouldUpdateMime) {
            try {
                val writableDatabase = AccountUtils.accountManager().getAccount().databaseHelper.writableDatabase
                // The three updates commit together or not at all: setTransactionSuccessful is
                // reached only if none of them throws, and endTransaction in finally otherwise
                // rolls the transaction back.
                writableDatabase.beginTransaction()
                try {
                    val rowsAffectedMp3 = updateMimeType(writableDatabase, "mp3")
                    val rowsAffectedWav = updateMimeType(writableDatabase, "wav")
                    val rowsAffectedMime =
                        updateMimeType(writableDatabase, "")
                    val rowsAffected = rowsAffectedMp3 + rowsAffectedWav + rowsAffectedMime
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(
                            Log.INFO, null, null,
                            "updateMime rowsAffected = ${rowsAffected}, rowsAffectedMp3 = ${rowsAffectedMp3}, rowsAffectedWav = ${rowsAffectedWav}, rowsAffectedMime = ${rowsAffectedMime}"
                        )
                    }
                    writableDatabase.setTransactionSuccessful()
                } finally {
                    writableDatabase.endTransaction()
                }
            } catch (ex: Exception) {
                // A failed repair is only logged; the push below still proceeds.
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "updateMime catch ex = $ex")
                }
            }
        }

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - push started")
        }
        // A loader failure becomes an empty list, which onPush treats as nothing to push, still
        // releasing the flag in its finally.
        Observable.create(DirtyMaterialLoader)
            .onErrorReturnItem(ArrayList())
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe { materialList ->
                onPush(materialList)
            }
    }

    /**
     * Entry point of the queued job. It only starts the pull; the rest of the run continues in
     * network and Rx callbacks after this method returns.
     */
    override fun onHandleWork(intent: Intent) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[SCAN_PEN] - start execute onHandleWork")
        }

        showErrorTips = intent.getBooleanExtra("show_error_tips", true)

        try {
            // Starts at 0 and keeps that value if the cursor has no row; otherwise the newest
            // sync_time stored locally becomes the lower bound for every page of this pull.
            var lastSyncTime = 0L
            AccountUtils.accountManager().getAccount().databaseHelper.readableDatabase.rawQuery(
                "SELECT MAX(sync_time) FROM library_data",
                null
            )?.use {
                if (it.moveToFirst()) {
                    lastSyncTime = it.getLong(0)
                }
            }
            pullMaterials(lastSyncTime, "")
        } catch (ex: Exception) {
            // An account or database failure here ends the run before any request is made,
            // releasing the flag and posting the reset event.
            syncing.compareAndSet(true, false)
            resetSyncingLock()
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - catch ex = $ex")
            }
        }
    }
}
