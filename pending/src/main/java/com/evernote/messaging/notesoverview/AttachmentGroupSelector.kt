package com.evernote.messaging.notesoverview

object AttachmentGroupSelector : (SharedWithMeAction.ChangeOrderTypeAction) -> MessageAttachmentGroup.SortKey {
    /**
     * Reads only orderType from the action.
     */
    override fun invoke(it: SharedWithMeAction.ChangeOrderTypeAction): MessageAttachmentGroup.SortKey {
        return it.orderType
    }
}
