package com.evernote.ui.workspace.detail

import js.j_2

/**
 * Same delegation as FunctionPredicate: test returns the lambda's result for the value.
 */
class FunctionPredicateThird(val function: (Any?) -> Boolean) : j_2<Any?> {
    override fun test(value: Any?) = function.invoke(value)
}
