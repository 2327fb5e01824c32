package com.evernote.android.arch.log

/**
 * A composite tree which will call all the delegates
 */
internal class CompositeLogTree(vararg trees: zy.c_2) : zy.c_2() {

    private val trees = trees

    override fun c(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        // Delegates run in constructor order with identical arguments; one that throws stops the
        // rest.
        trees.forEach { it.b(priority, tag, throwable, message) }
    }
}
