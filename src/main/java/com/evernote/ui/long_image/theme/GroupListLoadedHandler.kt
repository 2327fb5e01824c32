/*
 * Turns a loaded group list into unselected GroupSelection entries on the model's LiveData, then
 * selects the first group.
 */
package com.evernote.ui.long_image.theme

import com.obnevio.material.vip.common.bean.GroupInfo
import app.vip.group.GroupSelection

internal class GroupListLoadedHandler(private val model: ThemeViewModel) : (List<GroupInfo>) -> Unit {
    override fun invoke(groups: List<GroupInfo>) {
        model.groupList.value = groups.map { it -> GroupSelection(false, it) }
        // With an empty list, firstOrNull gives null, so the model is asked to select null.
        model.selectGroup(groups.firstOrNull())
    }
}
