/*
 * Adapts a lambda to Predicate; test returns its result unchanged.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Predicate

class FunctionPredicateOther(val function: (Any?) -> Boolean) : Predicate<Any?> {
    override fun test(value: Any?) = function.invoke(value)
}
