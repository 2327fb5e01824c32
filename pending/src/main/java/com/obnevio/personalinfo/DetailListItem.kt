package com.obnevio.personalinfo

import androidx.annotation.StringRes

/**
 * Rows of the detail list: section headers, info entries and dividers.
 */
sealed class DetailListItem {
    data class Section(@StringRes val title: Int) : DetailListItem()
    data class Item(val item: PersonalInfoItem) : DetailListItem()
    object Divider : DetailListItem()
}
