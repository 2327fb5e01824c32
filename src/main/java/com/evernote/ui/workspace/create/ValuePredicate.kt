/*
 * Wraps a Kotlin Boolean lambda as an Rx Predicate by delegation.
 */
package com.evernote.ui.workspace.create

import io.reactivex.functions.Predicate

class ValuePredicate<T>(val predicate: (T) -> Boolean) : Predicate<T> {
    override fun test(value: T): Boolean = predicate.invoke(value)
}
