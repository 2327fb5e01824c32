/*
 * Row kinds for a detail list: a section header titled by a string resource, a wrapped personal
 * info item, or a divider.
 */
package com.obnevio.personalinfo

import androidx.annotation.StringRes

sealed class DetailListItem {
    data class SectionHeader(@StringRes val title: Int) : DetailListItem()
    data class ItemEntry(val item: PersonalInfoItem) : DetailListItem()
    object Divider : DetailListItem()
}
