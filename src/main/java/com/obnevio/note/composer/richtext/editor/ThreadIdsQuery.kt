/*
 * Puts the thread id list under threads in the query map, overwriting earlier entries.
 */
package com.obnevio.note.composer.richtext.editor

internal class ThreadIdsQuery(private val threadIds: List<String>) : ((MutableMap<String, Any>) -> Unit) {
    override fun invoke(query: MutableMap<String, Any>) {
        query["threads"] = threadIds
    }
}
