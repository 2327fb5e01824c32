package com.evernote.note.composer.richtext.ce.beans

/*
 * 回复线程的dto
 */
data class ReplyThreadInfo(
    val threadId: String,
    val text: String?,
    val atMentionUsers: List<MentionUser>? = null
)
