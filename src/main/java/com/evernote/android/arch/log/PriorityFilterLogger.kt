/*
 * Passes to delegate only entries whose priority is at least minPriority. isLoggable and writeLog
 * apply the same check, so lower priorities are dropped at either point.
 */
package com.evernote.android.arch.log

import logging3.Tree

class PriorityFilterLogger(private val minPriority: Int, private val delegate: Tree) : Tree() {

    override fun isLoggable(priority: Int, tag: String?): Boolean {
        return priority >= minPriority
    }

    override fun writeLog(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        if (priority >= minPriority) {
            delegate.log(priority, tag, throwable, message)
        }
    }
}
