/*
 * Orders repeat items ascending by position, which sorts selected days before they are stored.
 */
package com.obnevio.task.task

import com.obnevio.task.task.model.TaskCustomRepeatItem

class ItemPositionComparator : Comparator<TaskCustomRepeatItem> {
    override fun compare(o1: TaskCustomRepeatItem, o2: TaskCustomRepeatItem): Int {
        return o1.position.compareTo(o2.position)
    }
}
