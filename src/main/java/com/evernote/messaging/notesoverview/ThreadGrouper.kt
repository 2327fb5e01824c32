/*
 * Turns shared threads into ordered groups. groupThreads maps the filter to a sender id and
 * attachment type, fetches threads from MessageUtil, buckets each one under a key derived from
 * labelFor, then sorts the groups. Subclasses supply the label and, when raw keys are off, how it
 * is adjusted.
 */
package com.evernote.messaging.notesoverview

import messaging.AttachmentType
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.notesoverview.filter.ShareFilterType
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import java.util.Comparator
import logging3.Timber as Logger

internal abstract class ThreadGrouper protected constructor(

    private val messageUtil: MessageUtil,
    private val noteGroupComparator: Comparator<MessageAttachmentGroup> = AttachmentGroupComparator.INSTANCE,
    private val reverseOrder: Boolean = true

) {

    companion object {
        const val DEFAULT_GROUP = 0
    }

    protected abstract fun labelFor(item: SharedWithMeItem): String?

    protected open fun useRawKey() = this !is DateThreadGrouper

    /**
     * Returning null here drops the item from every group.
     */
    protected open fun adjustKey(item: SharedWithMeItem, key: String): String? = null

    fun groupThreads(userId: String, order: MessageAttachmentGroupOrder, filterItem: SharedWithMeFilterFragment.ShareFilterItem): List<MessageAttachmentGroup> {
        // LinkedHashMap keeps groups in first-seen order, which is the final order for the date
        // grouper.
        val tempHolder = LinkedHashMap<String, Pair<ArrayList<SharedWithMeItem>, MessageAttachmentGroup>>()
        // -1 means no sender filter
        val senderId: Int
        val type: AttachmentType?

        when (filterItem.filterType) {
            ShareFilterType.NOTES -> {
                senderId = -1
                type = AttachmentType.NOTE
            }
            ShareFilterType.NOTEBOOKS -> {
                senderId = -1
                type = AttachmentType.NOTEBOOK
            }
            ShareFilterType.SENDER -> {
                // A sender filter with no sender falls back to -1, so all senders are fetched.
                senderId = filterItem.sender?.userId ?: -1
                type = null
            }
            else -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "do nothing")
                }
                // Filter types other than these three fetch every sender and type.
                senderId = -1
                type = null
            }
        }

        messageUtil.getSharedWithMeThreads(userId, order, senderId, type)
            .forEach { threadItem ->
                val rawKey = labelFor(threadItem) ?: return@forEach
                // A null label or adjusted key skips the item entirely.
                val mainKey = (if (useRawKey()) rawKey else adjustKey(threadItem, rawKey)) ?: return@forEach

                // Each group is created once per key, with the first item's rawKey; e.g. two items
                // sent in the same month share one group that stores the first item's timestamp.
                tempHolder.getOrPut(mainKey, {
                    val group = MessageAttachmentGroup(emptyList(), rawKey, mainKey)
                    ArrayList<SharedWithMeItem>() to group
                }).first.add(threadItem)

            }

        // Groups start with empty lists and are copied with the collected items.
        val shared = tempHolder
            .values
            .map { (items, result) -> result.copy(items = items) }
            .let {
                if (this is DateThreadGrouper) {
                    it
                } else {
                    // Reversal needs both reverseOrder and order.reverse to be true; otherwise the
                    // comparator order stands.
                    it.sortedWith(noteGroupComparator)
                        .run { if (reverseOrder && order.reverse) reversed() else this }
                }
            }
        return shared
    }

}
