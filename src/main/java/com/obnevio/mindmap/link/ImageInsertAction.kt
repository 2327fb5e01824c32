/*
 * Runs the optional image callback when invoked, and does nothing when it is null.
 */
package com.obnevio.mindmap.link

internal class ImageInsertAction(private val imageInsert: (() -> Unit)?) : () -> Unit {
    override fun invoke() = imageInsert?.invoke() ?: Unit
}
