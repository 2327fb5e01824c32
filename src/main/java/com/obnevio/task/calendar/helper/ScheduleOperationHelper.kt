/*
 * Wraps calendar schedule operations for coroutine callers: saving events to the server or
 * offline, leaving a shared event, deleting, drag updates, checking whether a shared event still
 * exists, and showing dialogs. Server calls follow one pattern: check the network, call the API
 * with auth headers, turn an HTTP failure into OPTION_SOCKET_EXCEPTION and, on a NONE code, write
 * the returned events to the store, shift them to local time and push them to
 * ScheduleEventCacheDataHelper. Exceptions are caught with runCatching and turned into a
 * CommonCode. Dialog helpers need the current activity, run on Dispatchers.Main.immediate and fall
 * back to a fixed value.
 */
package com.obnevio.task.calendar.helper

import android.content.Context
import android.view.View
import com.evernote.task.paywall.PayWallChecker
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ScheduleSaveRequest
import com.obnevio.task.calendar.common.ShareEventRequest
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper as ScheduleStore
import com.obnevio.task.calendar.http.ScheduleApiProvider
import com.obnevio.task.calendar.http.AuthHeaderProvider as ShareApiProvider
import com.obnevio.task.util.NetworkUtil
import java.io.EOFException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

object ScheduleOperationHelper {

    /**
     * Created on first use and shared by saveEvents, quitShare and syncSharedEvents as the local
     * event store.
     */
    internal val service: ScheduleStore by lazy {
        ScheduleStore()
    }

    /**
     * Changes the caller's events in place: each one gets a new clientUpdateTime and, if all-day,
     * is moved to UTC before upload. The returned events are stored, cached and shifted to local
     * time.
     */
    suspend fun saveEvents(events: List<ScheduleEvent>, apiProvider: ScheduleApiProvider?): CommonCode {
        val result = runCatching {
            // calendar offline
            if (!checkNetWork(false)) {
                // This non-local return leaves saveEvents with the offline result, which is NONE
                // even if the local save failed.
                return saveOfflineEvents(events)
            }
            val provider = apiProvider ?: ScheduleApiProvider()
            // One timestamp for the whole batch. It is later than every event's update and sync
            // time, so the server sees this edit as newest.
            val timestamp = getNextUpdateTime(events)
            events.forEach {
                val e = it
                e.clientUpdateTime = timestamp
                convertToUtcTimeZone(e)
            }
            val request = ScheduleSaveRequest(events)
            val response = provider.getApiService().saveAgenda(provider.buildAuthHeaders(), request)
            val body = response.body()
            val isSuccess = response.isSuccessful
            val code = body?.code
            // An HTTP-level failure is reported as OPTION_SOCKET_EXCEPTION, so handleErrorCode
            // shows the timeout dialog and not a server error.
            if (!isSuccess) {
                val errorCode = response.code()
                val errorMsg = response.message()
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "ScheduleOperationHelper pushEvents error $errorCode $errorMsg")
                }
                return@runCatching CommonCode.OPTION_SOCKET_EXCEPTION
            }
            // Returned events are saved only when the server reports NONE. Any other server code
            // is passed through unchanged.
            if (body != null && code == CommonCode.NONE) {
                response.body()?.events?.let { savedEvents ->
                    savedEvents.forEach {
                        // The store gets each event before convertToLocalTimeZone runs, so it
                        // holds the times as the server sent them. The cache then gets the
                        // local-time copies.
                        updateDatabase(it, service)
                        convertToLocalTimeZone(it)
                    }
                    ScheduleEventCacheDataHelper.updateEvents(savedEvents)
                }
            }
            // A missing body with a successful HTTP status becomes OPTION_ERROR.
            code ?: CommonCode.OPTION_ERROR
        }
        result.exceptionOrNull()?.let {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleOperationHelper pushEvents error $it")
            }
        }
        // A thrown exception is logged above and then turned into a code here.
        return result.getOrElse { mapExceptionToCode(it) }
    }

    /**
     * Runs on the IO dispatcher. Anything thrown, including cancellation, goes through
     * mapExceptionToCode.
     */
    suspend fun updateScheduleTimeByDrag(scheduleGuid: String, startTimeMills: Long, endTimeMills: Long, oldStartTimeMills: Long): CommonCode {
        return runCatching {
            withContext(Dispatchers.IO) {
                // The old start time comes before the end time here, unlike in this method's own
                // parameters.
                ScheduleDragUpdateCoroutine(scheduleGuid, startTimeMills, oldStartTimeMills, endTimeMills)(this)
            }
        }.getOrElse { mapExceptionToCode(it) }
    }

    /**
     * Asks the server to remove the current user from a shared event, then drops the event locally
     * and from the cache. Offline, a toast is shown and OPTION_NOTHING is returned.
     */
    suspend fun quitShare(event: ScheduleEvent): CommonCode {
        return runCatching {
            // calendar offline
            if (!checkNetWork(true)) {
                return CommonCode.OPTION_NOTHING
            }
            val provider = ShareApiProvider()
            val request = ShareEventRequest()
            request.eventId = event.guid
            request.organizerId = event.organizerId
            request.quit = true
            val response = provider.getApiService().shareEvent(provider.buildAuthHeaders(), request)
            val result = response.body()
            val isSuccess = response.isSuccessful
            // A missing body counts as OPTION_ERROR, but only if the HTTP call itself succeeded.
            val code = result?.code ?: CommonCode.OPTION_ERROR
            if (!isSuccess) {
                val errorCode = response.code()
                val errorMsg = response.message()
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "ScheduleOperationHelper pushEvents error $errorCode $errorMsg")
                }
                return@runCatching CommonCode.OPTION_SOCKET_EXCEPTION
            }
            if (code == CommonCode.NONE) {
                val shareId = event.shareId
                val eventId = event.guid
                var eventUid = event.eventUid
                // The cache update keys events by uid, so a missing uid is filled in from the
                // guid.
                if (eventUid.isNullOrEmpty()) {
                    eventUid = eventId
                }
                // A shared copy is removed through its share id, which can cover more than this
                // one guid. Otherwise only the guid is deleted.
                if (shareId.isNullOrEmpty()) {
                    service.deleteEvent(eventId)
                } else {
                    service.deleteEventByShareId(shareId, true)
                }
                // Only the ids are set on this event, which is just enough for the cache to find
                // and update its entry.
                ScheduleEventCacheDataHelper.updateEvents(listOf(ScheduleEvent(guid = eventId, shareId = shareId, eventUid = eventUid)))
            }
            code
        }.getOrElse { mapExceptionToCode(it) }
    }

    /**
     * Suspends until the pay-wall checker's callback resumes with its pass flag. With no current
     * activity, or if the check throws, the answer is false.
     */
    suspend fun payWallCheck(coroutineScope: CoroutineScope): Boolean = suspendCancellableCoroutine { continuation ->
        runCatching {
            val activity = AccountUtils.visibility().getCurrentActivity()
            if (activity != null) {
                PayWallChecker.getInstance().checkCoroutineHitPayWall(activity, true, coroutineScope) { pass ->
                    continuation.resume(pass)
                }
            } else {
                continuation.resume(false)
            }
        }.onFailure {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "ScheduleOperationHelper payWallCheck error")
            }
            continuation.resume(false)
        }
    }

    /**
     * Delete ids -1 and -2 return OPTION_NOTHING without touching anything. A null eventId is
     * passed on as an empty string. Any failure, including cancellation, gives OPTION_ERROR
     * without going through mapExceptionToCode.
     */
    suspend fun deleteEvent(id: Int, eventId: String?, calendarId: Long): CommonCode {
        // these ids select no delete option
        if (id == -2 || id == -1) {
            return CommonCode.OPTION_NOTHING
        }
        return runCatching {
            withContext(Dispatchers.IO) {
                DeleteEventCoroutine(eventId.orEmpty(), id, calendarId)
            }
        }.getOrElse {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleOperationHelper deleteEvent error $it")
            }
            CommonCode.OPTION_ERROR
        }
    }

    /**
     * Changes the given Calendar and uses its time zone. For example, 14:35:20.500 on some day
     * becomes 00:00:00.000 on that same day. syncSharedEvents reuses one Calendar for all its
     * calls.
     */
    private fun toDayStart(instance: Calendar, time: Long): Long {
        instance.timeInMillis = time
        instance[Calendar.HOUR_OF_DAY] = 0
        instance[Calendar.MINUTE] = 0
        instance[Calendar.SECOND] = 0
        instance[Calendar.MILLISECOND] = 0
        return instance.timeInMillis
    }

    /**
     * Shows a dialog for known server or network errors and returns a code that tells the caller
     * what to do next. Without a current activity, or if showing fails, the input code comes back
     * unchanged, as it does for unlisted codes.
     */
    suspend fun handleErrorCode(code: CommonCode, fromSharedSpace: Boolean): CommonCode {
        val context = AccountUtils.visibility().getCurrentActivity() ?: return code
        val exit = context.getString(R.string.exit)
        val cancel = context.getString(R.string.cancel)
        return runCatching {
            when (code) {
                CommonCode.OPERATION_NOT_PERMIT -> {
                    // The dialog's button result is ignored. From the shared space the button
                    // reads exit and OPTION_CANCEL is returned, so the caller leaves; otherwise it
                    // reads cancel and the result is OPTION_NOTHING.
                    showDialog(
                        text = context.getString(R.string.event_no_right),
                        leftBtnStr = if (fromSharedSpace) exit else cancel
                    )
                    if (fromSharedSpace) CommonCode.OPTION_CANCEL else CommonCode.OPTION_NOTHING
                }
                CommonCode.REMOVED_FROM_AGENDA, CommonCode.AGENDA_NOT_SHARE -> {
                    showDialog(
                        text = context.getString(R.string.event_not_share),
                        leftBtnStr = if (fromSharedSpace) exit else cancel
                    )
                    if (fromSharedSpace) CommonCode.OPTION_CANCEL else CommonCode.OPTION_NOTHING
                }
                CommonCode.AGENDA_NOT_EXIST -> {
                    showDialog(
                        text = "${context.getString(R.string.event_modify_fail)}，${context.getString(
                            R.string.event_not_exist)}",
                        leftBtnStr = if (fromSharedSpace) exit else cancel
                    )
                    if (fromSharedSpace) CommonCode.OPTION_CANCEL else CommonCode.OPTION_NOTHING
                }
                // The audit and timeout cases only inform the user: they use an OK button and
                // return OPTION_NOTHING whatever fromSharedSpace is.
                CommonCode.AGENDA_AUDIT_FAILED -> {
                    showDialog(
                        text = context.getString(R.string.event_share_fail_audit),
                        leftBtnStr = context.getString(R.string.ok)
                    )
                    CommonCode.OPTION_NOTHING
                }
                CommonCode.OPTION_SOCKET_EXCEPTION -> {
                    showDialog(
                        text = context.getString(R.string.schedule_socket_time_out),
                        leftBtnStr = context.getString(R.string.ok)
                    )
                    CommonCode.OPTION_NOTHING
                }
                else -> code
            }
        }.getOrDefault(code)
    }

    /**
     * Failures in the offline save are swallowed, so the result is always NONE.
     */
    private suspend fun saveOfflineEvents(events: List<ScheduleEvent>): CommonCode {
        runCatching {
            withContext(Dispatchers.IO) {
                saveOfflineEventsCoroutine(events)
            }
        }
        return CommonCode.NONE
    }

    /**
     * Network-type failures map to OPTION_SOCKET_EXCEPTION so a timeout dialog follows. Coroutine
     * cancellation also matches CancellationException and maps to OPTION_NOTHING, so no dialog is
     * shown.
     */
    fun mapExceptionToCode(throwable: Throwable): CommonCode {
        return when (throwable) {
            is UnknownHostException, is EOFException, is SocketTimeoutException ->
                CommonCode.OPTION_SOCKET_EXCEPTION
            is CancellationException ->
                CommonCode.OPTION_NOTHING
            else -> CommonCode.OPTION_ERROR
        }
    }

    /**
     * Example: events whose later of update and sync time are 1000 and 5000, with the clock at
     * 3000, give 5001. An empty list gives the current time plus one.
     */
    fun getNextUpdateTime(events: List<ScheduleEvent>): Long {
        val latest = events.map { maxOf(it.clientUpdateTime, it.syncTime) }.maxOrNull()
        return maxOf(latest ?: 0L, System.currentTimeMillis()) + 1L
    }

    /**
     * Runs on IO and ignores failures, so one event that cannot be stored does not stop the loop
     * in the caller.
     */
    private suspend fun updateDatabase(event: ScheduleEvent, store: ScheduleStore) {
        runCatching {
            withContext(Dispatchers.IO) {
                // Fully qualified so it calls the package-level function and not this private
                // member of the same name.
                com.obnevio.task.calendar.helper.updateDatabase(event, store)
            }
        }
    }

    /**
     * An all-day event already in the device zone whose start is at local midnight is left as it
     * is, including its timeZone. Otherwise the source zone is the event's own zone for timed
     * events and UTC for all-day ones. Start, end and, when reminderType is non-zero, the reminder
     * are shifted only if that source differs from the device zone and is not empty. Every path
     * except the early return tags the event with the device zone.
     */
    fun convertToLocalTimeZone(scheduleEvent: ScheduleEvent) {
        val localTimeZoneStr = TimeZone.getDefault().id
        if (scheduleEvent.allDay && scheduleEvent.timeZone == localTimeZoneStr) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = scheduleEvent.eventStartTime
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            if (hour == 0) {
                return
            }
        }
        // A timed event with no zone gets an empty source here, so its times are kept and only the
        // tag changes below.
        val schedulesTimeZoneStr = if (!scheduleEvent.allDay) scheduleEvent.timeZone.orEmpty() else "UTC"
        if ((localTimeZoneStr != schedulesTimeZoneStr) && schedulesTimeZoneStr.isNotEmpty()) {
            scheduleEvent.eventStartTime = DateTimeUtils.convertTimeZone(scheduleEvent.eventStartTime, schedulesTimeZoneStr, localTimeZoneStr)
            scheduleEvent.eventEndTime = DateTimeUtils.convertTimeZone(scheduleEvent.eventEndTime, schedulesTimeZoneStr, localTimeZoneStr)
            if (scheduleEvent.reminderType != 0) {
                scheduleEvent.reminderTime =
                    DateTimeUtils.convertTimeZone(scheduleEvent.reminderTime, schedulesTimeZoneStr, localTimeZoneStr)
            }
            scheduleEvent.timeZone = localTimeZoneStr
        } else {
            scheduleEvent.timeZone = localTimeZoneStr
        }
    }

    /**
     * Only all-day events are moved, from their zone (the device zone if none is set) to UTC.
     * Timed events and events already in UTC stay as they are. This undoes the all-day branch of
     * convertToLocalTimeZone.
     */
    fun convertToUtcTimeZone(scheduleEvent: ScheduleEvent) {
        val localTimeZoneStr = TimeZone.getDefault().id
        val scheduleTimeZoneStr = scheduleEvent.timeZone ?: localTimeZoneStr
        if (scheduleTimeZoneStr != "UTC") {
            if (scheduleEvent.allDay) {
                scheduleEvent.eventStartTime =
                    DateTimeUtils.convertTimeZone(scheduleEvent.eventStartTime, scheduleTimeZoneStr, "UTC")
                scheduleEvent.eventEndTime =
                    DateTimeUtils.convertTimeZone(scheduleEvent.eventEndTime, scheduleTimeZoneStr, "UTC")
                if (scheduleEvent.reminderType != 0) {
                    scheduleEvent.reminderTime =
                        DateTimeUtils.convertTimeZone(scheduleEvent.reminderTime, scheduleTimeZoneStr, "UTC")
                }
                scheduleEvent.timeZone = "UTC"
            }
        }
    }

    /**
     * Works out the id under which the event is cached, then runs the merge on the main thread.
     * With no current activity it returns quietly, and failures are only logged.
     */
    suspend fun mergeEventByShareId(eventId: String, historyEventId: String?, shareId: String,
                                    mStartTime: Long, mEndTime: Long, notifyUser: Boolean, fromSharedSpace: Boolean) {
        runCatching {
            val activity = AccountUtils.visibility().getCurrentActivity() ?: return
            val cacheId = if (historyEventId.isNullOrEmpty()) {
                eventId
            } else {
                runCatching {
                    // Keeps the text before the first '_', 'R', '|' or '@'. For example, "abc_1"
                    // gives "abc", and "XR_1" gives "X" because uppercase R also splits. If the
                    // split fails, eventId is used.
                    Pattern.compile("[_R|@]").split(historyEventId)[0]
                }.getOrDefault(eventId)
            }
            withContext(Dispatchers.Main.immediate) {
                MergeByShareCoroutine(activity, fromSharedSpace, eventId, cacheId, shareId, mStartTime, mEndTime, notifyUser)
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "ScheduleOperationHelper mergeEventByShareId error $it")
            }
        }
    }

    /**
     * Decides whether a shared event is gone (AGENDA_NOT_EXIST) or only out of date
     * (AGENDA_NOT_SYNC). A missing shareId, a failed call, a non-NONE code or any exception all
     * give AGENDA_NOT_SYNC.
     */
    suspend fun syncSharedEvents(eventId: String, cacheId: String, shareId: String?,
                                 startTime: Long, endTime: Long, isRepeat: Boolean): CommonCode {
        if (shareId.isNullOrEmpty()) {
            return CommonCode.AGENDA_NOT_SYNC
        }
        return runCatching {
            val provider = ScheduleApiProvider()
            val response = provider.getApiService().listBySharedId(provider.buildAuthHeaders(), mapOf("sharedId" to shareId))
            val result = response.body()
            val isSuccess = response.isSuccessful
            val code = result?.code
            if (!isSuccess) {
                val errorCode = response.code()
                val errorMsg = response.message()
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "ScheduleOperationHelper mergeEventByShareIdInternal $errorCode $errorMsg")
                }
                return@runCatching CommonCode.AGENDA_NOT_SYNC
            }
            if (code != CommonCode.NONE) {
                return@runCatching CommonCode.AGENDA_NOT_SYNC
            }
            val events = result?.events ?: emptyList()
            val saveEvents = ArrayList<ScheduleEvent>()
            for (event in events) {
                // A missing uid is filled in from the guid before storing, so the prefix match
                // below has something to compare.
                if (event.eventUid.isNullOrEmpty()) {
                    event.eventUid = event.guid
                }
                updateDatabase(event, service)
                convertToLocalTimeZone(event)
                saveEvents.add(event)
            }
            // Every fetched event is stored and cached, even those that do not match below.
            ScheduleEventCacheDataHelper.updateEvents(saveEvents)
            // active events whose uid prefix matches the cached id
            val matchedEvents = saveEvents.filter { event ->
                val eventUid = event.eventUid
                val uidPrefix = if (eventUid.isNullOrEmpty()) {
                    ""
                } else {
                    runCatching {
                        // Uses the same split as mergeEventByShareId, so the prefix lines up with
                        // cacheId. An event whose uid cannot be split gets an empty prefix.
                        Pattern.compile("[_R|@]").split(eventUid)[0]
                    }.getOrDefault("")
                }
                uidPrefix == cacheId && event.isActive
            }
            if (matchedEvents.isEmpty()) {
                return@runCatching CommonCode.AGENDA_NOT_EXIST
            }
            val normalEvents = matchedEvents.filter { it.isNormalEvent() }
            val repeatEvents = matchedEvents.filter { it.isRepeatEvent() }
            // For a single event, only its guid matters: if the guid is found among the matched
            // normal or repeat events, the event is out of date; otherwise it is gone.
            if (!isRepeat) {
                if (normalEvents.any { it.guid == eventId }) {
                    return@runCatching CommonCode.AGENDA_NOT_SYNC
                }
                return@runCatching if (repeatEvents.none { it.guid == eventId }) {
                    CommonCode.AGENDA_NOT_EXIST
                } else {
                    CommonCode.AGENDA_NOT_SYNC
                }
            }
            val singleRepeatEvents = matchedEvents.filter { it.isSingleRepeatEvent() }
            // When the matches are only single-instance repeat overrides, the event counts as
            // gone.
            if (repeatEvents.isEmpty() && normalEvents.isEmpty()) {
                return@runCatching CommonCode.AGENDA_NOT_EXIST
            }
            val calendar = Calendar.getInstance()
            // Each override's recurrenceId is parsed to millis and reduced to its day.
            val singleRepeatDays = singleRepeatEvents
                .map { with(RecurrenceRuleHelper) { it.recurrenceId.parseDateTimeMillis() } }
                .map { toDayStart(calendar, it) }
            val repeatTimes = ArrayList<Long>()
            for (event in repeatEvents) {
                // Gathers every occurrence time that RecurrenceRuleHelper.expand yields for each
                // series, starting from the series start.
                repeatTimes.addAll(RecurrenceRuleHelper.expand(event, event.eventStartTime, -1L).toList())
            }
            val repeatDays = repeatTimes.map { toDayStart(calendar, it) }
            val normalDays = normalEvents.map { toDayStart(calendar, it.eventStartTime) }
            val day = toDayStart(calendar, startTime)
            // Only the day is compared. For example, a startTime at 15:20 on a day that holds any
            // occurrence, override or normal start gives AGENDA_NOT_SYNC; otherwise the event is
            // gone.
            if (!repeatDays.contains(day) && !singleRepeatDays.contains(day) && !normalDays.contains(day)) {
                CommonCode.AGENDA_NOT_EXIST
            } else {
                CommonCode.AGENDA_NOT_SYNC
            }
        }.getOrDefault(CommonCode.AGENDA_NOT_SYNC)
    }

    private suspend fun showDialog(
        text: String,
        leftBtnStr: String = "",
        cancelable: Boolean = true,
        rightBtnStr: String = "",
        leftHighlight: Boolean = false,
        rightHighlight: Boolean = false
    ): Int {
        // The return inside the lambda leaves showDialog with -1 when there is no activity.
        // Otherwise the dialog's result comes back, or -1 on failure.
        return runCatching {
            val activity = AccountUtils.visibility().getCurrentActivity() ?: return -1
            withContext(Dispatchers.Main.immediate) {
                showAlertDialogCoroutine(activity, rightHighlight, text, cancelable, leftBtnStr, leftHighlight, rightBtnStr)
            }
        }.getOrDefault(-1)
    }

    /**
     * Gives -1 if there is no current activity or showing fails; otherwise it returns the
     * snackbar's result.
     */
    suspend fun showEventDragSnackbar(owner: View, msg: String): Int {
        return runCatching {
            val activity = AccountUtils.visibility().getCurrentActivity() ?: return -1
            withContext(Dispatchers.Main.immediate) {
                showEventDragSnackbarCoroutine(owner, msg, activity)
            }
        }.getOrDefault(-1)
    }

    /**
     * If the dialog fails, the rights passed in come back unchanged.
     */
    suspend fun showEventRightDialog(rights: EventRight): EventRight {
        return runCatching {
            withContext(Dispatchers.Main.immediate) {
                com.obnevio.task.calendar.helper.showEventRightDialog(rights)
            }
        }.getOrDefault(rights)
    }

    /**
     * The context is used only for the strings. The dialog's result is ignored and 1 is always
     * returned.
     */
    suspend fun showEventSyncDialog(context: Context): Int {
        showDialog(
            context.getString(R.string.event_has_changed),
            context.getString(R.string.schedule_refresh)
        )
        return 1
    }

    /**
     * Gives -1 if there is no activity or showing fails. Note that delete and position swap places
     * when passed on.
     */
    suspend fun showOperationDialog(position: Int, delete: Boolean, showTips: Boolean): Int {
        return runCatching {
            val activity = AccountUtils.visibility().getCurrentActivity() ?: return -1
            withContext(Dispatchers.Main.immediate) {
                com.obnevio.task.calendar.helper.showOperationDialog(delete, position, activity, showTips)
            }
        }.getOrDefault(-1)
    }

    /**
     * The fallback here is 0, not the -1 used by the other dialog helpers.
     */
    suspend fun showRemoveAttendeeDialog(): Int {
        return runCatching {
            val activity = AccountUtils.visibility().getCurrentActivity() ?: return 0
            withContext(Dispatchers.Main.immediate) {
                com.obnevio.task.calendar.helper.showRemoveAttendeeDialog(activity)
            }
        }.getOrDefault(0)
    }

    /**
     * Returns whether NetworkUtil reports a connection. When offline and dialog is true it also
     * logs and shows a no-network toast; with false the check is silent.
     */
    fun checkNetWork(dialog: Boolean): Boolean {
        val available = NetworkUtil.isNetworkConnected()
        if (!available && dialog) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "ScheduleOperationHelper checkNetWork isNetworkAvailable = false")
            }
            ToastUtils.show(R.string.event_no_network)
        }
        return available
    }
}
