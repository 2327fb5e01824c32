/*
 * Adapts a Kotlin (Long) -> Boolean to an RxJava Predicate. A non-Long item throws
 * ClassCastException.
 */
package com.obnevio.websocket.presenter

import io.reactivex.functions.Predicate as ExistingFilePredicate

class FunctionPredicate(val function: (Long) -> Boolean) : ExistingFilePredicate<Any?> {
    override fun test(t: Any?): Boolean {
        return function.invoke(t as Long)
    }

}
