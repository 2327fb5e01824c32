/*
 * Wraps the given picture callback; invoking the action simply runs it.
 */
package com.obnevio.mindmap.link

internal class PictureInsertAction(private val pictureInsert: () -> Unit) : () -> Unit {
    override fun invoke() = pictureInsert()
}
