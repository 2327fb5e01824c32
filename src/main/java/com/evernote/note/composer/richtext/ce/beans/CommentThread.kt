package com.evernote.note.composer.richtext.ce.beans

/**
 * A comment thread as the editor reports it: its comments, the first being the main one, and its
 * status (0 open, 1 resolved, 2 deleted, as for a comment). quoteStatus tells, once asked,
 * whether the quoted text is still in the note.
 */
data class CommentThread(
    val guid: String,
    var status: Int,
    val comments: List<Comment>
) {
    var quoteStatus: CommentQuoteStatus? = null

    val isResolved: Boolean
        get() = status == 1

    val isDeleted: Boolean
        get() = status == 2

    /** True until the editor reports that the quoted text is gone. */
    val quoteExist: Boolean
        get() = quoteStatus?.quoteInNote ?: true

    /** Marks the thread resolved here, once the editor has resolved it. */
    fun markResolved() {
        status = 1
    }

    /** Marks the thread open again here, once the editor has reopened it. */
    fun reOpen() {
        status = 0
    }

    /** Flags the first comment as the main one (deleting it removes the whole thread). */
    fun findMainComment() {
        comments.forEachIndexed { index, comment -> comment.mainComment = index == 0 }
    }
}
