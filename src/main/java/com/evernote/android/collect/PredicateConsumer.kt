package com.evernote.android.collect

import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate as ExistingFilePredicate

/**
 * Adapts a Kotlin function to both a predicate and a [Consumer]; as a predicate the function
 * has to return a Boolean.
 */
internal class PredicateConsumer(@JvmField val function: (Any?) -> Any?) : ExistingFilePredicate<Any?>,
    Consumer<Any?> {
    override fun test(t: Any?): Boolean {
        return function(t) as Boolean
    }

    override fun accept(t: Any?) {
        function(t)
    }
}
