/*
 * Orders tasks by title under a Chinese-locale collator. Ties go to dated tasks before undated
 * ones (dueTime <= 0), earlier due time first, and then to the newer createTime. Tasks equal on
 * all three compare as 0.
 */
package com.obnevio.task.task.comparator

import com.evernote.task.model.Task
import sort.BaseComparator
import java.text.Collator
import java.util.Locale

class TitleComparator : BaseComparator() {

    private val collator: Collator by lazy(LazyThreadSafetyMode.NONE) {
        Collator.getInstance(Locale.CHINA)
    }

    override fun compare(o1: Any, o2: Any): Int {
        o1 as Task
        o2 as Task
        // Null titles are compared as empty strings rather than passed to the collator.
        var res = collator.compare(o1.title ?: "", o2.title ?: "")
        if (res == 0) {
            val dueTime1 = o1.dueTime
            val dueTime2 = o2.dueTime
            // Same due-time rule as PriorityComparator: undated after dated, then ascending.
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
            // Last key, so tasks with equal title, due time and createTime keep a result of 0.
            res = o2.createTime.compareTo(o1.createTime)
        }
        return res
    }

}
