package com.obnevio.task.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.Evernote
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ScheduleShareState
import com.obnevio.task.calendar.helper.RecurrenceRuleHelper
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.helper.recurrence.RecurrenceIdBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import java.util.TimeZone
import java.util.regex.Pattern

class EventViewModel(application: Application) : AndroidViewModel(application) {

    private val helper by lazy { ScheduleEventDbHelper.get() }
    private var lastUpdateTime = 0L
    private var endTimeMillis = 0L
    private val recurrenceRuleRepository by lazy { RecurrenceRuleRepository.instance }
    private val dispatcher by lazy { Dispatchers.IO }
    internal val eventLiveData = MutableLiveData<ScheduleEvent>()
    internal val editEventLiveData = MutableLiveData<ScheduleEvent>()
    internal val ruleLiveData = MutableLiveData<RecurrenceRule>()
    internal val editRuleLiveData = MutableLiveData<RecurrenceRule>()
    internal val loadingLiveData = MutableLiveData<Boolean>()
    internal val deletingLiveData = MutableLiveData<Boolean>()
    internal val resultLiveData = MutableLiveData<CommonCode>()
    //共享状态
    internal val shareStateFlow = MutableStateFlow<ScheduleShareState?>(null)
    internal val booleanFlow = MutableStateFlow(false)

    /**
     * Applies an edit to this occurrence and every later one. The stored series is cut at the
     * split point, and the edited event plus every affected later event go into one save batch.
     * Any exception is logged and mapped to a CommonCode instead of being thrown.
     */
    private suspend fun updateEventOfAfter(): CommonCode {
        return runCatching {
            val oldEvent = getEventOrDefault()
            val oldRule = getRuleOrDefault()
            val newEvent = getCurrentEvent()
            val newRule = getCurrentRule()
            withContext(Dispatchers.IO) {

                // Deactivates every event of the series that starts after the given time
                suspend fun needDeleteEvents(eventUid: String?, afterTime: Long): List<ScheduleEvent> {
                    return runCatching {
                        // The filter is strict, so an event starting exactly at afterTime is kept
                        // active. The events are deactivated in place, and a failed query yields
                        // an empty list.
                        val events = helper.queryEvents(eventUid).filter { it.eventStartTime > afterTime }
                        events.map {
                            it.isActive = false
                            it
                        }
                    }.getOrDefault(emptyList())
                }

                // Gives the event a fresh guid and drops exclusions, recurrence id and syncTime.
                // Only a single event also becomes the root of its own series (eventUid = guid);
                // otherwise the caller sets eventUid.
                fun ScheduleEvent.resetAsNewEvent(isSingle: Boolean) {
                    val newEventGuid = Evernote.randomUuid()
                    guid = newEventGuid
                    clientUpdateTime = System.currentTimeMillis()
                    createTime = System.currentTimeMillis()
                    exdate = null
                    exrule = null
                    rdate = null
                    recurrenceId = null
                    syncTime = 0L
                    if (isSingle) {
                        eventUid = guid
                    }
                }

                fun ScheduleEvent.setRuleUntil(rule: RecurrenceRule, untilTime: Long) {
                    clientUpdateTime = System.currentTimeMillis()
                    //更新时效
                    val isAllDay = allDay
                    val time = RecurrenceIdBuilder()
                    // Ends the series one day (86400000 ms) before untilTime. For example, a split
                    // at 10 days × 86400000 ms gives UNTIL at 9 days × 86400000 ms.
                    time.setTimeMillis(untilTime - 86400000L)
                    time.setAllDay(isAllDay)
                    time.setTimeZone("UTC")
                    time.switchTimezone("UTC")
                    rule.until = time.format2445()
                    // Count is cleared so that UNTIL alone bounds the series; iCalendar does not
                    // allow COUNT and UNTIL together.
                    rule.count = 0
                    rrule = rule.formatRuleStr()
                }

                // Reduces the rule's count by the occurrences already taken by the parent event
                suspend fun ScheduleEvent.setRuleWithCount(rule: RecurrenceRule, parentEvent: ScheduleEvent?) {
                    if (parentEvent != null && rule.ruleAvailable() && rule.count > 0) {
                        val parentStartTime = parentEvent.eventStartTime
                        val occurrences = RecurrenceRuleHelper.getOccurrenceTimes(parentEvent.rrule ?: "", parentStartTime,
                                parentEvent.timeZone, parentEvent.allDay)
                        // Occurrences already produced under the parent's rule use up part of the
                        // count. With count 10 and 4 parent occurrences, the new series gets 6.
                        rule.count -= occurrences.size
                    }
                    // This check runs after the count is reduced, so an unavailable rule turns the
                    // event into a single one with no recurrence fields.
                    if (rule.ruleAvailable()) {
                        rrule = rule.formatRuleStr()
                        repeatStyle = rule.repeatStyle
                        repeatExtra = rule.repeatExtra
                    } else {
                        rrule = null
                        repeatStyle = 0
                        repeatExtra = null
                    }
                }

                val timeChanged = isTimeChanged()
                val ruleChanged = isRuleChanged()
                val reminderChanged = isReminderChanged()
                val descriptionChanged = hasDescriptionChanged()
                val titleChanged = hasTitleChanged()
                val relateNoteChanged = isRelateNoteChanged()
                // An empty title falls back to the event uid.
                if (newEvent.title.isNullOrEmpty()) {
                    newEvent.title = getEventUid()
                }
                val eventsToSave = ArrayList<ScheduleEvent>()
                //日程Uid不能为空
                val watchingEvent = helper.queryEvent(oldEvent.eventUid)
                        ?: return@withContext CommonCode.OPTION_EVENT_UID_NULL
                // The stored shareId wins; the edited one is only copied when none is stored.
                if (watchingEvent.shareId.isNullOrEmpty()) {
                    watchingEvent.shareId = newEvent.shareId
                }
                val oldEventUid = oldEvent.eventUid
                // The time or rule branch runs first, so title, reminder, description or note
                // changes are handled below only when time and rule are unchanged.
                if (timeChanged || ruleChanged) {
                    val isNewSeries = if (isSingleRepeat()) {
                        oldEvent.isActive = false
                        oldEvent.rrule = null
                        eventsToSave.add(oldEvent)

                        val originEventStart = RecurrenceRuleHelper.parseRecurrenceId(newEvent.recurrenceId)
                        //注意，修改原事件的时候，要考虑到如果原事件的起始时间与当前选中事件起始时间相同的时候
                        //直接修改原事件起始时间即可，不必产生新的子事件
                        (if (originEventStart == watchingEvent.eventStartTime) {
                            false
                        } else {
                            watchingEvent.setRuleUntil(oldRule, newEvent.eventStartTime)
                            eventsToSave.add(watchingEvent)
                            true
                        }).also { RecurrenceRuleHelper.restoreEventStartTime(watchingEvent, originEventStart) }
                    } else if (watchingEvent.eventStartTime == lastSyncTime) {
                        //等于当前日程的子事件与父事件，不需要重新修改
                        false
                    } else {
                        // The old series is cut at lastSyncTime, and the edited event starts a new
                        // one.
                        oldEvent.setRuleUntil(oldRule, lastSyncTime)
                        eventsToSave.add(oldEvent)
                        true
                    }
                    if (isNewSeries) {
                        newEvent.resetAsNewEvent(true)
                        if (ruleChanged) {
                            newEvent.setRuleWithCount(newRule, null)
                        } else {
                            val currentEventUid = if (oldEventUid.isNullOrEmpty()) {
                                ""
                            } else {
                                // The character class splits at the first '_', 'R', '|' or '@' and
                                // keeps the part before it, so "abc_R1" gives "abc". Any failure
                                // yields an empty uid.
                                runCatching { Pattern.compile("[_R|@]").split(oldEventUid)[0] }.getOrDefault("")
                            }
                            val parentEvent = helper.queryEvent(currentEventUid) ?: oldEvent
                            // The parent's rrule is replaced before counting, so occurrences are
                            // counted against the rule the edited event came from.
                            parentEvent.rrule = if (isSingleRepeat()) watchingEvent.rrule else oldEvent.rrule
                            newEvent.setRuleWithCount(newRule, parentEvent)
                        }
                        eventsToSave.add(newEvent)
                    } else {
                        // With no new series, the edited event takes over the stored record's
                        // guid, createTime and exclusions and becomes its series root.
                        newEvent.setRuleWithCount(if (ruleChanged) newRule else oldRule, null)
                        newEvent.exdate = watchingEvent.exdate
                        newEvent.exrule = watchingEvent.exrule
                        newEvent.createTime = watchingEvent.createTime
                        newEvent.recurrenceId = null
                        newEvent.guid = watchingEvent.guid
                        newEvent.eventUid = watchingEvent.guid
                        eventsToSave.add(newEvent)
                    }
                    // The watching event is excluded because it is already saved above.
                    val afterEvents = needDeleteEvents(oldEventUid, lastSyncTime).filter { it.guid != watchingEvent.guid }
                    if (!ruleChanged) {
                        eventsToSave.addAll(afterEvents)
                    } else {
                        // After a rule change, later repeating events stay inactive. Later single
                        // events are rechecked against the new rule.
                        val grouped = afterEvents.groupBy { it.rrule.isNullOrEmpty() }
                        grouped[false]?.let { repeatEvents ->
                            eventsToSave.addAll(repeatEvents.filter { !it.rrule.isNullOrEmpty() })
                        }
                        val singleEvents = grouped[true] ?: emptyList()
                        // Equals -1 when there are no single events, which skips the block.
                        val lastSingleTime = singleEvents.maxByOrNull { it.eventStartTime }?.eventStartTime ?: -1L
                        val occurrences = newEvent.rrule?.let {
                            RecurrenceRuleHelper.getOccurrenceTimes(it, lastSyncTime, newEvent.timeZone, newEvent.allDay)
                        } ?: emptyArray()
                        // Single events that still fall on an occurrence of the new rule join the new series
                        if (lastSingleTime > 0L) {
                            // Contained events are reactivated and added inside the lambda.
                            // filterNot returns the rest, which are added inactive, so each single
                            // event is added exactly once.
                            eventsToSave.addAll(singleEvents.filterNot { event ->
                                val contained = RecurrenceRuleHelper.parseRecurrenceId(event.recurrenceId) in occurrences
                                if (contained) {
                                    event.eventUid = newEvent.eventUid
                                    event.isActive = true
                                    eventsToSave.add(event)
                                }
                                contained
                            })
                        }
                        // Keep only the excluded dates that are still occurrences of the new rule
                        val exdates = (afterEvents.filter { !it.rrule.isNullOrEmpty() } + watchingEvent)
                                .filter { !it.exdate.isNullOrEmpty() }
                                .map { it.exdate?.replace("VALUE=DATE:", "") ?: "" }
                                .flatMap { RecurrenceRuleHelper.parseExdate(it).toList() }
                                .distinct()
                                .filter { it in occurrences }
                        // Cleared first so that only the filtered exdates remain.
                        newEvent.exdate = null
                        RecurrenceRuleHelper.addExdates(newEvent, exdates)
                    }
                } else if (reminderChanged || titleChanged || descriptionChanged || relateNoteChanged) {
                    var isNewSeries = true
                    val watchingRrule = watchingEvent.rrule
                    if (isSingleRepeat()) {
                        oldEvent.isActive = false
                        oldEvent.rrule = null
                        eventsToSave.add(oldEvent)
                        val originEventStart = RecurrenceRuleHelper.parseRecurrenceId(newEvent.recurrenceId)
                        if (originEventStart == watchingEvent.eventStartTime) {
                            isNewSeries = false
                        } else {
                            // The cut uses lastSyncTime here, not the edited start time, because
                            // the time is unchanged in this branch.
                            watchingEvent.setRuleUntil(oldRule, lastSyncTime)
                            eventsToSave.add(watchingEvent)
                        }
                        RecurrenceRuleHelper.restoreEventStartTime(watchingEvent, originEventStart)
                    } else if (watchingEvent.eventStartTime != lastSyncTime) {
                        oldEvent.setRuleUntil(oldRule, lastSyncTime)
                        eventsToSave.add(oldEvent)
                    } else {
                        //等于当前日程的子事件与父事件，不需要重新修改
                        isNewSeries = false
                    }
                    var newEventUid = watchingEvent.eventUid
                    // No split: the changed fields are copied onto the stored event, which is
                    // saved in place.
                    if (!isNewSeries) {
                        if (titleChanged) {
                            watchingEvent.title = newEvent.title
                        }
                        if (descriptionChanged) {
                            watchingEvent.description = newEvent.description
                        }
                        if (reminderChanged) {
                            watchingEvent.reminderTime = newEvent.reminderTime
                            watchingEvent.reminderType = newEvent.reminderType
                        }
                        if (relateNoteChanged) {
                            watchingEvent.relateNoteTitle = newEvent.relateNoteTitle
                            watchingEvent.relateNoteGuid = newEvent.relateNoteGuid
                        }
                        eventsToSave.add(watchingEvent)
                    } else {
                        val startTime = lastSyncTime
                        val allDay = oldEvent.allDay
                        val timeZone = oldEvent.timeZone
                        // Uses the old event's time zone, or the device default when none is set.
                        // Timed events are converted to UTC; all-day events keep the date form.
                        val time = RecurrenceIdBuilder(timeZone ?: TimeZone.getDefault().id)
                        time.setTimeMillis(startTime)
                        time.setAllDay(allDay)
                        if (!allDay) {
                            time.setTimeZone("UTC")
                            time.switchTimezone("UTC")
                        }
                        val recurrenceTime: String = time.format2445()
                        // The new uid is the base uid plus "_R" and the recurrence time, the same
                        // form the split on "_R" expects.
                        newEventUid = RecurrenceRuleHelper.getBaseEventUid(oldEvent.eventUid, "") + "_R" + recurrenceTime
                        val parentEvent = helper.queryEvent(RecurrenceRuleHelper.getBaseEventUid(oldEventUid, "")) ?: oldEvent
                        // The false argument keeps eventUid unchanged here; it is overwritten with
                        // newEventUid below.
                        newEvent.resetAsNewEvent(false)
                        if (isSingleRepeat()) {
                            parentEvent.rrule = watchingEvent.rrule
                            val parentRule = RecurrenceRule.buildRule(watchingRrule, watchingEvent.repeatExtra, watchingEvent.repeatStyle)
                            // If the parent's rule has a count, the edited rule is used with its
                            // count reduced. Otherwise the parent's own rule carries over.
                            if (parentRule.count > 0) {
                                newEvent.setRuleWithCount(newRule, parentEvent)
                            } else {
                                newEvent.setRuleWithCount(parentRule, parentEvent)
                            }
                        } else {
                            parentEvent.rrule = oldEvent.rrule
                            val rule = originalRule
                            if (rule != null && !rule.until.isNullOrEmpty()) {
                                newEvent.setRuleWithCount(rule, parentEvent)
                            } else {
                                newEvent.setRuleWithCount(newRule, parentEvent)
                            }
                        }
                        newEvent.eventUid = newEventUid
                        if (isSingleRepeat()) {
                            newEvent.exdate = watchingEvent.exdate
                        } else {
                            newEvent.exdate = oldEvent.exdate
                        }
                        eventsToSave.add(newEvent)
                    }
                    // Later events are updated but stay active. After a split, single events of
                    // the old series move to the new uid.
                    helper.queryEvents(oldEvent.eventUid)
                            .filter { it.guid != newEvent.guid && it.eventStartTime > lastSyncTime }
                            .map { event ->
                                if (titleChanged) {
                                    event.title = newEvent.title
                                }
                                if (descriptionChanged) {
                                    event.description = newEvent.description
                                }
                                if (reminderChanged) {
                                    event.reminderTime = newEvent.reminderTime
                                    event.reminderType = newEvent.reminderType
                                }
                                if (relateNoteChanged) {
                                    event.relateNoteGuid = newEvent.relateNoteGuid
                                    event.relateNoteTitle = newEvent.relateNoteTitle
                                }
                                if (isNewSeries) {
                                    if (event.rrule.isNullOrEmpty() && event.eventUid == oldEvent.eventUid) {
                                        event.eventUid = newEventUid
                                    }
                                }
                                event
                            }
                            .forEach { eventsToSave.add(it) }
                }
                // OPTION_NOTHING reports that nothing was collected and no save was attempted.
                if (eventsToSave.isEmpty()) CommonCode.OPTION_NOTHING else saveToService(eventsToSave)
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "EventViewModel updateEventOfAfter error $it")
            }
        }.getOrElse { ScheduleOperationHelper.mapExceptionToCode(it) }
    }
}
