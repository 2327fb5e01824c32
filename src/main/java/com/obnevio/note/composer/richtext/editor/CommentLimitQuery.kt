/*
 * Adds query entries in place: type is always a one-element undeleted array.
 */
package com.obnevio.note.composer.richtext.editor

internal class CommentLimitQuery(val commentLimit: Int?): ((MutableMap<String, Any>) -> Unit) {
    override fun invoke(query: MutableMap<String, Any>) {
        query["type"] = arrayOf("undeleted")
        // A null limit adds no commentLimit entry and leaves any existing one untouched.
        commentLimit?.let { query["commentLimit"] = it.toInt() }
    }
}
