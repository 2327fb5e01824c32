package com.evernote.ui.workspace.manage

import js.j_2

class PredicateFilter(@JvmField val predicate: (Any?) -> Any?) : j_2<Any?> {
    /**
     * The predicate must return a non-null Boolean, or the cast throws.
     */
    override fun test(it: Any?): Boolean = predicate.invoke(it) as Boolean
}
