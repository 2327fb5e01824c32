/*
 * A fixed home-screen menu entry shown as an ITaskList item.
 */
package com.evernote.task.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.evernote.Evernote

/**
 * Its route path doubles as the item's guid, and its title is resolved from app resources on each
 * call.
 */
class TaskHomeMenu(
    @param:StringRes
    val titleRes: Int,
    @param:DrawableRes
    val iconRes: Int,
    val path: String
) : ITaskList {
    override fun getItemGuid(): String {
        return path
    }

    override fun getItemIcon(): Int {
        return iconRes
    }

    override fun getItemTitle(): String {
        return Evernote.getAppContext().resources.getString(titleRes)
    }

    /**
     * Menu entries report no item count, so null is returned.
     */
    override fun getItemCount(): Int? {
        return null
    }


}
