/*
 * Read-only guid, icon, title and optional count of a task-list item.
 */
package com.evernote.task.model

interface ITaskList {
    fun getItemGuid(): String
    fun getItemIcon(): Int
    fun getItemTitle(): String
    fun getItemCount(): Int?
}
