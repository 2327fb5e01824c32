/*
 * Orders tasks by priorityLevel, highest first. Among equal levels, dated tasks come before
 * undated ones (dueTime <= 0), and earlier due times come first. Newer createTime then title under
 * a Chinese-locale collator break any remaining tie.
 */
package com.obnevio.task.task.comparator

import com.evernote.task.model.Task
import sort.BaseComparator
import java.text.Collator
import java.util.Locale

class PriorityComparator : BaseComparator() {

    private val collator: Collator by lazy(LazyThreadSafetyMode.NONE) {
        Collator.getInstance(Locale.CHINA)
    }

    override fun compare(o1: Any, o2: Any): Int {
        o1 as Task
        o2 as Task
        // Swapped operands: with o1 at level 3 and o2 at level 1 this gives -1, so the higher
        // level sorts first.
        var res = o2.priorityLevel.compareTo(o1.priorityLevel)
        if (res == 0) {
            val dueTime1 = o1.dueTime
            val dueTime2 = o2.dueTime
            // Unlike DueTimeComparator there is no descending option; dated tasks always run
            // ascending here.
            res = if (dueTime1 <= 0 && dueTime2 <= 0) {
                0
            } else if (dueTime1 <= 0 && dueTime2 > 0) {
                1
            } else if (dueTime1 > 0 && dueTime2 <= 0) {
                -1
            } else {
                //两个任务都有dueTime
                dueTime1.compareTo(dueTime2)
            }
        }
        if (res == 0) {
            res = o2.createTime.compareTo(o1.createTime)
        }

        if (res == 0) {
            // Reached only when priority, due time and createTime are all equal.
            res = collator.compare(o1.title, o2.title)
        }
        return res
    }

}
