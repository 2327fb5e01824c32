/*
 * Wraps a Kotlin function as an RxJava Function whose output is cast to Boolean.
 */
package com.evernote.client

import io.reactivex.functions.Function

class FunctionAdapter(val function:(Any?) -> Any?):Function<Any?,Boolean> {
    override fun apply(p1: Any?): Boolean {
        return function.invoke(p1) as Boolean
    }
}
