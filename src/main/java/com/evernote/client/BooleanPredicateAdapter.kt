/*
 * Adapts a Kotlin function to an RxJava Predicate by casting each result to Boolean.
 */
package com.evernote.client

import io.reactivex.functions.Predicate

class BooleanPredicateAdapter(val function:(Any?) -> Any?):Predicate<Any?> {
    override fun test(p1: Any?): Boolean {
        return function.invoke(p1) as Boolean
    }
}
