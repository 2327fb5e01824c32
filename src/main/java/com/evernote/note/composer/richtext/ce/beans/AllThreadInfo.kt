/*
 * Groups thread lists by state; each list may be null.
 */
package com.evernote.note.composer.richtext.ce.beans

data class AllThreadInfo(
    val unresolved: List<CommentThread>?,
    val undeleted: List<CommentThread>?,
    val all: List<CommentThread>?
) {
    /**
     * Concatenates unresolved, undeleted and all in that order, skipping null lists. A thread
     * present in several lists appears once per list.
     */
    fun allThreads(): List<CommentThread> {
        val allThreads = mutableListOf<CommentThread>()
        unresolved?.let { allThreads.addAll(it) }
        undeleted?.let { allThreads.addAll(it) }
        all?.let { allThreads.addAll(it) }

        return allThreads
    }
}
