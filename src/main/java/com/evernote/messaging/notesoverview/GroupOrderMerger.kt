package com.evernote.messaging.notesoverview

/**
 * Switching to another order type resets a reversed order.
 */
object GroupOrderMerger : io.reactivex.functions.BiFunction<Any, Any, Any> {
    override fun apply(old: Any, new: Any): Any {
        old as MessageAttachmentGroupOrder
        new as MessageAttachmentGroupOrder
        // Keeping the same type keeps the requested reverse flag unchanged.
        return if (old.orderType != new.orderType && new.reverse) {
            new.copy(reverse = false)
        } else {
            new
        }
    }
}
