package com.evernote.ui.workspace.detail

import js.j_2

/**
 * Adapts a Kotlin lambda to j_2; test returns the lambda's result unchanged.
 */
class FunctionPredicate(val function: (Any?) -> Boolean) : j_2<Any?> {
    override fun test(value: Any?) = function.invoke(value)
}
