/*
 * Maps a group-order value to its sort key by returning its orderType.
 */
package com.evernote.messaging.notesoverview

object AttachmentGroupOrderSelector : (MessageAttachmentGroupOrder) -> MessageAttachmentGroup.SortKey {
    override fun invoke(it: MessageAttachmentGroupOrder): MessageAttachmentGroup.SortKey {
        return it.orderType
    }
}
