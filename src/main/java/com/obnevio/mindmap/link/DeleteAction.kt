/*
 * Wraps the given delete callback; invoking the action simply runs it.
 */
package com.obnevio.mindmap.link

internal class DeleteAction(private val delete: () -> Unit) : () -> Unit {
    override fun invoke() = delete()
}
