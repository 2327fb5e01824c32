/*
 * Moves a calendar event to the start and end times chosen by a drag. The invoke operator loads
 * the event by guid. A non-repeating event is updated and saved on its own. For a repeating event,
 * it checks whether the drag crossed a day, shows a scope dialog, and hands the event to one of
 * three companion handlers based on the user's choice. Each handler edits the loaded events in
 * memory, collects every changed event in one list, and persists the list with a single saveEvents
 * call.
 */
package com.obnevio.task.calendar.helper

import com.evernote.Evernote
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.recurrence.RecurrenceIdBuilder
import kotlinx.coroutines.CoroutineScope
import java.util.Calendar
import java.util.regex.Pattern

/**
 * 更新事件(拖拽调整事件时间)。
 * 重复事件的大致处理逻辑：
 * <1> 首先排除空
 * <2> 重复事件弹窗让用户选择操作项：当前、当前及以后、全部
 * <3> 是单个事件，而不是重复事件：
 *      单事件，更新时间，更新修改时间，保存；
 * <4> 当前
 *     - 拆分后的单条重复事件：直接重设开始结束时间和修改时间
 *     - 否则在原事件中新增排除日期；复制原事件生成新事件，重设开始结束时间，生成新GUID和创建时间，设置recurrenceId，清空重复规则
 *     - 批量保存
 * <5> 当前及以后
 *     - 拆分后的单条重复事件：取消该事件；若其recurrenceId与原事件开始时间不同，原事件截止到拖拽后开始时间的前一天
 *     - 否则若原事件开始时间与旧开始时间不同，原事件截止到旧开始时间的前一天
 *     - 复制原事件生成未来事件，并带上同UID最后一条事件的规则(以次数结束时重算次数)
 *     - 将UID相同且开始时间晚于旧开始时间的其他事件全部标记取消
 *     - 批量保存
 * <6> 全部
 *     - 保留同UID首条事件的日期，按拖拽后的时间重设开始结束时间，清空排除规则，UID改为其GUID
 *     - 同UID的其他事件全部取消
 *     - 批量保存
 */
internal class ScheduleDragUpdateCoroutine(
    /** 目标事件id */
    private val guid: String,
    /** 修改后的开始时间 */
    private val startTime: Long,
    /** 原事件开始时间 */
    private val oldStartTime: Long,
    /** 修改后的结束时间 */
    private val endTime: Long
) {
    /**
     * Every handler takes the times as parameters rather than reading the instance fields, so
     * argument order must match each signature exactly.
     */
    companion object {

        /**更改当前及以后
         * - 拆分后的单条重复事件：取消该事件；若其recurrenceId与原事件开始时间不同，原事件截止到拖拽后开始时间的前一天
         * - 否则若原事件开始时间与旧开始时间不同，原事件截止到旧开始时间的前一天
         * - 复制原事件生成未来事件，并带上同UID最后一条事件的规则
         * - 将UID相同且开始时间晚于旧开始时间的其他事件全部标记取消
         * - 批量保存
         */
        private suspend fun updateEventOfAfter(
            event: ScheduleEvent,
            startTime: Long,
            oldStartTime: Long,
            endTime: Long
        ): CommonCode {
            // Nothing is persisted until the final saveEvents call, so any event left out of this
            // list keeps only in-memory changes.
            val effectedList = arrayListOf<ScheduleEvent>()

            // 获取原事件，为空则返回
            val master =
                ScheduleOperationHelper.service
                    .findRepeatEventByUid(event.eventUid) ?: return CommonCode.OPTION_EVENT_UID_NULL

            // 目标事件
            val target = event

            // 目标事件UID，作为批量更新UID相同使用
            val targetUid = with(RecurrenceRuleHelper) { target.eventUid.firstSegmentOrDefault("") }

            // True when the series is cut into an old part that ends the day before the change
            // plus a new series. False when the change starts at the series start, so the future
            // event takes over the master's identity instead.
            var bSplite = false
            // 以原事件规则为基础的重复规则
            val rule = RecurrenceRule.buildRule(master.rrule, target.repeatExtra, target.repeatStyle)

            // The cutoff below uses the dragged startTime, while the series branch uses
            // oldStartTime.
            if (target.isSingleRepeatEvent()) { // 修改的是重复事件拆分后单的一条(选了未来)
                target.isActive = false // 拆分的这一条被修改 这对于之后一条来说，等于是取消
                target.rrule = null // 拆分的那条去掉再次重复的规则
                effectedList.add(target) //保存取消的拆分事件

                //原主事件的目标事件的recurrenceID
                val masterTargetRid = with(RecurrenceRuleHelper) { target.recurrenceId.parseDateTimeMillis() }

                // If the split occurrence was the master's first one, the master is not truncated
                // and future replaces it.
                if (masterTargetRid != master.eventStartTime) {
                    //  --> 原主事件重设结束日期
                    setOldEventUntilDate(master, rule, startTime)
                    effectedList.add(master)
                    bSplite = true
                } else {
                    bSplite = false
                }

                // 主事件按目标事件的recurrenceID处理排除日期
                RecurrenceRuleHelper.removeExdates(master, masterTargetRid)
            } else { // 修改的是重复事件本身
                // Editing from the first occurrence leaves the rule untouched. Any later
                // occurrence truncates the target's own rule.
                if (master.eventStartTime != oldStartTime) { // 修改的并不是开始事件
                    //  --> 原事件重设结束日期
                    setOldEventUntilDate(target, rule, oldStartTime)
                    effectedList.add(target) //保存修改过的事件
                    bSplite = true
                } else {
                    bSplite = false
                }
            }

            // ====== 再获取，组合规则，生成FUTURE事件(这里生成的是未来事件，成员参照原事件)

            // 查出同UID的全部重复事件，取开始时间最晚的一条的规则；若以次数结束，次数为各事件重复次数之和
            val uidAllList =
                ScheduleOperationHelper.service.findRepeatEventByUidLike(targetUid)
            // The latest-starting event in the UID family supplies the base rule. With an empty
            // list this is null, and future keeps the rrule it copied from master.
            val uidOldRule = uidAllList.maxByOrNull { it.eventStartTime }?.let {
                RecurrenceRule.buildRule(it.rrule, it.repeatExtra, it.repeatStyle)
            }
            // count > 0 marks a rule that ends by count. The total is summed over the family; for
            // example, segments of 4, 3 and 5 give 12, and setRuleWithCount later subtracts the
            // earliest event's occurrences.
            if (uidOldRule != null && uidOldRule.count > 0) {
                uidOldRule.count = uidAllList.sumOf {
                    RecurrenceRuleHelper.getEventRepeatCount(it)
                }.toInt()
            }
            // Despite the name, this holds the earliest-starting event, not a time.
            val firstStartTime = uidAllList.minByOrNull { it.eventStartTime }

            //新事件，目标事件的修改显示属性，之后所有显示的属性以此为参考，基础是原事件
            val future = master.copy(
                eventStartTime = startTime,
                eventEndTime = endTime,
            )

            // Future keeps the master's guid from the copy and also takes it as its UID.
            if (!bSplite) { //revise --> replace
                future.eventUid = master.guid
                future.recurrenceId = null
                if (uidOldRule != null && firstStartTime != null) {
                    firstStartTime.rrule == rule.formatRuleStr()
                    setRuleWithCount(future, uidOldRule, firstStartTime)
                }
            } else { //append
                // The future event becomes a brand-new series whose UID is its own fresh guid.
                // Exclusions and the recurrence id are dropped, and syncTime 0 marks it unsynced.
                future.guid = Evernote.randomUuid()
                future.clientUpdateTime = System.currentTimeMillis()
                future.createTime = System.currentTimeMillis()
                future.exdate = null
                future.exrule = null
                future.rdate = null
                future.recurrenceId = null
                future.eventUid = future.guid
                future.syncTime = 0
                if (uidOldRule != null && firstStartTime != null) {
                    // When bSplite is true, setOldEventUntilDate has already set until on rule and
                    // zeroed its count. The expansion in setRuleWithCount therefore counts only
                    // the truncated part.
                    firstStartTime.rrule = rule.formatRuleStr()
                    setRuleWithCount(future, uidOldRule, firstStartTime)
                }

            }
            effectedList.add(future)


            val eventsByUid =
                ScheduleOperationHelper.service.findEventByUidLike(targetUid)
            // 最后，开始时间晚于旧开始时间且不是原事件的，全部不要(active为false)
            val list = eventsByUid.filter {
                // The strict > keeps the occurrence at oldStartTime itself. Excluding master.guid
                // also spares the master, which future may share a guid with.
                it.eventStartTime > oldStartTime && it.guid != master.guid
            }
            list.forEach {
                it.isActive = false
                effectedList.add(it)
            }


            return ScheduleOperationHelper.saveEvents(effectedList, null)
        }

        /**
         * This mutates both the event and the passed rule; the caller later reuses that rule. It
         * subtracts a fixed 86,400,000 ms, so l at 10 Jun 09:00 gives an until built from 9 Jun
         * 09:00.
         */
        private fun setOldEventUntilDate(
            event: ScheduleEvent,
            rule: RecurrenceRule,
            l: Long
        ) {
            event.clientUpdateTime = System.currentTimeMillis()
            val master = event
            val isAllDay = master.allDay
            // The builder renders the time in UTC, as a date or date-time depending on allDay, via
            // format2445 for the UNTIL value.
            val builder = RecurrenceIdBuilder()
            // 截止到给定时间的前一天
            builder.setTimeMillis(l - 24 * 60 * 60 * 1000L)
            builder.setAllDay(isAllDay)
            builder.setTimeZone("UTC")
            builder.switchTimezone("UTC")
            val date = builder.format2445()

            rule.until = date
            // Count is zeroed so the rule ends by date; elsewhere count > 0 signals a count-ended
            // rule.
            rule.count = 0
            event.rrule = rule.formatRuleStr()
        }

        /**
         * This changes uidOldRule in place. A null rrule on the earliest event expands from an
         * empty string.
         */
        private suspend fun setRuleWithCount(
            future: ScheduleEvent,
            uidOldRule: RecurrenceRule,
            firstStartTime: ScheduleEvent
        ) {
            // For example, a family total of 12 minus 4 occurrences from the earliest event's rule
            // leaves future with a count of 8.
            if (uidOldRule.count > 0) { //最后一条是次数结束，原事件的次数扣除拆分未来部分的
                uidOldRule.count =
                    uidOldRule.count - RecurrenceRuleHelper.expandByRRule(
                        firstStartTime.rrule ?: "",
                        firstStartTime.eventStartTime,
                        firstStartTime.timeZone,
                        firstStartTime.allDay
                    )
                        .size
            }
            // Style and extra are copied together with the rule string so all three describe the
            // same recurrence.
            future.rrule = uidOldRule.formatRuleStr()
            future.repeatStyle = uidOldRule.repeatStyle
            future.repeatExtra = uidOldRule.repeatExtra
        }

        /**
         * 更改全部：保留同UID首条事件的日期，按拖拽后的时间重设开始结束时间，
         * 清空排除规则，UID改为其GUID；
         * 同UID[targetUid]的其他事件全部取消；
         * 批量保存
         */
        private suspend fun updateEventOfAll(
            event: ScheduleEvent,
            endTime: Long, startTime: Long
        ): CommonCode {
            //目标事件UID，作为批量更新UID相同使用
            val targetUid = event.eventUid?.let {
                // This keeps the part of the UID before the first '_', 'R', '|' or '@' character.
                // A null UID or a failure yields an empty string.
                runCatching {
                Pattern.compile("[_R|@]").split(
                    it
                )[0]
            }
            }?.getOrDefault("") ?: ""

            //目标事件第一条事件
            val firstOne =
                ScheduleOperationHelper.service.findRepeatEventByUid(targetUid)
                    ?: return CommonCode.OPTION_EVENT_UID_NULL

            //最终的保存事件
            val effectedList = arrayListOf<ScheduleEvent>()

            // The date comes from the first event and the clock time from the drag, both in the
            // default time zone. For example, first 3 Jan 08:00 dragged to 20 Jan 14:30 gives 3
            // Jan 14:30 with milliseconds zeroed.
            val rCal = Calendar.getInstance()
            rCal.timeInMillis = firstOne.eventStartTime
            //6.1 保留首条事件的年月日，使用拖拽后的时间
            val firstYear = rCal.get(Calendar.YEAR)
            val firstMonth = rCal.get(Calendar.MONTH)
            val firstDay = rCal.get(Calendar.DAY_OF_MONTH)
            rCal.timeInMillis = startTime
            rCal.set(Calendar.MILLISECOND, 0)
            rCal.set(firstYear, firstMonth, firstDay)
            val newStartTime = rCal.timeInMillis
            firstOne.eventStartTime = newStartTime
            // The dragged duration is preserved; for example, 14:30–15:30 yields a one-hour event.
            firstOne.eventEndTime = firstOne.eventStartTime + (endTime - startTime)
            //清空排除及附加日期
            firstOne.exdate = null
            firstOne.rdate = null
            firstOne.exrule = null
            firstOne.recurrenceId = null

            // The event leaves the old UID family, whose remaining members are deactivated below.
            firstOne.eventUid = firstOne.guid // UID改为自身GUID
            firstOne.clientUpdateTime = System.currentTimeMillis()
            effectedList.add(firstOne)

            //6.2 其他事件设置为失效状态
            val list =
                ScheduleOperationHelper.service.findEventByUidLike(targetUid)
                    .filter { it.guid != firstOne.guid }
            list.forEach {
                it.isActive = false
                it.clientUpdateTime = System.currentTimeMillis()
                effectedList.add(it)
            }
            return ScheduleOperationHelper.saveEvents(effectedList, null)
        }

        /**
         * 更改当前
         * 拆分后的单条重复事件：直接重设开始结束时间和修改时间；
         * 否则在原事件中新增排除日期；复制原事件生成新事件，重设开始结束时间，生成新GUID和创建时间，设置recurrenceId，清空重复规则；
         * 批量保存
         */
        private suspend fun updateEventOfCurrent(
            target: ScheduleEvent,
            startTime: Long,
            endTime: Long,
            oldStartTime: Long
        ): CommonCode {
            val effectedList = arrayListOf<ScheduleEvent>()

            // A split-off occurrence is already standalone, so it is simply moved.
            if (target.isSingleRepeatEvent()) {
                target.eventStartTime = startTime
                target.eventEndTime = endTime

                target.clientUpdateTime = System.currentTimeMillis()

                effectedList.add(target)
            } else {
                // 主事件增加排除时间
                RecurrenceRuleHelper.addExdateMillis(target, oldStartTime)
                effectedList.add(target)
                // 新生成事件
                val current = target.copy(
                    eventStartTime = startTime,
                    eventEndTime = endTime
                )
                current.eventUid = target.eventUid

                val now = System.currentTimeMillis()
                current.guid = Evernote.randomUuid()
                current.clientUpdateTime = now
                current.createTime = now
                // The recurrence id is built from oldStartTime, which ties the copy to the
                // excluded instance.
                current.recurrenceId = RecurrenceRuleHelper.buildDateValue(
                    oldStartTime, target.allDay, target.timeZone
                )
                current.rrule = null
                current.exdate = null
                current.rdate = null
                current.exrule = null
                current.repeatExtra = null
                // Clearing every rule field and the style makes the copy a plain single event;
                // syncTime 0 marks it unsynced.
                current.repeatStyle = 0
                current.syncTime = 0

                effectedList.add(current)
            }
            return ScheduleOperationHelper.saveEvents(effectedList, null)
        }
    }

    /**
     * 修改
     */
    suspend operator fun invoke(scope: CoroutineScope): CommonCode {
        // An unknown guid changes nothing.
        val target = ScheduleOperationHelper.service
            .findEventByGuid(guid)
            ?: return CommonCode.OPTION_NOTHING

        // Midnights are compared in the default time zone. Mon 23:00 to Tue 01:00 counts as
        // cross-day, but Mon 08:00 to Mon 20:00 does not, which picks dialog mode 5 or 13.
        if (target.isRepeatEvent()) {
            // 拖拽后开始时间当天零点
            val now = Calendar.getInstance()
            now.timeInMillis = startTime
            now.set(Calendar.HOUR_OF_DAY, 0)
            now.set(Calendar.MINUTE, 0)
            now.set(Calendar.SECOND, 0)
            now.set(Calendar.MILLISECOND, 0)
            val next = now.timeInMillis

            // 原开始时间当天零点
            now.timeInMillis = oldStartTime
            now.set(Calendar.HOUR_OF_DAY, 0)
            now.set(Calendar.MINUTE, 0)
            now.set(Calendar.SECOND, 0)
            now.set(Calendar.MILLISECOND, 0)
            val old = now.timeInMillis

            // 两天零点的差值
            val diffTime = next - old

            // 是否跨天拖动决定弹窗模式
            val dialogMode = if (0L != diffTime) {
                5
            } else {
                13
            }
            val userSelectedScope = ScheduleOperationHelper.showOperationDialog(dialogMode, false, true)
            // -2, -1 and any unmatched value save nothing. 4 passes a pay-wall check first, 1
            // edits the current occurrence, and 8 edits all occurrences.
            return when (userSelectedScope) {
                -2 -> {
                    CommonCode.OPTION_NOTHING
                }
                -1 -> {
                    CommonCode.OPTION_NOTHING
                }
                4 -> {
                    if (ScheduleOperationHelper.payWallCheck(scope)) {
                        CommonCode.OPTION_PAYWALL
                    } else {
                        updateEventOfAfter(
                            target,
                            startTime,
                            oldStartTime, endTime
                        )
                    }
                }
                1 -> {
                    updateEventOfCurrent(
                        target,
                        startTime,
                        endTime,
                        oldStartTime
                    )
                }
                8 -> updateEventOfAll(
                    target,
                    endTime,
                    startTime
                )
                else -> CommonCode.OPTION_NOTHING
            }
        } else {
            // A non-repeating event is moved directly and saved alone.
            target.eventStartTime = startTime
            target.eventEndTime = endTime
            target.clientUpdateTime = System.currentTimeMillis()
            return ScheduleOperationHelper.saveEvents(
                arrayListOf<ScheduleEvent>(target), null
            )
        }
    }
}
