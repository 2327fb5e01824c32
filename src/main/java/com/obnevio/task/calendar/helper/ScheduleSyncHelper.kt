/*
 * Keeps locally stored schedule events in step with a server. A sync first pulls changed events
 * page by page since the sync time stored in AppPrefs. It merges them into the local database and
 * the in-memory cache, then pushes locally dirty events and merges the server's reply. It ends by
 * deleting unused rows and notifying reminders and listeners. startScope runs syncEventsSuspend on
 * a lazily rebuilt coroutine scope, an atomic flag turns away a second sync while one is running,
 * and pullRolledBack carries the pull's outcome over to the push.
 */
package com.obnevio.task.calendar.helper

import com.evernote.AppPrefs
import com.evernote.util.AccountUtils
import com.obnevio.localreminder.handler.CalendarReminderHandler
import com.obnevio.task.calendar.common.CalendarData
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.SchedulePullRequest
import com.obnevio.task.calendar.common.SchedulePushRequest
import com.obnevio.task.calendar.common.ScheduleShareEntity
import com.obnevio.task.calendar.http.ScheduleApiProvider
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

object ScheduleSyncHelper {

    /**
     * Built by startScope when null or no longer active, and cancelled and nulled by onLogout. Its
     * SupervisorJob keeps one failed launch from cancelling the scope for later syncs.
     */
    private var scope: CoroutineScope? = null
    private val apiClient by lazy {
        ScheduleApiProvider()
    }

    /**
     * Claimed by compareAndSet in syncEventsSuspend, and cleared by syncFinish and onLogout.
     */
    private val syncingFlag by lazy {
        AtomicBoolean(false)
    }

    // Set when the last pull restored the previous sync time, so the push keeps it.
    @Volatile
    private var pullRolledBack = false

    private val scheduleDao by lazy {
        ScheduleEventDbHelper()
    }


    /**
     * Both deletes share one try, so if the first throws, the second is skipped. Errors are logged
     * and never reach the sync.
     */
    private suspend fun deleteUnusedData() {
        try {
            withContext(Dispatchers.IO) {
                scheduleDao.deleteUnusedEvent()
            }
            withContext(Dispatchers.IO) {
                scheduleDao.deleteUnusedAttendees()
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleSyncHelper deleteUnusedData error $e")
            }
        }
    }

    /**
     * Errors are logged and swallowed, so a failed attendee merge does not fail the sync.
     */
    private suspend fun mergeAttendeeData(shareMembers: List<ScheduleShareEntity>) {
        if (shareMembers.isEmpty()){
            return
        }
        try {
            scheduleDao.mergeAttendeeData(shareMembers)
        }catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleSyncHelper mergeAttendeeData error $e")
            }
        }
    }

    /**
     * An empty list counts as success. The cache is updated only after the database merge reports
     * success. A null shareId is passed as an empty string. The pull passes isClearVersion true
     * and the push passes false.
     */
    private suspend fun mergeEventData(
        shareId: String?,
        eventList: List<ScheduleEvent>,
        isClearVersion: Boolean
    ): Boolean {
        if (eventList.isEmpty()) {
            return true
        }
        try {
            val success = scheduleDao.mergeEventData(shareId.orEmpty(), eventList, isClearVersion)
            if (success) {
                updateCacheEvents(eventList)
            }
            return success
        }catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleSyncHelper mergeEventData error $e")
            }
            return false
        }
    }

    /**
     * Recurses once per page, mutating pullReq.pageNumber and appending into the caller's lists.
     * With pageSize 50 and pages of 50, 50 and 12 events, pageNumber is incremented twice, the
     * third call stops, and the lists hold 112 events. A failure on any page returns false for the
     * whole pull.
     */
    private suspend fun pullEventInternal(
        pullReq: SchedulePullRequest,
        allEventList: MutableList<ScheduleEvent>,
        allAttendeeList: MutableList<ScheduleShareEntity>
    ): Boolean {
        try {
            return withContext(Dispatchers.IO) {
                val response = apiClient.getApiService().pullAgendaSync(
                    apiClient.buildAuthHeaders(),
                    pullReq
                ).body()
                // A missing body or any code other than NONE ends the whole pull as a failure.
                if (response == null || response.code != CommonCode.NONE) {
                    return@withContext false
                }
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "ScheduleSyncHelper pullEventData success ${pullReq.pageNumber}")
                }
                val eventList = response.events
                if (eventList != null) {
                    allEventList.addAll(eventList)
                }
                val shareMembers = response.shareMembers
                if (shareMembers != null) {
                    allAttendeeList.addAll(shareMembers)
                }
                val pageSize = pullReq.pageSize
                val size = eventList?.size ?: 0
                // A short page marks the last one, and a null or empty event list counts as size
                // 0. Only this final page can save a sync time.
                if (size < pageSize) {
                    val lastSyncTime = response.lastSyncTime ?: 0L
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "ScheduleSyncHelper pullEventData $lastSyncTime")
                    }
                    // The stored time only moves forward, so a server value at or below the
                    // request's time leaves it unchanged.
                    if (lastSyncTime > pullReq.lastSyncTime) {
                        saveLastSyncTime(lastSyncTime)
                    }
                    return@withContext true
                } else {
                    // A full page came back, so fetch the next one
                    pullReq.pageNumber += 1
                    return@withContext pullEventInternal(pullReq, allEventList, allAttendeeList)
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleSyncHelper pullEventData error $e")
            }
            return false
        }
    }

    /**
     * The sync time is read before paging because pullEventInternal may overwrite it. This value
     * is what gets restored when a merge fails. The return value reflects only the network pull,
     * so a merge failure still lets the push run.
     */
    private suspend fun pullEvents(): Boolean {
        try {
            val lastSyncTime = AppPrefs.SCHEDULE_EVENT_LAST_SYNC_TIME.value
            val request = SchedulePullRequest()
            request.lastSyncTime = lastSyncTime
            val allEventList = ArrayList<ScheduleEvent>()
            val allAttendeeList = ArrayList<ScheduleShareEntity>()
            val success = pullEventInternal(request, allEventList, allAttendeeList)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "ScheduleSyncHelper pullEvents $lastSyncTime - $success - ${allEventList.size}")
            }
            if (success) {
                mergeAttendeeData(allAttendeeList)
                var newSuccess = true
                // Events are merged per shareId, with null grouped under the empty string. For
                // example, shareIds a, a and null give two merges, one of two events and one of
                // one.
                allEventList.groupBy { it.shareId.orEmpty() }.forEach { (shareId, eventList) ->
                    val mergeSuccess = mergeEventData(shareId, eventList, true)
                    // The merge runs before the && test, so every group is still merged after an
                    // earlier group fails.
                    newSuccess = newSuccess && mergeSuccess
                }
                // Restore the previous sync time so the failed events are pulled again
                pullRolledBack = !newSuccess
                if (!newSuccess) {
                    saveLastSyncTime(lastSyncTime)
                }

            }
            return success
        } catch (e: Throwable) {
            // Clears the syncing flag here as well. syncEventsSuspend still calls syncFinish after
            // this returns false.
            syncFinish()
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleSyncHelper pullEvents error $e")
            }
            return false
        }
    }


    /**
     * Makes no network call when nothing is dirty. The server's returned events are merged without
     * the version clearing, and their merge results do not affect the return value. Any exception
     * returns false without logging, and syncEventsSuspend ignores the result.
     */
    private suspend fun pushEvents(): Boolean {
        try {
            val changedList = scheduleDao.loadDirtyEvents()
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "ScheduleSyncHelper pushEvents ${changedList.size}")
            }
            if (changedList.isEmpty()) {
                return true
            }
            val request = SchedulePushRequest(changedList)
            val response = apiClient.getApiService().pushAgenda(apiClient.buildAuthHeaders(), request)
                .body()
            if (response == null || response.code != CommonCode.NONE) {
                return false
            }
            val eventList = response.events
            if (eventList != null) {
                eventList.groupBy { it.shareId.orEmpty() }.forEach { (shareId, eventList) ->
                    mergeEventData(shareId, eventList, false)
                }
            }
            val lastSyncTime = response.lastSyncTime
            // As with the pull, this only advances the stored sync time, and keeps a pull rollback.
            if (!pullRolledBack && lastSyncTime > AppPrefs.SCHEDULE_EVENT_LAST_SYNC_TIME.value) {
                saveLastSyncTime(lastSyncTime)
            }
            return true
        } catch (e: Throwable) {
            return false
        }
    }

    private fun saveLastSyncTime(lastSyncTime: Long) {
        AppPrefs.SCHEDULE_EVENT_LAST_SYNC_TIME.value = lastSyncTime
    }

    /**
     * Clearing the flag lets the next syncEventsSuspend call claim it.
     */
    private suspend fun syncFinish() {
        withContext(Dispatchers.IO) {
            syncingFlag.set(false)
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "ScheduleSyncHelper SyncFinish ")
        }

    }

    /**
     * Each event goes through convertToLocalTimeZone before the whole list is handed to the cache
     * on the Default dispatcher. Any error is swallowed.
     */
    private suspend fun updateCacheEvents(eventList: List<ScheduleEvent>) {
        try {
            withContext(Dispatchers.Default) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "ScheduleSyncHelper updateCacheEvents size ${eventList.size}")
                }
                eventList.forEach {
                    ScheduleOperationHelper.convertToLocalTimeZone(it)
                }
                ScheduleEventCacheDataHelper.updateEvents(eventList)
            }
        } catch (t: Throwable) {

        }
    }

    /**
     * Fire-and-forget: it returns right after launching. Exceptions from building the scope or
     * launching are swallowed. Overlapping calls are turned away inside syncEventsSuspend by the
     * flag.
     */
    fun startScope() {
        val syncBlock: suspend () -> Unit = {
            syncEventsSuspend()
        }
        try {
            if (scope == null || !scope!!.isActive) {
                scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
            }
        } catch (t: Throwable) {

        }
        try {
            scope?.launch {
                syncBlock()
            }
        } catch (t: Throwable) {

        }

    }

    /**
     * The login and network checks come before the flag is claimed, so those early returns have
     * nothing to release. Push, cleanup, the reminder check and the completion event run only
     * after a successful pull. syncFinish runs at the end unless an exception escapes.
     */
    suspend fun syncEventsSuspend() {
        if (!AccountUtils.accountManager().isLoggedIn()) {
            return
        }
        if (!ScheduleOperationHelper.checkNetWork(false)) {
            return
        }
        // compareAndSet fails only when the flag is already true, meaning another sync holds it.
        val isSyncing = !syncingFlag.compareAndSet(false, true)
        if (isSyncing) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "ScheduleSyncHelper syncEvents isSyncing ${syncingFlag.get()}")
            }
            return
        }
        if (pullEvents()) {
            pushEvents()
            deleteUnusedData()
            CalendarReminderHandler.sharedInstance.requestTimeChangedCheck()
            SyncEventBus.emitSyncCompleted()
        }
        syncFinish()
    }


    /**
     * Clears the caches and CalendarData, resets the flag and cancels the scope. Cancellation is
     * cooperative, so a running sync stops at its next cancellable suspension point. The next
     * startScope builds a fresh scope.
     */
    @JvmStatic
    fun onLogout() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "ScheduleSyncHelper  onLogout ")
        }
        ScheduleEventCacheDataHelper.onLogout()
        TaskCacheDataHelper.onUserLogout()
        syncingFlag.set(false)
        CalendarData.resetWhenLogout()
        try {
            scope?.cancel()
            scope = null
            syncingFlag.set(false)
        } catch (t: Throwable) {

        }
    }

}
