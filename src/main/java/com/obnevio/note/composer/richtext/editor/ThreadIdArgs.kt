/*
 * Puts the given thread id into an argument map under the threadId key and overwrites any earlier
 * value.
 */
package com.obnevio.note.composer.richtext.editor

internal class ThreadIdArgs(private val threadId: String) : (MutableMap<String, Any>) -> Unit {
    override fun invoke(exec: MutableMap<String, Any>) {
        exec["threadId"] = threadId
    }
}
