/*
 * Writes threadId into the given query map, replacing any earlier value.
 */
package com.obnevio.note.composer.richtext.editor

internal class ThreadIdQuery(val threadId: String): ((MutableMap<String, Any>) -> Unit) {
    override fun invoke(query: MutableMap<String, Any>) {
        query["threadId"] = threadId
    }
}
