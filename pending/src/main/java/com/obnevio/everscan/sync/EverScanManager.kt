/*
 * Runs one data sync session with the scan pen over its command channel. startSync asks the pen
 * which kinds of data it holds, and the reply becomes a queue of ResourceState entries. syncNext
 * then takes one entry at a time and sends the matching fetch command. Each fetch reply comes back
 * through onResponse and is parsed into beans, which are wrapped into SyncOperation objects and
 * run by a new ScanSyncController; that controller's delegate reports the completed items to the
 * pen and calls syncNext again. The syncing flag gates every step, lock guards the queue, and
 * stopSync clears all session state, hands the SyncResult to SyncProgressTracker and restarts the
 * heartbeat.
 */
package com.obnevio.everscan.sync

import h.z.pronunciation.db.VocabularyRepository
import com.alibaba.fastjson.JSON
import com.evernote.preferences.AppPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.everscan.ScanType
import com.obnevio.everscan.CommandType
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
import com.obnevio.everscan.sync2.ExcerptSyncOperation
import com.obnevio.everscan.sync2.GaTrackerSyncOperation
import com.obnevio.everscan.sync2.ScanAudioRecordingContinuousSyncOperation
import com.obnevio.everscan.sync2.ScanAudioRecordingSyncOperation
import com.obnevio.everscan.sync2.SyncOperation
import com.obnevio.everscan.sync2.SyncProgressListener
import com.obnevio.everscan.sync2.VocabularyUploadSyncOperation
import com.obnevio.everscan.tcp.CommandSender
import com.obnevio.everscan.tcp.EverScanRequest
import com.obnevio.everscan.tcp.HeartBeatManager
import com.obnevio.rxbus.RxBus
import io.reactivex.Single
import io.reactivex.internal.functions.Functions
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import org.json.JSONArray
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements the tracker's CompletionListener, and progressTracker is built with this object, so
 * the tracker can call back into onFinished.
 */
object EverScanManager : SyncProgressTracker.CompletionListener {

    /**
     * Set only by startSync's compareAndSet and cleared by stopSync. onResponse and syncNext
     * return early when it is false, so replies that arrive after a stop are dropped.
     */
    private val syncing = AtomicBoolean(false)

    /**
     * Each handler replaces it after startSync, and stopSync sets it to null. Device callbacks
     * read it in notifyResourceDownloadComplete and notifyResourceProgress, which may run on other
     * threads.
     */
    @Volatile
    private var syncController:ScanSyncController? = null

    /**
     * Guards pendingStates. The io thread fills it, syncNext drains it and stopSync clears it.
     */
    private val lock = Any()

    /**
     * Kinds still to fetch. It is null before the states reply and after stopSync, and syncNext
     * treats null and empty the same way: as the end of the session.
     */
    private var pendingStates: Queue<ResourceState>? = null

    /**
     * The state that syncNext polled most recently. createController sizes each controller from
     * its total_size, and when it is null every handler completes its step without syncing.
     */
    @Volatile
    private var currentState: ResourceState? = null

    /**
     * Receives the byte total in handleQueryStatesResponse and per-write byte counts through the
     * delegate's onProgress.
     */
    private val progressTracker = SyncProgressTracker(this)

    /**
     * Per-session counters that startSync replaces. Totals come from the states reply, and synced
     * counts come from reportSyncCompletion.
     */
    @Volatile
    private var syncResult: SyncResult = SyncResult()

    /**
     * Lets an outside caller install or clear the controller that the download callbacks are
     * routed to.
     */
    fun setSyncController(controller: ScanSyncController?) {
        syncController= controller
    }

    /**
     * Handles the reply to the check-sync command and seeds the session. Three empty cases stop
     * the session and post a NO_DATA event: an empty byte array, an empty JSON list, or a list in
     * which no entry has a positive count. Otherwise the queue is filled and syncNext starts the
     * first fetch. A malformed reply throws out of Gson into the catch in onResponse, whose
     * syncNext then finds no queue and stops without a NO_DATA event.
     */
    private fun handleQueryStatesResponse(bytes: ByteArray) {
        // quit sync if response is empty.
        if (bytes.isEmpty()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - querySyncStates returns, response is empty, so quit sync.")
            }
            stopSync()
            notifyNoData()
            return
        }
        val storedStates: ArrayList<ResourceState> = Gson().fromJson(String(bytes, Charsets.UTF_8),
                object : TypeToken<ArrayList<ResourceState>>() {}.type)
        if (storedStates.isEmpty()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - there is no data needed to sync, so quit sync.")
            }
            stopSync()
            notifyNoData()
            return
        }

        // check if any data needs to sync
        val states = ArrayList<ResourceState>()
        // Entries with a count of 0 or less are dropped. For example, counts [3, 0, 5] leave two
        // states.
        for (st in storedStates) {
            if (st.count > 0) {
                states.add(st)
            }
        }

        if (states.isEmpty()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - there is data needed to sync, so quit sync.")
            }
            stopSync()
            notifyNoData()
            return
        }

        // Totals and the queue are built under lock, which syncNext also takes, so it never polls
        // a half-built queue.
        synchronized(lock) {
            val ls = LinkedList<ResourceState>()
            ls.addAll(states)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - query states result, states=$ls")
            }

            var totalBytes: Long = 0

            for (st in ls) {
                val type = ScanType.fromType(st.type)
                // Each kind overwrites its total. If the reply listed a kind twice, only the count
                // of the later entry is kept.
                when (type) {
                    ScanType.EXCERPT -> syncResult.totalExcerptCount = st.count
                    ScanType.VOCABULARY -> syncResult.totalVocabularyCount = st.count
                    ScanType.RECORDING -> syncResult.totalRecordingCount = st.count
                    ScanType.UNKNOWN -> {
                        if (Logger.isLoggable(5, null)) {
                            Logger.log(5, null, null, "[SCAN_PEN] - !!!!!!!!!!!!!!unknown sync type is received, pass through it!!!!!!!!!!!!!")
                        }
                    }
                    ScanType.GA_TRACKER -> {
                    }
                }

                // pre-calculate total input bytes for tracking progress purpose
                if (type != ScanType.UNKNOWN) {
                    // Sizes of every recognized kind are summed. For example, 1,000 excerpt bytes
                    // and 4,000,000 recording bytes give a totalBytes of 4,001,000. Unknown kinds
                    // are left out of the sum but stay queued, and syncNext skips them later.
                    totalBytes += st.total_size
                }
            }

            // Add an extra one to indicate GA Tracker, its data size is not pre-calculated.
            val fakeState = ResourceState()
            // It is appended after the byte total is summed, so it never adds to totalBytes. As
            // the tail of the queue, it is always fetched after every kind the pen listed.
            fakeState.type = 3
            ls.add(fakeState)

            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - query states result, total bytes is $totalBytes")
            }

            // start to trace progress of sync data transferring
            progressTracker.startProgress(totalBytes)
            // Published only after startProgress, so the tracker already has its total when the
            // first fetch reports bytes.
            pendingStates = ls
        }

        // Start syncing
        syncNext()
    }

    /**
     * Handles the excerpt fetch reply. A null or empty list, or a null current state, completes
     * the excerpt step at once with null beans, which records zero and moves to the next kind.
     * Otherwise one ExcerptSyncOperation is built for each excerpt with a non-null id. For
     * example, four excerpts with one null id give three operations and a warning.
     */
    private fun handleExcerptResponse(resp: ByteArray, delegate: ScanSyncController.SyncDelegate) {
        val excerpts = JSON.parseArray(String(resp, Charsets.UTF_8), Excerpt::class.java)
        if (excerpts.isNullOrEmpty()) {
            delegate.onCompleted(null, ScanType.EXCERPT)
            return
        }


        // Create sync operations for each records.
        val controller = createController(delegate,ScanType.EXCERPT)
        if (controller == null) {
            delegate.onCompleted(null, ScanType.EXCERPT)
            return
        }
        // make sure id cannot be nil
        val list = excerpts.filter {
            it.id != null
        }

        val ops = ArrayList<SyncOperation>(list.size)
        // The non-null assertion cannot throw, because the filter above kept only excerpts whose
        // id is set.
        list.mapTo(ops) { ExcerptSyncOperation(it, it.id!!) }

        // Log error in case there exists any Excerpt with null id.
        if (excerpts.size != ops.size) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "[SCAN_PEN] - !!!!!!!!!!there might be some Excerpts with null id!!!!!!!!!!!!!")
            }
        }

        // Start to sync excerpt records.
        controller.startSync(ops)
        // Stored after startSync, so the download callbacks and stopSync reach the controller that
        // is now running.
        syncController = controller
    }

    /**
     * Handles the GA tracker reply. Unlike excerpts and recordings, all beans go into a single
     * GaTrackerSyncOperation and upload as one operation. When it completes, reportSyncCompletion
     * sends the GA_TRACKER type to the branch that only logs and returns, so no synced count is
     * kept and no completion command is sent for it.
     */
    private fun handleGaTrackerResponse(resp: ByteArray, delegate: ScanSyncController.SyncDelegate)  {
       val beans = JSON.parseArray(String(resp, Charsets.UTF_8), GaTrackerBean::class.java)
        if (beans.isNullOrEmpty()) {
            delegate.onCompleted(null, ScanType.GA_TRACKER)
            return
        }


        // Create sync operations to upload ga tracking info,
        // all beans are put into one sync operation.
        val controller = createController(delegate,ScanType.GA_TRACKER)
        if (controller == null) {
            delegate.onCompleted(null, ScanType.GA_TRACKER)
            return
        }
        val ops = ArrayList<SyncOperation>()
        ops.add(GaTrackerSyncOperation(beans))

        // Start to sync GA tracker records.
        controller.startSync(ops)
        syncController = controller
    }

    /**
     * Handles the recording reply and chooses a download strategy for each recording. The
     * continuous operation is used only when all of these hold: the preference flag is on, the
     * constant 2022225 is at least the configured supported version, the connected pen's firmware
     * compares at or above the configured minimum, and the recording is at least 2 MiB. Otherwise
     * the regular operation is used.
     */
    private fun handleRecordingResponse(resp: ByteArray, delegate: ScanSyncController.SyncDelegate) {
        val recordings = JSON.parseArray(String(resp, Charsets.UTF_8), Recording::class.java)
        if (recordings.isNullOrEmpty()) {
            delegate.onCompleted(null, ScanType.RECORDING)
            return
        }

        // Create sync operations for each records.
        val controller = createController(delegate,ScanType.RECORDING)
        if (controller == null) {
            delegate.onCompleted(null, ScanType.RECORDING)
            return
        }

        // make sure id cannot be nil
        val list = recordings.filter {
            it.id != null
        }
        val operations = ArrayList<SyncOperation>()
        for (bean in list) {

            // create sync operation and add it to the operation list.
            val id = bean.id
            if (id == null) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[SCAN_PEN] - !!!!!!!!!!!!!!! Error there is recording with null id, recording = $bean")
                }
                continue
            }

            // if continuous download is enabled, both app and firmware versions are supported and the data size
            // is at least 2M, choose continuous download strategy to improve download speed.
            val shouldUseContinuousStrategy: Boolean
            // With the flag on but the other two preferences unset, the defaults make 2022225 >=
            // 999999999 false, so every recording takes the regular strategy.
            if (AppPreferences.getInstance().get("scan_pen_enable_continuous_download", false)) {
                val firmwareVersion = AppPreferences.getInstance().get("scan_pen_continuous_download_support_firmware", "999.999.999")
                val supportedAppVersion = AppPreferences.getInstance().get("scan_pen_continuous_download_support_version", 999999999)

                if (Logger.isLoggable(2, null)) {
                    val tips = StringBuilder()
                    tips.append("checshouldUseContinuousDownload: ")
                    tips.append("Current {firmwareVersion:").append(EverScanDeviceManager.getCurrentDevice()?.firmware_version)
                            .append(", app:").append(2022225).append(" }, ")
                    tips.append("Cloud: {firmwareVersion:")
                            .append(firmwareVersion)
                            .append(", supportedAppVersion:")
                            .append(supportedAppVersion)
                            .append('}')
                    Logger.log(2, null, null, "[SCAN_PEN] - " + tips.toString())
                }

                //app version check first, fw version next
                shouldUseContinuousStrategy = if (2022225 >= supportedAppVersion) {
                    // A missing device or firmware string becomes empty, and compareVersions reads
                    // that as zero. It therefore passes only when the configured minimum is also
                    // all zeros.
                    val currentFirmwareVersion = EverScanDeviceManager.getCurrentDevice()?.firmware_version ?: ""
                    compareVersions(currentFirmwareVersion, firmwareVersion) >= 0
                } else {
                    false
                }
            } else {
                shouldUseContinuousStrategy = false
            }


            // 2 * 1024 * 1024 is 2,097,152 bytes. A 3,000,000-byte recording takes the continuous
            // path when the checks pass; a 1,500,000-byte one never does.
            val op : SyncOperation? = if (shouldUseContinuousStrategy && bean.size >= ((2 * 1024 * 1024))) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - use Continuous download strategy.")
                }

                ScanAudioRecordingContinuousSyncOperation(bean, id)
            } else {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - use regular download strategy.")
                }

                ScanAudioRecordingSyncOperation(bean, id)
            }
            // Both branches above produce an operation, so each recording that reaches this point
            // adds exactly one entry.
            op?.let {
                operations.add(it)
            }
        }

        // Log Error in case there exists any Recording with null id.
        if (operations.size != recordings.size) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "[SCAN_PEN] - !!!!!!!!!!there might be some Recordings with null id!!!!!!!!!!!!!")
            }
        }

        // Start sync recordings
        controller.startSync(operations)
        syncController = controller
    }

    /**
     * Handles the vocabulary reply along one of two paths, chosen only by source_device of the
     * first entry. When it equals 1, the whole list is inserted into VocabularyRepository, and
     * VocabularyBatchConsumer receives the list and the controller; an insert error completes the
     * step with null beans. Any other value uploads the entries directly in batches. A null
     * current state is caught by the first createController probe, before either path runs.
     */
    private fun handleVocabularyResponse(resp: ByteArray, delegate: ScanSyncController.SyncDelegate) {
        val vocabularies = JSON.parseArray(String(resp, Charsets.UTF_8), VocabularyPro::class.java)
        if (vocabularies.isNullOrEmpty()) {
            delegate.onCompleted(null,ScanType.VOCABULARY)
            return
        }
        // make sure a controller can be created before going on.
        if (createController(delegate,ScanType.VOCABULARY) == null) {
            delegate.onCompleted(null, ScanType.VOCABULARY)
            return
        }

        if (vocabularies[0].source_device == 1) {
            if (vocabularies.isEmpty()) {
                delegate.onCompleted(null, ScanType.VOCABULARY)
                return
            }

            // Create sync operations for each records.
            val controller = createController(delegate,ScanType.VOCABULARY)
            if (controller == null) {
                delegate.onCompleted(null, ScanType.VOCABULARY)
                return
            }

            // Insert the items into local db first.
            VocabularyRepository.insertAll(vocabularies).subscribe(
                    VocabularyBatchConsumer(this,vocabularies, controller),
                    Consumer<Throwable> { e ->
                        Logger.log(6, null, e, null)
                        delegate.onCompleted(null, ScanType.VOCABULARY)
                    }, Functions.EMPTY_ACTION,
                    Functions.emptyConsumer())

        } else {
            // create a sync operation per batch of vocabularyPros.
            if (vocabularies.isEmpty()) {
                delegate.onCompleted(null, ScanType.VOCABULARY)
                return
            }

            // Create sync operations for each batch.
            val controller = createController(delegate,ScanType.VOCABULARY)
            if (controller == null) {
                delegate.onCompleted(null, ScanType.VOCABULARY)
                return
            }

            var keys = JSONArray()
            var values = JSONArray()
            var ids = JSONArray()

            val batchSize = 5
            val operations = ArrayList<SyncOperation>()

            // Key, value and id go into parallel JSON arrays, which are flushed into one operation
            // whenever five values are held. For 12 entries, flushes happen after the 5th and 10th
            // entries, and the check after the loop sends the remaining 2, giving three
            // operations.
            for (i in vocabularies.indices) {
                val pro = vocabularies[i]
                keys.put(pro.key)
                values.put(pro.value)
                ids.put(pro.id)

                if (values.length() >= batchSize) {
                    val operation = VocabularyUploadSyncOperation(keys.toString(), values.toString(), ids.toString())
                    operations.add(operation)

                    // reset arrays
                    keys = JSONArray()
                    values = JSONArray()
                    ids = JSONArray()
                }
            }

            if (values.length() > 0) {
                val operation = VocabularyUploadSyncOperation(keys.toString(), values.toString(), ids.toString())
                operations.add(operation)
            }


            // send request .
            controller.startSync(operations)
            syncController = controller
        }
    }

    /**
     * Compares dotted version strings part by part as numbers and returns a negative, zero or
     * positive value. Non-digit characters are stripped from each part, and missing or digitless
     * parts count as 0. For example, "1.2.10" vs "1.2.9" is positive at the third part (10 > 9),
     * "v1.2" equals "1.2.0", and "1.beta" equals "1.0".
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
     * Builds a controller for the kind being fetched, sized from the state that syncNext polled,
     * so each handler relies on syncNext having run first. Returns null when no current state is
     * set, for example after stopSync cleared it, and the caller then completes its step without
     * syncing.
     */
    private fun createController(delegate: ScanSyncController.SyncDelegate, type: ScanType): ScanSyncController? {
        // Try to figure out resource size from cached state.
        val state = currentState
        if (state == null) {
            // no need to sync anything.
            return null
        }

        val controller = ScanSyncController(delegate, state.total_size, type)
        return controller
    }

    /**
     * Records how many items of a kind were synced and tells the pen which ones completed, by
     * sending the beans as Gson JSON through CommandSender. The count is written even for a null
     * or empty list (as 0), but nothing is sent then. Serialization or send failures are logged
     * and swallowed, so the delegate can still advance to the next kind.
     */
    private fun reportSyncCompletion(type: ScanType, completeBeans: List<ItemSyncCompleteBean>?) {
        when (type) {
            ScanType.EXCERPT -> {
                this.syncResult.excerptSyncedCount=completeBeans?.size ?: 0

                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - EXCERPT sync completes, count = ${completeBeans?.size ?: 0}")
                }
                if (completeBeans.isNullOrEmpty()) {
                    return
                }
                var jsonString: String? = null
                try {
                    jsonString = Gson().toJson(completeBeans)
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - send tcp sync completion notification! jsonString = $jsonString")
                    }
                    CommandSender.sendSyncComplete(jsonString)
                } catch (e: Exception) {
                    Logger.log(6, null, e, null)
                }
            }

            ScanType.VOCABULARY -> {
                this.syncResult.vocabularySyncedCount=completeBeans?.size ?: 0
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - VOCABULARY sync completes, count = ${completeBeans?.size ?: 0}")
                }
                if (completeBeans.isNullOrEmpty()) {
                    return
                }

                var jsonString: String? = null
                try {
                    jsonString = Gson().toJson(completeBeans)
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - send tcp sync completion notification! jsonString = $jsonString")
                    }
                    CommandSender.sendSyncComplete(jsonString)
                } catch (e: Exception) {
                    Logger.log(6, null, e, null)
                }
            }

            ScanType.RECORDING -> {
                this.syncResult.recordingSyncedCount=completeBeans?.size ?: 0
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - RECORDING sync completes, count = ${completeBeans?.size ?: 0}")
                }
                if (completeBeans.isNullOrEmpty()) {
                    return
                }

                // Only notify the items whose completion command has not been sent yet
                val beans = ArrayList<ItemSyncCompleteBean>()
                for (bean in completeBeans) {
                    if (!bean.cmdSent) {
                        beans.add(bean)
                    }
                }

                // If every recording already had its command sent, nothing goes out and only the
                // count above is kept.
                if (beans.isEmpty()) {
                    return
                }
                var jsonString: String? = null
                try {
                    jsonString = Gson().toJson(beans)
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - send tcp sync completion notification! jsonString = $jsonString")
                    }
                    CommandSender.sendSyncComplete(jsonString)
                } catch (e: Exception) {
                    Logger.log(6, null, e, null)
                }
            }

            // These kinds keep no synced counter and send no completion command.
            ScanType.UNKNOWN, ScanType.GA_TRACKER -> {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!Internal error, unrecognized sync type = $type !!!!!!!!!!!!!!!!!!")
                }
                return
            }
        }

    }

    /**
     * Posts a NO_DATA SyncEvent on the RxBus. The empty-reply paths and the check-sync timeout use
     * it.
     */
    private fun notifyNoData() {
        val event = SyncEvent()
        event.syncResult = ResultType.NO_DATA
        RxBus.getDefault().post(event)
    }

    /**
     * Static entry point for sending completions, callable from Java. It ignores an empty list,
     * leaves the syncResult counters unchanged, and logs failures instead of throwing.
     */
    @JvmStatic
    fun sendCompletionNotification(completions: List<ItemSyncCompleteBean>) {
        if (completions.isEmpty()) {
            return
        }
        try {
            val jsonString = Gson().toJson(completions)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - send tcp sync completion notification! jsonString = $jsonString")
            }
            CommandSender.sendSyncComplete(jsonString)
        } catch (e: Exception) {
            Logger.log(6, null, e, null)
        }

    }

    /**
     * Advances the session by one kind. It polls the next state, stores it as currentState and
     * sends the fetch command for its type, and the reply later reaches onResponse. It returns at
     * once when syncing is off, and it stops the session when the queue is null or empty. An
     * unknown type clears currentState and schedules syncNext again on the io scheduler instead of
     * calling it directly.
     */
    private fun syncNext() {

        if (!syncing.get()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - mIsSyncing is false, so stop syncNext")
            }

            return
        }
        synchronized(lock) {
            // check if all states have been retrieved
            if (pendingStates == null || pendingStates!!.isEmpty()) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - no more sync state, so quit syncing...")
                }
                // stopSync runs while lock is held, and its finally block takes lock again. This
                // works because a Java monitor can be re-entered by the thread that already holds
                // it.
                stopSync()
                return
            }

            val state = pendingStates!!.poll()
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - start syncing $state ...")
            }

            currentState = state

            val type = ScanType.fromType(state.type)
            when (type) {
                ScanType.EXCERPT -> CommandSender.sendSyncExcerpt()
                ScanType.VOCABULARY -> CommandSender.sendSyncVocabulary()
                ScanType.RECORDING -> CommandSender.sendSyncRecordings()
                ScanType.GA_TRACKER -> CommandSender.sendSyncGaTracker()
                ScanType.UNKNOWN -> {
                    if (Logger.isLoggable(5, null)) {
                        Logger.log(5, null, null, "[SCAN_PEN] - !!!!!!!!!!!!!!unknown sync type is received, pass through it!!!!!!!!!!!!!")
                    }
                    // sync next again.
                    currentState = null
                    Single.fromCallable {
                        syncNext()
                    }.subscribeOn(Schedulers.io()).subscribe()
                    return
                }
            }
        }
    }

    /**
     * Fires the SYNC_DATA_COMPLETED event carrying the collected sync result.
     */
    override fun onFinished() {
        // Publishes whatever syncResult holds when the tracker calls back. Because startSync
        // replaces that object, the event carries the current session's counters.
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - didFinalize called, fire ResultType.SYNC_DATA_COMPLETED event.")
        }
        val event = SyncEvent()
        event.syncResult = ResultType.SYNC_DATA_COMPLETED
        event.syncedData = this.syncResult
        RxBus.getDefault().post(event)
    }

    /**
     * Entry point for replies to the sync commands, ignored when no session is running. Each call
     * builds a delegate: its onProgress feeds the tracker, and its onCompleted reports the
     * finished kind, then calls syncNext. The reply is then handled on the io scheduler by command
     * type, and other command types are ignored.
     */
    fun onResponse(requestCmd: CommandType, response: ByteArray) {
        if (!syncing.get()) {
            return
        }

        val delegate = object : ScanSyncController.SyncDelegate {

            override fun onProgress(writtenBytes: Long) = progressTracker.incrementProgress(writtenBytes)

            override fun onCompleted(completeBeans: List<ItemSyncCompleteBean>?, syncType: ScanType) {
                reportSyncCompletion(syncType, completeBeans)
                syncNext()
            }
        }

        Single.fromCallable {
            try {
                when (requestCmd) {
                    CommandType.YX_SP_CMD_CHECK_SYNC -> handleQueryStatesResponse(response)

                    CommandType.YX_SP_CMD_SYNC_EXCERPTS -> {
                        handleExcerptResponse(response, delegate)
                    }
                    CommandType.YX_SP_CMD_SYNC_DOTS -> {
                        handleVocabularyResponse(response, delegate)
                    }
                    CommandType.YX_SP_CMD_SYNC_RECORDINGS -> {
                        handleRecordingResponse(response, delegate)
                    }
                    CommandType.YX_SP_CMD_SYNC_GA_TRACKER -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "[SCAN_PEN] - YX_SP_CMD_SYNC_GA_TRACKER ......")
                        }
                        handleGaTrackerResponse(response, delegate)
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
                // A failing handler skips its kind instead of stalling the session. When it fails
                // on the states reply, the queue is still null, so syncNext ends the session.
                e.printStackTrace()
                // ignore any exception and continue sync
                syncNext()
            }


        }.subscribeOn(Schedulers.io()).subscribe()

    }

    fun isSyncing(): Boolean {
        return syncing.get()
    }

    /**
     * Forwards a finished file download from the device layer to the operation the active
     * controller is running. Only an operation that implements SyncProgressListener receives it; a
     * missing controller or operation, or another operation type, is logged and dropped.
     */
    fun notifyResourceDownloadComplete(result: Int, notify: String?, targetFilePath: String) {
        val operation = syncController?.currentOperation
        if (operation == null) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!!notifyResourceDownloadComplete Internal error, unable to locate operation for syncing recording file!!!!!!!!!!!!!!!!")
            }
            return
        }

        if (operation is SyncProgressListener) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - notify recording file of ${operation.id} is completed.")
            }
            operation.onComplete(result, notify, targetFilePath)
        } else {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!!notifyResourceDownloadComplete Internal error, the operation is not ScanAudioRecordingSyncOperation!!!!!!!!!!!!!!!!")
            }
        }
    }

    /**
     * Routes progress the same way, but an operation that does not implement the listener is
     * ignored without a log.
     */
    fun notifyResourceProgress(completeSize: Long, readBytes: Long) {
        val operation = syncController?.currentOperation
        if (operation == null) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!!notifyResourceDownloadComplete Internal error, unable to locate operation for syncing recording file!!!!!!!!!!!!!!!!")
            }
            return
        }

        if (operation is SyncProgressListener) {
            operation.onProgress(completeSize, readBytes)
        }
    }

    /**
     * A timeout of the check-sync command ends the attempt. It calls stopSync if a session is
     * running, or otherwise posts an END BusEvent with progress 0.0, and it posts NO_DATA in both
     * cases. A timeout of any other command skips that kind by calling syncNext.
     */
    fun onCommandTimeout(request: EverScanRequest) {
        if (request.cmd === CommandType.YX_SP_CMD_CHECK_SYNC) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - querySyncStates time out. stop sync")
            }
            if (isSyncing()) {
                stopSync()
            } else {
                val event = BusEvent()
                event.type = BusEventType.END
                event.progress = 0.0
                RxBus.getDefault().post(event)
            }
            notifyNoData()
        } else {
            syncNext()
        }
    }

    /**
     * True for the check command and the four fetch commands that onResponse dispatches.
     */
    fun isSyncCommand(requestCmd: CommandType): Boolean {
        return when (requestCmd) {
            CommandType.YX_SP_CMD_CHECK_SYNC,
            CommandType.YX_SP_CMD_SYNC_EXCERPTS,
            CommandType.YX_SP_CMD_SYNC_DOTS,
            CommandType.YX_SP_CMD_SYNC_GA_TRACKER,
            CommandType.YX_SP_CMD_SYNC_RECORDINGS -> true
            else -> false
        }
    }

    /**
     * compareAndSet makes a repeated start harmless: a call while a session runs only logs. The
     * counters are reset before the check-sync command is sent, so the reply's totals go into a
     * fresh SyncResult.
     */
    fun startSync() {
        if (!syncing.compareAndSet(false, true)) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - sync is still running , no need to start it again.")
            }
            return
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - start syncing...")
        }

        syncResult = SyncResult()

        CommandSender.sendCheckSync()
    }

    /**
     * Ends the session. With disconnect true, the TCP link is closed whenever the device reports
     * it connected, even if no session is running. The rest runs only while syncing: the flag is
     * cleared first so late replies and syncNext calls return early, and the result is handed to
     * the tracker. The finally block always clears the queue, current state and controller and
     * restarts the heartbeat.
     */
    fun stopSync(disconnect: Boolean = false) {
        if (disconnect) {
            if (EverScanDeviceManager.getCurrentDevice()?.tcpConnected == true) {
                CommandSender.disconnect()
            }
        }
        if (!syncing.get()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - no need to stop sync as it is not running.")
            }
            return
        }

        try {
            try {
                syncing.set(false)
                // Only a controller that is still running has its completed items copied and
                // reported. This way, items finished before the stop still reach the pen and are
                // counted.
                syncController?.let {
                    if (it.isRunning) {
                        val completeBeans = it.copyCompletedItems()
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "[SCAN_PEN] - SyncController's process gets interrupted due to stop sync. completeBeans=$completeBeans}")
                        }

                        if (!completeBeans.isEmpty()) {
                            reportSyncCompletion(it.syncType, completeBeans)
                        }
                        it.stopSync()
                    }
                }
                syncController = null

                // report sync result to UI
                progressTracker.onSyncResult(syncResult)

                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - sync did finish. mSyncResult = $syncResult")
                }

            } catch (e: Exception) {
                Logger.log(6, null, e, null)
            }

        } finally {
            synchronized(lock) {
                pendingStates = null
            }
            currentState = null
            syncController = null
            if (syncResult.isAnythingNeedSync && syncResult.isSyncCompleted) {
                HeartBeatManager.start(8)
            } else {
                HeartBeatManager.start(2)
            }
        }

    }
}
