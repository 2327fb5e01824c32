/*
 * Extracts the sort key from a ChangeOrderType action by returning its orderType.
 */
package com.evernote.messaging.notesoverview

internal object AttachmentGroupSelector : (SharedWithMeAction.ChangeOrderType) -> MessageAttachmentGroup.SortKey {
    override fun invoke(it: SharedWithMeAction.ChangeOrderType): MessageAttachmentGroup.SortKey {
        return it.orderType
    }
}
