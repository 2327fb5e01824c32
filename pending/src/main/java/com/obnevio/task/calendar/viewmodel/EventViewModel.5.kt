package com.obnevio.task.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.util.AccountUtils
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ScheduleShareState
import com.obnevio.task.calendar.helper.RecurrenceRuleHelper
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.Calendar
import java.util.UUID
import java.util.regex.Pattern

class EventViewModel(application: Application) : AndroidViewModel(application) {

    private val eventUidHolder: String by lazy { UUID.randomUUID().toString() }

    private val eventLiveData = MutableLiveData<ScheduleEvent>()

    private val eventLiveData2 = MutableLiveData<ScheduleEvent>()

    private val ruleLiveData = MutableLiveData<RecurrenceRule?>()

    private val recurrenceRuleLiveData = MutableLiveData<RecurrenceRule?>()

    private val originalRuleLiveData = MutableLiveData<RecurrenceRule?>()

    private val loadingLiveData = MutableLiveData<Boolean>()

    private val deletingLiveData = MutableLiveData<Boolean>()

    private val resultLiveData = MutableLiveData<CommonCode>()

    private val stateFlow = MutableStateFlow<ScheduleShareState?>(null)

    private val booleanFlow = MutableStateFlow(false)

    private val helperHolder: ScheduleEventDbHelper by lazy { ScheduleEventDbHelper() }

    private var eventStartTime = 0L
    private var eventEndTime = 0L

    private var modelStartTime = 0L

    private suspend fun initDataInternal(event: ScheduleEvent, needSetOriginalRule: Boolean = true) {
        if (needSetOriginalRule) {
            val rule = RecurrenceRule.buildRule(event.rrule, event.repeatExtra, event.repeatStyle)
            // LiveData.value must be set on the main thread; immediate skips a redispatch when the
            // caller is already there.
            withContext(Dispatchers.Main.immediate) {
                originalRuleLiveData.value = rule
            }
            // With no event uid, the guid is used, so the series lookup still has a key.
            if (event.eventUid.isNullOrEmpty()) {
                event.eventUid = event.guid
            }
            // The series uid is the part of the event uid before the first '_', 'R', '|' or '@'
            val uid = event.eventUid.takeUnless { it.isNullOrEmpty() }?.let { eventUidRead ->
                runCatching {
                    Pattern.compile("[_R|@]").split(eventUidRead)[0]
                }.getOrDefault("")
            } ?: ""
            val allRepeatEventList = getHelperInternal().getEventsByUid(uid)
            // The rule comes from the series event with the latest start time; an empty list
            // leaves the event's rule and repeat fields as they are.
            allRepeatEventList.maxByOrNull { it.eventStartTime }?.let { latestRepeatEvent ->
                RecurrenceRule.buildRule(latestRepeatEvent.rrule).apply {
                    repeatStyle = latestRepeatEvent.repeatStyle
                    repeatExtra = latestRepeatEvent.repeatExtra
                    // A count of zero or less keeps the latest event's rule string unchanged.
                    if (count <= 0) {
                        event.rrule = latestRepeatEvent.rrule
                    } else {
                        // Each stored part of the series adds its own repeat count, so parts with
                        // 4, 3 and 2 repeats give a count of 9.
                        val count = allRepeatEventList.sumOf { schedule ->
                            RecurrenceRuleHelper.getEventRepeatCount(schedule)
                        }
                        this.count = count
                        event.rrule = formatRuleStr()
                    }
                    event.repeatStyle = latestRepeatEvent.repeatStyle
                    event.repeatExtra = latestRepeatEvent.repeatExtra
                }
            }
            // Prefer the start time of the stored event whose guid equals this event's uid;
            // otherwise use the event's own start.
            modelStartTime = allRepeatEventList.find { event.eventUid.equals(it.guid) }?.eventStartTime
                ?: event.eventStartTime
        } else {
            // Zero marks that no original rule was set for this load.
            modelStartTime = 0
        }

        if (!event.relateNoteGuid.isNullOrEmpty()) {
            event.relateNoteTitle = AccountUtils.accountManager().getAccount().getNoteHelper()
                .getNoteTitle(event.relateNoteGuid, false)
        }

        updateEventInternal(event)
        // A separate copy goes to saveEvent, so it is a different instance from the event passed
        // to updateEventInternal.
        val copyInsertEvent = event.copy()
        saveEvent(copyInsertEvent)
    }

    private fun isDescriptionChanged(): Boolean {
        val event = getEventOrDefault()
        return getCurrentEvent().description != event.description
    }

    private fun isRepeatEndChanged(): Boolean {
        return getRuleOrDefault().isOnlyChangedRepeatEndStyle(getCurrentRule())
    }

    private fun isReminderChanged(): Boolean {
        val event = getEventOrDefault()
        val currentEvent = getCurrentEvent()
        return currentEvent.reminderTime != event.reminderTime ||
                currentEvent.reminderType != event.reminderType
    }

    private fun isTimeChanged(): Boolean {
        val event = getEventOrDefault()
        val currentEvent = getCurrentEvent()
        // Times are checked against the stored start and end fields, all-day against the stored
        // event.
        return currentEvent.eventStartTime != eventStartTime || currentEvent.eventEndTime != eventEndTime ||
                currentEvent.allDay != event.allDay
    }

    // Compares only the calendar day of the current start time with the stored start time
    private fun isDayChanged(): Boolean {
        val dayChanged = getCurrentEvent().eventStartTime
        val startTime = eventStartTime
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = dayChanged
        // Field 11 is Calendar.HOUR_OF_DAY; zeroing it and the smaller fields gives local
        // midnight.
        calendar.set(11, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val currentDateMillis = calendar.timeInMillis
        calendar.timeInMillis = startTime
        calendar.set(11, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val ruleDateMillis = calendar.timeInMillis
        // Any nonzero gap means a different local day; 09:00 and 23:00 on the same date give 0.
        return currentDateMillis - ruleDateMillis != 0L
    }

    private fun isRelateNoteChanged(): Boolean {
        val event = getEventOrDefault()
        return getCurrentEvent().relateNoteGuid != event.relateNoteGuid
    }

    private suspend fun loadDbScheduleByGuid(guid: String?): ScheduleEvent? {
        // A null or empty guid returns null without a database query.
        if (guid.isNullOrEmpty()) {
            return null
        }
        return withContext(Dispatchers.IO) {
            getHelperInternal().getEventByGuid(guid)
        }
    }

}
