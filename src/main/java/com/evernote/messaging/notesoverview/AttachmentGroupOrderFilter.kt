/*
 * Predicate that accepts a MessageAttachmentGroupOrder only when its reverse flag is true.
 */
package com.evernote.messaging.notesoverview

internal object AttachmentGroupOrderFilter : (MessageAttachmentGroupOrder) -> Boolean {
    override fun invoke(it: MessageAttachmentGroupOrder): Boolean = it.reverse
}
