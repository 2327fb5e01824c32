/*
 * Reads offline handwriting from a bound pen service and restores the home-screen sync card after
 * a restart. checkCache binds the Bluetooth service when needed. onServiceConnected then installs
 * offlineListener, whose callbacks convert each dot, match it to a notebook and store it through
 * RalveRixNotebookDatabase. The pipeline state is saved as JSON in preferences by saveCacheInfo,
 * mostly through the view model's postState. checkCache reads that state back to choose between
 * refetching and showing a stored state. The atomic flags offlineDataRequesting and syncInProgress
 * stop a fetch request, or the insert thread, from starting twice.
 */
package com.obnevio.ralverix.offlinesync

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import logging3.Timber as AppLogger
import ble.PenAgent
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.ViewModelLocator
import com.google.gson.Gson
import com.midera.tqlpencomm.bean.PenDot
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.connect.PenConnectListener
import com.obnevio.ralverix.connect.RalveRixBLService
import com.obnevio.ralverix.offlinesync.OfflineSyncListener
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.notebook.PenBindingManager
import com.obnevio.ralverix.request.PenApi
import com.obnevio.ralverix.sync.RalveRixSyncManager
import com.obnevio.ralverix.util.NotebookBindingManager
import com.obnevio.ralverix.util.OfflineFileStore
import com.obnevio.ralverix.util.SyncOfflineDotDataManager
import dotlog.DotLogRecorder
import logging3.Timber as Logger
import offline.OfflineEventType
import offline.OfflineEventType.*
import java.util.concurrent.atomic.AtomicBoolean

object RalveRixOfflineController {

    val application: Application
        get() = Evernote.getInstance()
    /**
     * Assigned in onServiceConnected and nulled on disconnect or logout; isPenConnected reads
     * false while it is null.
     */
    private var bleService: RalveRixBLService? = null
    private var syncTask: PenAgent? = null

    /**
     * Set by startFetchingOfflineData and cleared only by resetFetchFlag, so repeated fetch
     * requests are dropped until then.
     */
    private var offlineDataRequesting = AtomicBoolean(false)

    /**
     * True from the first offline dot of a batch until onFinished, clearOfflineCache or logout
     * resets it.
     */
    private val syncInProgress = AtomicBoolean(false)

    /**
     * Read by the view model's postState to hold back states later than SYNC_OFFLINE_DATA_END.
     */
    var isSyncRunning: Boolean = false
    var isDataFetchDone: Boolean = false
    /**
     * Set by cancelSync; postState then drops SYNC_OFFLINE_DATA_PROGRESS until some other accepted
     * state clears it.
     */
    var isSyncCancelled: Boolean = false

    /**
     * An empty preference value, or JSON that Gson parses to null, yields the default of state
     * "NONE" with an empty file name.
     */
    val cacheInfo: OfflineCacheInfo get() {
        val cache = AppPreferences.getStringValue("offline_cache_key", "")
        return if (TextUtils.isEmpty(cache)) // if empty
            OfflineCacheInfo()
        else
            Gson().fromJson<OfflineCacheInfo>(cache, CacheInfoTypeToken().type) ?: OfflineCacheInfo()
    }

    private val bleServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, rawBinder: IBinder) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "ralveRix offline service onServiceConnected")
            }
            // Works only for a local binding, because the binder must be
            // RalveRixBLService.LocalBinder.
            bleService = (rawBinder as RalveRixBLService.LocalBinder).getService()
            bleService?.setListener(offlineListener)
            syncTask = PenAgent.getInstance(application)
            // The check passes for true and also for null, so the pen and notebook lists are
            // requested even if getService returned null.
            if (bleService?.initBluetooth() != false) {
                PenApi.getPenListAndNotebookList(PenListSyncCallback())
            }
        }

        override fun onServiceDisconnected(classname: ComponentName) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "ralveRix offline service onServiceDisconnected")
            }
            bleService = null
        }
    }

    private val offlineListener = object : PenConnectListener {
        override fun onFinished(interrupted: Boolean) {
            AppLogger.d { "【离线数据】【首页】完成离线同步" }
            // Clearing the flag lets the next onPenDotWithPage start a new insert thread; the
            // ready flag is restored here after being cleared when insertion began.
            syncInProgress.set(false)
            RalveRixNotebookDatabase.getReadyFlag().set(true)
            isDataFetchDone = false
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "onFinishedOfflineDown $interrupted")
            }
        }

        // Handles a live dot: it is stored through addDotData rather than the offline queue, and
        // isDataFetchDone stays true until onFinished.
        override fun onPenDot(dot: PenDot, uploadLog: Boolean) {
            isDataFetchDone = true
            val ralveRixDot = RalveRixDotData.dotToRalveRixDot(dot, uploadLog)
            val res = NotebookBindingManager.matchNoteBookForDot(dot)
            // matchNoteBookForDot returns the notebook as first and a style value as second, and
            // the style is stored as its string form.
            ralveRixDot.notebook = res.first
            ralveRixDot.style = res.second.toString()
            ralveRixDot.uploadEnum = RalveRixDotData.UploadEnum.UN_UPLOAD
            RalveRixNotebookDatabase.addDotData(ralveRixDot)
            if (uploadLog) {
                DotLogRecorder.getInstance().record(dot)
            }
        }

        override fun onPenDotWithPage(dot: PenDot, pageGuid: String?, uploadLog: Boolean) {
            // Only the first dot of a batch starts the insert thread, and only if no insert is
            // already running; the ready flag stays false until onFinished.
            if (!syncInProgress.get()) {
                AppLogger.d { "【离线数据】【首页】开始离线同步" }
                syncInProgress.set(true)
                if (!RalveRixNotebookDatabase.getInsertingFlag().get()) {
                    AppLogger.d { "【离线数据】【首页】启动离线同步线程" }
                    RalveRixNotebookDatabase.getReadyFlag().set(false)
                    RalveRixNotebookDatabase.insertOfflineData(OfflineSyncListener())
                }
            }
            val ralveRixDot = RalveRixDotData.dotToRalveRixDot(dot, uploadLog, true)
            ralveRixDot.pageGuid = pageGuid
            val res = NotebookBindingManager.matchNoteBookForDot(dot)
            ralveRixDot.notebook = res.first
            ralveRixDot.style = res.second.toString()
            ralveRixDot.uploadEnum = RalveRixDotData.UploadEnum.UN_UPLOAD
            RalveRixNotebookDatabase.addOfflineDot(ralveRixDot)
            // Only pen-down dots are also handed to SyncOfflineDotDataManager; every dot still
            // goes into the offline queue above.
            if (dot!!.type == PenDot.DotType.PEN_DOWN) {
                SyncOfflineDotDataManager.addRalveRixDotData(ralveRixDot)
            }
        }

        override fun onSyncError(msgId: Int) {

        }

        override fun onSyncStep(msgId: Int) {

        }

        override fun onProgress(progress: Int) {
            // Logs only on multiples of ten, for example 30 but not 35.
            if (progress % 10 == 0) {
                AppLogger.d { "【离线数据】【首页】进度:" + progress }
            }
        }
    }

    /**
     * Refreshes the sync card. It first makes sure the pen service is bound and asks for lists or
     * resets the pen, then shows either the view model's live state or the state restored from
     * preferences.
     */
    fun checkCache() {
        if (!isHomeOfflineEnabled || !hasManuallyConnectedRalveRix()) {
            // When the feature is off or no pen was ever connected by hand, the card is closed
            // with -1 as its number and nothing else runs.
            viewModel.stateLiveData.postValue(Pair(CLOSE_CARD, -1))
            return
        }
        val blueToothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (blueToothAdapter.isEnabled && com.clj.fastble.utils.EvernoteUtils.hasNearbyPermission()) {
            if (!isPenConnected) {
                // Binding triggers onServiceConnected, which requests the pen and notebook lists;
                // when already bound, they are requested directly instead.
                if (bleService == null) {
                    // Any exception from bindService is swallowed here.
                    runCatching {
                        application.bindService(Intent(application, RalveRixBLService::class.java), bleServiceConnection, Context.BIND_AUTO_CREATE)
                    }
                } else {
                    PenApi.getPenListAndNotebookList(PenListSyncCallback())
                }
            } else {
                syncTask?.apply {
                    resetPen()
                }
            }
        }
        val currentState = viewModel.currentState
        if (currentState == null){
            val cacheInfo = this.cacheInfo
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "checkCache cacheInfo ->$cacheInfo")
            }
            // A fresh start needs all three: state "NONE", an empty file name and no offline files
            // on disk. A "NONE" state with leftover files goes to the else branch and maps to no
            // action.
            if (cacheInfo.state == "NONE" &&  cacheInfo.fileName.isEmpty() && OfflineFileStore.listOfflineFiles().isEmpty()) {
                // nothing cached: read the offline data straight away
                fetchOfflineData()
            } else {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "changeUIByState ->$cacheInfo")
                }
                // A stored name that matches no enum constant falls back to NONE.
                val offlineState: OfflineEventType = cacheInfo.state.let { name ->
                    OfflineEventType.values().firstOrNull { it.name == name } ?: NONE
                }
                when (offlineState) {
                    // A read that was interrupted is not resumed: the cache is reset and the data
                    // is fetched again.
                    SYNC_OFFLINE_DATA_START, SYNC_OFFLINE_DATA_PROGRESS, SYNC_OFFLINE_DATA_ERROR -> {
                        saveCacheInfo("NONE", "")
                        fetchOfflineData()
                    }
                    SYNC_OFFLINE_DATA_END -> {
                        viewModel.updateOfflineState(offlineState)
                    }
                    // Any unfinished or failed upload or note-creation stage is shown as
                    // CREATE_NOTE_ERROR.
                    SYNC_DOT_TO_SERVER_START, SYNC_DOT_TO_SERVER_PROGRESS, SYNC_DOT_TO_SERVER_ERROR, SYNC_DOT_TO_SERVER_END, CREATE_NOTE_START, CREATE_NOTE_PROGRESS, CREATE_NOTE_ERROR -> {
                        viewModel.updateOfflineState(CREATE_NOTE_ERROR)
                    }
                    CREATE_NOTE_END -> {
                        viewModel.updateOfflineState(offlineState)
                    }
                    else -> {
                    }

                }
            }
        } else {
            // A state already held in memory takes priority over the stored one.
            viewModel.updateOfflineState(currentState)
        }

    }

    val viewModel: RalveRixOfflineSyncViewModel get() = ViewModelLocator.getViewModel(RalveRixOfflineSyncViewModel::class.java)

    val isHomeOfflineEnabled: Boolean get() = AppPreferences.getBoolean("home_offline_data_config_key", true)

    val isPenConnected: Boolean get() = bleService?.isConnected() ?: false

    @Synchronized
    /** The pen agent taken when the pen service bound; null before that. */
    fun getSyncTask(): PenAgent? = syncTask

    /** The bound pen service; null while it is not bound. */
    fun getBleService(): RalveRixBLService? = bleService

    /**
     * Clears the whole pen state; noteGuid is used only in the log line, and a null task does
     * nothing.
     */
    fun deleteNoteOfflineData(task: PenAgent?, noteGuid: String?) {
        if (task == null) return
        task.clearPenState()
        AppLogger.d { "【删除笔内数据】删除笔内离线数据:::$noteGuid" }
    }

    fun startDotSync() {
        // The state is posted before the sync manager restarts.
        viewModel.updateOfflineState(SYNC_DOT_TO_SERVER_START)
        RalveRixSyncManager.restartSync()
    }

    fun cancelSync() {
        AppLogger.d { "【离线数据】【首页】取消同步数据" }
        // The flag makes postState ignore late progress updates; the pen mode is then switched off
        // and the cached state and files are removed.
        isSyncCancelled = true
        syncTask?.setPenMode(false)
        clearOfflineCache()
    }

    fun hasManuallyConnectedRalveRix(): Boolean {
        val res = AppPreferences.getBoolean("has_manual_connect_ever_pen", false)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "####### hasManualConnectRalveRix status = $res")
        }
        return res
    }

    fun onPenBinded(res: String?, model: String?) {
        // A null address or this one fixed address is ignored.
        if (res == null || res == "00:00:00:00:00:2F") return
        AppPreferences.updateKeyValueList("RALVERIX_PEN_BINDED", res, model, 2)
        // The new pen becomes the current binding only when no pen is connected now.
        if (syncTask?.isCurrentConnected() != true) {
            PenBindingManager.getInstance().penMac = res
            PenBindingManager.getInstance().setPenName(true, model)
        }
    }

    /**
     * Starts a fetch only with a connected pen and no insert thread running.
     */
    fun onGetOfflineDataNotify() {
        if (isPenConnected) {
            if (!RalveRixNotebookDatabase.getInsertingFlag().get()) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "receiveGetOfflineDataNotify")
                }
                startFetchingOfflineData(syncTask)
            }
        }
    }

    /**
     * Does nothing without a connected pen; otherwise it resets the pen through the agent.
     */
    private fun fetchOfflineData() {
        if (isPenConnected) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "getOfflineData")
            }
            syncTask?.apply {
                resetPen()
            }
        }
    }

    @Synchronized
    fun startFetchingOfflineData(task: PenAgent?) {
        // Uses both the method lock and the flag. A null task returns before the flag is set, so a
        // later call with a real task can still proceed.
        if (offlineDataRequesting.get()) {
            AppLogger.d { "【离线数据】【首页】已经开始获取离线数据且未完成，过滤重复请求" }
            return
        }
        if (task == null) return
        offlineDataRequesting.set(true)
        task.setPenMode(true)
        AppLogger.d { "【离线数据】【首页】开始获取离线数据" }
    }

    fun resetFetchFlag() {
        offlineDataRequesting.set(false)
        AppLogger.d { "【离线数据】【首页】重置开始请求离线数据标识" }
    }

    /**
     * Deleting the files and saving "NONE" lets the next checkCache take the fresh-start path and
     * fetch again.
     */
    fun clearOfflineCache() {
        syncInProgress.set(false)
        viewModel.clearCurrentState()
        saveCacheInfo("NONE", "")
        OfflineFileStore.listOfflineFiles().forEach {
            if (it.isFile && it.exists()) {
                it.delete()
            }
        }
    }

    fun logout() {
        bleService?.disconnectPen()
        AppLogger.d { "RalveRixOfflineController logoutApp" }
        // bleService is nulled only if unbindService does not throw; any exception is swallowed.
        runCatching {
            application.unbindService(bleServiceConnection)
            bleService = null
        }
        resetFetchFlag()
        syncInProgress.set(false)
        viewModel.clearCurrentState()
    }

    /**
     * The constructor takes the file name first, so filePath goes to fileName and state goes to
     * state.
     */
    fun saveCacheInfo(state: String, filePath: String) {
        val cacheInfo = OfflineCacheInfo(filePath, state)
        val cache = Gson().toJson(cacheInfo)
        AppPreferences.writeStringValue("offline_cache_key", cache)
    }

}
