/*
 * Fills a command argument map with a thread's guid under threadId and a comment's guid under
 * commentId.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.richtext.ce.beans.Comment
import com.evernote.note.composer.richtext.ce.beans.CommentThread

internal class ThreadCommentArgs(
    private val thread: CommentThread,
    private val comment: Comment
) : (MutableMap<String, Any>) -> Unit {

    /**
     * Writes into the caller's map and replaces any values already stored under these two keys.
     */
    override fun invoke(exec: MutableMap<String, Any>) {
        exec["threadId"] = thread.guid
        exec["commentId"] = comment.guid
    }
}
