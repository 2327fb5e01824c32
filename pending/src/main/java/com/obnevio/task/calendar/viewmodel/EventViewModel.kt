package com.obnevio.task.calendar.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.client.AccountInfo2
import com.obnevio.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ScheduleShareState
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import java.util.Calendar
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

class EventViewModel(application: Application) : AndroidViewModel(application) {
    private var eventStartTime: Long = 0
    private var eventEndTime: Long = 0
    private var modelStartTime: Long = 0
    private var endTimeMillis: Long = 0
    private var lastUpdateTime: Long = 0

    private val cacheLazy = lazy { RuleResultCallback() }
    private val eventDetailLazy = lazy { EventDetailResultCallback() }
    private val defaultTitle: String by lazy {
        getApplication<Application>().getString(R.string.schedule_new)
    }
    private val defaultCalendar: String by lazy {
        getApplication<Application>().getString(R.string.event_default_calendar_name)
    }

    private val eventLiveData = MutableLiveData<ScheduleEvent>()
    private val eventLiveData2 = MutableLiveData<ScheduleEvent>()
    private val originalRuleLiveData = MutableLiveData<RecurrenceRule>()
    private val recurrenceRuleLiveData = MutableLiveData<RecurrenceRule>()
    private val curRuleLiveData = MutableLiveData<RecurrenceRule>()

    private val loadingLiveData = MutableLiveData(false) //加载
    private val deletingLiveData = MutableLiveData(false) //删除
    private val resultLiveData = MutableLiveData<CommonCode>()

    private val shareStateFlow = MutableStateFlow(ScheduleShareState())
    private val shareLoadingFlow = MutableStateFlow(false)

    private val lazyHelper = lazy { AccountInfo2() }
    private val shareEventLazy = lazy { ShareEventResultCallback() }
    private val addEventLazy = lazy { AddEventResultCallback() }


    private suspend fun setCurEvent(event: ScheduleEvent) {
        val rule = RecurrenceRule.buildRule(event.rrule, event.repeatExtra, event.repeatStyle)
        setCurRule(rule)
        // Times chosen before the event was set win; otherwise remember the event's own times.
        if (eventStartTime > 0L) {
            event.eventStartTime = eventStartTime
        } else {
            eventStartTime = event.eventStartTime
        }
        if (eventEndTime > 0L) {
            event.eventEndTime = eventEndTime
        } else {
            eventEndTime = event.eventEndTime
        }
        // For all-day events, modelStartTime and endTimeMillis keep whatever they held before.
        if (!event.allDay) {
            modelStartTime = eventStartTime
            endTimeMillis = eventEndTime
        }
        // LiveData.value must be set on the main thread, and Main.immediate skips a re-dispatch
        // when the caller is already there.
        withContext(Main.immediate) {
            eventLiveData2.value = event
        }
    }

    private suspend fun setCurRule(rule: RecurrenceRule) {
        withContext(Main.immediate) {
            ruleLiveData.value = rule
        }
    }

    private suspend fun setOldEvent(event: ScheduleEvent) {
        val rule = RecurrenceRule.buildRule(event.rrule, event.repeatExtra, event.repeatStyle)
        withContext(Main.immediate) {
            originalRuleLiveData.value = rule
        }
        withContext(Main.immediate) {
            eventLiveData.value = event
            recurrenceRuleLiveData.value = RecurrenceRule.buildRule(
                event.rrule,
                event.repeatExtra,
                event.repeatStyle
            )
        }
    }

    private fun syncReminderDate() {
        val event = curEvent
        if (event.repeatStyle == 6) {
            // Keep the reminder's time of day but move it onto the event's start date.
            val startTime = event.eventStartTime
            val reminderTime = event.reminderTime
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = startTime
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            calendar.timeInMillis = reminderTime
            // The reminder's milliseconds are zeroed so the result lands on a whole second.
            calendar.set(Calendar.MILLISECOND, 0)
            // Only the date is taken from the start time, while the hour, minute and second come
            // from the reminder. For example, a start of 5 March 09:00 and a reminder of 1 March
            // 08:30 give 5 March 08:30:00.000 in the default time zone.
            calendar.set(year, month, day)
            event.reminderTime = calendar.timeInMillis
            // postValue lets this run off the main thread, and observers see the same event object
            // with its reminder changed.
            eventLiveData2.postValue(event)
        }
    }

    private fun notifyDeleteResult(errorMsg: String, errorDetail: String?, guid: String?) {
        // A null or empty guid is reported as an error, and any other guid is reported as a
        // successful result.
        if (guid.isNullOrEmpty()) ruleResult().showError(errorMsg) else ruleResult().showResult(
            guid,
            true
        )
        // A non-empty detail is shown in place of the general error message.
        val mes = if (errorDetail.isNullOrEmpty()) errorMsg else errorDetail
        viewModelScope.launch {
            eventDetailResult().showDeleteResult(errorMsg, guid, mes)
            //删除成功后通知列表页面刷新
            withContext(Main.immediate) {
                EventRefreshHelper.getRefreshLiveData().value =
                    SingleLiveEvent(RefreshType.DELETE_FINISH)
            }
        }
    }

    private fun updateShareState(
        eventId: String?,
        identifier: String,
        organizer: String,
        hasShared: Boolean,
        canShare: Boolean,
        eventRight: EventRight,
        reserveStartTime: Long,
        reserveEndTime: Long,
        reserveAllDay: Boolean?
    ) {
        // Any exception thrown while updating the share state is dropped here.
        runCatching {
            // The current state object is changed in place and no new value is assigned, so this
            // call does not notify collectors of the flow.
            shareStateFlow.value.apply {
                this.enableShare = canShare
                this.eventId = eventId
                shared = hasShared
                this.eventRight = eventRight
                shareId = identifier
                organizerId = organizer
                // A start or end time of zero or less, or a null all-day flag, leaves the stored
                // value as it was.
                if (reserveStartTime > 0L) {
                    this.eventStartTime = reserveStartTime
                }
                if (reserveEndTime > 0L) {
                    this.eventEndTime = reserveEndTime
                }
                if (reserveAllDay != null) {
                    allDay = reserveAllDay
                }
            }
        }
    }

    private fun accountInfo(): AccountInfo2 {
        return lazyHelper.value as AccountInfo2
    }

    private suspend fun updateEventByOperation(operator: Int): CommonCode {
        try {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "EventViewModel updateEventByOperation option = $operator")
            }
            // Only operators 1, 4 and 8 are handled. Any other value is logged and returns
            // OPTION_NOTHING without changing anything.
            return when (operator) {
                1 -> updateEventOfCurrent()
                4 -> updateEventOfAfter()
                8 -> updateEventOfAllSafely()
                else -> {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "EventViewModel updateEventByOperation error option = $operator")
                    }
                    CommonCode.OPTION_NOTHING
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "EventViewModel updateEventByOperation error $e")
            }
            return ScheduleOperationHelper.mapExceptionToCode(e)

        }

    }


}
