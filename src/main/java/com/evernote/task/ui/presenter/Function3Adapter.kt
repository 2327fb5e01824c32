package com.evernote.task.ui.presenter

import io.reactivex.functions.Function3

/**
 * Adapts a three-argument function to the boolean combiner interface.
 */
class Function3Adapter(@JvmField val function: (Any?, Any?, Any?) -> Any?) : Function3<Any?, Any?, Any?, Boolean> {
    override fun apply(t0: Any?, t1: Any?, t2: Any?): Boolean {
        // A null result throws NullPointerException; any non-Boolean throws ClassCastException.
        return function(t0, t1, t2) as Boolean
    }
}
