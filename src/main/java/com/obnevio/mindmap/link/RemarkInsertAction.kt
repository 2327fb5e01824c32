/*
 * Runs the optional remark callback when invoked, and returns null when it is absent.
 */
package com.obnevio.mindmap.link

internal class RemarkInsertAction(private val remarkInsert: (() -> Unit)?) : () -> Unit? {
    override fun invoke(): Unit? = remarkInsert?.invoke()
}
