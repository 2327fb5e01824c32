/*
 * Puts the stored threadId into a given map under "threadId", replacing any existing entry.
 */
package com.obnevio.note.composer.richtext.editor

class ThreadIdExecSetter(private val threadId: String) :
    (MutableMap<String, Any?>) -> Unit {
    override fun invoke(mututableExec: MutableMap<String, Any?>) {
        mututableExec["threadId"] = threadId
    }
}
