/*
 * Defines a closed set of actions, so a when over SharedWithMeAction can be exhaustive without an
 * else branch. Each case carries only the value it changes, and EmptyAction carries nothing.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

sealed class SharedWithMeAction {
    data class ChangeSortOrder(val reverse: Boolean) : SharedWithMeAction()
    data class ChangeOrderType(val orderType: MessageAttachmentGroup.SortKey) : SharedWithMeAction()
    data class ItemClick(val item: SharedWithMeItem) : SharedWithMeAction()
    data class ChangeFilterItem(val filterItem: SharedWithMeFilterFragment.ShareFilterItem) : SharedWithMeAction()
    data class RunSearch(val searchTerm: String): SharedWithMeAction()
    object EmptyAction: SharedWithMeAction()
}
