/*
 * An immutable value for one sender: id, optional photo URL and contact name, and last send date.
 */
package com.evernote.messaging.notesoverview

data class AttachmentSender(
    val userId: Int,
    val photoUrl: String?,
    val contactName: String?,
    val lastSendDate: Long
)
