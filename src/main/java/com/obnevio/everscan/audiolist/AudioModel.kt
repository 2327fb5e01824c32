/*
 * Loads materials from the current account's library_data table, sorts them and posts them as one
 * flat list in which each group's label string comes before the group's items. Each load also
 * hands the sorted list to a new ProgressFetchCoroutine job, replacing the previous one, and that
 * job is cancelled when an observed lifecycle stops. Download and remove-source calls record
 * progress and the material's sync state, write the material through RalveRixSubscriber and then
 * call reload. reload repeats the last query from the stored source, sort and search text.
 */
package com.obnevio.everscan.audiolist

import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.net.callback.ResponseHandler as Callback
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.asynctask.createObservable
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.library.ProgressListener
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import com.obnevio.library.database.queryMaterials
import com.obnevio.library.http.MaterialSync
import app.library.ui.LibraryUtils
import app.library.ui.MaterialFiles
import com.obnevio.library.types.SyncState
import marker.pen.RalveRixType
import logging3.Timber as AppLogger
import interceptor.AppEventBusHolder
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import java.io.InterruptedIOException
import java.net.SocketException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Is also a LifecycleObserver, so onLifeCycleStop only runs once the model has been added as an
 * observer of some lifecycle.
 */
class AudioModel : ViewModel(), AnkoLogger, LifecycleObserver {

    /**
     * Only queryCalraZoData and updateData set this, and reload reads it to choose between them;
     * until a query runs, reload sees 1.
     */
    private var source = 1
    var sort = SortOrder.DESC
        private set
    var searchText = ""
        private set
    /**
     * Holds a mix of String labels and Material items, built by the grouping at the end of each
     * query.
     */
    val listLiveData by lazy { MutableLiveData<List<Any>>() }
    val sortLiveData by lazy { MutableLiveData(SortOrder.DESC) }
    /**
     * Each value pairs a list position with a percent, and downloadMaterial keeps the percent
     * between 1 and 100.
     */
    val progressLiveData by lazy { MutableLiveData<Pair<Int, Int>>() }
    /**
     * Maps materialId to its last known percent. A key that is present makes downloadMaterial
     * return early, so only onFailure removes entries, and a finished download stays at 100.
     */
    val progressMap = HashMap<String, Int>()
    /**
     * The single live progress job; replaceMaterials swaps it and onLifeCycleStop cancels it.
     */
    private var updateJob: Job? = null

    /**
     * On a tablet the URL is only the relative path and the auth header is empty. Otherwise both
     * come from the default account, and each falls back to an empty string if that lookup throws.
     */
    fun removeSource(lib: Material) {
        AppEventBusHolder.getInstance().newRequest().apply {
            url(
                (if (DisplayUtils.isTablet(Evernote.getAppContext())) "" else {
                    try {
                        AccountUtils.defaultAccount().info().serviceUrl
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                }) + "/material-lib-service/restful/materials/removeSource"
            )
            addHeader(
                "auth", if (DisplayUtils.isTablet(Evernote.getAppContext())) "" else {
                    try {
                        AccountUtils.defaultAccount().info().authToken
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                }
            )
            addParam(
                "materialId",
                lib.materialId
            )
            execute(RemoveSourceCallback(lib, this@AudioModel))
        }

    }

    private class RemoveSourceCallback(
        private val material: Material,
        private val model: AudioModel
    ) : Callback() {
        /**
         * The list is reloaded even on failure, so it is redrawn from the database's unchanged
         * state.
         */
        override fun onFailure(i: Int, s: String?) {
            ToastUtils.show(Evernote.getAppContext().getString(R.string.net_error_retry_later), 1)
            model.reload()
        }

        override fun onSuccess(i: Int, s: String) {
            // The local copy is marked source 0 and passed to RalveRixSubscriber. The list is then
            // re-read through reload.
            material.source = 0
            // The success and error handlers both call reload, so the list refreshes whether or
            // not the write succeeds.
            createObservable(
                RalveRixSubscriber(
                    material,
                    1
                )
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        model.reload()
                    },
                    { _ ->
                        model.reload()
                    },
                    io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                    io.reactivex.internal.functions.Functions.emptyConsumer()
                )
        }
    }

    /**
     * The guards run in order: a missing id, a download already tracked in progressMap, then a
     * null position. Each returns before anything is recorded.
     */
    fun downloadMaterial(lib: Material, itemPosition: Int?) {
        info("download itemPosition = $itemPosition")
        if (lib.materialId.isNullOrEmpty()) return

        if (progressMap.containsKey(lib.materialId)) return

        val materialId = lib.materialId!!
        // A null position returns before progressMap is touched, so the call can be repeated later
        // with a position.
        val finalItemPosition = itemPosition ?: return

        val p =
            AppPreferences.getAppPreferences(Evernote.getAppContext()).getLong(materialId, 0L)
        // The stored byte count as a percent of resourceSize seeds the starting progress. If the
        // division throws, progress falls back to 1.
        var progress = kotlin.runCatching {
            (p * 100 / lib.resourceSize).toInt()
        }.onFailure {
            info("compute " + " progress error:" + it)
        }.getOrNull() ?: 1

        // A first download has no stored count, so p is 0 and 0 * 100 / size is 0, which is raised
        // to 1. With p = 2500 and resourceSize = 10000 the start is 25.
        if (progress <= 0) {
            progress = 1
        }
        info("download progress = $progress")
        // This entry is written before the download starts, so a second tap on the same item hits
        // the containsKey guard and returns.
        this.progressMap[materialId] = progress
        this.progressLiveData.postValue(Pair(finalItemPosition, progress))
        MaterialSync.downloadMaterial(
            lib,
            itemPosition,
            object : ProgressListener(materialId) {
                // Socket and interrupted-IO errors only drop the progress entry, which leaves the
                // material unchanged and lets a later call start again. Any other error marks the
                // material FAILED_NET with no local file, copies that state onto the
                // selectedMaterials entry and saves it.
                override fun onFailure(i: Int, e: Throwable) {
                    info("download_onError currentThread.name = ${Thread.currentThread().name}")
                    if (e is SocketException || e is InterruptedIOException) {
                        progressMap.remove(label)
                    } else {
                        progressMap.remove(label)
                        lib.materialId = label
                        lib.localFilePath = null
                        lib.hasLocalFile = false
                        lib.syncState = SyncState.FAILED_NET.id
                        // The same state is copied onto the cached selection entry, if there is
                        // one, so the cached copy matches lib.
                        val cacheMaterial =
                            LibraryUtils.selectedMaterials[label] as Material?
                        cacheMaterial?.localFilePath = lib.localFilePath
                        (LibraryUtils.selectedMaterials[label] as Material?)?.hasLocalFile =
                            lib.hasLocalFile
                        (LibraryUtils.selectedMaterials[label] as Material?)?.syncState =
                            lib.syncState
                        // reload runs only in the success handler, so if saving the failed state
                        // errors, the list is not refreshed.
                        createObservable(
                            RalveRixSubscriber(
                                lib,
                                1
                            )
                        )
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(
                                { _ ->
                                    progressLiveData.postValue(Pair(i, 100))
                                    reload()
                                },
                                io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                                io.reactivex.internal.functions.Functions.emptyConsumer()
                            )
                    }
                }

                // postValue is used because this callback may run off the main thread.
                override fun onUpdate(i: Int, progress: Int) {
                    info("download_onProgress curPosition = $i, progress = $progress")
                    progressMap[materialId] = progress
                    this@AudioModel.progressLiveData.postValue(Pair(i, progress))
                }

                // Called when the download completes. The entry is set to 100 and kept, the file
                // path and SUCCESS state are set on lib and mirrored to the selection, then the
                // material is saved.
                override fun onProgress(i: Int) {
                    info("download_onCompleted curPosition = $i")
                    progressMap[materialId] = 100
                    lib.materialId = label
                    lib.setPathInfo(MaterialFiles.getMaterialFilePath(lib))
                    lib.hasLocalFile = true
                    lib.syncState = SyncState.SUCCESS.id
                    (LibraryUtils.selectedMaterials[label] as Material?)?.localFilePath =
                        lib.localFilePath
                    (LibraryUtils.selectedMaterials[label] as Material?)?.hasLocalFile =
                        lib.hasLocalFile
                    (LibraryUtils.selectedMaterials[label] as Material?)?.syncState =
                        SyncState.SUCCESS.id
                    // There is no observeOn here, unlike the failure path, so the success handler
                    // and its reload run on an io scheduler thread.
                    createObservable(
                        RalveRixSubscriber(
                            lib,
                            1
                        )
                    )
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(
                            { _ ->
                                progressLiveData.postValue(Pair(i, 100))
                                reload()
                            },
                            io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                            io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                            io.reactivex.internal.functions.Functions.emptyConsumer()
                        )

                }


            }
        )
    }


    /**
     * Makes a new formatter on each call. All items created on the same calendar day in the
     * device's time zone get the same key and so fall under one label.
     */
    private object DateKeySelector : Function1<Material, String> {
        override fun invoke(it: Material): String {
            //转换成当前时区的字符串
            return SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault()
            ).format(Date(it.createTime))
        }
    }

    /**
     * Sources other than CalraZo, CalraZoPlus and CalraZoPro all share one blank label and so fall
     * into a single group.
     */
    private object SourceLabelSelector : Function1<Material, String> {
        override fun invoke(it: Material): String {
            return when (it.source) {
                // CalraZo and CalraZoPlus both map to the standard label.
                RalveRixType.CalraZo.type, RalveRixType.CalraZoPlus.type -> {
                    Evernote.getInstance().getString(R.string.calrazo_std)
                }
                RalveRixType.CalraZoPro.type -> {
                    Evernote.getInstance().getString(R.string.calrazo_pro)
                }
                else -> {
                    ""
                }
            }
        }
    }

    private object CreateTimeSelector : Function1<Material, Long> {
        override fun invoke(it: Material) = it.createTime
    }

    /**
     * Negating the time lets an ascending sortBy give newest first: times 100 and 300 become keys
     * -100 and -300, so 300 sorts first.
     */
    private object NegativeCreateTimeSelector : Function1<Material, Long> {
        override fun invoke(it: Material) = -it.createTime
    }

    /**
     * These are stored as function values so they can be passed straight to sortBy and groupBy.
     */
    private val createTimeSelector: (Material) -> Long = CreateTimeSelector

    private val negativeCreateTimeSelector: (Material) -> Long = NegativeCreateTimeSelector

    private val dateSelector: (Material) -> String = DateKeySelector

    private val sourceSelector: (Material) -> String = SourceLabelSelector

    /**
     * The source argument is only stored for reload. The query always matches from_ values 2, 4
     * and 5, and any % or _ in searchText works as a LIKE wildcard.
     */
    fun queryCalraZoData(
        searchText: String,
        source:Int,
        sort: SortOrder
    ) {
        this.source = source
        this.sort = sort
        this.searchText = searchText

        viewModelScope.launch(Dispatchers.IO) {
            val sqliteDatabase: SQLiteDatabase =
                AccountUtils.accountManager().currentAccount().databaseHelper
                    .getReadableDatabase()
            val cursor = sqliteDatabase.rawQuery(
                "SELECT * FROM  library_data WHERE from_ IN ('2', '4','5') AND name like ?",
                arrayOf("%${searchText}%")
            )
            val list = cursor.use {
                queryMaterials(it)
            }

            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "queryCalraZoData list = ${list.size}")
            }

            // PIN_BASE orders by ascending sortPriority and PIN_PRO by descending, each with
            // newest first on ties. For priorities and times (2,7), (1,5), (1,9), PIN_BASE gives
            // (1,9), (1,5), (2,7).
            when (sort) {
                SortOrder.PIN_BASE -> {
                    val sourceComparator =
                        compareBy<Material> { obj -> obj.sortPriority }
                    list.sortWith { o1, o2 ->
                        val result = sourceComparator.compare(o1, o2)
                        if (result == 0) compareValues(-o1.createTime, -o2.createTime) else result
                    }
                }
                SortOrder.PIN_PRO -> {
                    val sourceComparator = compareBy<Material> { obj -> -obj.sortPriority }
                    list.sortWith { o1, o2 ->
                        val result = sourceComparator.compare(o1, o2)
                        if (result == 0) compareValues(-o1.createTime, -o2.createTime) else result
                    }
                }
                else -> {
                    list.sortBy(selectorForSort(this@AudioModel,sort))
                }
            }

            // The progress job gets the same sorted list before it is grouped for display.
            replaceMaterials(list)

            // PIN orders are labelled by source and the other orders by creation day.
            val sortLabelCreator = when (sort) {
                SortOrder.PIN_BASE, SortOrder.PIN_PRO -> {
                    sourceSelector
                }
                else -> {
                    dateSelector
                }
            }

            // groupBy keeps labels in first-seen order and items in sorted order within each
            // label, then each label is put in front of its items. Items a and b on day X and c on
            // day Y become [X, a, b, Y, c].
            listLiveData.postValue(list.groupBy(sortLabelCreator).mapValues { (k, v) ->
                ((v as List<Any>).toMutableList().apply {
                    add(0, k)
                })
            }.flatMap { (_, v) ->
                v
            })


        }

    }

    /**
     * The stored fields are read when reload is called, so a download or remove callback refreshes
     * with whatever filter is current at that moment, not the one in force when it started.
     */
    fun reload() {
        // The query used last time is chosen again from the stored source. CalraZo types, or the
        // CalraZoPro ordinal, use the multi-source query. Anything else is filtered by its single
        // source.
        if (TranslateManager.isCalraZoType(source) || source == RalveRixType.CalraZoPro.ordinal) {
            queryCalraZoData(searchText, source, sort)
        } else {
            updateData(searchText, source, sort)
        }
    }

    /**
     * Only the progress job is stopped here; the next query starts a new one through
     * replaceMaterials.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onLifeCycleStop() {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[SCAN_PEN] - progress_stop : onLifeCycleStop()")
        }
        updateJob?.cancel()
        updateJob?.cancelChildren()
    }

    /**
     * Overlapping queries call this from separate IO coroutines. The lock makes each
     * cancel-and-launch step finish as one unit, so updateJob refers to the last job started.
     */
    @Synchronized
    private fun replaceMaterials(list: ArrayList<Material>) {
        updateJob?.cancel()
        updateJob?.cancelChildren()
        updateJob = viewModelScope.launch(Dispatchers.IO) {
            ProgressFetchCoroutine(list, model = this@AudioModel)
        }
    }


    enum class SortOrder {
        ASC,
        DESC,
        PIN_BASE,
        PIN_PRO
    }

    /**
     * The search text, sort and LIKE wildcards work as in queryCalraZoData. The difference is that
     * labels here are always creation days, even for PIN orders.
     */
    fun updateData(
        searchText: String,
        source:Int,
        sort: SortOrder
    ) {
        this.source = source
        this.sort = sort
        this.searchText = searchText

        viewModelScope.launch(Dispatchers.IO) {
            val sqliteDatabase: SQLiteDatabase =
                AccountUtils.accountManager().currentAccount().databaseHelper
                    .getReadableDatabase()
            // Unlike queryCalraZoData, this query is limited to exactly one from_ value.
            val cursor = sqliteDatabase.rawQuery(
                "SELECT * FROM  library_data WHERE from_ = ? AND name like ?",
                arrayOf(source.toString(), "%${searchText}%")
            )
            val list = cursor.use {
                queryMaterials(it)
            }

            list.sortBy(selectorForSort(this@AudioModel,sort))

            replaceMaterials(list)

            val sortLabelCreator = dateSelector

            listLiveData.postValue(list.groupBy(sortLabelCreator).mapValues { (k, v) ->
                ((v as List<Any>).toMutableList().apply {
                    add(0, k)
                })
            }.flatMap { (_, v) ->
                v
            })


        }

    }
    companion object {

        /**
         * Returns a key for an ascending sortBy. It takes the model because the selectors are
         * instance fields, and the exhaustive when means any new SortOrder needs its own branch
         * here.
         */
        private fun selectorForSort(model: AudioModel,sort: SortOrder): (Material) -> Long{
            return when (sort) {
                SortOrder.ASC -> {
                    model.createTimeSelector
                }
                SortOrder.DESC -> {
                    model.negativeCreateTimeSelector
                }
                // queryCalraZoData sorts PIN orders itself. This case is reached when updateData
                // is called with a PIN order, which then sorts oldest first.
                SortOrder.PIN_BASE,SortOrder.PIN_PRO -> {
                    model.createTimeSelector
                }
            }
        }
    }
}
