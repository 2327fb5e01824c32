/*
 * Wraps the given change callback; invoking the action simply runs it.
 */
package com.obnevio.mindmap.link

internal class ChangeAction(private val change: () -> Unit) : () -> Unit {
    override fun invoke() = change()
}
