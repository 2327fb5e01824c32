/*
 * Adapts a Kotlin function to an Rx Predicate; non-Boolean results throw on the cast.
 */
package com.evernote.android.arch.mvvm

import io.reactivex.functions.Predicate

class FunctionPredicate<T : Any>(val function: (T) -> Any?) : Predicate<T> {

    override fun test(t: T): Boolean {
        return function(t) as Boolean
    }
}
