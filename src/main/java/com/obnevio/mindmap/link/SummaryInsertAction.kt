/*
 * Runs the optional summary callback when invoked, and returns null when it is absent.
 */
package com.obnevio.mindmap.link

internal class SummaryInsertAction(private val summaryInsert: (() -> Unit)?) : () -> Unit? {
    override fun invoke(): Unit? = summaryInsert?.invoke()
}
