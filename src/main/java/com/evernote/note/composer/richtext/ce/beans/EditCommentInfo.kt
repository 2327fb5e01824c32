/*
 * Immutable holder of thread and comment ids, nullable text and an optional untyped mention list.
 */
package com.evernote.note.composer.richtext.ce.beans

data class EditCommentInfo(val threadId: String,
                           val commentId: String,
                           val text: String?,
                           val atMentionUsers: List<Any>? = null)
