/*
 * Wraps app as an RxJava Predicate; a null or non-Boolean result throws at the cast.
 */
package com.evernote.android.collect.image

import io.reactivex.functions.Predicate

class PredicateAdapter(val app: (Any?) -> Any?) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return app.invoke(t) as Boolean
    }
}
