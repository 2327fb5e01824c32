/*
 * Syncs content from a connected scan pen one kind at a time. startSync sends a check-sync
 * command, and handleQueryStates turns the pen's reply into a queue of per-kind states that ends
 * with a GA tracker entry. syncNext polls one state, keeps it as currentState and sends that
 * kind's command. dispatchResponse routes each reply by command to a handler, which builds
 * operations and starts them on a ScanSyncController. The controller's delegate adds bytes to the
 * shared SyncProgressTracker and, on completion, records counts in syncResult and calls syncNext
 * again. stopSync ends the run and restarts the heartbeat, and isSyncing gates syncNext and
 * handleRequest.
 */
package com.obnevio.everscan.sync

import com.alibaba.fastjson.JSON
import com.obnevio.everscan.audiolist.FunctionConsumer2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.everscan.ContentKind
import com.obnevio.everscan.SpCommandType
import com.obnevio.everscan.bean.BusEvent
import com.obnevio.everscan.bean.BusEventType
import com.obnevio.everscan.bean.Excerpt
import com.obnevio.everscan.bean.GaTrackerBean
import com.obnevio.everscan.bean.ItemSyncCompleteBean
import com.obnevio.everscan.bean.Recording
import com.obnevio.everscan.bean.ResourceState
import com.obnevio.everscan.bean.ResultType
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.everscan.bean.SyncResult
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.tcp.HeartBeatManager
import com.obnevio.everscan.tcp.ScanCommandSender
import com.obnevio.everscan.tcp.ScanRequest
import app.config2.ConfigManager
import app.sydarex.DownloadListener2
import app.sydarex.ExcerptSyncOperation
import app.sydarex.GaTrackerSyncOperation
import app.sydarex.ContinuousRecordingSyncOperation
import app.sydarex.RecordingSyncOperation
import app.sydarex.VocabularyDraftSyncOperation
import app.vocabulary.VocabularyInserter
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import schedulers.RxSchedulers
import io.reactivex.internal.functions.Functions as IoSchedulers
import com.obnevio.rxbus.RxBus as EventDispatcher
import logging3.Timber as AppLog
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.internal.operators.single.SingleFromCallable
import java.util.ArrayList
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray

/**
 * There is one shared instance. currentController holds the controller for the kind being synced:
 * each handler sets it after startSync, the download notifications read its running operation, and
 * stopSync flushes and clears it. The class is the tracker's finish listener, so onProgressFinish
 * posts the final event.
 */
class ScanSyncManager private constructor() : SyncProgressTracker.OnProgressFinishListener {
    //TODO why not every sync type use single controller
    @Volatile
    internal var currentController: ScanSyncController? = null
    /**
     * This is the state last polled by syncNext. createController takes total_size from it, and
     * while it is null every handler finishes its kind with an empty list.
     */
    @Volatile
    private var currentState: ResourceState? = null
    /**
     * True from a successful startSync until stopSync. The compareAndSet in startSync keeps two
     * runs from starting together.
     */
    private val isSyncing = AtomicBoolean(false)
    /**
     * Guards building the queue in handleQueryStates and polling it in syncNext.
     */
    private val lock = Any()
    /**
     * The tracker gets this manager as its listener, which is how onProgressFinish gets called.
     */
    private val syncReporter = SyncProgressTracker(this)
    /**
     * Null before the first check-sync reply and after stopSync. syncNext treats null like an
     * empty queue and ends the run.
     */
    private var syncQueue: Queue<ResourceState>? = null
    /**
     * Replaced on every startSync. handleQueryStates fills the totals and handleSyncCompletion
     * fills the synced counts. It is passed to the tracker on stop and posted in onProgressFinish.
     */
    @Volatile
    private var syncResult = SyncResult()

    companion object {
        @JvmStatic
        val instance: ScanSyncManager = ScanSyncManager()

        // Routes a pen reply to the handler for the command it answers; other commands are only
        // logged. An exception while parsing or building operations is caught and the queue moves
        // on to the next kind, so a malformed reply skips that kind instead of stalling the run.
        @JvmStatic
        fun dispatchResponse(
            requestCmd: SpCommandType,
            manager: ScanSyncManager,
            response: ByteArray,
            callback: ScanSyncController.SyncDelegate
        ) {
            try {
                when (requestCmd) {
                    SpCommandType.YX_SP_CMD_CHECK_SYNC -> manager.handleQueryStates(response)
                    SpCommandType.YX_SP_CMD_SYNC_EXCERPT -> manager.handleExcerptResponse(
                        response,
                        callback
                    )

                    SpCommandType.YX_SP_CMD_SYNC_VOCABULARY -> manager.handleVocabularyResponse(
                        response,
                        callback
                    )

                    SpCommandType.YX_SP_CMD_SYNC_GA_TRACKER -> {
                        if (AppLog.isLoggable(3, null)) {
                            AppLog.log(3, null, null, "[SCAN_PEN] - YX_SP_CMD_SYNC_GA_TRACKER ......")
                        }
                        manager.handleGaTrackerResponse(response, callback)
                    }

                    SpCommandType.YX_SP_CMD_SYNC_RECORDINGS -> manager.handleRecordingResponse(
                        response,
                        callback
                    )

                    else -> {
                        if (AppLog.isLoggable(4, null)) {
                            AppLog.log(4, null, null, "do nothing")
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                manager.syncNext()
            }
        }

        // Lets code outside the class advance the queue to the next kind.
        @JvmStatic
        fun continueSync(manager: ScanSyncManager) {
            manager.syncNext()
        }

        @JvmStatic
        fun getSyncReporter(manager: ScanSyncManager): SyncProgressTracker {
            return manager.syncReporter
        }

        // Records and reports a finished kind without advancing the queue; the caller decides when
        // to call syncNext.
        @JvmStatic
        fun notifySyncComplete(
            manager: ScanSyncManager,
            kind: ContentKind,
            list: List<ItemSyncCompleteBean>?
        ) {
            manager.handleSyncCompletion(kind, list)
        }

        @JvmStatic
        fun setController(manager: ScanSyncManager, controller: ScanSyncController?) {
            manager.currentController = controller
        }

        @JvmStatic
        fun continueSyncing(manager: ScanSyncManager) {
            manager.syncNext()
        }

        // Serialises the completed items with Gson and sends them to the pen as one sync-complete
        // command. A null or empty list sends nothing, and a serialise or send failure is only
        // logged.
        @JvmStatic
        fun sendSyncCompletion(list: List<ItemSyncCompleteBean>?) {
            if (list == null || list.isEmpty()) return
            try {
                val jsonString = Gson().toJson(list)
                if (AppLog.isLoggable(3, null)) {
                    val message = "send tcp sync completion notification! jsonString = $jsonString"
                    AppLog.log(3, null, null, "[SCAN_PEN] - $message")
                }
                ScanCommandSender.sendSyncComplete(jsonString)
            } catch (e: Exception) {
                logging3.Timber.e(e)
            }
        }
    }

    /**
     * Parses the vocabulary reply with fastjson and picks a path by the first item's
     * source_device. A value of 1 hands the whole list to a VocabularyInserter run on the io
     * scheduler; any other value sends drafts to the pen in batches. An empty reply or a missing
     * current state completes the kind with an empty list, which moves the run on.
     */
    private fun handleVocabularyResponse(response: ByteArray, callback: ScanSyncController.SyncDelegate) {
        val vocabularyList =
            JSON.parseArray(String(response), VocabularyPro::class.java)
        if (vocabularyList.isNullOrEmpty()) {
            callback.onComplete(emptyList(), ContentKind.VOCABULARY)
            return
        }
        if (createController(callback, ContentKind.VOCABULARY) == null) {
            callback.onComplete(
                emptyList(),
                ContentKind.VOCABULARY
            )
            return
        }
        // Only the first item is checked, so a mixed list follows the path of its first item.
        if (vocabularyList[0].source_device == 1) {
            if (vocabularyList.isEmpty()) {
                callback.onComplete(emptyList(), ContentKind.VOCABULARY)
                return
            }
            val controller2 = createController(callback, ContentKind.VOCABULARY)
            if (controller2 == null) {
                callback.onComplete(emptyList(), ContentKind.VOCABULARY)
                return
            }
            val vocabularyInserter = VocabularyInserter(vocabularyList)
            // The inserter runs as an Observable on io, and its emissions go to FunctionConsumer2
            // wrapping a SyncBatchBuilder that holds the list, the controller and this manager.
            ObservableFactory.onAssembly(ObservableCreate(vocabularyInserter))
                .subscribeOn(RxSchedulers.io())
                .subscribe(
                    FunctionConsumer2(
                        SyncBatchBuilder(vocabularyList, controller2, this),
                    ), IoSchedulers.ON_ERROR_MISSING, IoSchedulers.EMPTY_ACTION, IoSchedulers.emptyConsumer()
                )
            return
        }
        if (vocabularyList.isEmpty()) {
            callback.onComplete(emptyList(), ContentKind.VOCABULARY)
            return
        }
        val controller3 = createController(callback, ContentKind.VOCABULARY)
        if (controller3 == null) {
            callback.onComplete(emptyList(), ContentKind.VOCABULARY)
            return
        }
        // Three parallel JSON arrays keep key, value and id at the same index within a batch.
        var keys = JSONArray()
        var values = JSONArray()
        var ids = JSONArray()
        val operations = ArrayList<VocabularyDraftSyncOperation>()
        // Vocabulary items are sent in batches of five
        for (vocabulary in vocabularyList) {
            keys.put(vocabulary.key)
            values.put(vocabulary.value)
            ids.put(vocabulary.id)
            // A batch is flushed once it holds five values. For example, 12 items flush after the
            // 5th and the 10th, leaving 2 for the check after the loop.
            if (values.length() >= 5) {
                val operation = VocabularyDraftSyncOperation(
                    keys.toString(),
                    values.toString(),
                    ids.toString()
                )
                operations.add(operation)
                keys = JSONArray()
                values = JSONArray()
                ids = JSONArray()
            }
        }
        // Sends the last partial batch. With exactly 10 items the arrays are empty here and no
        // extra operation is made.
        if (values.length() > 0) {
            val operation = VocabularyDraftSyncOperation(keys.toString(), values.toString(), ids.toString())
            operations.add(operation)
        }
        // The controller is stored so stopSync can collect its completed items and stop it, and so
        // download notifications can reach its current operation.
        controller3.startSync(operations)
        currentController = controller3
    }

    /**
     * Builds a controller for the kind, sized by the current state's total_size. It returns null
     * when no state is current, as after stopSync or after syncNext polled an UNKNOWN state.
     */
    private fun createController(callback: ScanSyncController.SyncDelegate, kind: ContentKind): ScanSyncController? {
        val state = currentState ?: return null
        val totalSize = state.total_size
        return ScanSyncController(callback, totalSize, kind)
    }

    /**
     * Stores how many items of the kind completed in syncResult, counting null as 0, and tells the
     * pen which items finished. Excerpt and vocabulary send the whole list. Recording sends only
     * the items whose cmdSent is false, and sends nothing when none are left. Any other kind
     * records no count and only logs an error.
     */
    private fun handleSyncCompletion(kind: ContentKind, list: List<ItemSyncCompleteBean>?) {
        when (kind) {
            ContentKind.EXCERPT -> {
                val count = list?.size ?: 0
                syncResult.excerptSyncedCount = count
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "[SCAN_PEN] - EXCERPT sync completes, count = $count")
                }
                sendSyncCompletion(list)
            }

            ContentKind.VOCABULARY -> {
                val count = list?.size ?: 0
                syncResult.vocabularySyncedCount = count
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "[SCAN_PEN] - VOCABULARY sync completes, count = $count")
                }
                sendSyncCompletion(list)
            }

            ContentKind.RECORDING -> {
                val count = list?.size ?: 0
                syncResult.recordingSyncedCount = count
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "[SCAN_PEN] - RECORDING sync completes, count = $count")
                }
                list?.let {
                    val needSendNotification = mutableListOf<ItemSyncCompleteBean>()
                    for (item in it) {
                        if (item.cmdSent.not()) {
                            //Note: add the item that has not communicated by cmd
                            needSendNotification.add(item)
                        }
                    }
                    if (needSendNotification.isNullOrEmpty().not()) {
                        sendSyncCompletion(needSendNotification)
                    }
                }
            }

            else -> {
                val msg = "!!!!!!!!!!!!!!!!!!!" +
                        "Internal error, unrecognized sync type = $kind " +
                        "!!!!!!!!!!!!!!!!!!"
                if (AppLog.isLoggable(6, null)) {
                    AppLog.log(6, null, null, "[SCAN_PEN] - $msg")
                }
            }
        }
    }

    /**
     * Posts a SyncEvent with ResultType.NO_DATA on the default bus.
     */
    private fun sendNoDataResult() {
        EventDispatcher.getDefault().post(SyncEvent().apply { syncResult = ResultType.NO_DATA })
    }

    /**
     * Handles the check-sync reply, a JSON array of ResourceState. An empty body, an empty array,
     * or an array where no state has a count above 0 stops the run and posts NO_DATA. Otherwise
     * the states with a count above 0 are queued in reply order and the per-kind totals go into
     * syncResult. The tracker is started with the summed total_size, and syncNext sends the first
     * command.
     */
    private fun handleQueryStates(response: ByteArray) {
        if (response.isEmpty()) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "[SCAN_PEN] - querySyncStates returns, response is empty, so quit sync.")
            }
            stopSync()
            sendNoDataResult()
            return
        }
        val jsonString = String(response)
        val resultType =
            object : TypeToken<ArrayList<ResourceState>>() {

            }.type
        val controllerList: ArrayList<ResourceState> = Gson().fromJson(jsonString, resultType)
        if (controllerList.isEmpty()) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "[SCAN_PEN] - there is no data needed to sync, so quit sync.")
            }
            stopSync()
            sendNoDataResult()
            return
        }
        val pendingStates = mutableListOf<ResourceState>()
        for (state in controllerList) {
            // States with a count of 0 are dropped, so their kinds are never requested and their
            // totals keep the fresh SyncResult values.
            if (state.count > 0) {
                pendingStates.add(state)
            }
        }
        if (pendingStates.isEmpty()) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "[SCAN_PEN] - there is data needed to sync, so quit sync.")
            }
            stopSync()
            sendNoDataResult()
        } else {
            // Building the queue, starting the tracker and publishing syncQueue all happen under
            // the lock, so a concurrent syncNext sees either no queue or the complete one.
            synchronized(lock) {
                val queue = LinkedList<ResourceState>()
                queue.addAll(pendingStates)
                if (AppLog.isLoggable(4, null)) {
                    val resultDebugInfo = "query states result, states=$queue"
                    AppLog.log(4, null, null, "[SCAN_PEN] - $resultDebugInfo")
                }
                var totalBytes: Long = 0
                var i = 0
                val queueSize = queue.size
                // The loop covers only the queried states. The GA entry is added after it, so it
                // adds neither a total count nor bytes.
                while (i < queueSize) {
                    val earlier = queue.elementAt(i)
                    val kind = ContentKind.fromOrdinal(earlier.type)
                    when (kind) {
                        ContentKind.EXCERPT -> {
                            syncResult.totalExcerptCount = earlier.count
                        }

                        ContentKind.VOCABULARY -> {
                            syncResult.totalVocabularyCount = earlier.count
                        }

                        ContentKind.RECORDING -> {
                            syncResult.totalRecordingCount = earlier.count
                        }

                        ContentKind.UNKNOWN -> {
                            if (AppLog.isLoggable(5, null)) {
                                AppLog.log(
                                    5, null, null,
                                    "[SCAN_PEN] - !!!!!!!!!!!!!!unknown sync type is received, pass through it!!!!!!!!!!!!!"
                                )
                            }
                        }

                        else -> {
                            if (AppLog.isLoggable(4, null)) {
                                AppLog.log(4, null, null, "do nothing")
                            }
                        }
                    }
                    // For example, an excerpt with total_size 300 and a recording with 4700 give
                    // totalBytes 5000. An UNKNOWN state adds no bytes but stays in the queue.
                    if (kind != ContentKind.UNKNOWN) totalBytes += earlier.total_size
                    i++
                }
                // GA tracker sync always runs after the queried states
                queue.add(
                    ResourceState().apply {
                        // Only type is set, so the other fields keep ResourceState's defaults, and
                        // createController later reads total_size from this object.
                        type = ContentKind.GA_TRACKER.ordinal
                    })
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "[SCAN_PEN] - query states result, total bytes is $totalBytes")
                }
                // Delegate progress from the controllers is added against this total through
                // addProgress.
                syncReporter.startProgress(totalBytes)
                syncQueue = queue
            }
            // Called outside the synchronized block because syncNext takes the lock itself.
            syncNext()
        }
    }

    /**
     * Makes one ExcerptSyncOperation per excerpt with a non-null id and starts them on a new
     * controller. For example, 4 excerpts with one null id give 3 operations and a warning.
     */
    private fun handleExcerptResponse(response: ByteArray, callback: ScanSyncController.SyncDelegate) {
        val excerptList = JSON.parseArray(String(response), Excerpt::class.java)
        if (excerptList.isNullOrEmpty()) {
            callback.onComplete(emptyList(), ContentKind.EXCERPT)
            return
        }
        val controller = createController(callback, ContentKind.EXCERPT) ?: run {
            callback.onComplete(
                emptyList(),
                ContentKind.EXCERPT
            )
            return@handleExcerptResponse
        }
        val excerptSyncList = ArrayList<ExcerptSyncOperation>()
        for (excerpt in excerptList) {
            if (excerpt.id == null) {
                continue
            }
            excerptSyncList.add(ExcerptSyncOperation(excerpt, excerpt.id!!))
        }
        if (excerptList.size != excerptSyncList.size) {
            val message = "!!!!!!!!!!" +
                    "there might be some Excerpts with null id" +
                    "!!!!!!!!!!!!!"
            if (AppLog.isLoggable(5, null)) {
                AppLog.log(5, null, null, "[SCAN_PEN] - $message")
            }
        }
        controller.startSync(excerptSyncList)
        currentController = controller
    }

    /**
     * All tracker entries go into a single GaTrackerSyncOperation, so the controller runs one
     * operation however many entries arrive.
     */
    private fun handleGaTrackerResponse(response: ByteArray, callback: ScanSyncController.SyncDelegate) {
        val gaTrackerList =
            JSON.parseArray(String(response), GaTrackerBean::class.java)
        if (gaTrackerList.isNullOrEmpty()) {
            callback.onComplete(emptyList(), ContentKind.GA_TRACKER)
            return
        }
        val controller = createController(callback, ContentKind.GA_TRACKER) ?: run {
            callback.onComplete(
                emptyList(),
                ContentKind.GA_TRACKER
            )
            return@handleGaTrackerResponse
        }
        val operations = ArrayList<GaTrackerSyncOperation>()
        operations.add(GaTrackerSyncOperation(gaTrackerList))
        controller.startSync(operations)
        currentController = controller
    }

    /**
     * Advances the run. It polls the next state, records it as currentState and sends the command
     * for its kind, whose reply comes back through handleRequest. An empty or null queue ends the
     * run with stopSync. Once isSyncing is false it does nothing, so replies and callbacks that
     * arrive after stopSync cannot restart the queue.
     */
    private fun syncNext() {
        if (!isSyncing.get()) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "[SCAN_PEN] - mIsSyncing is false, so stop syncNext")
            }
            return
        }
        synchronized(lock) {
            val queue = syncQueue
            if (queue != null && queue.isEmpty().not()) {
                val state = queue.poll()
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "[SCAN_PEN] - start syncing $state ...")
                }
                // Must be set before the command goes out, because the handler for the reply
                // builds its controller from this state.
                currentState = state
                val kind = ContentKind.fromOrdinal(state.type)
                when (kind) {
                    ContentKind.EXCERPT -> ScanCommandSender.sendSyncExcerpt()
                    ContentKind.VOCABULARY -> ScanCommandSender.sendSyncVocabulary()
                    ContentKind.RECORDING -> ScanCommandSender.sendSyncRecordings()
                    ContentKind.UNKNOWN -> {
                        if (AppLog.isLoggable(5, null)) {
                            AppLog.log(
                                5, null, null,
                                "[SCAN_PEN] - !!!!!!!!!!!!!!unknown sync type is received, pass through it!!!!!!!!!!!!!"
                            )
                        }
                        // Nothing is sent to the pen for UNKNOWN. Instead currentState is cleared
                        // and a ScanSyncStartTask is scheduled on the io scheduler with this
                        // manager.
                        currentState = null
                        ObservableFactory.onAssembly(
                            SingleFromCallable(
                                ScanSyncStartTask(
                                    this
                                )
                            )
                        ).subscribeOn(RxSchedulers.io())
                            .subscribe()
                    }

                    ContentKind.GA_TRACKER -> ScanCommandSender.sendSyncGaTracker()
                }
            } else {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "[SCAN_PEN] - no more sync state, so quit syncing...")
                }
                stopSync()
            }
        }
    }

    /**
     * Compares dotted versions part by part as numbers and returns a negative, zero or positive
     * value like compareTo. Non-digit characters are stripped from each part, and a missing,
     * digitless or too-long part counts as 0. So "2.3-rc" against "2.3" gives 0, and "1.2" against
     * "1.2.0" gives 0.
     */
    private fun compareVersions(a: String, b: String): Int {
        val pa = a.split(".")
        val pb = b.split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrNull(i)?.filter { it.isDigit() }?.toLongOrNull() ?: 0L
            val y = pb.getOrNull(i)?.filter { it.isDigit() }?.toLongOrNull() ?: 0L
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    /**
     * Drops recordings with a null id, makes a regular or a continuous download operation for each
     * one left, and starts them on a new controller. The warning compares the operations with the
     * full parsed list, so it fires whenever any recording was dropped.
     */
    private fun handleRecordingResponse(response: ByteArray, callback: ScanSyncController.SyncDelegate) {
        // Picks the download strategy. Continuous is used only when all four hold: the config flag
        // is on, the fixed value 2032064 is at least the configured support version, the device
        // firmware is at least the configured firmware, and the size is at least 2097152. Every
        // other case is regular, and a null id gives null.
        fun createRecordingSyncOp(recording: Recording): RecordingSyncOperation? {
            val info = recording.id ?: run {
                if (AppLog.isLoggable(6, null)) {
                    AppLog.log(
                        6, null, null,
                        "[SCAN_PEN] - !!!!!!!!!!!!!!! Error there is recording with null id, recording = $recording"
                    )
                }
                return null
            }
            val continuousDownloadEanbaled = ConfigManager.getInstance().getValue(
                "scan_pen_enable_continuous_download",
                false
            )
            val useContinuousDownload = if (continuousDownloadEanbaled) {
                // With the default values continuous download never happens: 999999999 is above
                // 2032064, so the check below fails.
                val downloadSupportFirmware = ConfigManager.getInstance().getValue(
                    "scan_pen_continuous_download_support_firmware",
                    "999.999.999"
                )
                val downloadSupportVersion = ConfigManager.getInstance()
                    .getValue("scan_pen_continuous_download_support_version", 999999999)
                if (AppLog.isLoggable(2, null)) {
                    AppLog.log(
                        2, null, null,
                        "[SCAN_PEN] - checshouldUseContinuousDownload: Current {firmwareVersion:${EverScanDeviceManager.getCurrentDevice()?.firmware_version}, app:2032064 }, Cloud: {firmwareVersion:$downloadSupportFirmware, supportedAppVersion:$downloadSupportVersion}"
                    )
                }
                if (2032064 >= downloadSupportVersion) {
                    // With no current device the firmware is empty, which compares as 0.0.0, so
                    // continuous download is not used.
                    val currentFirmware = EverScanDeviceManager.getCurrentDevice()?.firmware_version ?: ""
                    // Firmware versions are compared part by part as numbers, so 1.10.0 is above 1.9.0.
                    compareVersions(currentFirmware, downloadSupportFirmware) >= 0
                } else {
                    false
                }
            } else {
                false
            }
            // When the flag and both version checks pass, a recording of size 3000000 takes the
            // continuous path and one of size 1500000 takes the regular path.
            return if (!useContinuousDownload || recording.size < 2097152L) {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "[SCAN_PEN] - use regular download strategy.")
                }
                RecordingSyncOperation(recording, info)
            } else {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "[SCAN_PEN] - use Continuous download strategy.")
                }
                ContinuousRecordingSyncOperation(recording, info)
            }
        }

        val recordingList = JSON.parseArray(String(response), Recording::class.java)
        if (recordingList.isNullOrEmpty()) {
            callback.onComplete(emptyList(), ContentKind.RECORDING)
            return
        }
        val controller = createController(callback, ContentKind.RECORDING) ?: run {
            callback.onComplete(
                emptyList(),
                ContentKind.RECORDING
            )
            return@handleRecordingResponse
        }
        // Recordings with a null id are dropped before any operation is built.
        val copy: MutableList<Recording> = ArrayList()
        for (item in recordingList) {
            if (item.id == null) continue
            copy.add(item)
        }
        val operations =
            ArrayList<RecordingSyncOperation>()
        for (item in copy) {
            val recordingOp = createRecordingSyncOp(item)
            if (recordingOp != null) {
                operations.add(recordingOp)
            }
        }
        if (operations.size != recordingList.size) {
            val message = "!!!!!!!!!!" +
                    "there might be some Recordings with null id" +
                    "!!!!!!!!!!!!!"
            if (AppLog.isLoggable(5, null)) {
                AppLog.log(5, null, null, "[SCAN_PEN] - $message")
            }
        }
        controller.startSync(operations)
        currentController = controller
    }

    /**
     * Called by the SyncProgressTracker built with this manager as listener. It posts
     * SYNC_DATA_COMPLETED carrying syncResult as collected so far.
     */
    override fun onProgressFinish() {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "[SCAN_PEN] - didFinalize called, fire ResultType.SYNC_DATA_COMPLETED event.")
        }
        EventDispatcher.getDefault().post(SyncEvent().apply {
            syncResult = ResultType.SYNC_DATA_COMPLETED
            syncedData = this@ScanSyncManager.syncResult
        })
    }

    /**
     * Entry point for pen replies, which are ignored when no run is active. Each reply is wrapped
     * with a delegate and scheduled on the io scheduler as a ScanSyncWriteTask, so the work runs
     * off the caller's thread.
     */
    fun handleRequest(requestCmd: SpCommandType, response: ByteArray) {
        if (!isSyncing.get()) {
            return
        }
        // The delegate feeds byte progress to the tracker. When a kind completes, it records and
        // reports the kind, then advances the queue.
        val callback = object : ScanSyncController.SyncDelegate {
            override fun onProgress(size: Long) {
                getSyncReporter(this@ScanSyncManager).addProgress(size)
            }

            // Completion is recorded before syncNext because syncNext may end the run, and
            // stopSync reads syncResult to pick the heartbeat interval.
            override fun onComplete(list: List<ItemSyncCompleteBean>, syncType: ContentKind) {
                notifySyncComplete(this@ScanSyncManager, syncType, list)
                continueSyncing(this@ScanSyncManager)
            }
        }
        ObservableFactory.onAssembly(
            SingleFromCallable(
                ScanSyncWriteTask(
                    requestCmd,
                    this,
                    response,
                    callback
                )
            )
        )
            .subscribeOn(RxSchedulers.io())
            .subscribe()
    }

    fun isSyncingNow(): Boolean = isSyncing.get()

    /**
     * Forwards a finished resource download to currentController's running operation when that
     * operation is a DownloadListener2, turning a null extra into an empty string. With no
     * controller or operation it logs and returns, and any other operation type is only logged.
     */
    fun notifyResourceDownloadComplete(code: Int, value: String?, extra: String?) {
        //just to dispatch the method to current operation
        val current = currentController?.currentOperation ?: run {
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(
                    6, null, null,
                    "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!!notifyResourceDownloadComplete Internal error, unable to locate operation for syncing recording file!!!!!!!!!!!!!!!!"
                )
            }
            return@notifyResourceDownloadComplete
        }

        if (current is DownloadListener2) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "[SCAN_PEN] - notify recording file of ${current.id} is completed.")
            }
            current.onFinished(code, value, extra.orEmpty())
        } else {
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(
                    6, null, null,
                    "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!!notifyResourceDownloadComplete Internal error, the operation is not " + "ScanAudioRecordingSyncOperation!!!!!!!!!!!!!!!!"
                )
            }
        }
    }

    /**
     * Routes download progress the same way, but operations that are not a DownloadListener2 are
     * ignored without a log.
     */
    fun notifyResourceDownloadProgress(progress: Long, total: Long) {
        val current = currentController?.currentOperation ?: run {
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(
                    6, null, null,
                    "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!!notifyResourceDownloadComplete Internal error, unable to locate operation for syncing recording file!!!!!!!!!!!!!!!!"
                )
            }
            return@notifyResourceDownloadProgress
        }
        if (current is DownloadListener2) {
            current.onProgress(progress, total)
        }
    }

    /**
     * A timed-out check-sync ends everything: stopSync if a run is active, otherwise an END bus
     * event with progress 0, and NO_DATA in both cases. Any other timed-out command moves on to
     * the next queued kind, so that kind gets no completion count.
     */
    fun onCommandTimeout(request: ScanRequest) {
        if (request.cmd == SpCommandType.YX_SP_CMD_CHECK_SYNC) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "[SCAN_PEN] - querySyncStates time out. stop sync")
            }
            if (isSyncingNow()) {
                stopSync()
            } else {
                EventDispatcher.getDefault().post(BusEvent().apply {
                    type = BusEventType.END
                    progress = 0.0
                })
            }
            sendNoDataResult()
            return
        }
        syncNext()
    }

    /**
     * True for exactly the five commands that dispatchResponse routes to a handler.
     */
    fun isSupportedCommand(requestCmd: SpCommandType): Boolean {
        return when (requestCmd) {
            SpCommandType.YX_SP_CMD_CHECK_SYNC,
            SpCommandType.YX_SP_CMD_SYNC_EXCERPT,
            SpCommandType.YX_SP_CMD_SYNC_VOCABULARY,
            SpCommandType.YX_SP_CMD_SYNC_GA_TRACKER,
            SpCommandType.YX_SP_CMD_SYNC_RECORDINGS -> true
            else -> false
        }
    }

    /**
     * Starts a run only if none is active; the compareAndSet turns a second concurrent call into a
     * no-op. The previous results are replaced and the check-sync command is sent, and its reply
     * drives the rest through handleQueryStates.
     */
    fun startSync() {
        if (isSyncing.compareAndSet(false, true).not()) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "[SCAN_PEN] - sync is still running , no need to start it again.")
            }
            return
        }
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "[SCAN_PEN] - start syncing...")
        }
        syncResult = SyncResult()
        ScanCommandSender.sendCheckSync()
    }

    /**
     * With disconnectDevice set, the TCP link is closed if it is connected, even when no run is
     * active. isSyncing is cleared first so syncNext and handleRequest stop acting. Then a running
     * controller's completed items are flushed, the controller and the tracker are stopped, and
     * the finally block clears the queue, state and controller and restarts the heartbeat.
     */
    fun stopSync(disconnectDevice: Boolean = false) {
        if (disconnectDevice) {
            EverScanDeviceManager.getCurrentDevice().let {
                if (it?.tcpConnected == true) {
                    ScanCommandSender.disconnect()
                }
            }
        }
        if (isSyncing.get().not()) {
            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "[SCAN_PEN] - no need to stop sync as it is not running.")
            }
            // Returning here also skips the finally block, so the heartbeat is not restarted when
            // no run was active.
            return
        }
        try {
            try {
                isSyncing.set(false)
                currentController.let {
                    if (it?.isRunning == true) {
                        val completeBeans = it.copyCompletedItems()
                        if (AppLog.isLoggable(4, null)) {
                            AppLog.log(
                                4, null, null,
                                "[SCAN_PEN] - SyncController's process gets interrupted due to stop sync. completeBeans=$completeBeans}"
                            )
                        }
                        if (completeBeans.isNotEmpty()) {
                            // Partial results are counted and reported before the controller
                            // stops, so items finished before the interruption still reach
                            // syncResult and the pen.
                            handleSyncCompletion(it.syncType, completeBeans)
                        }
                        it.stopSync()
                    }
                    currentController = null
                }
                syncReporter.stopSync(syncResult)
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "[SCAN_PEN] - sync did finish. mSyncResult = $syncResult")
                }
            } catch (e: Exception) {
                logging3.Timber.e(e)
            }
        } finally {
            syncQueue = null
            currentState = null
            currentController = null
            // The interval 8 is used only when something needed syncing and the sync completed.
            // Every other outcome, including an exception above, uses 2.
            if (syncResult.isAnythingNeedSync && syncResult.isSyncCompleted) {
                HeartBeatManager.startHeartBeat(8L)
            } else {
                HeartBeatManager.startHeartBeat(2L)
            }
        }
    }
}
