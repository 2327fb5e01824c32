/*
 * Reloads the fragment's themes for the group carried by each group selection.
 */
package com.evernote.ui.long_image.theme

import app.vip.group.GroupSelection

internal class ThemeSelectorGroupHandler(private val fragment: ThemeSelectorFragment) : (GroupSelection) -> Unit {
    override fun invoke(groupInfo: GroupSelection) {
        fragment.themeViewModel.loadThemes(groupInfo.groupInfo)
    }
}
