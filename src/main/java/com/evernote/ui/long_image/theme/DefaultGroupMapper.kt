/*
 * Turns loaded material data into a one-group list: one group with id -99, named with the
 * localized "all" string, holding every material id from the input.
 */
package com.evernote.ui.long_image.theme

import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.material.vip.common.bean.GroupInfo
import com.obnevio.material.vip.common.bean.MaterialAllGroupData

internal class DefaultGroupMapper(private val viewModel: ThemeViewModel) : (MaterialAllGroupData) -> List<GroupInfo> {
    override fun invoke(groupData: MaterialAllGroupData): List<GroupInfo> {
        val groupInfo = GroupInfo()
        groupInfo.id = -99
        groupInfo.name = viewModel.getApplication<Evernote>().getString(R.string.all)
        groupInfo.materialIds = groupData.materialIds
        return mutableListOf(groupInfo)
    }
}
