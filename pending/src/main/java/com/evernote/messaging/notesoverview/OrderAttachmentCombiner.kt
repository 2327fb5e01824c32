/*
 * Pairs an attachment group entry with a Boolean into one MessageAttachmentGroupOrder, as an
 * RxJava BiFunction.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.BiFunction

internal class OrderAttachmentCombiner : BiFunction<AttachmentGroup.AttachmentGroupEntry, Boolean, MessageAttachmentGroupOrder> {
    override fun apply(t1: AttachmentGroup.AttachmentGroupEntry, t2: Boolean) = MessageAttachmentGroupOrder(t1, t2)
}
