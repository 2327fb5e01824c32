/*
 * Sorts groups by key, ignoring case, except that the other-users group always goes last; two such
 * groups compare as equal.
 */
package com.evernote.messaging.notesoverview

import java.util.Comparator

class OtherUsersComparator(private val otherUsers: String) : Comparator<MessageAttachmentGroup> {
    override fun compare(a: MessageAttachmentGroup, b: MessageAttachmentGroup): Int {
        val aIsOther = a.key.equals(otherUsers, true)
        val bIsOther = b.key.equals(otherUsers, true)


        return when {
            aIsOther && bIsOther -> 0
            aIsOther -> 1
            bIsOther -> -1

            else -> a.key.compareTo(b.key, true)
        }
    }
}
