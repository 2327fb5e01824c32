/*
 * Decides whether a month-list row allows a given swipe action bit. It looks the row up through
 * the fragment's adapter and judges by the item's type, and for schedule events also by
 * systemEvent and edit rights. Bits it does not handle give false.
 */
package com.obnevio.task.calendar.month

import com.evernote.task.model.Task
import com.obnevio.task.calendar.common.ScheduleEvent

internal class SwipePermissionChecker(
    private val fragment: MonthFragment
) :
    (Int, Int) -> Boolean {

    override fun invoke(p: Int, type: Int): Boolean {
        var canAction = false
        when (type) {
            // 普通任务左滑，可能是截止日期、删除
            1 -> {
                val item = this.fragment.adapter.getItemAt(p)
                // Non-system events always qualify; system events qualify only with edit rights.
                if (item is Task ||
                    (item is ScheduleEvent && (!item.systemEvent || item.eventRight.canEdit()))
                ) {
                    canAction = true
                }
            }
            // 待办日历右滑，都是标记完成
            4 -> {
                // Both right-swipe checks (4 and 64) use isTaskDone, which is true only for a Task
                // with non-zero taskState.
                canAction = this.fragment.adapter.isTaskDone(p)
            }
            // 删除
            8 -> {
                val item = this.fragment.adapter.getItemAt(p)
                // Anything but a system event passes, including a null item for an out-of-range
                // position.
                if (item !is ScheduleEvent || !item.systemEvent) {
                    canAction = true
                }
            }
            // 截止日期
            16 -> {
                val item = this.fragment.adapter.getItemAt(p)
                if (item is Task ||
                    (item is ScheduleEvent && item.eventRight.canEdit())
                ) {
                    canAction = true
                }
            }
            // 移出列表
            32 -> {
                canAction = this.fragment.adapter.getItemAt(p) is Task
            }
            // 标记完成
            64 -> {
                canAction = this.fragment.adapter.isTaskDone(p)
            }
        }
        return canAction
    }
}
