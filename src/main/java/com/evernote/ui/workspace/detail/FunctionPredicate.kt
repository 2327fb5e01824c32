package com.evernote.ui.workspace.detail

import io.reactivex.functions.Predicate

/**
 * Adapts a Kotlin lambda to Predicate; test returns the lambda's result unchanged.
 */
class FunctionPredicate(val function: (Any?) -> Boolean) : Predicate<Any?> {
    override fun test(value: Any?) = function.invoke(value)
}
