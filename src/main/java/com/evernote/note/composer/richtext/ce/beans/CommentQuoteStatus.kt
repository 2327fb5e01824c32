/*
 * Wraps a single flag for whether the quote is in the note.
 */
package com.evernote.note.composer.richtext.ce.beans

data class CommentQuoteStatus(
    val quoteInNote: Boolean
)
