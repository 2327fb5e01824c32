/*
 * Prefixes each message with the calling thread's name in braces before passing it to delegate.
 */
package com.evernote.android.arch.log

import logging3.Tree

class ThreadNameLogger(private val delegate: Tree) : Tree() {

    override fun writeLog(priority: Int, tag: String?, t: Throwable?, message: String?) {
        // A null message yields only "{main}"; otherwise the result is "{main} - text".
        val fullMessage = buildString {
            append('{')
            append(Thread.currentThread().name)
            append('}')
            if (message != null) {
                append(" - ")
                append(message)
            }
        }

        delegate.log(priority, tag, t, fullMessage)
    }
}
