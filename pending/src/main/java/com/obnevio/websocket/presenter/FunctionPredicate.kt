package com.obnevio.websocket.presenter

import predicate.ExistingFilePredicate

/**
 * Adapts a (Long) -> Boolean to the predicate interface. Any non-Long input throws
 * ClassCastException.
 */
class FunctionPredicate(val function: (Long) -> Boolean) : ExistingFilePredicate {
    override fun test(t: Any?): Boolean {
        return function.invoke(t as Long)
    }

}
