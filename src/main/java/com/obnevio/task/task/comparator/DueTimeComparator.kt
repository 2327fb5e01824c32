/*
 * Orders tasks by due time, with tasks lacking one (dueTime <= 0) after all dated ones. Dated
 * tasks run ascending unless descending is set. Ties fall back to the newer createTime first and
 * then to the title under a Chinese-locale collator.
 */
package com.obnevio.task.task.comparator

import com.evernote.task.model.Task
import sort.BaseComparator
import java.text.Collator
import java.util.Locale

class DueTimeComparator(private val descending: Boolean = false) : BaseComparator() {

    /**
     * Created without locking, on the first tie that reaches the title step.
     */
    private val collator: Collator by lazy(LazyThreadSafetyMode.NONE) {
        Collator.getInstance(Locale.CHINA)
    }

    override fun compare(o1: Any, o2: Any): Int {
        o1 as Task
        o2 as Task
        val dueTime1 = o1.dueTime
        val dueTime2 = o2.dueTime
        // Example: dueTime1 = 0 and dueTime2 = 1000 give 1, so the undated task sorts last;
        // descending only flips the order between two dated tasks.
        var res = if (dueTime1 <= 0 && dueTime2 <= 0) {
            0
        } else if (dueTime1 <= 0 && dueTime2 > 0) {
            1
        } else if (dueTime1 > 0 && dueTime2 <= 0) {
            -1
        } else {
            //两个任务都有dueTime
            if (descending) {
                dueTime2.compareTo(dueTime1)
            } else {
                dueTime1.compareTo(dueTime2)
            }
        }
        if (res == 0) {
            // Operands are swapped, so the later createTime sorts first.
            res = o2.createTime.compareTo(o1.createTime)
        }
        if (res == 0) {
            res = collator.compare(o1.title, o2.title)
        }
        return res
    }

}
