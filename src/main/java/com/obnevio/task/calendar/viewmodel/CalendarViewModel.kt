/*
 * Holds the calendar screen's shared state as LiveData: the view tab, the selected day, a loading
 * flag, a data-changed flag and one reusable create/edit message. Drags of calendar items go
 * through onEventDrag. It sets loading to false, asks for confirmation with a snackbar, and then
 * either moves a task's due time through the repository or rewrites a schedule's times. For a
 * schedule, the helper's result code leads to a paywall, a merge or a toast. Each handled path of
 * a drag ends by setting loadingLiveData back to true.
 */
package com.obnevio.task.calendar.viewmodel

import android.app.Application
import android.content.Context
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.AppPrefs
import com.evernote.client.tracker.Tracker
import com.evernote.task.paywall.PayWallChecker
import com.evernote.task.ui.presenter.TaskCompletePresenter as AppServices
import com.evernote.task.ui.presenter.TaskMoveOperation
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.task.calendar.common.CalendarData
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.CreateScheduleMessage
import com.obnevio.task.calendar.common.ViewType
import com.obnevio.task.calendar.day.processor.EventMessage
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.helper.ScheduleSyncHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.task.TaskRepository

class CalendarViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: TaskRepository by lazy {
        TaskRepository()
    }
    /**
     * Each dragged message is added here during onEventDrag, and the set is emptied in onCleared;
     * equal messages are kept once.
     */
    private val eventMessages = mutableSetOf<EventMessage>()
    val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * A single mutable instance: every prepare call clears and refills it, then posts the same
     * reference, so observers always receive this object, or null after clearCreateMessage.
     */
    private val createMessage = CreateScheduleMessage()
    val createMessageLiveData = MutableLiveData(createMessage)
    private val scheduleHelper: ScheduleEventDbHelper by lazy {
        ScheduleEventDbHelper()
    }
    /**
     * Built on first access from the saved tab preference; any stored value that matches no
     * ViewType falls back to LIST.
     */
    val viewTypeLiveData: MutableLiveData<ViewType> by lazy {
        val lastTab = AppPrefs.lastCheckCalendarTab.value
        val viewType: ViewType = when (lastTab) {
            ViewType.MONTH.value -> ViewType.MONTH
            ViewType.WEEK.value -> ViewType.WEEK
            ViewType.DAY.value -> ViewType.DAY
            ViewType.LIST.value -> ViewType.LIST
            else -> ViewType.LIST
        }
        MutableLiveData(viewType)
    }
    private val defaultBooleanLiveData by lazy {
        MutableLiveData(false)
    }
    /**
     * Seeded from CalendarData.selectedTimeInMills when first read; setSelectedTime keeps both in
     * step.
     */
    val selectedTimeLiveData by lazy {
        MutableLiveData(CalendarData.selectedTimeInMills)
    }

    val dataChangedLiveData = MutableLiveData(false)

    /**
     * Falls back to the current clock time if the LiveData holds null.
     */
    val selectedTime: Long
        get() = selectedTimeLiveData.value ?: System.currentTimeMillis()

    /**
     * Name passed to Tracker; LIST or a null view type maps to "calendar_view".
     */
    val calendarViewName: String
        get() {
            return when (viewTypeLiveData.value) {
                ViewType.MONTH -> "calendar_month"
                ViewType.WEEK -> "calendar_week"
                ViewType.DAY -> "calendar_day"
                else -> "calendar_view"
            }
        }

    val isLongPress: Boolean
        get() = createMessage.longPress

    val isCreate: Boolean
        get() = createMessage.create

    override fun onCleared() {
        super.onCleared()
        eventMessages.clear()
    }

    fun onEventDrag(
        eventMessage: EventMessage,
        anchor: View,
        trackSource: String
    ) {
        // viewModelScope runs on the main thread, which is why this body can assign LiveData.value
        // directly. Any eventNatureType other than 1 or 3 leaves loading at false.
        viewModelScope.launch {
            loadingLiveData.value = false
            eventMessages.add(eventMessage)
            if (eventMessage.eventNatureType == 3) {
                // 日历中的任务
                val ret = ScheduleOperationHelper.showEventDragSnackbar(
                    anchor,
                    trackSource
                )
                // -2: move undone, 1: move confirmed
                if (ret == -2) {
                    Tracker.trackEvent(
                        "task",
                        calendarViewName,
                        "move_task_undo",
                        null
                    )
                }
                if (ret == 1) {
                    // Re-reads the task occurrence identified by guid, rule guid and due time in
                    // rule, overwrites its dueTime with the dragged start, and passes the old due
                    // time to updateDueTime. Loading returns to true only when TaskMoveOperation
                    // calls its callback or the lookup fails.
                    repository.getTaskWithDueTime(
                        eventMessage.guid,
                        eventMessage.eventRuleGuid,
                        eventMessage.dueTimeInRule
                    ).subscribe({ task ->
                        val originDueTime = task.dueTime
                        val start = eventMessage.startTimeMillis
                        task.dueTime = start
                        TaskMoveOperation(task, null) {
                            loadingLiveData.value = true
                        }.updateDueTime(anchor.context, originDueTime, true)
                    }, { loadingLiveData.postValue(true) }, io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                        io.reactivex.internal.functions.Functions.emptyConsumer())
                } else {
                    loadingLiveData.value = true
                }
            } else if (eventMessage.eventNatureType == 1) {
                // 日历中的日程
                val event = scheduleHelper.findEventByGuid(eventMessage.guid)
                // The schedule no longer exists locally, so the drag is dropped and loading ends.
                if (event == null) {
                    loadingLiveData.value = true
                    return@launch
                }
                // Only normal events ask for confirmation; other kinds are moved straight away.
                if (event.isNormalEvent()) {
                    // 普通日程，修改前询问
                    val ret = ScheduleOperationHelper.showEventDragSnackbar(
                        anchor,
                        trackSource
                    )
                    if (ret == -2) {
                        Tracker.trackEvent(
                            "task",
                            calendarViewName,
                            "move_schedule_undo",
                            null
                        )
                    }
                    // Anything but a confirmation, including the -2 undo, leaves the schedule
                    // unchanged.
                    if (ret != 1) {
                        loadingLiveData.value = true
                        return@launch
                    }
                }
                val re = ScheduleOperationHelper.updateScheduleTimeByDrag(
                    scheduleGuid = eventMessage.guid,
                    startTimeMills = eventMessage.startTimeMillis,
                    endTimeMills = eventMessage.endTimeMillis,
                    oldStartTimeMills = eventMessage.lastStartTimeMillis
                )
                // Maps the raw update result to a CommonCode, so the branches below react to the
                // code rather than the number.
                val commonCode = ScheduleOperationHelper.handleErrorCode(re, false)
                when (commonCode) {
                    CommonCode.OPTION_NOTHING, CommonCode.OPTION_CANCEL, CommonCode.NONE -> {
                    }
                    CommonCode.OPTION_PAYWALL -> {
                        // Any exception thrown while showing the paywall dialog from the
                        // application context is swallowed.
                        runCatching {
                            PayWallChecker
                                .getInstance()
                                .showPayWallDialog(
                                    getApplication<Application>(),
                                    5,
                                    false
                                )
                        }
                    }
                    CommonCode.AGENDA_NOT_SYNC -> {
                        // Merges the moved occurrence using shareId, or the event guid when
                        // shareId is null. setDataChanged then tells observers to reload.
                        ScheduleOperationHelper.mergeEventByShareId(
                            event.guid,
                            event.eventUid,
                            event.shareId ?: event.guid,
                            eventMessage.startTimeMillis,
                            event.eventStartTime,
                            event.isRepeatEvent(),
                            false
                        )
                        setDataChanged(true)
                    }
                    else -> {
                        ToastUtils.show(R.string.event_save_fail)
                    }
                }
                // Reached by every schedule path that is not aborted above.
                loadingLiveData.value = true
            }
        }
    }

    /**
     * Unlike prepareCreateMessage, this leaves create, longPress and allDay as clear() set them.
     * postValue lets callers use it off the main thread.
     */
    fun prepareEditMessage(guid: String, startTime: Long, endTime: Long) {
        createMessage.clear()
        createMessage.endTime = endTime
        createMessage.guid = guid
        createMessage.startTime = startTime
        createMessageLiveData.postValue(createMessage)
    }

    fun prepareCreateMessage(
        startTime: Long,
        endTime: Long,
        longPress: Boolean = false,
        allDay: Boolean = false
    ) {
        // clear() runs first so no field from a previous edit or create carries over.
        createMessage.clear()
        createMessage.endTime = endTime
        createMessage.longPress = longPress
        createMessage.startTime = startTime
        createMessage.allDay = allDay
        createMessage.create = true
        createMessageLiveData.postValue(createMessage)
    }

    fun clearCreateMessage() {
        createMessage.clear()
        // Observers get null, not the cleared object, which signals that no create or edit is
        // pending.
        createMessageLiveData.postValue(null)
    }


    fun setDataChanged(changed: Boolean) {
        dataChangedLiveData.postValue(changed)
    }

    fun hideLoading() {
        loadingLiveData.value = false
    }

    /**
     * Fetches the task occurrence on the IO scheduler and completes it on the main thread; errors
     * from the lookup are ignored, and the completion callback does nothing.
     */
    fun completeEvent(eventMessage: EventMessage, context: Context) {
        repository.getTaskWithDueTime(
            eventMessage.guid,
            eventMessage.eventRuleGuid,
            eventMessage.dueTimeInRule
        ).subscribeOn(
            io.reactivex.schedulers.Schedulers.io()
        ).observeOn(
            io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
        ).subscribe({ task ->
            AppServices(task, null) {}.completeTask(context, task.toCompleteState(), true)
        }, { }, io.reactivex.internal.functions.Functions.EMPTY_ACTION,
            io.reactivex.internal.functions.Functions.emptyConsumer())
    }


    fun setViewType(viewType: ViewType) {
        // postValue updates observers asynchronously, while the preference below is written
        // immediately, so the next launch restores this tab.
        viewTypeLiveData.postValue(viewType)
        AppPrefs.lastCheckCalendarTab.setValue(viewType.value)
    }

    fun setSelectedTime(time: Long) {
        // Writes the shared CalendarData value as well as the LiveData; the direct value
        // assignment requires the main thread.
        CalendarData.selectedTimeInMills = time
        selectedTimeLiveData.value = time
    }


    fun syncEvents(refreshUi: (() -> Unit)?) {
        // Runs the sync on the IO dispatcher, then switches to Main for the callback; with a null
        // refreshUi only the sync runs.
        viewModelScope.launch(Dispatchers.IO) {
            ScheduleSyncHelper.syncEventsSuspend()
            refreshUi?.let {
                viewModelScope.launch(Dispatchers.Main) {
                    it.invoke()
                }
            }
        }
    }

}
