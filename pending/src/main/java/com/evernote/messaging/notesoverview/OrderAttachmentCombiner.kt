package com.evernote.messaging.notesoverview

import r.a.k0.c

/**
 * Pairs an attachment group entry with a flag to form one order value.
 */
internal class OrderAttachmentCombiner : c<AttachmentGroup.AttachmentGroupEntry, Boolean, MessageAttachmentGroupOrder> {
    override fun apply(t1: AttachmentGroup.AttachmentGroupEntry, t2: Boolean) = MessageAttachmentGroupOrder(t1, t2)
}
