/*
 * Ends a recurring rule before a given time by writing a new UNTIL into its rfc_rule on the
 * task_rule row with the rule's guid. The cut-off comes from the previous due time that
 * TaskRuleExt.findPreviousDueTimeInRule returns for from, or from the start of from's own day when
 * there is none. A single Boolean is emitted for whether a row changed.
 */
package app.task

import android.content.ContentValues
import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.helper.TaskRuleExt
import com.obnevio.task.calendar.helper.formatTime
import com.obnevio.task.calendar.helper.logDue
import com.obnevio.task.calendar.helper.recurrence.RecurrenceIdBuilder
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.TimeUnit

class UpdateRuleUntilObservable(owner:TaskRuleDao,task:Task,rule:TaskRule,time:Long,): ObservableOnSubscribe<Boolean> {
    val from: Long
    val task: Task
    val rule: TaskRule
    val owner: TaskRuleDao
    init {
        this.owner = owner
        this.task = task
        this.rule = rule
        this.from = time
    }
    @Throws(IOException::class, InterruptedException::class)
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val recurrenceRule = RecurrenceRule.buildRule(rule.rfcRule, rule.rfcRepeatExtra, rule.rfcRepeatStyle)
        val previousDueTime = TaskRuleExt.findPreviousDueTimeInRule(task, rule, from)
        var lastTaskEndTime:Long
        // Without a previous due time, the rule ends at local midnight of from's day minus 1 ms,
        // which is the last millisecond of the day before, so nothing on from's day or later stays
        // in range.
        if (previousDueTime == null) {
            lastTaskEndTime = Calendar.getInstance().apply {
                timeInMillis = from
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis - 1
        } else {
            // Otherwise it ends at 23:59:59.999 of the previous due time's local day, keeping that
            // occurrence: a previous due time at 10:00 gives an until at the end of that same day.
            lastTaskEndTime = Calendar.getInstance().apply {
                timeInMillis = previousDueTime
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis + TimeUnit.DAYS.toMillis(1) - 1
        }
        // count is set to 0 so the rule is bounded by the until written below rather than by its
        // former count.
        recurrenceRule.count = 0
        val untilTime = lastTaskEndTime

        // The rule's own all-day flag is handed to the builder before format2445 renders the
        // until.
        val allDay = rule.isAllDay

        val until = RecurrenceIdBuilder()
        until.setTimeMillis(untilTime)
        until.setAllDay(allDay)
        until.setTimeZone("UTC")
        until.switchTimezone("UTC")

        recurrenceRule.until = until.format2445()
        val values = ContentValues()
        values.put("rfc_rule", recurrenceRule.formatRuleStr())
        with(TaskRuleExt) { values.markDirty() }
        val count = owner.account.database.writableDatabase
                .update("task_rule", values, "rule_guide =? ", arrayOf(rule.ruleGuid))
        task.logDue("updateUtilWhenOperate ${rule.ruleGuid} until ${formatTime(lastTaskEndTime)} affected row $count")
        BooleanEmitter.emit(count > 0,emitter)
    }

}
