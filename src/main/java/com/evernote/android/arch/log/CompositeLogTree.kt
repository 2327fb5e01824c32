package com.evernote.android.arch.log

import logging3.Tree

/**
 * A composite tree which will call all the delegates
 */
internal class CompositeLogTree(vararg trees: Tree) : Tree() {

    private val trees = trees

    override fun writeLog(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        // Delegates run in constructor order with identical arguments; one that throws stops the
        // rest.
        trees.forEach { it.log(priority, tag, throwable, message) }
    }
}
