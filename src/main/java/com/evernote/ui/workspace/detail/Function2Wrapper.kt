/*
 * Lets a single two-argument lambda serve as both an RxJava BiConsumer and a BiPredicate.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiConsumer
import io.reactivex.functions.BiPredicate

class Function2Wrapper(private val func: (Any?, Any?) -> Any?) : BiConsumer<Any?, Any?>, BiPredicate<Any?, Any?> {
    /**
     * The lambda's result is cast to Boolean, so when used as a predicate it must return a
     * non-null Boolean or the cast throws.
     */
    override fun test(t1: Any?, t2: Any?): Boolean = func(t1, t2) as Boolean

    override fun accept(t1: Any?, t2: Any?) {
        func(t1, t2)
    }
}
