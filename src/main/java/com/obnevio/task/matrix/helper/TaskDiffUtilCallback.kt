/*
 * Lets DiffUtil compare two task lists. Tasks with the same guid count as the same item, and their
 * contents match when title, description, dueTime, reminderType and taskListId are all equal.
 * Changes to other fields are not reported.
 */
package com.obnevio.task.matrix.helper

import androidx.recyclerview.widget.DiffUtil
import com.evernote.task.model.Task

/**
 * The new list comes first in the constructor, ahead of the old list.
 */
class TaskDiffUtilCallback(
    private val newList: List<Task>,
    private val oldList: List<Task>
) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList[newItemPosition].guid == oldList[oldItemPosition].guid
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList[newItemPosition].title == oldList[oldItemPosition].title
                && newList[newItemPosition].description == oldList[oldItemPosition].description
                && newList[newItemPosition].dueTime == oldList[oldItemPosition].dueTime
                && newList[newItemPosition].reminderType == oldList[oldItemPosition].reminderType
                && newList[newItemPosition].taskListId == oldList[oldItemPosition].taskListId
    }

}
