/*
 * Wraps one function as both an RxJava Predicate and Consumer; test casts its result to Boolean,
 * while accept discards it.
 */
package com.evernote.database.dao

import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

class ConsumerPredicate(val function: (Any?) -> Any?) :
    Predicate<Any?>,
    Consumer<Any?> {

    override fun test(t: Any?): Boolean =
        function(t) as Boolean

    override fun accept(t: Any?) {
        function(t)
    }
}
