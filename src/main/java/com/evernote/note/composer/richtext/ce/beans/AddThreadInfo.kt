/*
 * Holds the text, an untyped range and quote, and optional mentioned users for adding a thread.
 */
package com.evernote.note.composer.richtext.ce.beans

class AddThreadInfo(
    val text: String?,
    val range: Any,
    val quote: Any,
    val atMentionUsers: List<MentionUser>? = null
)
