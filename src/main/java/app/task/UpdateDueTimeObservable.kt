/*
 * Rewrites a recurring task rule's stored row after a task's due time or all-day setting changes.
 * subscribe builds one ContentValues in stages: a new UNTIL in rfc_rule when the all-day flag
 * differs, the start date, the reminder time inside basic_prop_json, and the exdates moved to the
 * task's time of day. It then updates the task_rule row keyed by the task's effectiveRuleId. Along
 * the way it mutates the passed TaskRule's basicProp and rfcExdate, so callers see those changes
 * on their object, and it emits a single Boolean for whether a row was updated.
 */
package app.task

import android.content.ContentValues
import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.helper.RecurrenceRuleHelper
import com.obnevio.task.calendar.helper.formatTime
import com.obnevio.task.calendar.helper.logSyncAction
import com.obnevio.task.calendar.helper.logDue
import com.obnevio.task.calendar.helper.TaskRuleExt
import com.obnevio.task.calendar.helper.recurrence.RecurrenceIdBuilder
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.TimeUnit

class UpdateDueTimeObservable(owner:TaskRuleDao,task:Task,rule:TaskRule,start:Long?): ObservableOnSubscribe<Boolean> {

    val start:Long?
    val task: Task
    val rule:TaskRule
    val owner:TaskRuleDao
    init {
        this.owner = owner
        this.task = task
        this.rule = rule
        this.start = start
    }
    @Throws(IOException::class)
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val writableDatabase = owner.account.database.writableDatabase
        val taskRuleArgs = arrayOf(task.effectiveRuleId)
        val ruleValues = ContentValues()
        val basicProp = rule.basicProp
        val newAllDay = basicProp.isAllDay

        // Only a change in the all-day flag can rewrite UNTIL. Rules whose repeatByUntil() is
        // false keep rfc_rule unchanged, because ruleValues then has no rfc_rule key.
        if (newAllDay != task.isAllDay) {
            val recurrenceRule = RecurrenceRule.buildRule(rule.rfcRule, rule.rfcRepeatExtra, rule.rfcRepeatStyle)
            if (recurrenceRule.repeatByUntil()) {
                val until = recurrenceRule.until
                // An empty until is treated as 0 millis instead of being parsed. A stored until is
                // read in UTC only when the new state is timed.
                val rawUntilTime = if (until.isNullOrEmpty()) 0L else RecurrenceIdBuilder().also {
                    it.parse(until)
                    if (!newAllDay) {
                        it.setTimeZone("UTC")
                    }
                }.toMillis()

                // 以rawUntilTime的日期为截止时间，+1天的下一天的0点前为本次的截至时间
                val untilTime = Calendar.getInstance().apply {
                    // Clearing the hour through milliseconds and then adding one day less 1 ms
                    // gives the final millisecond of the until day in the default time zone; an
                    // until at 15:30 becomes 23:59:59.999 of that same day.
                    timeInMillis = rawUntilTime
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }.timeInMillis + TimeUnit.DAYS.toMillis(1) - 1

                // The rebuilt UNTIL is formatted with the task's all-day flag, while the parse
                // above chose its time zone from the rule's flag.
                val allDay = task.isAllDay

                val rfcUntil = RecurrenceIdBuilder().apply {
                    setTimeMillis(untilTime)
                    setAllDay(allDay)
                    setTimeZone("UTC")
                    switchTimezone("UTC")
                }
                recurrenceRule.until = rfcUntil.format2445()
                ruleValues.put("rfc_rule", recurrenceRule.formatRuleStr())
            }
        }

        // With no explicit start, the new start keeps the rule's old start date but takes the time
        // of day from the task's due time. For example, a rule start on day D at 09:00 and a due
        // time of 14:30 on another day give D at 14:30, with milliseconds zeroed.
        val date = start ?: let {
            val rfcStartDate = rule.rfcStartDate
            val oldInUTC = task.dueTime
            Calendar.getInstance().apply {
                timeInMillis = rfcStartDate
                val oldTaskYear = this.get(Calendar.YEAR)
                val oldTaskMonth = this.get(Calendar.MONTH)
                val oldTaskDay = this.get(Calendar.DAY_OF_MONTH)

                timeInMillis = oldInUTC
                set(Calendar.MILLISECOND, 0)
                this.set(oldTaskYear, oldTaskMonth, oldTaskDay)
            }.timeInMillis
        }
        ruleValues.put("rfc_start_date", date)

        // update the include time in dueTime flag
        basicProp.rfcIncludeTimeInDueTime = task.isIncludeTimeInDueTime
        // calculate the new time spot of reminder time in task rule
        val newDueDate = basicProp.reminderTime
        val oldInUTC = task.reminderTime
        // This is the same date and time splice with the roles reversed: the date comes from the
        // rule's reminderTime and the time of day from the task's reminderTime.
        val newDate = Calendar.getInstance().let {
            it.timeInMillis = newDueDate
            val newTaskYear = it.get(Calendar.YEAR)
            val newTaskMonth = it.get(Calendar.MONTH)
            val newTaskDay = it.get(Calendar.DAY_OF_MONTH)

            it.timeInMillis = oldInUTC
            it.set(Calendar.MILLISECOND, 0)
            it.set(newTaskYear, newTaskMonth, newTaskDay)
            it.timeInMillis
        }
        basicProp.reminderTime = newDate
        ruleValues.put("basic_prop_json", basicProp.toJson())
        val dueTimeInUTCNoSpecific000=  task.dueTime
        val exdate = rule.rfcExdate
        // A null or empty exdate string, or one that parses to no dates, is stored as an empty
        // string rather than null.
        if (exdate.isNullOrEmpty()) {
            rule.rfcExdate = ""
            logSyncAction("remove exdate for empty rfcExdate")
        } else {
            val currentExdates: LongArray = with(RecurrenceRuleHelper) { rule. rfcExdate.parseDates() }
            if (currentExdates.isEmpty()) {
                rule.rfcExdate = ""
                logSyncAction("remove exdate for empty currentExdateDates")
            } else {
                // Each exdate keeps its own calendar day but takes the time of day of the task's
                // due time, so every exclusion sits at the same clock time as the new due time.
                val newExdateList = currentExdates.map { remindTimeInUTC ->
                    val newRemindTime = Calendar.getInstance().apply {
                        timeInMillis = remindTimeInUTC

                        val newTaskYear = get(Calendar.YEAR)
                        val newTaskMonth = get(Calendar.MONTH)
                        val newTaskDay = get(Calendar.DAY_OF_MONTH)

                        timeInMillis = dueTimeInUTCNoSpecific000
                        set(Calendar.MILLISECOND, 0)
                        set(newTaskYear, newTaskMonth, newTaskDay)
                    }.timeInMillis
                    newRemindTime
                }

                // rfcExdate is emptied before addRfcExdates, so the rebuilt string holds only the
                // shifted dates.
                rule.rfcExdate = ""
                RecurrenceRuleHelper.addRfcExdates(rule, newExdateList)
                logSyncAction("compareAndRemoveExdate result exdate = ${rule.rfcExdate}")
            }
        }
        ruleValues.put("rfc_ex_date", rule.rfcExdate)
        logSyncAction("updateWhenAllDueTimeChange newStartDate= ${formatTime(date)} exdate= ${rule.rfcExdate ?: ""}")
        with(TaskRuleExt) { ruleValues.markDirty() }

        val count = writableDatabase.update("task_rule", ruleValues,
                "rule_guide =? ", taskRuleArgs)

        task.logDue("updateWhenAllDueTimeChange ${task.effectiveRuleId} affected row $count")

        // The Boolean passed on is whether any row matched effectiveRuleId; zero rows gives false.
        BooleanEmitter.emit(count > 0,emitter)
    }

}
