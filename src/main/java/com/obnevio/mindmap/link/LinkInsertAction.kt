/*
 * Wraps the given link callback; invoking the action simply runs it.
 */
package com.obnevio.mindmap.link

internal class LinkInsertAction(private val linkInsert: () -> Unit) : () -> Unit {
    override fun invoke() = linkInsert()
}
