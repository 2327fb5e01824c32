/*
 * Reduces consecutive MessageAttachmentGroupOrder values, always returning the newer one or a copy
 * of it.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.BiFunction

internal object OrderChangeReducer : BiFunction<MessageAttachmentGroupOrder, MessageAttachmentGroupOrder, MessageAttachmentGroupOrder> {
    override fun apply(t1: MessageAttachmentGroupOrder, t2: MessageAttachmentGroupOrder) =
            if (t1.order != t2.order && t2.isFocused) {
                t2.copy(isFocused = false)
            } else {
                t2
            }
}
